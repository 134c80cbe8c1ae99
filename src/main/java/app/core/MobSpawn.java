package app.core;

/**
 * Vật phẩm nằm trên đất. spawnId là mã để nhặt; originX/originY là chỗ con quái rơi ra nó sinh ra.
 * state 2 là đã có người nhặt.
 */
public final class MobSpawn {
    public int spawnId;
    public SpriteData info;
    public int spawnX;
    public int spawnY;
    public int originX;
    public int originY;
    public int state;
    public boolean done;
    public long doneTime;

    // Names the copies use.
    public int targetX;
    public int targetY;
    public int posX;
    public int posY;
    public int x;
    public int y;
    public int homeX;
    public int homeY;
    public SpriteData model;
    public SpriteData template;
    public SpriteData item;
    public int typeId;
    public int command;
    public int id;
    public int mode;
    public int kind;
    public int status;
    public boolean ignored;
    public boolean dead;
    public boolean picked;
    public long startTime;
    public long ignoredAt;
    public long killedAt;
    public long pickedAt;
}
