package app.core;

/**
 * Chiêu người chơi đã học.
 */
public final class Skill {
    public SkillTemplate def;
    public int cooldownMs;
    public long lastUse;
    public boolean ready;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public int cost;

    /**
     * True while the skill recharges: it was marked ready and its cooldown since lastUse has not
     * run out yet.
     */
    public boolean isReady() {
        if (System.currentTimeMillis() - lastUse >= cooldownMs) {
            ready = false;
        }
        return ready;
    }

    // Names the copies use.
    public SkillTemplate info;
    public SkillTemplate template;
    public int cooldown;
    public int manaCost;
    public long lastUsed;
    public long lastCast;
    public boolean pending;
    public boolean queued;
    public boolean isActive() { return isReady(); }
    public boolean isCoolingDown() { return isReady(); }
    public boolean ready() { return isReady(); }
}
