package app.core;

/**
 * Mẫu chiêu. kind 2 là chiêu tự dùng (bùa), cooldownId là mẫu bùa nó tạo.
 */
public final class SkillTemplate {
    public int id;
    public int kind;
    public int cooldownId;
    public String name;

    // Names the copies use.
    public int type;
    public int effectId;
    public int matchId;
    public int statId;
    public int buffId;
    public int slot;
    public int y;
}
