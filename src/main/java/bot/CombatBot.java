/*
 * Runs automated combat for the player: a subclass's run() drives tick, gatherLoot, goTo and the
 * other protected helpers, which read live world state from GameWorld, GameState and Player and
 * act through Network. In a tick, the bot checks the area for danger, picks or keeps a monster
 * (through findBestTarget, followPath and engageMonster) and then chooses and casts a skill,
 * filling selectedMobs and selectedPlayers, which broadcastTargets later turns into target
 * assignments. Static lists shared by all instances hold tracked strong monsters (targets),
 * hostile players (playerTargets) and per-pass loot (pendingMobs). The static initializer builds
 * these lists through cinitclone; after clears() sets them to null, cinitclone must run again
 * before any helper touches them.
 */
package bot;

import app.core.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Subclasses supply run(); per-bot progress lives in instance fields, while target lists and the
 * current skill are static and so are shared across every CombatBot instance.
 */
public abstract class CombatBot {

    /**
     * Time of the last cast or queued cast in tick; tick searches again for a target once more
     * than 5000 ms have passed, and findBestTarget only looks for loot or a zone change after more
     * than 1000 ms.
     */
    private long lastAttack = 0L;
    /**
     * When true, the bot follows party rules: the leader is the first party member, movement
     * depends on BotConfig.leaderName, and isPartyLeader can announce zone changes.
     */
    public boolean active;
    /**
     * Set to -1 by reset; when idle and nothing is found, findBestTarget stores
     * GameState.indexOf(mapId) here, and values 157 to 159 restrict idle targeting to bosses.
     */
    public int fightMap;
    /**
     * Zone last chosen by goTo, cycleTarget or advanceCycle; when cycleTarget cannot switch, it
     * holds the current zone instead.
     */
    public int selectedId;
    /**
     * Idle mode makes buildFlags return -1 so hasFlags accepts every tier, switches findBestTarget
     * to its tier and spawn-order ranking, and skips the aggressor pass in tick.
     */
    public boolean idle;
    /**
     * Player position recorded at each engagement; the previous value moves into savedX/savedY,
     * and the idle no-target path sets both to -1.
     */
    public int lastPosX;
    public int lastPosY;
    /**
     * Fallback position, used only when both coordinates are above zero: tick walks back here when
     * the area is blocked and no target is found, and gatherLoot accepts items within lootRadius
     * of it.
     */
    private int savedX;
    private int savedY;
    public static boolean hardMode;
    /**
     * Skill that tick casts; its maxTargets caps the nearby-monster count in findBestTarget, and
     * null turns casting off.
     */
    public static Skill currentSkill;
    /**
     * Bosses and tier 1 or tier 2 monsters recorded by addTarget; isThreatened prunes dead,
     * inactive or tier 0 entries, and tick's aggressor pass picks from this list.
     */
    public static ObjectList targets;
    /**
     * Players in pkMode 3 or duelling the local player, kept by trackPlayer; isNearHostile tests
     * against these positions.
     */
    private static ObjectList playerTargets;
    /**
     * recovering and recoverStart make finishRound wait 2000 ms for a revive before it sends the
     * player back to town.
     */
    private static boolean recovering;
    private static long recoverStart;
    /**
     * Rebuilt on every attack cast in tick, sent with the attack, and later read by
     * broadcastTargets.
     */
    private static ObjectList selectedMobs;
    private static ObjectList selectedPlayers;
    public int cooldown;
    /**
     * Baselines captured by reset at the start of a run.
     */
    public long startExperience;
    public long lastTime;
    public CombatBot chained;
    /**
     * Cleared by reset (through resetBusy) and by finishRound.
     */
    public static boolean busy;

    static {
        // Registers id 54 and then builds the shared lists, so the lists exist before any static
        // helper runs.
        Static.regClass(54);
        cinitclone();
    }

    /**
     * The tier is inferred from the HP multiplier. With a template maxHp of 500, a monster with
     * 5000 becomes tier 1, one with 50000 becomes tier 2, and one with 1500 (still tier 0) is
     * returned without tracking. Bosses are added whatever their tier, and a non-boss already at
     * tier 1 or 2 skips classification. Monsters with status 0 or tier 3, or with unchanged max
     * HP, are ignored unless they are bosses.
     */
    public static void addTarget(Monster target) {
        // Track bosses and strengthened monsters, classifying the latter by their max HP multiplier.
        if (target.isBoss || target.status != 0 && target.tier != 3 && target.maxHp != target.getTemplate().maxHp) {
            if (!target.isBoss && target.tier == 0) {
                if (target.maxHp == 10 * target.getTemplate().maxHp) {
                    target.tier = 1;
                } else if (target.maxHp == 100 * target.getTemplate().maxHp) {
                    target.tier = 2;
                } else
                    return;
            }

            // Guards against duplicates, so repeated sightings of the same monster keep a single
            // entry.
            if (!targets.contains(target))
                targets.addElement(target);
        }
    }

    public static void removeTarget(Monster target) {
        CombatBot.targets.removeElement(target);
    }

    public static void clearTargets() {
        CombatBot.targets.removeAllElements();
    }

    /**
     * Toggles membership: an untracked player becomes tracked once they are in pkMode 3 or
     * duelling the local player, and a tracked player is dropped once neither holds. The local
     * player is never tracked.
     */
    public static void trackPlayer(Player player) {
        if (player == Player.getMyPlayer())
            return;

        if (CombatBot.playerTargets.contains(player)) {
            if (player.pkMode == 3 || player.duelTargetId == Player.getMyPlayer().id)
                return;
            else
                CombatBot.playerTargets.removeElement(player);
        } else {
            if (player.pkMode == 3 || player.duelTargetId == Player.getMyPlayer().id) {
                // The return-home check below runs only when a player is first added, so further
                // calls for a player who is already tracked do not trigger it again.
                CombatBot.playerTargets.addElement(player);

                // Return home when a hostile player shows up close by
                if (Automation.enabled &&
                        GameMath.abs(Player.getMyPlayer().posX - player.posX) <= 300 &&
                        GameMath.abs(Player.getMyPlayer().posY - player.posY) <= 300) {
                    Automation.returnHome();
                }
            }
        }
    }

    public static void clearPlayers() {
        CombatBot.playerTargets.removeAllElements();
    }

    /**
     * Body of one bot step, supplied by the concrete behaviour.
     */
    abstract protected void run();

    /**
     * Restores per-run state and takes fresh snapshots from the player. Setting pathIndex to -1
     * makes the next tick start with followPath when path mode is on.
     */
    public void reset() {
        this.fightMap = -1;
        this.selectedId = -1;
        this.idle = false;
        this.chained = null;
        this.cooldown = Player.getMyPlayer().cooldown;
        this.startExperience = Player.getMyPlayer().experience;
        this.lastTime = System.currentTimeMillis();
        active = false;
        BotConfig.pathIndex = -1;
        BotConfig.zoneIndex = 0;
        currentSkill = Player.getMyPlayer().selectedSkill;
        hardMode = Player.getMyPlayer().hardMode;
        resetBusy();
    }

    /**
     * Protected so that subclasses can clear extra state along with busy.
     */
    protected void resetBusy() {
        busy = false;
    }

