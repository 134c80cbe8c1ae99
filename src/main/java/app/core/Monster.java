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
    public int status;
    public int aggro;
    public boolean elite;
    public boolean burning;
    public boolean frozen;
    public boolean marked;

    public GameWorld getWorld() {
        return GameWorld.getInstance();
    }
}
