package app.core;

public final class TargetAssignment {
    public MapInfo map;
    public Monster monster;
    public Player player;
}
