package app.core;

public final class PlaybackTask implements Runnable {
  private final RepeatCommand owner;

  PlaybackTask(RepeatCommand owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    try {
      // Stops early when no session is active, the screen leaves GameScreen, or the thread is
      // interrupted. There are 20 ms between repeats.
      for (int i = 0; i < owner.repeatCount && SessionState.getActiveCount() > 0; i++) {
        if (!(app.core.main.MainCanvas.currentScreen instanceof GameScreen)) return;
        GameController.getInstance().handleRepeat(owner.payload);
        Thread.sleep(20);
      }
    } catch (InterruptedException exe) {
    }
  }
}
