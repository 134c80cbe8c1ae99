package app.core;

public final class MapInfo {
    public int id;
    public String name;
    public int zones;
}
