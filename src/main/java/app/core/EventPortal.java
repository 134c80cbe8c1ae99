package app.core;

public final class EventPortal {
    /**
     * Vào sự kiện: sang bản đồ boss đầu tiên, 157.
     */
    public static void enter() {
        Network.instance().changeMap(157);
        GameState.refresh();
    }
}
