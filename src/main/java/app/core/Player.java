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
    public Object pendingTarget;
    public Skill currentSkill;
    public ObjectList skills = new ObjectList();
    public ObjectList buffs = new ObjectList();
    /** Mã mẫu các vật phẩm trong túi, theo ô. */
    public ObjectList bag = new ObjectList();
    public int freeSlots;
    public TargetAssignment[] targetAssignments;

    public static final class Job {
        public int classId;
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
    public static int nearbyCount() {
        return me.freeSlots;
    }

    /** Nửa bề ngang vùng đánh: tầm X của chiêu đang dùng. */
    public int getWidth() {
        return currentSkill == null ? 0 : currentSkill.rangeX;
    }

    /** Nửa bề cao vùng đánh: tầm Y của chiêu đang dùng. */
    public int getHeight() {
        return currentSkill == null ? 0 : currentSkill.rangeY;
    }

    public int teamFlags() {
        return team;
    }

    /**
     * Hiện hiệu ứng chiêu tại chỗ người chơi, bắt đầu từ khung startFrame.
     */
    public void castSkill(SkillTemplate def, int startFrame) {
        if (def != null) {
            Animator animator = new Animator(posX, posY - 20, def.kind == 2 ? 2 : 1);
            animator.frame = startFrame;
            GameWorld.getInstance().effects.items.addElement(new Drawable(animator, 4));
        }
    }
}
