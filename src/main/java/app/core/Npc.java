package app.core;

public final class Npc extends Entity {
    public int posX;
    public int posY;
    public int state;

    // Names the copies use.
    public int x;
    public int y;
}
