package app.core;

public final class PartyMember {
    public int id;
    public Player player;

    // Names the copies use.
    public int memberId;
    public int playerId;
}
