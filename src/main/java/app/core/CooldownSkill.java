/*
 * Holds one skill's template, slot and level, with the cooldown kept in whole seconds and
 * templates shared through a static array.
 */
package app.core;

public final class CooldownSkill {
    public int slot;
    public SkillTemplate template;
    public int cooldown;
    public short level;
    public static SkillTemplate[] templates;

    public CooldownSkill(byte templateIndex, int slot, int cooldownMs, short level) {
        // The static templates array must be filled first; after clears sets it to null,
        // construction throws NullPointerException.
        this.template = templates[templateIndex];
        this.slot = slot;
        // Integer division drops the remainder, so 2500 ms becomes 2.
        this.cooldown = cooldownMs / 1000;
        this.level = level;
    }

    static {
        Static.regClass(10);
        cinitclone();
    }

    public static void cinitclone() {
    }

    public static void clears() {
        templates = null;
    }

    // Names the copies use.
    public SkillTemplate def;
    public SkillTemplate info;
    public int remaining;
    public int duration;
    public int startedAt;
    public int startSec;
    public int startTime;
}
