package app.core;

import java.util.Calendar;

/**
 * Chạy một chế độ bot trên luồng riêng: gọi execute() lặp lại cho tới khi dừng. Ngoài giờ up-time
 * (BotConfig, GMT+7) nó ngắt kết nối và chờ tới giờ on lại.
 */
public final class Automation implements Runnable {
    public static boolean enabled;
    /** Một hành động tự động (hồi sinh, chờ nhặt đồ) đang diễn ra. */
    public static boolean running;
    public static Behavior current;
    /** Máy chủ đã trả lời yêu cầu nhặt đồ. */
    public static boolean responded;

    private final Behavior behavior;

    private Automation(Behavior behavior) {
        this.behavior = behavior;
    }

    /**
     * Chạy chế độ đã reset(), thay chế độ đang chạy.
     */
    public static void start(Behavior behavior) {
        current = behavior;
        BotConfig.activeBot = behavior;
        enabled = true;
        GameWorld.showMessage(behavior.toString());
        new Thread(new Automation(behavior)).start();
    }

    public static void halt() {
        current = null;
        BotConfig.activeBot = null;
        enabled = false;
    }

    public void run() {
        while (current == behavior) {
            Calendar now = MathUtil.gmtCalendar();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            if (hour == BotConfig.offHour && minute == BotConfig.offMinute && Network.instance().isConnected()) {
                Network.instance().close();
            } else if (hour == BotConfig.onHour && minute == BotConfig.onMinute && !Network.instance().isConnected()) {
                Network.instance().connect();
            }
            if (Network.instance().isConnected()) {
                try {
                    behavior.execute();
                } catch (RuntimeException e) {
                    // The world changed under the tick (a list shrank); the next tick starts again.
                }
            }
            BotConfig.sleep(100L);
        }
    }

    /**
     * Bỏ mục tiêu đang đánh.
     */
    public static void stop() {
        Player.current().target = null;
        running = false;
    }

    /**
     * Bỏ mục tiêu và các mục tiêu đã gửi, để bot chọn lại.
     */
    public static void clearTargets() {
        Player.current().target = null;
        Player.current().targetAssignments = null;
    }

    public static boolean isIdle() {
        return !running;
    }

    /**
     * Chờ tối đa 1 giây cho máy chủ trả lời yêu cầu nhặt đồ vừa gửi.
     */
    public static boolean awaitResponse() {
        running = true;
        long start = System.currentTimeMillis();
        while (!responded && System.currentTimeMillis() - start < 1000L) {
            BotConfig.sleep(20L);
        }
        running = false;
        return responded;
    }

    // Names the copies use.
    public static boolean paused;
    public static boolean busy;
    public static boolean returning;
    public static void cancel() { clearTargets(); }
    public static void interrupt() { clearTargets(); }
    public static void returnHome() { clearTargets(); }
    public static void resetAll() { clearTargets(); }
    public static void clearState() { stop(); }
    public static void resetRoute() { stop(); }
    public static boolean isReady() { return isIdle(); }
    public static boolean isLeaderReady() { return isIdle(); }
    public static boolean canAttack() { return isIdle(); }
    public static boolean hasPickedUp() { return awaitResponse(); }
}
