/*
 * Runnable that sends job.requestId through Network up to job.count times, 20 ms apart. It stops
 * early once the player's HP is 0 or below or the current screen is no longer a GameWorld, and
 * both checks run before each send.
 */
package bot.ai;

import app.core.*;
import app.core.main.MainCanvas;

public final class PacketSender implements Runnable {

    private final RepeatCommand job;

    PacketSender(RepeatCommand job) {
        this.job = job;
    }

    @Override
    public final void run() {
        try {
            for (int i = 0; i < job.count; i++) {
                if (Player.getHp() <= 0) {
                    break;
                }
                if (!(MainCanvas.currentScreen instanceof GameWorld)) {
                    break;
                }
                Network.getInstance().sendRequest(job.requestId);
                // An interrupt during this sleep ends the loop through the catch below.
                Thread.sleep(20L);
            }
        } catch (InterruptedException e) {
            // interrupted: stop sending
        }
    }
}
