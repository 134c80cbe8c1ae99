/*
 * Runnable that repeats the network request for source.url up to source.count times, 20 ms apart.
 * It stops early once lives reach 0, the screen is no longer a GameWorld, or the thread is
 * interrupted.
 */
package app.game;

import app.core.*;
import app.core.main.GameView;

public final class PreloadTask implements Runnable {
    private final RepeatCommand source;

    PreloadTask(final RepeatCommand source) {
        this.source = source;
    }

    @Override
    public final void run() {
        try {
            for (int i = 0; i < this.source.count; ++i) {
                // The check runs before every request, so leaving the game world ends the loop on
                // the next pass.
                if (Player.getLives() > 0 && GameView.screen instanceof GameWorld) {
                    Network.instance().request(this.source.url);
                    Thread.sleep(20L);
                } else {
                    return;
                }
            }
        } catch (final InterruptedException ex) {
            return;
        }
    }
}
