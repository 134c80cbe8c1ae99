package app.core;

/**
 * Gốc của các đối tượng có mã trên bản đồ: người chơi, quái, NPC.
 */
public class Entity {
    public int id;
}