    /**
     * Sleeps and ignores interruption, so callers always continue after the delay.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * True when HP is zero or below or the player state is 14 or 5; tick also leaves out other
     * players in states 14 and 5 when picking PK targets.
     */
    protected static boolean needsRespawn() {
        return Player.getMyPlayer().hp <= 0 ||
                Player.getMyPlayer().state == 14 ||
                Player.getMyPlayer().state == 5;
    }

    /**
     * Steps run in a fixed order: leave the 139 to 148 map range, travel, change zone, move. Each
     * early return means the caller must call again to finish.
     */
    protected final void goTo(int mapId, int zone, int x, int y) {
        // Leaving the 139 to 148 range for another map only calls retreat and returns; the travel
        // happens on a later call.
        if ((mapId < 139 || mapId > 148) && GameState.mapId >= 139 && GameState.mapId <= 148) {
            try {
                retreat();
            } catch (Exception ignored) {
            }
            return;
        }

        if (GameState.mapId != mapId) {
            // After a successful travelTo, the call waits 500 ms and goes on to the zone and
            // position steps in the same call; otherwise it waits 2000 ms if travel is in progress
            // and returns.
            if (GameState.travelTo(mapId)) {
                try {
                    Thread.sleep(500);
                } catch (Exception ignored) {
                }
            } else {
                if (GameState.isTravelling(mapId)) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
        }

        // A zone of -1 picks the first zone list entry (resetting zoneIndex to 0) or cycles zones;
        // a value of -2 or lower, as passed by talkToNpc, skips the zone step.
        if (zone == -1) {
            if (BotConfig.useZoneList) {
                try {
                    int[] zones = BotConfig.zoneList;
                    BotConfig.zoneIndex = 0;
                    this.selectedId = zones[BotConfig.zoneIndex];
                    changeZone(zones[BotConfig.zoneIndex]);
                } catch (Exception ignored) {
                }
            } else {
                // cycleTarget(-1) wraps -1 to the last zone index before choosing the next zone.
                cycleTarget(zone);
            }
        } else if (zone >= 0) {
            try {
                changeZone(zone);
            } catch (Exception ignored) {
            }
        }

        // Coordinates that are not both positive skip the move; after a move the target is cleared
        // so that a new one is chosen there.
        if (x > 0 && y > 0) {
            Player.moveTo(x, y);
            pause(50);
            Player.getMyPlayer().target = null;
        }
    }

    /**
     * Holding item 37 or 35 moves the player straight to GameState.safeY while keeping x.
     * Otherwise, if NPC 13 is within 200 on both axes, the player steps 200 to one side of it and
     * leaves combat. Either way the method blocks, polling every 200 ms.
     */
    protected static void retreat() {
        Player player = Player.getMyPlayer();
        if (Player.hasItem(37) || Player.hasItem(35)) {
            Player.moveTo(player.posX, GameState.safeY);
        } else {
            Npc npc;
            if ((npc = GameWorld.findNpc(13)) != null &&
                    Math.abs(npc.posX - player.posX) <= 200 &&
                    Math.abs(npc.posY - player.posY) <= 200) {
                // The player steps left when the NPC is past x 200 and right otherwise: an NPC at
                // x 500 gives x 300, and one at x 150 gives x 350.
                Player.moveTo(npc.posX + (npc.posX > 200 ? -200 : 200), npc.posY);
            }

            Network.getInstance().leaveCombat();
        }

        // Wait up to five seconds while HP is above zero
        long startTime = System.currentTimeMillis();
        while (player.hp > 0 && System.currentTimeMillis() - startTime < 5000) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called repeatedly. If a living party member other than the local player has job id 6, the
     * first call starts a 2000 ms wait and returns, and calls within that window also return. The
     * next call after it skips the party scan (because of the else-if) and goes back to town.
     */
    protected static void finishRound() {
        Player player = Player.getMyPlayer();
        if (CombatBot.recovering) {
            if (System.currentTimeMillis() - recoverStart < 2000)
                return;

            CombatBot.recovering = false;
        } else if (Player.autoRevive && GameWorld.partyMembers.size() > 0) {
            for (int i = 0; i < GameWorld.partyMembers.size(); ++i) {
                PartyMember member = (PartyMember) GameWorld.partyMembers.elementAt(i);
                if (member.playerId != player.id && member.player != null &&
                        member.player.hp > 0 && member.player.job.id == 6) {
                    GameWorld.showMessage("Chờ hồi sinh!");

                    CombatBot.recoverStart = System.currentTimeMillis();
                    CombatBot.recovering = true;
                    return;
                }
            }
        }

        // The shared targets are cleared before the trip, and Automation.returning stays true
        // until the town map has loaded.
        CombatBot.targets.removeAllElements();
        CombatBot.busy = false;
        Automation.returning = true;
        Network.getInstance().returnToTown();
        GameState.waitForLoad();
        Automation.returning = false;
    }

    /**
     * Does nothing when the player is already in that zone. With NPC 13 present and active, the
     * player walks to it if it is more than 22 away on either axis, and the switch uses no item
     * (slot -1). Without the NPC, the switch needs one of the listed maps and an item slot for 37
     * or else 35; otherwise the method returns silently.
     */
    private static void changeZone(int zone) {
        if (GameState.zoneId == zone)
            return;

        Npc npc = GameWorld.findNpc(13);
        int itemSlot;
        if (npc == null || npc.state == 15) {
            // Without the NPC, only these maps allow switching through an item
            if (GameState.mapId != 99 && GameState.mapId != 103 && GameState.mapId != 134 &&
                    GameState.mapId != 135 && GameState.mapId != 136 && GameState.mapId != 137)
                return;

            if ((itemSlot = Player.findItem(37)) < 0 &&
                    (itemSlot = Player.findItem(35)) < 0)
                return;
        } else if (Math.abs(npc.posX - Player.getMyPlayer().posX) > 22 || Math.abs(npc.posY - Player.getMyPlayer().posY) > 22) {
            pause(100);
            Player.moveTo(npc.posX, npc.posY);
            pause(100);
            itemSlot = -1;
        } else {
            itemSlot = -1;
        }

        // Solo players wait 3334 ms before the request; in a party the request is sent at once.
        if (GameWorld.partyMembers.size() <= 0) {
            try {
                Thread.sleep(3334L);
            } catch (InterruptedException ignored) {
            }
        }
        Network.getInstance().changeZone(zone, itemSlot);
        GameState.waitForLoad();
        pause(250);
    }

    /**
     * Moves to another zone using the same NPC-or-item rule as changeZone. When neither works,
     * selectedId is set to the current zone and nothing is sent. A follower whose name differs
     * from BotConfig.leaderName returns at once while the bot is active.
     */
    protected final void cycleTarget(int zone) {
        if (active && BotConfig.leaderName != null && !Player.getMyPlayer().name.equals(BotConfig.leaderName))
            return;

        try {
            final GameWorld world = GameWorld.getInstance();
            int itemSlot = -1;
            Npc npc;
            if ((npc = GameWorld.findNpc(13)) != null && npc.state != 15) {
                if (Math.abs(npc.posX - Player.getMyPlayer().posX) > 22 || Math.abs(npc.posY - Player.getMyPlayer().posY) > 22) {
                    Thread.sleep(100);
                    Player.moveTo(npc.posX, npc.posY);
                    Thread.sleep(100);
                }
            } else if (GameState.mapId == 99 || GameState.mapId == 103 || GameState.mapId == 134 ||
                    GameState.mapId == 135 || GameState.mapId == 136 || GameState.mapId == 137) {
                // Switch through an item on these maps
                if ((itemSlot = Player.findItem(37)) < 0 &&
                        (itemSlot = Player.findItem(35)) < 0) {
                    this.selectedId = GameState.zoneId;
                    return;
                }
            } else {
                this.selectedId = GameState.zoneId;
                return;
            }

            // The bot leaves combat and stops Automation before the switch.
            Network.getInstance().leaveCombat();
            Automation.stop();

            int nextZone = -1;
            // An out-of-range zone wraps: -1 becomes the last index, and a value at or past the
            // length becomes 0.
            if (zone < 0) {
                zone = world.zonePlayerCounts.length - 1;
            } else if (zone >= world.zonePlayerCounts.length) {
                zone = 0;
            }

            if (((Object) this) instanceof MeleeBehavior) {
                // Melee jumps to the start of the next block of five: with 12 zones, zone 7 goes
                // to 10, and zone 11 gives 15 % 12 = 3.
                nextZone = (zone / 5 + 1) * 5;
                nextZone %= world.zonePlayerCounts.length;
            } else {
                // pick the least crowded other zone
                final int start = (zone + 1) % world.zonePlayerCounts.length;
                int lowestCount = -1;
                for (int i = start; i != zone; i = (i + 1) % world.zonePlayerCounts.length) {
                    if (lowestCount == -1 || world.zonePlayerCounts[i] < lowestCount) {
                        nextZone = i;
                        lowestCount = world.zonePlayerCounts[i];
                    }
                }
            }

            Network.getInstance().changeZone(nextZone, itemSlot);
            this.selectedId = nextZone;
            GameState.waitForLoad();
            // The party leader sends a chat message with the new zone number.
            if (isPartyLeader()) {
                Network.getInstance().sendChat("khu " + nextZone);
            }

            Thread.sleep(250);
        } catch (Exception e) {
        }
    }

    /**
     * Template 202 with status 8 is always rejected; a negative type accepts every other monster.
     */
    private static boolean matchesType(Monster monster, int type) {
        if (monster.templateId == 202 && monster.status == 8)
            return false;
        return type < 0 || monster.templateId == type;
    }

    /**
     * Bit n of flags accepts tier n: flags 5 accepts tiers 0 and 2. A negative value accepts every
     * tier, and tiers 4 and above are accepted only then.
     */
    private static boolean hasFlags(int monsterType, int flags) {
        return flags < 0 ||
                monsterType == 0 && (flags & 1) > 0 ||
                monsterType == 1 && (flags & 2) > 0 ||
                monsterType == 2 && (flags & 4) > 0 ||
                monsterType == 3 && (flags & 8) > 0;
    }

    /**
     * Builds a tier mask: (false, true, false) gives 2, all false falls back to 1, and idle mode
     * gives -1, which hasFlags treats as every tier.
     */
    public final int buildFlags(boolean tier0, boolean tier1, boolean tier2) {
        if (this.idle)
            return -1;

        int result = 0;

        if (tier0)
            result = 1;
        if (tier1)
            result |= 2;
        if (tier2)
            result |= 4;

        if (result == 0)
            result = 1;

        return result;
    }

    /**
     * Engaging only sets player.target after recording positions; tick sends the actual attack. On
     * maps 35 and 37, monsters at listed spawn spots are approached from a fixed standing point,
     * for example a spawn at (1428, 528) leads to (1452, 552). Elsewhere the spawn must pass
     * canReach, or the target is cleared.
     */
    private void engageMonster(final Monster m) {
        if (GameState.mapId == 35) {
            if (m == null)
                return;

            Player p = Player.getMyPlayer();
            if (m.spawnX == 1428 && m.spawnY == 528 ||
                    m.spawnX == 1452 && m.spawnY == 528) {
                Player.moveTo(1452, 552);
            } else if (m.spawnX == 1284 && m.spawnY == 528 ||
                    m.spawnX == 1308 && m.spawnY == 552) {
                Player.moveTo(1308, 552);
            } else if (Player.canReach(m.spawnX, m.spawnY)) {
                // Monster is reachable from here
            } else {
                // Monster unreachable
                p.target = null;
                return;
            }

            // The previous lastPos becomes the saved fallback before lastPos takes the current
            // position.
            this.savedX = this.lastPosX;
            this.savedY = this.lastPosY;
            this.lastPosX = p.posX;
            this.lastPosY = p.posY;
            p.target = m;

            pause(200);
            return;
        } else if (GameState.mapId == 37) {
            if (m == null)
                return;

            Player p = Player.getMyPlayer();
            if ((m.spawnX == 876 || m.spawnX == 900) && m.spawnY == 408) {
                Player.moveTo(900, 432);
            } else if ((m.spawnX == 828 || m.spawnX == 852) && m.spawnY == 360) {
                Player.moveTo(852, 384);
            } else if ((m.spawnX == 924 || m.spawnX == 876) && m.spawnY == 624) {
                Player.moveTo(924, 648);
            } else if (m.spawnX == 732 && m.spawnY == 600 ||
                    m.spawnX == 756 && m.spawnY == 576) {
                Player.moveTo(756, 600);
            } else if (Player.canReach(m.spawnX, m.spawnY)) {
                // Monster is reachable from here
            } else {
                // Monster unreachable
                p.target = null;
                return;
            }

            this.savedX = this.lastPosX;
            this.savedY = this.lastPosY;
            this.lastPosX = p.posX;
            this.lastPosY = p.posY;
            p.target = m;

            pause(200);
            return;
        } else if (m == null) {
            return;
        }

        Player p = Player.getMyPlayer();
        if (Player.canReach(m.spawnX, m.spawnY)) {
            try {
                this.savedX = this.lastPosX;
                this.savedY = this.lastPosY;
                this.lastPosX = p.posX;
                this.lastPosY = p.posY;
                p.target = m;
                Thread.sleep(200);
                return;
            } catch (Exception e) {
            }
        }

        // Monster is unreachable
        p.target = null;
    }

    /**
     * Builds the assignment array with monsters first and then players, tagging each with
     * targetTypes[map.id - 1], which treats map ids as starting at 1. When there is more than one
     * target, the first is sent as the centre along with the positions of the next ones. With both
     * lists empty, the method returns and the previous assignments are kept.
     */
    public static void broadcastTargets(MapInfo map) {
        if (CombatBot.selectedMobs.size() <= 0 && CombatBot.selectedPlayers.size() <= 0)
            return;

        TargetAssignment[] targets = new TargetAssignment[CombatBot.selectedMobs.size() + CombatBot.selectedPlayers.size()];
        for (int i = 0; i < CombatBot.selectedMobs.size(); i++) {
            targets[i] = new TargetAssignment();
            targets[i].targetType = GameWorld.targetTypes[map.id - 1];
            targets[i].monster = (Monster) CombatBot.selectedMobs.elementAt(i);
        }
        for (int i = 0; i < CombatBot.selectedPlayers.size(); i++) {
            targets[i + CombatBot.selectedMobs.size()] = new TargetAssignment();
            targets[i + CombatBot.selectedMobs.size()].targetType = GameWorld.targetTypes[map.id - 1];
            targets[i + CombatBot.selectedMobs.size()].player = (Player) CombatBot.selectedPlayers.elementAt(i);
        }

        if (targets.length > 1) {
            // Positions of at most six further targets
            Point myPos = new Point();
            if (targets[0].monster != null)
                myPos = new Point(targets[0].monster.posX, targets[0].monster.posY);
            else if (targets[0].player != null)
                myPos = new Point(targets[0].player.posX, targets[0].player.posY);

            ObjectList enemyPos = new ObjectList();
            for (int i = 1; i < targets.length; i++) {
                if (targets[i].monster != null)
                    enemyPos.addElement(new Point(targets[i].monster.posX, targets[i].monster.posY));
                else if (targets[i].player != null)
                    enemyPos.addElement(new Point(targets[i].player.posX, targets[i].player.posY));

                // The break happens after index 6 has been added, so at most six extra points are
                // sent: ten targets yield indices 1 to 6.
                if (i > 5)
                    break;
            }
            Packets.sendTargetPositions(enemyPos, myPos, Player.getMyPlayer().teamFlags());
        }

        Player.getMyPlayer().targetAssignments = targets;
    }

    /**
     * True only in active mode when the first party member is the local player.
     */
    private boolean isPartyLeader() {
        return this.active && GameWorld.partyMembers.size() > 0 &&
                ((PartyMember) GameWorld.partyMembers.firstElement()).playerId ==
                        Player.getMyPlayer().id;
    }

    /**
     * Zone list mode advances with wraparound: with list [3,5,8] and zoneIndex 2, the index
     * becomes 0 and zone 3 is chosen. The announcement is sent even if changeZone returned early.
     */
    private void advanceCycle() {
        if (BotConfig.useZoneList) {
            try {
                int[] zones = BotConfig.zoneList;
                BotConfig.zoneIndex = (BotConfig.zoneIndex + 1) % zones.length;
                this.selectedId = zones[BotConfig.zoneIndex];
                changeZone(zones[BotConfig.zoneIndex]);
            } catch (Exception ignored) {
            }

            if (isPartyLeader()) {
                Network.getInstance().sendChat("khu " + this.selectedId);
            }
        } else {
            this.cycleTarget(GameState.zoneId);
        }
    }

    /**
     * Tells whether a strong monster the current flags do not want has its spawn within 100 on
     * both axes of (x, y). Flags of 4 or more never count as threatened. While scanning, dead,
     * inactive or tier 0 entries are removed, and i is stepped back so that no entry is skipped.
     */
    private boolean isThreatened(int flags, int x, int y) {
        if (flags >= 4)
            return false;

        for (int i = 0; i < CombatBot.targets.size(); ++i) {
            final Monster m = (Monster) CombatBot.targets.elementAt(i);
            if (m.tier == 0 || m.hp <= 0 || m.status == 0) {
                CombatBot.targets.removeElement(m);
                --i;
                continue;
            }

            boolean isTarget = false;

            // Tier 3 monsters count as threats for every behaviour except MeleeBehavior and
            // RangedBot.
            if (m.tier == 3) {
                if (((Object) this) instanceof MeleeBehavior ||
                        ((Object) this) instanceof RangedBot)
                    isTarget = false;
                else
                    isTarget = true;
            } else if (m.isBoss && (flags & 6) != 6 ||
                    (m.tier == 1 && (flags & 2) == 0) ||
                    (m.tier == 2 && (flags & 4) == 0)) {
                isTarget = true;
            }

            if (isTarget && GameMath.abs(x - m.spawnX) <= 100 &&
                    GameMath.abs(y - m.spawnY) <= 100) {
                return true;
            }
        }

        return false;
    }

    /**
     * Always false unless avoidPlayers is set, and always false for MeleeBehavior; otherwise true
     * when a tracked hostile is within 300 on both axes.
     */
    private boolean isNearHostile(int x, int y) {
        if (!Player.avoidPlayers || ((Object) this) instanceof MeleeBehavior)
            return false;

        for (int i = 0; i < playerTargets.size(); ++i) {
            final Player p = (Player) playerTargets.elementAt(i);
            if (GameMath.abs(x - p.posX) <= 300 && GameMath.abs(y - p.posY) <= 300)
                return true;
        }

        return false;
    }

    /**
     * Finds the closest live monster (status not 0 or 1) near a point, measuring distance as the
     * larger axis gap. The box spans x ± (attack range X + 10). Vertically it runs from y - range
     * Y (minus a further 40 for job ids 0, 1, 3 and 5) to the smaller of y + range Y and y + 30.
     * Example: range 60 by 50 with job 2 at (400, 300) gives x 330 to 470 and y 250 to 330.
     */
    protected static Monster findMonsterAt(int x, int y) {
        Monster res = null;

        Player player = Player.getMyPlayer();
        final int minX = x - player.getAttackRangeX() - 10;
        final int maxX = x + player.getAttackRangeX() + 10;
        final int minY = y - player.getAttackRangeY() - (
                player.job.id == 0 ||
                        player.job.id == 1 ||
                        player.job.id == 3 ||
                        player.job.id == 5 ? 40 : 0);
        final int maxY = y + player.getAttackRangeY() > y + 30 ? y + 30 : y + player.getAttackRangeY();
        int smallestDistance = -1;
        for (int i = 0; i < GameWorld.monsters.size(); ++i) {
            final Monster c = (Monster) GameWorld.monsters.elementAt(i);
            int dx = Math.abs(x - c.posX);
            int dy = Math.abs(y - c.posY);
            int dist = dx > dy ? dx : dy;

            if (minX <= c.posX && c.posX <= maxX &&
                    minY <= c.posY && c.posY <= maxY) {
                if (c.status != 0 && c.status != 1 && (smallestDistance == -1 || dist < smallestDistance)) {
                    // Ensure target still alive
                    res = c;
                    smallestDistance = dist;
                }
            }
        }

        return res;
    }

    protected final void followPath(int flags, boolean canMove) {
        // Any out-of-range index, including the -1 set by reset, restarts at the first point.
        if (BotConfig.pathIndex < 0 || BotConfig.pathIndex >= BotConfig.pathX.size()) {
            BotConfig.pathIndex = 0;
        }

        // Walk the path once, from the current point, until we find a place we can walk to
        while (true) {
            final int x = (Integer) BotConfig.pathX.elementAt(BotConfig.pathIndex);
            final int y = (Integer) BotConfig.pathY.elementAt(BotConfig.pathIndex);
            final Monster monster = findMonsterAt(x, y);
            // A point qualifies only if it has a live monster nearby, the point is neither
            // threatened nor near a hostile, and the monster's own position is not threatened
            // either. The index is kept on success, so the next call resumes at this point.
            if (!isThreatened(flags, x, y) && !isNearHostile(x, y) &&
                    monster != null && !isThreatened(flags, monster.posX, monster.posY)) {
                try {
                    this.savedX = Player.getMyPlayer().posX;
                    this.savedY = Player.getMyPlayer().posY;
                    Player.moveTo(x, y);
                    Player.getMyPlayer().target = monster;
                    Network.getInstance().selectMonster(monster.id);
                    Thread.sleep(200);
                    return;
                } catch (Exception e) {
                }
            }

            // Move to next point
            ++BotConfig.pathIndex;

            // Reaching the end wraps the index to 0 and returns without a target, changing zone
            // first when allowed.
            if (BotConfig.pathIndex == BotConfig.pathX.size()) {
                BotConfig.pathIndex = 0;
                if (Player.autoChangeZone && canMove)
                    advanceCycle();
                return;
            }
        }
    }

    /**
     * For packets 60 and 61, the first int is read as the caster id; when it matches the local
     * player and MP exceeds the selected skill's cost, the cost is deducted locally. With MP 100
     * and cost 30, MP becomes 70; with MP 30 it stays 30. Data that is too short ends in an
     * ignored IOException.
     */
    public static void onPacket(byte packetId, byte[] data) {
        if (BotConfig.session != null) {
            if (packetId == 60 || packetId == 61) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);

                try {
                    if (Player.getMyPlayer().selectedSkill != null &&
                            dis.readInt() == Player.getMyPlayer().id &&
                            Player.getMyPlayer().mp > Player.getMyPlayer().selectedSkill.manaCost) {
                        Player player = Player.getMyPlayer();
                        player.mp -= Player.getMyPlayer().selectedSkill.manaCost;
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    protected Monster findBestTarget(Player player, int typeFilter, int flags, Player leader, boolean canMove) {
        // Path mode hands the choice to followPath and then reports the nearest monster at the
        // player's position.
        if (BotConfig.usePath && BotConfig.pathX.size() > 0) {
            this.followPath(flags, canMove);
            return findMonsterAt(player.posX, player.posY);
        }

        Monster result = null;
        int smallestDistance = -1;
        int smallestX = -1;
        int bestType = -1;
        Monster res = null;
        final ObjectList monsters = GameWorld.monsters;
        for (int i = 0; i < monsters.size(); ++i) {
            final Monster c = (Monster) monsters.elementAt(i);
            // Candidates must be alive, active, of the right type and tier, and neither threatened
            // nor near a hostile. For followers, the spawn must also lie within 1000 of the
            // leader.
            if (c != null &&
                    c.hp > 0 &&
                    c.status != 0 &&
                    c.status != 1 &&
                    matchesType(c, typeFilter) &&
                    hasFlags(c.tier, flags) &&
                    (leader == null || leader.id == Player.getMyPlayer().id ||
                            GameMath.distance(c.spawnX, c.spawnY, leader.posX, leader.posY) <= 1000) &&
                    !isThreatened(flags, c.posX, c.posY) && !isNearHostile(c.posX, c.posY)) {
                if (this.idle) {
                    if (this.fightMap == 157 || this.fightMap == 158 || this.fightMap == 159) {
                        // Only go for bosses here
                        if (c.isBoss) {
                            result = c;
                            break;
                        }
                    } else if (smallestDistance == -1 || c.tier < bestType || c.tier == bestType && (c.spawnY < smallestDistance || c.spawnY == smallestDistance && c.spawnX < smallestX)) {
                        bestType = c.tier;
                        smallestDistance = c.spawnY;
                        smallestX = c.spawnX;
                        res = c;
                    }
                } else {
                    // A huntRadius of -1 turns off the distance limit from the configured centre.
                    if (BotConfig.huntRadius != -1 && GameMath.distance(BotConfig.centerX, BotConfig.centerY, c.spawnX, c.spawnY) > BotConfig.huntRadius)
                        continue;
                    int numTargets;
                    int priority = 0;
                    numTargets = 0;
                    // The count includes the candidate itself and every matching live monster
                    // within 100 horizontally and 50 vertically.
                    for (int j = 0; j < monsters.size(); ++j) {
                        final Monster d = (Monster) monsters.elementAt(j);

                        // Count living monsters close to this one
                        if (d == null ||
                                d.hp <= 0 ||
                                d.status == 0 ||
                                d.status == 1 ||
                                !matchesType(d, typeFilter) ||
                                !hasFlags(d.tier, flags) ||
                                GameMath.abs(d.posX - c.posX) > 100 ||
                                GameMath.abs(d.posY - c.posY) > 50) {
                            continue;
                        }

                        ++numTargets;
                    }

                    if (currentSkill != null && numTargets > currentSkill.maxTargets) {
                        numTargets = currentSkill.maxTargets;
                    }

                    // Tier in the high bits, nearby target count in the low four bits
                    priority = (c.tier << 4) | (numTargets & 0xF);

                    int distance;
                    // Ties are broken by distance to the spawn, measured from the local player or,
                    // for followers, from the leader.
                    if (leader == null || leader.id == Player.getMyPlayer().id) {
                        distance = GameMath.distance(player.posX, player.posY, c.spawnX, c.spawnY);
                    } else {
                        // Target next to the leader
                        distance = GameMath.distance(leader.posX, leader.posY, c.spawnX, c.spawnY);
                    }

                    if (priority > bestType || priority == bestType && distance < smallestDistance) {
                        bestType = priority;
                        smallestDistance = distance;
                        res = c;
                    }
                }
            }
        }

        if (result == null)
            result = res;

        // A target is engaged with 100 ms pauses around it and returned; an exception falls
        // through to the null return.
        if (result != null) {
            try {
                Thread.sleep(100);
                this.engageMonster(result);
                Thread.sleep(100);
                return result;
            } catch (Exception e) {
            }
        } else if (System.currentTimeMillis() - this.lastAttack > 1000) {
            // Check for loot worth picking up nearby
            boolean lootNearby = false;
            if (!(((Object) this) instanceof MeleeBehavior) && !BotConfig.lootDisabled) {
                final Player me = Player.getMyPlayer();
                // Any negative radius becomes -1, meaning no distance limit.
                final int maxDistance = (BotConfig.lootRadius < 0) ? -1 : BotConfig.lootRadius;
                for (int j = 0; j < GameWorld.groundItems.size(); ++j) {
                    final MobSpawn mob = (MobSpawn) GameWorld.groundItems.elementAt(j);

                    // An item is kept if it is item 218 for job 1, has type 19, or is wanted and
                    // either more than two slots are free or it is a quest item already held.
                    // Everything else is skipped.
                    if ((me.job.id != 1 ||
                            mob.item.id != 218) &&
                            mob.item.type != 19 &&
                            (!BotConfig.isWantedItem(mob.item) ||
                                    Player.freeSlotCount() <= 2 &&
                                            (!mob.item.quest ||
                                                    !Player.hasItem(mob.item.id)))) {
                        // Wrong type
                        continue;
                    }

                    // Distance is compared strictly, so an item exactly at lootRadius counts as
                    // too far.
                    if (maxDistance >= 0 &&
                            GameMath.distance(me.posX, me.posY, mob.posX, mob.posY) >= maxDistance) {
                        // Too far away
                        continue;
                    }

                    if (isNearHostile(mob.originX, mob.originY)) {
                        // Hostile players nearby
                        continue;
                    }

                    lootNearby = true;
                    break;
                }
            }

            // With loot nearby the method just returns null, leaving it to the loot routine;
            // otherwise idle bots record the map and reset lastPos, and others may change zone.
            if (!lootNearby) {
                if (this.idle) {
                    try {
                        final int mapIndex = GameState.indexOf(GameState.mapId);
                        if (mapIndex >= 0) {
                            this.fightMap = mapIndex;
                        }

                        this.lastPosY = -1;
                        this.lastPosX = -1;

                        Thread.sleep(500);
                    } catch (Exception ignored) {
                    }
                } else if (canMove && Player.autoChangeZone) {
                    try {
                        Thread.sleep(100);
                        this.advanceCycle();
                        Thread.sleep(100);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs one combat step: danger check, choose a target, optionally revive, override with a
     * tracked aggressor, then pick and cast a skill. The whole step is skipped while hasStatus
     * holds.
     */
    protected final void tick(int monsterFlag, int flags) {
        final Player player = Player.getMyPlayer();
        if (!hasStatus()) {
            final Player leader;
            if (this.active && GameWorld.partyMembers.size() > 0) {
                leader = ((PartyMember) GameWorld.partyMembers.firstElement()).player;
            } else {
                leader = null;
            }

            // Movement is allowed when the bot is not active, when no leader name is set, or when
            // this player is the named leader and Automation reports the leader ready.
            final boolean canMove = !this.active || BotConfig.leaderName == null || player.name.equals(BotConfig.leaderName) && Automation.isLeaderReady();
            Monster monster = player.target;
            // After reset, pathIndex is -1, so the first tick only positions the bot on the path.
            if (BotConfig.usePath && BotConfig.pathX.size() > 0 && BotConfig.pathIndex < 0) {
                this.followPath(flags, canMove);
                return;
            } else {
                boolean pathIsBlocked = false;
                // Danger at the player's position, near a hostile, or at the current target either
                // moves the bot to another zone (when allowed) or drops the target and marks the
                // area blocked.
                if (isThreatened(flags, player.posX, player.posY) || isNearHostile(player.posX, player.posY) ||
                    (monster != null && isThreatened(flags, monster.posX, monster.posY))) {
                    // This map is not very safe
                    GameWorld.showMessage("Né");

                    if (Player.autoChangeZone && canMove) {
                        advanceCycle();
                        return;
                    } else {
                        monster = null;
                        pathIsBlocked = true;
                    }
                }

                // The current target is kept unless it is gone, no longer matches the type or tier
                // filters, or more than 5000 ms have passed since the last attack.
                if (monster == null || monster.status == 0 ||
                        !matchesType(monster, monsterFlag) ||
                        !hasFlags(monster.tier, flags) ||
                        System.currentTimeMillis() - this.lastAttack > 5000) {
                    monster = this.findBestTarget(player, monsterFlag, flags, leader, canMove);
                }

                if (monster == null && pathIsBlocked && this.savedX > 0 && this.savedY > 0) {
                    // Path is blocked, go back then
                    try {
                        Thread.sleep(100);
                        Player.moveTo(this.savedX, this.savedY);
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }

                // A job 6 player in a party uses only the first skill with template type 4. If it
                // is ready, the bot goes to the first dead party member (walking if more than 50
                // away on either axis), sends the revive, marks the skill used and pending, and
                // ends the tick.
                if (Player.autoRevive && GameWorld.partyMembers.size() > 0 && player.job.id == 6 && player.hp > 0) {
                    for (int i = 0; i < player.skills.size(); ++i) {
                        final Skill skill = (Skill) player.skills.elementAt(i);
                        if (skill != null && skill.template.type == 4) {
                            if (!skill.isCoolingDown()) {
                                for (int j = 0; j < GameWorld.partyMembers.size(); ++j) {
                                    final PartyMember member = (PartyMember) GameWorld.partyMembers.elementAt(j);
                                    if (member.playerId != player.id && member.player != null && member.player.hp <= 0) {
                                        try {
                                            final Player dead = member.player;
                                            if (Math.abs(player.posX - dead.posX) > 50 || Math.abs(player.posY - dead.posY) > 50) {
                                                try {
                                                    Thread.sleep(500);
                                                    Player.moveTo(dead.posX, dead.posY);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            Thread.sleep(1000);

                                            Network.getInstance().revive(member.playerId);
                                            skill.lastUsed = System.currentTimeMillis();
                                            skill.pending = true;
                                            player.playEffect(GameWorld.skillEffects[skill.template.id], 0);

                                            Thread.sleep(1000);
                                            return;
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }

                            break;
                        }
                    }
                }

                // Runs only when there is no target, or the target is tier 0 while tier 1 or 2 is
                // wanted. It engages the first tracked monster that is alive, safe and of the
                // right type and whose tier is wanted. The isThreatened calls here can prune
                // entries from targets itself, so the list can shrink during the scan.
                if (Player.attackAggressors &&
                        !this.idle &&
                        (monster == null ||
                                monster.tier == 0 && (flags & 6) != 0)
                ) {
                    final boolean wantTier1 = (flags & 2) != 0;
                    final boolean wantTier2 = (flags & 4) != 0;
                    int i = 0;
                    Monster m2;
                    while (i < targets.size()) {
                        if ((m2 = (Monster) targets.elementAt(i)).hp <= 0 || m2.status == 0 ||
                                m2.status == 1 || isThreatened(flags, m2.posX, m2.posY) ||
                                isNearHostile(m2.posX, m2.posY) || !matchesType(m2, monsterFlag)) {
                            ++i;
                        } else if (!wantTier1 || m2.tier != 1) {
                            if (!wantTier2 || m2.tier != 2) {
                                ++i;
                            } else {
                                try {
                                    monster = m2;
                                    this.engageMonster(m2);
                                    break;
                                } catch (Exception e) {
                                    ++i;
                                }
                            }
                        } else {
                            try {
                                monster = m2;
                                this.engageMonster(m2);
                                break;
                            } catch (Exception e) {
                                ++i;
                            }
                        }
                    }
                }

                // Casting needs a current skill, a target, and a match on type (or monsterFlag -1)
                // and tier.
                if (currentSkill != null && monster != null &&
                        (monsterFlag == -1 || monster.templateId == monsterFlag) &&
                        hasFlags(monster.tier, flags)) {
                    Skill skill = CombatBot.currentSkill;

                    // Pick another ready skill while the current one cools down
                    if (skill.isCoolingDown() && Player.autoSkills) {
                        try {
                            for (int j = 0; j < player.skills.size(); ++j) {
                                final Skill autoSkill = (Skill) player.skills.elementAt(j);
                                // A skill is ready once it is within 300 ms of its cooldown
                                // ending; the first ready skill that passes the filters below
                                // replaces the current one, followed by a 1000 ms wait.
                                if (autoSkill == null || System.currentTimeMillis() - autoSkill.lastUsed < autoSkill.cooldown - 300L) {
                                    continue;
                                }

                                if (autoSkill.template.type == 2) {
                                    boolean buffMissing = false;

                                    // A buff is eligible when there is no mount and autoMount is
                                    // on, or when its id is outside 67 to 72, skill 31 is allowed
                                    // by useBuff31, and skill 15 is used only below the low-HP
                                    // threshold. With lowHpPercent 30 and maxHp 1000, skill 15 is
                                    // used only below 300 HP.
                                    if (Player.getMyPlayer().mount == null && Player.autoMount ||
                                            (autoSkill.template.id < 67 || autoSkill.template.id > 72) &&
                                                    (Player.useBuff31 || autoSkill.template.id != 31) &&
                                                    (autoSkill.template.id != 15 ||
                                                            Player.rageWhenLow &&
                                                                    player.hp < player.maxHp * Player.lowHpPercent / 100)) {
                                        final int now = (int) (System.currentTimeMillis() / 1000L);
                                        int actualBuff = 0;
                                        CooldownSkill aBuff;
                                        while (actualBuff < player.buffs.size()) {
                                            aBuff = (CooldownSkill) player.buffs.elementAt(actualBuff);
                                            // An active buff counts when it shares the effectId
                                            // (or for skill 58, when the buff has type 7) and has
                                            // at least 2 seconds left: a 60 second buff started 59
                                            // seconds ago has 1 second left and is ignored, so it
                                            // is recast.
                                            if (aBuff != null &&
                                                    (aBuff.template.effectId == autoSkill.template.effectId ||
                                                            autoSkill.template.id == 58 && aBuff.template.type == 7) &&
                                                    aBuff.duration - (now - aBuff.startTime) >= 2) {
                                                break;
                                            }
                                            ++actualBuff;
                                        }
                                        // Cast only when the buff is not active any more
                                        buffMissing = actualBuff >= player.buffs.size();
                                    }

                                    if (!buffMissing) {
                                        continue;
                                    }
                                } else if (autoSkill.template.type == 3 && monster.tier == 0 && monster.hp > monster.maxHp / 2
                                        ? autoSkill.template.id == 4 &&
                                                (!Player.rageWhenLow || player.hp >= player.maxHp * Player.lowHpPercent / 100)
                                        : autoSkill.template.id != 7 &&
                                                autoSkill.template.id != 16 &&
                                                autoSkill.template.id != 25 &&
                                                autoSkill.template.id != 34 &&
                                                autoSkill.template.id != 43 ||
                                                monster.tier == 0 && monster.hp < monster.maxHp / 2 ||
                                                (autoSkill.template.id == 7 || autoSkill.template.id == 16) &&
                                                        monster.controlImmune ||
                                                (autoSkill.template.id == 25 || autoSkill.template.id == 34) &&
                                                        !monster.dotVulnerable ||
                                                autoSkill.template.id == 43 &&
                                                        !monster.debuffVulnerable) {
                                    continue;
                                }

                                skill = autoSkill;
                                Thread.sleep(1000);
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Attack skills (types 1 and 3) need the target's spawn within range plus 30
                    // on each axis: with rangeX 100, a gap of 131 clears the target and ends the
                    // tick.
                    if ((skill.template.type == 1 || skill.template.type == 3) &&
                            (GameMath.abs(player.posX - monster.spawnX) > skill.rangeX + 30 ||
                                    GameMath.abs(player.posY - monster.spawnY) > skill.rangeY + 30)) {
                        // Don't cast if it's too far
                        try {
                            player.target = null;
                            Thread.sleep(200);
                            return;
                        } catch (Exception e) {
                        }
                    }
                    // The cast goes out only once 100 ms past the cooldown; earlier, the skill is
                    // just marked pending.
                    if (System.currentTimeMillis() - skill.lastUsed >= skill.cooldown + 100L) {
                        if (skill.template.type == 2) {
                            // Cast Buff
                            Network.getInstance().selectSkill(skill.template.id);
                            Network.getInstance().castBuff();
                        } else {
                            int rangeX = skill.rangeX;
                            int rangeY = skill.rangeY;
                            CombatBot.selectedMobs.removeAllElements();
                            CombatBot.selectedPlayers.removeAllElements();

                            // Cast Attack
                            if (monster != null) {
                                if (System.currentTimeMillis() - skill.lastUsed >= skill.cooldown + 25L) {
                                    CombatBot.selectedMobs.addElement(monster);
                                    // Extra monsters must have their spawn within ±100
                                    // horizontally and ±50 vertically of the primary target's
                                    // spawn and match the tier and type; the total is capped at
                                    // maxTargets, so with 3 the primary is joined by at most two
                                    // others.
                                    for (int m = 0; m < GameWorld.monsters.size() &&
                                            CombatBot.selectedMobs.size() +
                                                    CombatBot.selectedPlayers.size() < skill.maxTargets; ++m) {
                                        final Monster c = (Monster) GameWorld.monsters.elementAt(m);
                                        if (c.status != 0 && c.status != 1 && !c.equals(monster) &&
                                                monster.spawnX - 100 <= c.spawnX &&
                                                c.spawnX <= monster.spawnX + 100 &&
                                                monster.spawnY - 50 <= c.spawnY &&
                                                c.spawnY <= monster.spawnY + 50 &&
                                                hasFlags(c.tier, flags) &&
                                                (monsterFlag == -1 ||
                                                        c.templateId == monsterFlag)) {
                                            CombatBot.selectedMobs.addElement(c);
                                        }
                                    }
                                    for (int m = 0; m < GameWorld.players.size() &&
                                            CombatBot.selectedMobs.size() +
                                                    CombatBot.selectedPlayers.size() < skill.maxTargets; ++m) {
                                        final Player c2 = (Player) GameWorld.players.elementAt(m);
                                        // Players are added only if they are not in state 14, 5 or
                                        // 15, can be fought (either side in pkMode 3, both in
                                        // pkMode 1, or a current duel or fight target), are not on
                                        // the friend list, and stand within skill range of the
                                        // target's current position.
                                        if (c2.state != 14 && c2.state != 5 && c2.state != 15) {
                                            if (c2.pkMode == 3 || player.pkMode == 3 ||
                                                    (c2.pkMode == 1 && player.pkMode == 1) ||
                                                    (player.duelTargetId >= 0 && player.duelTargetId == c2.id) ||
                                                    (player.fightTargetId >= 0 && player.fightTargetId == c2.id)) {
                                                // Available for PK
                                                if (!BotConfig.isFriend(c2.name)) {
                                                    if (monster.posX - rangeX <= c2.posX && c2.posX <= monster.posX + rangeX) {
                                                        if (monster.posY - rangeY <= c2.posY &&
                                                                c2.posY <= monster.posY + rangeY) {
                                                            CombatBot.selectedPlayers.addElement(c2);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            Network.getInstance().selectSkill(skill.template.id);
                            Network.getInstance().attack(CombatBot.selectedMobs, CombatBot.selectedPlayers, 1);
                        }

                        // The time is stamped after sending, and lastAttack is updated even for a
                        // pending cast, which delays the 5000 ms retarget in the next ticks.
                        skill.lastUsed = System.currentTimeMillis();

                        if (!BotConfig.hideEffects) {
                            player.playEffect(GameWorld.skillEffects[skill.template.id], 0);
                        }
                    } else {
                        skill.pending = true;
                    }

                    this.lastAttack = System.currentTimeMillis();

                    // Skill 15 adds a 2 second pause after use.
                    if (skill.template.id == 15) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects qualifying ground items and walks to each one, then returns to the starting
     * position and restores the previous target. It does nothing when looting is off or hasStatus
     * holds. Threat checks use the usual tier mask plus any elites and bosses the player opted
     * into.
     */
    protected final void gatherLoot() {
        if (BotConfig.lootDisabled)
            return;

        final Player player = Player.getMyPlayer();

        if (hasStatus())
            return;

        CombatBot.pendingMobs.removeAllElements();
        int flags = this.buildFlags(true, Player.attackElites, Player.attackBosses);

        for (int i = 0; i < GameWorld.groundItems.size(); ++i) {
            final MobSpawn mob = (MobSpawn) GameWorld.groundItems.elementAt(i);
            if (mob.picked) {
                continue;
            }

            // An item is accepted if it is item 218 for job 1, or if it is wanted or has id -1 and
            // either more than two slots are free, it has type 19, or it is a quest item already
            // held. It must also be unthreatened, inside the hunt square (strictly, on both axes)
            // when huntRadius is not negative, away from hostiles, and closer than lootRadius to
            // either the player or the saved position.
            if ((player.job.id == 1 &&
                    mob.item.id == 218 ||
                    (BotConfig.isWantedItem(mob.item) || mob.item.id == -1) &&
                            (Player.freeSlotCount() > 2 ||
                                    mob.item.type == 19 ||
                                    (mob.item.quest && Player.hasItem(mob.item.id)))) &&
                    !this.isThreatened(flags, mob.posX, mob.posY) &&
                    (BotConfig.huntRadius < 0 ||
                            Math.abs(BotConfig.centerX - mob.posX) < BotConfig.huntRadius &&
                                    Math.abs(BotConfig.centerY - mob.posY) < BotConfig.huntRadius) &&
                    !this.isNearHostile(mob.posX, mob.posY) &&
                    (BotConfig.lootRadius < 0 ||
                            GameMath.distance(player.posX, player.posY, mob.posX, mob.posY) < BotConfig.lootRadius ||
                            this.savedX > 0 && this.savedY > 0 &&
                                    GameMath.distance(this.savedX, this.savedY, mob.posX, mob.posY) < BotConfig.lootRadius)) {
                CombatBot.pendingMobs.addElement(mob);
            }
        }

        if (CombatBot.pendingMobs.size() <= 0) {
            return;
        }

        try {
            final int lastX = player.posX;
            final int lastY = player.posY;
            final Monster prevTarget = player.target;

            items:
            for (int j = 0; j < CombatBot.pendingMobs.size(); ++j) {
                final MobSpawn mob = (MobSpawn) CombatBot.pendingMobs.elementAt(j);
                Thread.sleep(100);
                // The target y comes from GameState.groundY, so the player stands on the ground
                // under the item rather than at its drawn position.
                Player.moveTo(mob.posX, GameState.groundY(mob.posX, mob.posY));
                Thread.sleep(100);

                player.pickupTarget = mob;

                // Try up to four times
                for (int attempt = 0; attempt < 4 && mob.status != 2 &&
                        !mob.picked; ++attempt) {
                    Network.getInstance().pickUp(mob.id);

                    if (Automation.hasPickedUp()) {
                        break;
                    }

                    // Stop collecting near hostile players or when dead
                    if (this.isNearHostile(player.posX, player.posY) || player.hp <= 0) {
                        // The labelled break leaves the whole item loop, but the code after it
                        // still walks back and restores the target; the current item stays
                        // unmarked.
                        break items;
                    }
                }

                // Items are marked picked with a timestamp after the attempts whether or not a
                // pickup succeeded, so they are skipped on later passes.
                mob.picked = true;
                mob.pickedAt = System.currentTimeMillis();
            }

            Thread.sleep(100);
            Player.moveTo(lastX, lastY);
            Thread.sleep(100);
            player.target = prevTarget;
        } catch (Exception e) {
        }
    }

    /**
     * Each call makes one step of the visit: travel to map 22 (zone step skipped, no move), then
     * without a mount cast the first ready skill with id 67 to 72, then walk to NPC 12 until the
     * positions match exactly, then open its menu. The caller must keep calling.
     */
    protected final void talkToNpc() {
        if (GameState.mapId != 22) {
            this.goTo(22, -2, -1, -1);
            return;
        }

        final Player player = Player.getMyPlayer();
        if (player.mount == null) {
            for (int i = 0; i < player.skills.size(); ++i) {
                final Skill skill = (Skill) player.skills.elementAt(i);
                if (skill != null && !skill.isCoolingDown() &&
                        skill.template.id >= 67 && skill.template.id <= 72) {
                    Network.getInstance().selectSkill(skill.template.id);
                    Network.getInstance().castBuff();
                    BotConfig.sleep(1000L);
                    break;
                }
            }
        } else {
            final Npc npc = GameWorld.findNpc(12);
            if (npc == null) {
                BotConfig.sleep(500L);
                return;
            }
            if (Player.getMyPlayer().posX != npc.posX || Player.getMyPlayer().posY != npc.posY) {
                Player.moveTo(npc.posX, npc.posY);
            } else {
                Network.getInstance().openNpcMenu(12, 3, 0);
                return;
            }
        }

        BotConfig.sleep(500L);
    }

    /**
     * True when any ground item has type 19; gatherLoot and pickUpNearest pick up this type even
     * when bags are nearly full.
     */
    public static boolean hasBossItem() {
        for (int i = 0; i < GameWorld.groundItems.size(); i++) {
            if (((MobSpawn) GameWorld.groundItems.elementAt(i)).item.type == 19)
                return true;
        }

        return false;
    }

    /**
     * Sends a single pickup request for the closest acceptable item strictly within distance 115,
     * but only when autoPickup is on; otherwise the call waits 100 ms.
     */
    protected static void pickUpNearest() {
        int smallestDistance = 115;
        MobSpawn nearest = null;

        final Player player = Player.getMyPlayer();
        for (int i = 0; i < GameWorld.groundItems.size(); ++i) {
            final MobSpawn c = (MobSpawn) GameWorld.groundItems.elementAt(i);
            final int distance = GameMath.distance(player.posX, player.posY, c.posX, c.posY);
            if ((smallestDistance == -1 || distance < smallestDistance) &&
                    (BotConfig.isWantedItem(c.item) || (player.job.id == 1 && c.item.id == 218)) &&
                    (Player.freeSlotCount() > 2 || c.item.type == 19 || (c.item.quest && Player.hasItem(c.item.id)))) {
                nearest = c;
                smallestDistance = distance;
            }
        }

        if (nearest != null && Player.autoPickup) {
            Network.getInstance().pickUp(nearest.id);
            return;
        }

        BotConfig.sleep(100L);
    }

    /**
     * True only in hard mode while below max HP and holding a buff whose template type is 12; tick
     * and gatherLoot do nothing while it holds.
     */
    private static boolean hasStatus() {
        final Player player = Player.getMyPlayer();
        if (player.hardMode && player.hp < player.maxHp) {
            for (int i = 0; i < player.buffs.size(); ++i) {
                final CooldownSkill buff = (CooldownSkill) player.buffs.elementAt(i);
                if (buff != null && buff.template.type == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Always the empty string.
     */
    @Override
    public String toString() {
        return "";
    }

    /**
     * Creates fresh shared lists and resets the recovery state; the static initializer calls it,
     * and calling it again rebuilds the lists after clears.
     */
    public static void cinitclone() {
        targets = new ObjectList();
        playerTargets = new ObjectList();
        recovering = false;
        recoverStart = -1L;
        selectedMobs = new ObjectList();
        selectedPlayers = new ObjectList();
        pendingMobs = new ObjectList();
    }

    /**
     * Sets every shared list to null, so any static helper that touches them throws
     * NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        currentSkill = null;
        hardMode = false;
        busy = false;
        targets = null;
        playerTargets = null;
        recovering = false;
        recoverStart = 0L;
        selectedMobs = null;
        selectedPlayers = null;
        pendingMobs = null;
    }

    /**
     * Items chosen by gatherLoot for the current pass; it is emptied at the start of each call.
     */
    private static ObjectList pendingMobs;
}
