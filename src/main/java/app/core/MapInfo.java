package app.core;

public final class MapInfo {
    public int id;
    public String name;
    public int zones;

    // Names the copies use.
    public int index;
    public int mapId;
}
