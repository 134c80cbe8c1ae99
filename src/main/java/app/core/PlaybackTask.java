package app.core;

public final class PlaybackTask implements Runnable {
  private final RepeatCommand owner;

  PlaybackTask(RepeatCommand owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      // Stops early when the player's hp is 0, the screen leaves GameWorld, or the thread is
      // interrupted. There are 20 ms between repeats.
      for (int i = 0; i < owner.repeatCount && Player.current().hp > 0; i++) {
        if (!(app.core.main.MainCanvas.currentScreen instanceof GameWorld)) return;
        Network.instance().send(owner.payload);
        Thread.sleep(20);
      }
    } catch (InterruptedException exe) {
    }
  }
}
