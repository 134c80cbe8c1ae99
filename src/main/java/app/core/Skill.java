package app.core;

/**
 * Chiêu người chơi đã học.
 */
public final class Skill {
    public SkillTemplate def;
    public int cooldownMs;
    public long lastUse;
    public boolean coolingDown;
    public int rangeX;
    public int rangeY;
    public int maxTargets;
    public int cost;

    /**
     * True while the skill recharges: it was marked cooling down and its cooldown since lastUse has
     * not run out yet.
     */
    public boolean isCoolingDown() {
        if (System.currentTimeMillis() - lastUse >= cooldownMs) {
            coolingDown = false;
        }
        return coolingDown;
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
}
