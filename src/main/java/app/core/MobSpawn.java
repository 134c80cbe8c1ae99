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
}
