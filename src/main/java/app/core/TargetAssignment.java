/*
 * Ties one target to a map, a monster and a player.
 */
package app.core;

public final class TargetAssignment {
    public MapInfo map;
    public Monster monster;
    public Player player;

    // Names the copies use.
    public MapInfo area;
    public MapInfo zone;
    public MapInfo targetType;
}
