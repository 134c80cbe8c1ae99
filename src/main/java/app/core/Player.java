package app.core;

/**
 * Người chơi. current() là nhân vật của mình, do máy chủ gửi; các cờ tĩnh là cài đặt của bot.
 */
public final class Player extends Entity {
    private static Player me = new Player();

    /** Máy chủ đã gửi nhân vật của mình. */
    public static boolean ready;
    public static boolean partyEnabled;
    public static boolean partyFlag;
    public static boolean autoAttack;
    public static boolean autoFight;
    public static boolean autoSkill;
    public static boolean autoTarget;
    public static boolean pvpMode;
    public static boolean pvpEnabledFlag;
    public static boolean lowHpFlag;
    public static int lowHpPercent;
    public static boolean pvpLeft;
    public static boolean pvpRight;
    public static boolean attackAll;
    public static int eventProgress;

    public String name = "";
    public Job jobInfo = new Job();
    public int level;
    public int x;
    public int posX;
    public int posY;
    public int hp;
    public int maxHp;
    public int mana;
    public int state;
    public int team;
    public int party = -1;
    public int partner = -1;
    public boolean pvp;
    public boolean needsReturn;
    public Monster target;
    public MobSpawn targetSpawn;
    public Object mountSkill;
    public Skill currentSkill;
    public ObjectList skills = new ObjectList();
    public ObjectList buffs = new ObjectList();
    /** Mã mẫu các vật phẩm trong túi, theo ô. */
    public ObjectList bag = new ObjectList();
    public int freeSlots;
    public TargetAssignment[] targetAssignments;

    public static final class Job {
        public int classId;
        // Names the copies use.
        public int jobId;
        public int id;
        public int code;
    }

    public static Player current() {
        return me;
    }

    public static void moveTo(int x, int y) {
        me.posX = x;
        me.posY = y;
        Network.instance().move(x, y);
    }

    public static boolean hasItem(int id) {
        return keyIndex(id) >= 0;
    }

    /**
     * Ô túi giữ vật phẩm mẫu id, hoặc -1.
     */
    public static int keyIndex(int id) {
        return me.bag.indexOf(new Integer(id));
    }

    /**
     * A point off the map (negative) cannot be reached. Any other point is: when it lies beyond
     * the current skill's range, the player walks up to it on the ground.
     */
    public static boolean canReach(int x, int y) {
        if (x < 0 || y < 0 || me.currentSkill == null) {
            return false;
        }
        if (Math.abs(me.posX - x) > me.currentSkill.rangeX || Math.abs(me.posY - y) > me.currentSkill.rangeY) {
            moveTo(x, GameState.groundAt(x, y));
        }
        return true;
    }

    /**
     * Số ô túi còn trống: còn hơn 2 ô thì bot nhặt đồ.
     */
    public static int freeSlotCount() {
        return me.freeSlots;
    }

    /** Nửa bề ngang vùng đánh: tầm X của chiêu đang dùng. */
    public int getAttackRangeX() {
        return currentSkill == null ? 0 : currentSkill.rangeX;
    }

    /** Nửa bề cao vùng đánh: tầm Y của chiêu đang dùng. */
    public int getAttackRangeY() {
        return currentSkill == null ? 0 : currentSkill.rangeY;
    }

    public int teamFlags() {
        return team;
    }

    /**
     * Hiện hiệu ứng chiêu tại chỗ người chơi, bắt đầu từ khung startFrame.
     */
    public void playEffect(SkillTemplate def, int startFrame) {
        if (def != null) {
            Animator animator = new Animator(posX, posY - 20, def.kind == 2 ? 2 : 1);
            animator.frame = startFrame;
            GameWorld.getInstance().effects.items.addElement(new Drawable(animator, 4));
        }
    }

    // Names the copies use.
    public static boolean allowNoTarget;
    public static boolean allowRecast;
    public static boolean needHeal;
    public static boolean allowSpecial;
    public static boolean allowSkill31;
    public static boolean skillOnMobs;
    public static boolean useBuff31;
    public static boolean autoMount;
    public static boolean useHealing;
    public static boolean usePotions;
    public static boolean lowHpSkill;
    public static boolean rageWhenLow;
    public static int healPercent;
    public static int hpPercent;
    public static int potionPercent;
    public static boolean filterMode;
    public static boolean filterValue;
    public static boolean maskA;
    public static boolean maskB;
    public static boolean grindMode;
    public static boolean useItems;
    public static boolean attackElites;
    public static boolean attackBosses;
    public static boolean attackAggressors;
    public static boolean autoApproach;
    public static boolean autoChangeZone;
    public static boolean autoCycle;
    public static boolean autoMove;
    public static boolean autoLoot;
    public static boolean autoPickup;
    public static boolean autoRevive;
    public static boolean partyActive;
    public static boolean partyAssist;
    public static boolean autoSkills;
    public static boolean useSkills;
    public static boolean avoidPlayers;
    public static boolean hasEnemyNear;
    public Job job = jobInfo;
    public int y;
    public int mp;
    public int playerId;
    public int mapId;
    public int mapCode;
    public int cellX;
    public long lastMoveTime;
    public long timestamp;
    public long playerX;
    public Skill attackSkill;
    public boolean grouped;
    public boolean following;
    public boolean fastMode;
    public boolean hardMode;
    public Object npcTarget;
    public Object companion;
    public Object mount;
    public MobSpawn lootTarget;
    public MobSpawn pickupTarget;
    public MobSpawn spawnTarget;
    public TargetAssignment[] targets;
    public TargetAssignment[] assignments;
    public TargetAssignment[] pendingTargets;
    public int pkMode;
    public int role;
    public int groupId = -1;
    public int leaderId = -1;
    public int partyId = -1;
    public int guildId = -1;
    public int followId = -1;
    public int fightTargetId = -1;
    public int duelTargetId = -1;
    public static Player getMyPlayer() { return current(); }
    public static int getHp() { return current().hp; }
    public static int getLives() { return current().hp; }
    public static int findItem(int id) { return keyIndex(id); }
    public static int findItemSlot(int id) { return keyIndex(id); }
    public static int findSlot(int id) { return keyIndex(id); }
    public static boolean isHeld(int id) { return hasItem(id); }
    public static void teleport(int x, int y) { moveTo(x, y); }
    public static boolean isWalkable(int x, int y) { return canReach(x, y); }
    public static boolean canEnterPortal(int x, int y) { return canReach(x, y); }
    public int halfWidth() { return getAttackRangeX(); }
    public int halfHeight() { return getAttackRangeY(); }
    public int getPartyId() { return teamFlags(); }
    public int groupId() { return teamFlags(); }
    public int cooldown;
    public long experience;
    public Skill selectedSkill;
}
