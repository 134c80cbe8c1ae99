/*
 * Holds the bot's shared settings and run state as static fields that Automation, the settings
 * forms and the behaviours read and write directly, with no locking between threads.
 * Automation.run compares the off and on times with the clock from MathUtil.gmtCalendar on each
 * tick. The range fields limit where the bot fights and loots, with -1 meaning no limit. startPk
 * expects Automation.current to be set and performs one step per call, either travelling or
 * attacking. Several alias fields start out pointing at the same list and array objects as the
 * path and cycle fields.
 */
package app.core;

/**
 * Cài đặt và trạng thái chung của bot.
 */
public final class BotConfig {
    /** Bot đang chạy; gói 60/61 chỉ trừ mana khi có. */
    public static Behavior activeBot;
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
    /**
     * Automation.run closes the connection when the clock reads exactly offHour:offMinute and
     * reconnects at onHour:onMinute, so the defaults keep the bot offline from 03:00 to 03:45; the
     * check runs every 100 ms, so the whole matching minute is caught.
     */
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

    /**
     * Swallows InterruptedException, so an interrupt only cuts the current pause short and the
     * caller's loop keeps going.
     */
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

    /**
     * Case-sensitive exact match; with no leader name set, every name is rejected.
     */
    public static boolean isLeader(String name) {
        return leaderName != null && leaderName.equals(name);
    }

    /**
     * Tới bản đồ và khu đánh pk đã cài, đứng ở tọa độ đã cài rồi đánh ở đó.
     */
    public static void startPk() {
        // Reads the running bot, so it needs Automation.current to be non-null.
        Behavior bot = Automation.current;
        // Each call does one step: it travels to the configured map and fight zone when either
        // differs, and otherwise fights there, so a loop must call it repeatedly; the standing
        // point comes from PkSettingsForm, not from targetX and targetY here.
        if (GameState.mapId != pkMap || GameState.zone != pkFightZone) {
            bot.goTo(pkMap, pkFightZone, PkSettingsForm.targetX, PkSettingsForm.targetY);
        } else {
            bot.attackLoop(-1, bot.buildFlags(true, true, true));
        }
    }

    // Names the copies use.
    public static Behavior listener;
    public static Behavior session;
    public static Behavior configLoaded;
    public static int centerX;
    public static int centerY;
    /**
     * These -1 defaults are separate ints, not tied to attackRange or spawnRange; changing one
     * leaves the others as they were.
     */
    public static int maxRange = -1;
    public static int range = -1;
    public static int huntRadius = -1;
    public static int maxDistance = -1;
    public static int searchRange = -1;
    public static int lootRadius = -1;
    public static boolean noLoot;
    public static boolean lootDisabled;
    public static boolean disableMobs;
    public static boolean disabled;
    public static boolean noUse;
    public static boolean hideEffects;
    public static boolean keepSkill;
    public static String followName;
    public static String targetName;
    public static boolean useCoords;
    public static boolean usePath;
    public static boolean useSpots;
    public static boolean useWaypoints;
    /**
     * Set once at class load to the same ObjectList objects as pathXs and pathYs, so elements
     * added through any name are seen by all; assigning a new list to pathXs later would not move
     * these.
     */
    public static ObjectList coordsX = pathXs;
    public static ObjectList coordsY = pathYs;
    public static ObjectList pathX = pathXs;
    public static ObjectList pathY = pathYs;
    public static ObjectList spotX = pathXs;
    public static ObjectList spotY = pathYs;
    public static ObjectList waypointX = pathXs;
    public static ObjectList waypointY = pathYs;
    public static int listIndex = -1;
    public static int spotIndex = -1;
    public static int waypointIndex = -1;
    public static boolean useRoute;
    public static boolean routeEnabled;
    public static boolean slotMode;
    public static boolean useZoneList;
    /**
     * All share the initially empty cycleMaps array; storing a new array in cycleMaps is not seen
     * through these names.
     */
    public static int[] route = cycleMaps;
    public static int[] routeSlots = cycleMaps;
    public static int[] slotList = cycleMaps;
    public static int[] zoneList = cycleMaps;
    public static int routeIndex;
    public static int slotCursor;
    public static int zoneIndex;
    /**
     * One-line delegates: the name checks all test against leaderName, and the item checks accept
     * any non-null SpriteData.
     */
    public static void pause(long ms) { sleep(ms); }
    public static boolean isBlacklisted(String name) { return isLeader(name); }
    public static boolean isExcluded(String name) { return isLeader(name); }
    public static boolean isFriend(String name) { return isLeader(name); }
    public static boolean isIgnored(String name) { return isLeader(name); }
    public static boolean isTarget(SpriteData info) { return isWanted(info); }
    public static boolean isTargetable(SpriteData info) { return isWanted(info); }
    public static boolean isWantedItem(SpriteData info) { return isWanted(info); }
}
