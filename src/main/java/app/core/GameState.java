package app.core;

/**
 * Bản đồ và khu đang ở, theo lời máy chủ.
 */
public final class GameState {
    public static int mapId = -1;
    public static int zone = -1;
    public static int groundY;
    /** Đã xin đổi bản đồ, khu hay hồi sinh và chưa nhận bản đồ mới. */
    public static boolean loading;

    /**
     * Chờ tối đa 5 giây cho máy chủ gửi bản đồ sau một lệnh đổi.
     */
    public static void refresh() {
        long start = System.currentTimeMillis();
        while (loading && System.currentTimeMillis() - start < 5000L) {
            BotConfig.sleep(50L);
        }
    }

    /**
     * Xin máy chủ chuyển sang bản đồ map và chờ; true khi đã tới nơi.
     */
    public static boolean travelTo(int map) {
        if (indexOf(map) < 0) {
            return false;
        }
        Network.instance().changeMap(map);
        refresh();
        return mapId == map;
    }

    /**
     * True while a change is still awaited from the server, so the caller waits before asking
     * again.
     */
    public static boolean isTravelling(int map) {
        return loading;
    }

    /**
     * Bản đồ chỉ có một khu thì khu nào cũng được.
     */
    public static boolean ignoresZone(int map) {
        int i = indexOf(map);
        return i >= 0 && GameWorld.mapInfos[i].zones <= 1;
    }

    public static int groundAt(int x, int y) {
        return groundY;
    }

    /**
     * Chỉ số của bản đồ trong GameWorld.mapInfos, hoặc -1.
     */
    public static int indexOf(int map) {
        for (int i = 0; i < GameWorld.mapInfos.length; i++) {
            if (GameWorld.mapInfos[i].id == map) {
                return i;
            }
        }
        return -1;
    }

    // Names the copies use.
    public static int sceneId = -1;
    public static int curMap = -1;
    public static int nextScene = -1;
    public static int lastMap = -1;
    public static int zoneId = -1;
    public static int safeY;
    public static void refreshMap() { refresh(); }
    public static void waitForLoad() { refresh(); }
    public static int findSceneIndex(int map) { return indexOf(map); }
    public static int mapSlot(int map) { return indexOf(map); }
    public static int groundY(int x, int y) { return groundAt(x, y); }
    public static int groundYAt(int x, int y) { return groundAt(x, y); }
}
