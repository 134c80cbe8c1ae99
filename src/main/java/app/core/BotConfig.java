package app.core;

/**
 * Cài đặt và trạng thái chung của bot.
 */
public final class BotConfig {
    /** Bot đang chạy; gói 60/61 chỉ trừ mana khi có. */
    public static Behavior pending;
    public static int actionDelay = 30;
    public static boolean pkMode;
    public static boolean hd9xMode;
    public static boolean eventActive;
    public static boolean boss1Killed;
    public static boolean boss2Killed;
    public static boolean boss3Killed;
    public static boolean boss1Found;
    public static boolean boss2Found;
    public static boolean boss3Found;
    public static int pkWaitZone;
    public static int pkFightZone;
    public static int pkMap;
    public static int offHour = 3;
    public static int offMinute = 0;
    public static int onHour = 3;
    public static int onMinute = 45;
    /** Đánh quái trong tầm này quanh (targetX, targetY); -1 là không giới hạn. */
    public static int attackRange = -1;
    public static int targetX;
    public static int targetY;
    /** Nhặt đồ trong tầm này quanh người chơi; -1 là không giới hạn. */
    public static int spawnRange = -1;
    public static boolean skipLoot;
    public static boolean skipSpawns;
    public static String leaderName;
    public static boolean walkMode;
    public static ObjectList pathXs = new ObjectList();
    public static ObjectList pathYs = new ObjectList();
    public static int pathIndex = -1;
    public static boolean cycleEnabled;
    public static int[] cycleMaps = new int[0];
    public static int cycleIndex;

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Không có bộ lọc đồ nên mọi vật phẩm có mẫu đều đáng nhặt.
     */
    public static boolean isWanted(SpriteData info) {
        return info != null;
    }

    public static boolean isLeader(String name) {
        return leaderName != null && leaderName.equals(name);
    }

    /**
     * Tới bản đồ và khu đánh pk đã cài, đứng ở tọa độ đã cài rồi đánh ở đó.
     */
    public static void startPk() {
        Behavior bot = Automation.current;
        if (GameState.mapId != pkMap || GameState.lastMapId != pkFightZone) {
            bot.useSkill(pkMap, pkFightZone, PkSettingsForm.targetX, PkSettingsForm.targetY);
        } else {
            bot.attackLoop(-1, bot.buildFlags(true, true, true));
        }
    }
}
