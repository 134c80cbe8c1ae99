package app.game;

public final class PreloadTask implements Runnable {
    private final Job source;

    PreloadTask(final Job source) {
        this.source = source;
    }

    /**
     * Sends source.count requests 20 ms apart. It stops early once lives reach zero or the screen
     * is no longer a GameWorld, and an interrupt ends it quietly.
     */
    @Override
    public final void run() {
        try {
            for (int i = 0; i < this.source.count; ++i) {
                if (PlayerState.getLives() > 0 && app.game.main.host.screen instanceof GameWorld) {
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
