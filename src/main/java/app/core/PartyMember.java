package app.core;

public final class PartyMember {
    public int id;
    public Player player;
}
