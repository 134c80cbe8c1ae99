package app.core;

/**
 * Lệnh lặp: gửi payload repeatCount lần trên một luồng.
 */
public final class RepeatCommand {
    public String payload;
    public int repeatCount;

    public RepeatCommand(String payload, int repeatCount) {
        this.payload = payload;
        this.repeatCount = repeatCount;
    }

    public void start() {
        new Thread(new PlaybackTask(this)).start();
    }

    // Names the copies use.
    public int count;
    public int repeat;
    public String url;
    public String packet;
    public String requestId;
}
