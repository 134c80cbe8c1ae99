/*
 * Holds one monster's state as plain fields that Network.apply overwrites from server packets; the
 * static all array keeps one template per type, stored at index typeId, for looking up names.
 */
package app.core;

/**
 * Quái. tileX/tileY là chỗ đứng hiện tại, worldX/worldY là chỗ nó sinh ra.
 */
public final class Monster extends Entity {
    public static Monster[] all = new Monster[0];

    public String name;
    public int typeId;
    public int hp;
    public int maxHp;
    public int tileX;
    public int tileY;
    public int worldX;
    public int worldY;
    /**
     * GameWorld.paint draws a monster red when status is above 1 and grey otherwise.
     */
    public int status;
    public int aggro;
    public boolean elite;
    public boolean burning;
    public boolean frozen;
    public boolean marked;

    /**
     * Every monster returns the same GameWorld singleton; the other getters at the end delegate to
     * this.
     */
    public GameWorld getWorld() {
        return GameWorld.getInstance();
    }

    // Names the copies use.
    public boolean priority;
    public boolean isBoss;
    public int kind;
    public int state;
    public int stage;
    public int tier;
    public int x;
    public int y;
    public int posX;
    public int posY;
    public int homeX;
    public int homeY;
    public int sx;
    public int sy;
    public int spawnX;
    public int spawnY;
    public int netId;
    public int templateId;
    public boolean slowed;
    public boolean stunned;
    public boolean shielded;
    public boolean controlImmune;
    public boolean dotVulnerable;
    public boolean debuffVulnerable;
    public GameWorld getZone() { return getWorld(); }
    public GameWorld getRules() { return getWorld(); }
    public GameWorld getTemplate() { return getWorld(); }
    public GameWorld info() { return getWorld(); }
}
