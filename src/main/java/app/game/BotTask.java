/*
 * Runs one player's automated fighting, looting and zone changing on top of shared static game
 * state. Subclasses implement performAction and call the protected helpers: moveToScene travels,
 * combatTick picks and attacks a target, lootNearby collects drops, and goToNpc visits a fixed
 * NPC. combatTick first checks for flagged monsters and tracked players to keep clear of, through
 * isBlocked and isNearPlayer. It then picks a target with selectTarget or from the configured
 * coordinate list in attackNearest, and sends a chosen skill with its extra targets. When nothing
 * can be attacked, cycleNext or cycleTarget moves the player to another zone, and a party leader
 * announces the new zone in chat. The static lists are shared by every instance; cinitclone must
 * run before any use, and clears sets them to null, so nothing may read them until cinitclone runs
 * again.
 */
package app.game;

import app.core.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds per-task movement and targeting state in instance fields and cross-task lists in static
 * fields.
 */
public abstract class BotTask {
    /**
     * Set to -1 by resetState and later to a scene index by selectTarget in waiting mode; values
     * 157 to 159 switch selectTarget to taking only priority monsters.
     */
    public int fightMap;
    /**
     * Zone index most recently requested through a route, cycleTarget or cycleNext; when a zone
     * change cannot be made, cycleTarget stores GameState.nextScene here instead.
     */
    public int fightZone;
    /**
     * posX and posY record the player's position at the moment moveToTarget accepted a target; the
     * earlier pair is shifted into prevX and prevY first.
     */
    public int posX;
    /**
     * Position before the last attack move; combatTick walks back here after a dodge, and
     * lootNearby also accepts drops near this point. Zero or negative means unset.
     */
    private int prevX;
    private int prevY;
    public int posY;
    /**
     * Waiting mode makes buildFlags return -1 (all states), orders targets by state and position
     * instead of crowd size, and never cycles zones.
     */
    public boolean waiting;
    /**
     * Copied from the player's current skill on reset; its maxTargets caps the neighbour count in
     * selectTarget, and combatTick casts it unless another skill is ready.
     */
    public static Skill activeSkill;
    public boolean grouped;
    public static boolean playerGrouped;
    public int mapIndex;
    public long lastMoveTime;
    public long startedAt;
    public BotTask nextTask;
    /**
     * Cleared by resetState, clearActionLock and refreshState.
     */
    public static boolean actionLocked;
    /**
     * Monsters flagged by addMonsterTarget; isBlocked removes dead, kind-0 or state-0 entries as
     * it scans, and combatTick can pick elite or boss monsters from here.
     */
    public static ObjectList monsterTargets;
    /**
     * Players kept by trackPlayer; isNearPlayer keeps the bot at least 300 units from any of them
     * on either axis.
     */
    private static ObjectList playerTargets;
    /**
     * Time of the last skill attempt in combatTick; a target older than 5 s is re-picked, and
     * selectTarget only changes zone when more than 1 s has passed.
     */
    private long lastPickTime = 0L;
    /**
     * cooldownActive and cooldownStart give refreshState a 2 s hold once a living party member
     * with job id 6 is seen.
     */
    private static boolean cooldownActive;
    private static long cooldownStart;
    /**
     * Scratch lists refilled for every cast in combatTick and passed to sendSkillTargets.
     */
    private static ObjectList selectedMonsters;
    private static ObjectList selectedPlayers;
    /**
     * Scratch list of drops that lootNearby rebuilds on each call.
     */
    private static ObjectList nearbySprites;

    /**
     * A monster is accepted if it is priority, or if its kind is non-zero, its state is not 3 and
     * its maxHp differs from the zone's zoomLevel. A non-priority state-0 monster is classified by
     * maxHp: with zoomLevel 50, maxHp 500 gives state 1, 5000 gives state 2, and 700 is dropped
     * without being added. Duplicates are not added twice.
     */
    public static void addMonsterTarget(Monster monster) {
        if (monster.priority || monster.kind != 0 && monster.state != 3 && monster.maxHp != monster.getZone().zoomLevel) {
            // classify by max HP relative to the zone's base value
            if (!monster.priority && monster.state == 0) {
                if (monster.maxHp == 10 * monster.getZone().zoomLevel) {
                    monster.state = 1;
                } else {
                    if (monster.maxHp != 100 * monster.getZone().zoomLevel) {
                        return;
                    }

                    monster.state = 2;
                }
            }

            if (!monsterTargets.contains(monster)) {
                monsterTargets.addElement(monster);
            }

        }
    }

    public static void removeMonsterTarget(Monster monster) {
        monsterTargets.removeElement(monster);
    }

    public static void clearMonsterTargets() {
        monsterTargets.removeAllElements();
    }

    /**
     * Toggles a player's membership in playerTargets. A player is kept while their team is 3 or
     * their groupId equals the current player's id, and removed once neither holds. When a newly
     * added player is within 300 on both axes and Automation is enabled, Automation is cancelled.
     * The current player is never tracked.
     */
    public static void trackPlayer(Player player) {
        if (player != Player.current()) {
            if (playerTargets.contains(player)) {
                if (player.team == 3 || player.groupId == Player.current().id) {
                    return;
                }

                playerTargets.removeElement(player);
            } else {
                if (player.team != 3 && player.groupId != Player.current().id) {
                    return;
                }

                playerTargets.addElement(player);
                if (Automation.enabled && MathUtil.abs(Player.current().x - player.x) <= 300 && MathUtil.abs(Player.current().y - player.y) <= 300) {
                    Automation.cancel();
                }
            }

        }
    }

    public static void clearPlayers() {
        playerTargets.removeAllElements();
    }

    /**
     * Starts a fresh run: it clears the per-task targets, snapshots the player's map, move time,
     * skill and grouping, and rewinds the config list and route cursors. With listIndex -1, the
     * next combatTick in coordinate mode goes straight to attackNearest.
     */
    public void resetState() {
        this.fightMap = -1;
        this.fightZone = -1;
        this.waiting = false;
        this.nextTask = null;
        this.mapIndex = Player.current().mapId;
        this.lastMoveTime = Player.current().lastMoveTime;
        this.startedAt = System.currentTimeMillis();
        this.grouped = false;
        BotConfig.listIndex = -1;
        BotConfig.routeIndex = 0;
        activeSkill = Player.current().currentSkill;
        playerGrouped = Player.current().grouped;
        this.clearActionLock();
    }

    protected void clearActionLock() {
        actionLocked = false;
    }

    /**
     * An interrupt ends the sleep early and is swallowed; Thread.sleep clears the thread's
     * interrupted status when it throws.
     */
    private static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Respawn is needed when hp is zero or below or the player state is 14 or 5.
     */
    protected static boolean needsRespawn() {
        Player player = Player.current();
        return player.hp <= 0 || player.state == 14 || player.state == 5;
    }

    /**
     * Travels to a scene, optionally changes zone, then optionally walks to a point. Zone -1
     * starts the configured route or calls cycleTarget(-1), which wraps to the last zone; a zone
     * of 0 or more calls changeZone; -2 or lower leaves the zone alone. x and y are used only when
     * both are positive.
     */
    protected final void moveToScene(int scene, int zone, int x, int y) {
        // When the current scene is in 139 to 148 and the target scene is outside that band, no
        // travel happens; recoverPosition runs instead.
        if (scene >= 139 && scene <= 148 || GameState.sceneId < 139 || GameState.sceneId > 148) {
            if (GameState.sceneId != scene) {
                // A failed travel request ends the call; if travel to the scene is already under
                // way, it waits 2 s first so the caller's next tick finds it further along.
                if (!GameState.travelTo(scene)) {
                    if (GameState.isTravelling(scene)) {
                        try {
                            Thread.sleep(2000L);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }

                    return;
                }

                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
            }

            if (zone == -1) {
                if (BotConfig.useRoute) {
                    try {
                        int[] route = BotConfig.route;
                        // Restarts the route from its first entry; an empty or null route throws,
                        // and the exception is swallowed.
                        BotConfig.routeIndex = 0;
                        this.fightZone = route[0];
                        changeZone(this.fightZone);
                    } catch (Exception e) {
                    }
                } else {
                    this.cycleTarget(zone);
                }
            } else if (zone >= 0) {
                try {
                    changeZone(zone);
                } catch (Exception e) {
                }
            }

            if (x > 0 && y > 0) {
                Player.moveTo(x, y);
                sleepMillis(50L);
                // Clears the target after moving so the next combat tick picks a fresh one from
                // the new spot.
                Player.current().target = null;
            }

        } else {
            try {
                recoverPosition();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Without item 37 or 35, it steps 200 units sideways from NPC 13 when standing within 200 of
     * it, then stops moving. With either item, it moves to GameState.groundY at the same x. It
     * then polls every 200 ms for up to 5 s and returns early only if hp falls to zero or below.
     */
    protected static void recoverPosition() {
        Player player = Player.current();
        if (!Player.hasItem(37) && !Player.hasItem(35)) {
            Npc npc;
            if ((npc = GameWorld.findNpc(13)) != null && Math.abs(npc.x - player.x) <= 200 && Math.abs(npc.y - player.y) <= 200) {
                // Steps left when the NPC's x is over 200, otherwise right, so the result stays
                // non-negative; for example, an NPC at x 150 gives x 350.
                Player.moveTo(npc.x > 200 ? npc.x - 200 : npc.x + 200, npc.y);
            }

            Network.instance().stopMoving();
        } else {
            Player.moveTo(player.x, GameState.groundY);
        }

        long start = System.currentTimeMillis();

        while (player.hp > 0 && System.currentTimeMillis() - start < 5000L) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Reloads the connection and game state after clearing flagged monsters and the action lock.
     * If another living party member with job id 6 is present, the first call only shows a notice
     * and starts a 2 s hold. Once the hold has run out, the next call clears it and reloads
     * without checking the party again.
     */
    protected static void refreshState() {
        Player player = Player.current();
        if (cooldownActive) {
            if (System.currentTimeMillis() - cooldownStart < 2000L) {
                return;
            }

            cooldownActive = false;
        } else if (Player.partyActive && GameWorld.party.size() > 0) {
            for (int index = 0; index < GameWorld.party.size(); ++index) {
                PartyMember member;
                if ((member = (PartyMember) GameWorld.party.elementAt(index)).id != player.id && member.player != null && member.player.hp > 0 && member.player.job.jobId == 6) {
                    GameWorld.showNotice("Chờ hồi sinh!");
                    cooldownStart = System.currentTimeMillis();
                    cooldownActive = true;
                    return;
                }
            }
        }

        monsterTargets.removeAllElements();
        actionLocked = false;
        // Automation is paused only for the duration of the reload and refresh.
        Automation.paused = true;
        Network.instance().reload();
        GameState.refresh();
        Automation.paused = false;
    }

    /**
     * Does nothing if GameState.nextScene already equals the zone. It walks to NPC 13 when the NPC
     * is present, its state is not 15 and it is more than 22 units away on either axis. Without
     * that NPC, it proceeds only in scenes 99, 103 and 134 to 137, and only while holding item 37
     * or 35, whose slot is sent with the request.
     */
    private static void changeZone(int zone) {
        if (GameState.nextScene != zone) {
            Npc npc = GameWorld.findNpc(13);
            int itemSlot = -1;
            if (npc != null && npc.state != 15) {
                if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
                    sleepMillis(100L);
                    Player.moveTo(npc.x, npc.y);
                    sleepMillis(100L);
                }
            } else {
                if (GameState.sceneId != 99 && GameState.sceneId != 103 && GameState.sceneId != 134 && GameState.sceneId != 135 && GameState.sceneId != 136 && GameState.sceneId != 137) {
                    return;
                }

                // Slot -1 is sent when the NPC path is taken; otherwise the slot of item 37 is
                // used, falling back to item 35.
                if ((itemSlot = Player.findItemSlot(37)) < 0 && (itemSlot = Player.findItemSlot(35)) < 0) {
                    return;
                }
            }

            // A solo player waits about 3.3 s before the request; party members send it at once.
            if (GameWorld.party.size() <= 0) {
                try {
                    Thread.sleep(3334L);
                } catch (InterruptedException e) {
                }
            }

            Network.instance().moveToIndex(zone, itemSlot);
            GameState.refresh();
            sleepMillis(250L);
        }
    }

    /**
     * Runs only when ungrouped, when no follow name is set, or when this player is the followed
     * one. The NPC and item checks match changeZone, but on failure the known next scene is stored
     * in fightZone.
     */
    protected final void cycleTarget(int zone) {
        if (!this.grouped || BotConfig.followName == null || Player.current().name.equals(BotConfig.followName)) {
            try {
                GameWorld world = GameWorld.getWorld();
                Npc npc = GameWorld.findNpc(13);
                int itemSlot = -1;
                if (npc != null && npc.state != 15) {
                    if (Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
                        Thread.sleep(100L);
                        Player.moveTo(npc.x, npc.y);
                        Thread.sleep(100L);
                    }
                } else {
                    if (GameState.sceneId != 99 && GameState.sceneId != 103 && GameState.sceneId != 134 && GameState.sceneId != 135 && GameState.sceneId != 136 && GameState.sceneId != 137) {
                        this.fightZone = GameState.nextScene;
                        return;
                    }

                    if ((itemSlot = Player.findItemSlot(37)) < 0 && (itemSlot = Player.findItemSlot(35)) < 0) {
                        this.fightZone = GameState.nextScene;
                        return;
                    }
                }

                Network.instance().stopMoving();
                Automation.clearState();
                int nextZone = -1;
                // Out-of-range zones wrap: a negative zone becomes the last index and one past the
                // end becomes 0.
                if (zone < 0) {
                    zone = world.groupOrder.length - 1;
                } else if (zone >= world.groupOrder.length) {
                    zone = 0;
                }

                if (((Object) this) instanceof MeleeBehavior) {
                    // Melee tasks jump to the start of the next block of five, modulo the zone
                    // count; with 12 zones, zone 7 gives 10 and zone 11 gives 15 % 12 = 3.
                    nextZone = (zone / 5 + 1) * 5 % world.groupOrder.length;
                } else {
                    // pick the other zone with the smallest value
                    int lowest = -1;
                    // Visits every other index in circular order starting after zone and keeps the
                    // first one with the smallest groupOrder value. With {4, 2, 9, 2} and zone 1,
                    // it scans 2, 3 and 0 and picks 3. With a single zone, the loop body never
                    // runs and nextZone stays -1.
                    for (int index = (zone + 1) % world.groupOrder.length; index != zone; index = (index + 1) % world.groupOrder.length) {
                        if (lowest == -1 || world.groupOrder[index] < lowest) {
                            nextZone = index;
                            lowest = world.groupOrder[index];
                        }
                    }
                }

                Network.instance().moveToIndex(nextZone, itemSlot);
                this.fightZone = nextZone;
                GameState.refresh();
                // Only the party's first member announces the new zone, so followers can read it
                // from chat.
                if (this.isLeaderHere()) {
                    Network.instance().sendChat("khu " + nextZone);
                }

                Thread.sleep(250L);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Type 202 of kind 8 is never a target; a negative typeId accepts every other monster.
     */
    private static boolean isValidTarget(Monster monster, int typeId) {
        if (monster.typeId == 202 && monster.kind == 8) {
            return false;
        } else {
            return typeId < 0 || monster.typeId == typeId;
        }
    }

    /**
     * Each state has one bit: state 0 uses 1, state 1 uses 2, state 2 uses 4 and state 3 uses 8. A
     * negative value matches everything, so flags 5 accepts states 0 and 2 only.
     */
    private static boolean matchesFilter(int state, int flags) {
        if (flags < 0 || state == 0 && (flags & 1) > 0 || state == 1 && (flags & 2) > 0 || state == 2 && (flags & 4) > 0 || state == 3 && (flags & 8) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Waiting mode returns -1 to match every state. Otherwise it sets bit 1 for normal, 2 for
     * elite and 4 for boss, and falls back to normal-only when none is requested. It never sets
     * bit 8, so state-3 monsters pass matchesFilter only when the result is -1.
     */
    public final int buildFlags(boolean includeNormal, boolean includeElite, boolean includeBoss) {
        if (this.waiting) {
            return -1;
        } else {
            int flags = 0;
            if (includeNormal) {
                flags = 1;
            }

            if (includeElite) {
                flags |= 2;
            }

            if (includeBoss) {
                flags |= 4;
            }

            if (flags == 0) {
                return 1;
            } else {
                return flags;
            }
        }
    }

    /**
     * Accepts the monster as the player's target and records positions; only in scenes 35 and 37
     * does it call Player.moveTo, and only for monsters at the listed coordinates, each mapped to
     * a fixed standing spot nearby. Elsewhere, an unwalkable monster position clears the player's
     * target.
     */
    private void moveToTarget(Monster monster) {
        if (GameState.sceneId == 35) {
            if (monster != null) {
                Player player = Player.current();
                if ((monster.x == 1428 || monster.x == 1452) && monster.y == 528) {
                    Player.moveTo(1452, 552);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if (monster.x == 1284 && monster.y == 528 || monster.x == 1308 && monster.y == 552) {
                    Player.moveTo(1308, 552);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if (Player.isWalkable(monster.x, monster.y)) {
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else {
                    player.target = null;
                }

            }
        } else if (GameState.sceneId == 37) {
            if (monster != null) {
                Player player = Player.current();
                if ((monster.x == 876 || monster.x == 900) && monster.y == 408) {
                    Player.moveTo(900, 432);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if ((monster.x == 828 || monster.x == 852) && monster.y == 360) {
                    Player.moveTo(852, 384);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if ((monster.x == 924 || monster.x == 876) && monster.y == 624) {
                    Player.moveTo(924, 648);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if (monster.x == 732 && monster.y == 600 || monster.x == 756 && monster.y == 576) {
                    Player.moveTo(756, 600);
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else if (Player.isWalkable(monster.x, monster.y)) {
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    sleepMillis(200L);
                } else {
                    player.target = null;
                }

            }
        } else if (monster != null) {
            Player player = Player.current();
            if (Player.isWalkable(monster.x, monster.y)) {
                try {
                    prevX = posX;
                    prevY = posY;
                    posX = player.x;
                    posY = player.y;
                    player.target = monster;
                    Thread.sleep(200L);
                    return;
                } catch (Exception e) {
                }
            }

            player.target = null;
        }
    }

    /**
     * Builds one assignment per selected monster followed by one per selected player, all in the
     * zone at index mapId - 1, so mapId is 1-based. With two or more assignments, it sends a path
     * that starts at the first assignment and lists the following ones. Monsters contribute tile
     * coordinates and players contribute x and y. The array is stored on the current player even
     * when only one entry exists.
     */
    public static void assignTargets(MapInfo map) {
        if (selectedMonsters.size() > 0 || selectedPlayers.size() > 0) {
            TargetAssignment[] assignments = new TargetAssignment[selectedMonsters.size() + selectedPlayers.size()];

            int index;
            for (index = 0; index < selectedMonsters.size(); ++index) {
                assignments[index] = new TargetAssignment();
                assignments[index].zone = GameWorld.zones[map.mapId - 1];
                assignments[index].monster = (Monster) selectedMonsters.elementAt(index);
            }

            for (index = 0; index < selectedPlayers.size(); ++index) {
                assignments[index + selectedMonsters.size()] = new TargetAssignment();
                assignments[index + selectedMonsters.size()].zone = GameWorld.zones[map.mapId - 1];
                assignments[index + selectedMonsters.size()].player = (Player) selectedPlayers.elementAt(index);
            }

            if (assignments.length > 1) {
                Point first = new Point();
                if (assignments[0].monster != null) {
                    first = new Point(assignments[0].monster.tileX, assignments[0].monster.tileY);
                } else if (assignments[0].player != null) {
                    first = new Point(assignments[0].player.x, assignments[0].player.y);
                }

                ObjectList path = new ObjectList();

                for (int pathIndex = 1; pathIndex < assignments.length; ++pathIndex) {
                    if (assignments[pathIndex].monster != null) {
                        path.addElement(new Point(assignments[pathIndex].monster.tileX, assignments[pathIndex].monster.tileY));
                    } else if (assignments[pathIndex].player != null) {
                        path.addElement(new Point(assignments[pathIndex].player.x, assignments[pathIndex].player.y));
                    }

                    // The check comes after the add, so indices 1 to 6 are sent: at most six
                    // points after the start point.
                    if (pathIndex > 5) {
                        break;
                    }
                }

                Packets.sendPath(path, first, Player.current().teamFlags());
            }

            Player.current().targets = assignments;
        }
    }

    /**
     * True only for a grouped task whose player is the first party entry.
     */
    private boolean isLeaderHere() {
        return this.grouped && GameWorld.party.size() > 0 && ((PartyMember) GameWorld.party.firstElement()).id == Player.current().id;
    }

    /**
     * Route mode advances the route index with wrap-around; for a route of 3, index 2 goes back to
     * 0. The party leader announces the zone even if changeZone threw. Without a route, the choice
     * is left to cycleTarget from the next scene.
     */
    private void cycleNext() {
        if (BotConfig.useRoute) {
            try {
                BotConfig.routeIndex = (BotConfig.routeIndex + 1) % BotConfig.route.length;
                this.fightZone = BotConfig.route[BotConfig.routeIndex];
                changeZone(this.fightZone);
            } catch (Exception e) {
            }

            if (this.isLeaderHere()) {
                Network.instance().sendChat("khu " + this.fightZone);
            }
        } else {
            this.cycleTarget(GameState.nextScene);
        }

    }

    /**
     * Tells whether a point lies within 100 units on both axes of a flagged monster this task
     * should avoid. Flags of 4 or more include the boss bit and skip the check entirely. With
     * flags below 4 but not -1, priority and state-2 monsters are always avoided; with -1, only
     * state-3 monsters are avoided, and only by tasks that are neither MeleeBehavior nor
     * RangedBot.
     */
    private boolean isBlocked(int flags, int x, int y) {
        if (flags >= 4) {
            return false;
        } else {
            for (int index = 0; index < monsterTargets.size(); ++index) {
                Monster monster;
                if ((monster = (Monster) monsterTargets.elementAt(index)).state == 0 || monster.hp <= 0 || monster.kind == 0) {
                    monsterTargets.removeElement(monster);
                    // Stepping back revisits the slot that the removal shifted the next entry
                    // into.
                    --index;
                } else {
                    boolean avoid;
                    if (monster.state == 3) {
                        if (!(((Object) this) instanceof MeleeBehavior) && !(((Object) this) instanceof RangedBot)) {
                            avoid = true;
                        } else {
                            avoid = false;
                        }
                    } else if (monster.priority && (flags & 6) != 6 || monster.state == 1 && (flags & 2) == 0 || monster.state == 2 && (flags & 4) == 0) {
                        avoid = true;
                    } else {
                        avoid = false;
                    }

                    if (avoid && MathUtil.abs(x - monster.x) <= 100 && MathUtil.abs(y - monster.y) <= 100) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Applies only when avoidPlayers is on and the task is not a MeleeBehavior; any tracked player
     * within 300 units on both axes counts.
     */
    private boolean isNearPlayer(int x, int y) {
        if (Player.avoidPlayers && !(((Object) this) instanceof MeleeBehavior)) {
            for (int index = 0; index < playerTargets.size(); ++index) {
                Player player = (Player) playerTargets.elementAt(index);
                if (MathUtil.abs(x - player.x) <= 300 && MathUtil.abs(y - player.y) <= 300) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Finds the monster of kind other than 0 and 1 whose tile lies in a box around the point. The
     * box extends half the player's width plus 10 to each side and half its height above, plus 40
     * more for jobs 0, 1, 3 and 5; below, it reaches half the height but no more than 30. With
     * halfWidth 12 and x 500, tiles 478 to 522 qualify. Among those, the smallest Chebyshev
     * distance wins and earlier entries win ties; hp is not checked.
     */
    protected static Monster findMonsterAt(int x, int y) {
        Monster found = null;
        Player player = Player.current();
        int left = x - player.halfWidth() - 10;
        int right = x + player.halfWidth() + 10;
        int top = y - player.halfHeight() - (player.job.jobId != 0 && player.job.jobId != 1 && player.job.jobId != 3 && player.job.jobId != 5 ? 0 : 40);
        int bottom;
        if ((bottom = y + player.halfHeight()) > y + 30) {
            bottom = y + 30;
        }

        int bestDistance = -1;

        for (int index = 0; index < GameWorld.monsters.size(); ++index) {
            Monster monster = (Monster) GameWorld.monsters.elementAt(index);
            int dx = Math.abs(x - monster.tileX);
            int dy = Math.abs(y - monster.tileY);
            int distance = dx > dy ? dx : dy;
            if (left <= monster.tileX && monster.tileX <= right && top <= monster.tileY && monster.tileY <= bottom && monster.kind != 0 && monster.kind != 1 && (bestDistance == -1 || distance < bestDistance)) {
                found = monster;
                bestDistance = distance;
            }
        }

        return found;
    }

    /**
     * Walks the configured coordinate list from listIndex; coordsX and coordsY are read at the
     * same index, so they must be the same length and non-empty. At the first point that is not
     * blocked, not near a tracked player and holds an unblocked monster, it moves, targets, sends
     * an attack and returns. listIndex stays on that point so the next call tries it again.
     * Reaching the end resets listIndex to 0, optionally cycles the zone, and returns without
     * attacking.
     */
    protected final void attackNearest(int flags, boolean canCycle) {
        if (BotConfig.listIndex < 0 || BotConfig.listIndex >= BotConfig.coordsX.size()) {
            BotConfig.listIndex = 0;
        }

        while (true) {
            while (true) {
                int x = (Integer) BotConfig.coordsX.elementAt(BotConfig.listIndex);
                int y = (Integer) BotConfig.coordsY.elementAt(BotConfig.listIndex);
                Monster monster;
                if (!this.isBlocked(flags, x, y) && !this.isNearPlayer(x, y) && (monster = findMonsterAt(x, y)) != null && !this.isBlocked(flags, monster.tileX, monster.tileY)) {
                    try {
                        this.prevX = Player.current().x;
                        this.prevY = Player.current().y;
                        Player.moveTo(x, y);
                        Player.current().target = monster;
                        Network.instance().attackMonster(monster.id);
                        Thread.sleep(200L);
                        return;
                    } catch (Exception e) {
                    }
                }

                ++BotConfig.listIndex;
                if (BotConfig.listIndex == BotConfig.coordsX.size()) {
                    BotConfig.listIndex = 0;
                    if (Player.autoCycle && canCycle) {
                        this.cycleNext();
                    }
                    return;
                }
            }
        }
    }

    /**
     * For packets 60 and 61, the first int names the caster. When the caster is the current player
     * and mana exceeds the current skill's cost, the cost is subtracted locally; equal mana is
     * left unchanged. A short payload ends reading with an IOException, which is ignored.
     */
    public static void handlePacket(byte packetId, byte[] data) {
        if (BotConfig.listener != null) {
            if (packetId == 60 || packetId == 61) {
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream stream = new DataInputStream(input);

                try {
                    if (Player.current().currentSkill != null && stream.readInt() == Player.current().id && Player.current().mana > Player.current().currentSkill.cost) {
                        Player.current().mana -= Player.current().currentSkill.cost;
                    }
                } catch (IOException e) {
                }

            }
        }
    }

    /**
     * In coordinate mode, it attacks through attackNearest and returns whatever monster lies at
     * the player's own position, which may be null. Otherwise it scans every monster with the same
     * health, kind, type, state, blocking and player-distance checks. When following a leader
     * other than itself, it also requires the monster to be within 1000 units of that leader.
     */
    protected Monster selectTarget(Player self, int typeId, int flags, Player leader, boolean canCycle) {
        if (BotConfig.useCoords && BotConfig.coordsX.size() > 0) {
            this.attackNearest(flags, canCycle);
            return findMonsterAt(self.x, self.y);
        } else {
            int selfY = self.y;
            int selfX = self.x;
            int bestSecondary = -1;
            int bestX = -1;
            int bestRank = -1;
            Monster best = null;
            Monster chosen = null;
            ObjectList monsters = GameWorld.monsters;

            for (int index = 0; index < monsters.size(); ++index) {
                Monster monster;
                if ((monster = (Monster) monsters.elementAt(index)) != null && monster.hp > 0 && monster.kind != 0 && monster.kind != 1 && isValidTarget(monster, typeId) && matchesFilter(monster.state, flags) && (leader == null || leader.id == Player.current().id || MathUtil.distance(monster.x, monster.y, leader.x, leader.y) <= 1000) && !this.isBlocked(flags, monster.tileX, monster.tileY) && !this.isNearPlayer(monster.tileX, monster.tileY)) {
                    if (this.waiting) {
                        // Here bestSecondary holds a y value: the lowest state wins, then the
                        // smallest y, then the smallest x. For example, a state-0 monster at y 300
                        // beats a state-1 monster at y 100.
                        if (this.fightMap != 157 && this.fightMap != 158 && this.fightMap != 159) {
                            // lowest state first, then topmost, then leftmost
                            if (bestSecondary == -1 || monster.state < bestRank || monster.state == bestRank && (monster.y < bestSecondary || monster.y == bestSecondary && monster.x < bestX)) {
                                bestRank = monster.state;
                                bestSecondary = monster.y;
                                bestX = monster.x;
                                best = monster;
                            }
                        } else if (monster.priority) {
                            // In maps 157 to 159 only the first priority monster found is taken,
                            // and the scan stops.
                            chosen = monster;
                            break;
                        }
                    } else if (BotConfig.maxRange == -1 || MathUtil.distance(BotConfig.centerX, BotConfig.centerY, monster.x, monster.y) <= BotConfig.maxRange) {
                        int neighbours = 0;

                        // The neighbour count includes the monster itself, since it passes every
                        // check at zero distance; the box is 100 units wide and 50 tall in tile
                        // coordinates on each side.
                        for (int otherIndex = 0; otherIndex < monsters.size(); ++otherIndex) {
                            Monster other;
                            if ((other = (Monster) monsters.elementAt(otherIndex)) != null && other.hp > 0 && other.kind != 0 && other.kind != 1 && isValidTarget(other, typeId) && matchesFilter(other.state, flags) && MathUtil.abs(other.tileX - monster.tileX) <= 100 && MathUtil.abs(other.tileY - monster.tileY) <= 50) {
                                ++neighbours;
                            }
                        }

                        if (activeSkill != null && neighbours > activeSkill.maxTargets) {
                            neighbours = activeSkill.maxTargets;
                        }

                        // state in the high bits, capped neighbour count in the low four bits
                        int rank = monster.state << 4 | neighbours & 15;
                        // Distance is measured from the leader when following someone else,
                        // otherwise from this player.
                        int distance = leader != null && leader.id != Player.current().id ? MathUtil.distance(leader.x, leader.y, monster.x, monster.y) : MathUtil.distance(selfX, selfY, monster.x, monster.y);
                        if (rank > bestRank || rank == bestRank && distance < bestSecondary) {
                            bestRank = rank;
                            bestSecondary = distance;
                            best = monster;
                        }
                    }
                }
            }

            Monster result = chosen != null ? chosen : best;
            if (result != null) {
                try {
                    Thread.sleep(100L);
                    // The monster is returned even if moveToTarget cleared the player's target
                    // because the spot was not walkable.
                    this.moveToTarget(result);
                    Thread.sleep(100L);
                    return result;
                } catch (Exception e) {
                    return null;
                }
            } else {
                // With nothing to attack and more than 1 s since the last pick, the task stays
                // only if a worthwhile drop is close by. Otherwise waiting mode records the
                // current scene index as fightMap and clears posX and posY, while normal mode
                // cycles the zone when allowed.
                if (System.currentTimeMillis() - this.lastPickTime > 1000L) {
                    boolean hasLoot;
                    if (!(((Object) this) instanceof MeleeBehavior) && !BotConfig.noLoot) {
                        Player player = Player.current();
                        int range = BotConfig.searchRange;
                        hasLoot = false;

                        for (int index = 0; index < GameWorld.mobSpawns.size(); ++index) {
                            MobSpawn spawn = (MobSpawn) GameWorld.mobSpawns.elementAt(index);
                            // A drop is worthwhile when it is model 218 for job 1, is in category
                            // 19, or is a configured target while more than two slots are free or
                            // its friendly item is already held. It must also lie within
                            // searchRange of the player (negative means unlimited) and away from
                            // tracked players.
                            if ((player.job.jobId == 1 && spawn.model.id == 218 || spawn.model.category == 19 || BotConfig.isTarget(spawn.model) && (Player.freeSlotCount() > 2 || spawn.model.friendly && Player.hasItem(spawn.model.id))) && (range < 0 || MathUtil.distance(player.x, player.y, spawn.targetX, spawn.targetY) < range) && !this.isNearPlayer(spawn.x, spawn.y)) {
                                hasLoot = true;
                                break;
                            }
                        }
                    } else {
                        hasLoot = false;
                    }

                    if (!hasLoot) {
                        if (this.waiting) {
                            try {
                                int sceneIndex;
                                if ((sceneIndex = GameState.findSceneIndex(GameState.sceneId)) >= 0) {
                                    this.fightMap = sceneIndex;
                                }

                                this.posX = this.posY = -1;
                                Thread.sleep(500L);
                            } catch (Exception e) {
                            }
                        } else if (canCycle && Player.autoCycle) {
                            try {
                                Thread.sleep(100L);
                                this.cycleNext();
                                Thread.sleep(100L);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * Does nothing while hasPendingEffect holds. In coordinate mode with the list not yet started,
     * it delegates to attackNearest. Otherwise it dodges danger, refreshes the target, lets a
     * job-6 player revive a dead party member, may switch to a flagged elite or boss, and finally
     * casts a skill.
     */
    protected final void combatTick(int typeId, int flags) {
        Player player = Player.current();
        if (!hasPendingEffect()) {
            Player leader = this.grouped && GameWorld.party.size() > 0 ? ((PartyMember) GameWorld.party.firstElement()).player : null;
            // Cycling is allowed when ungrouped or with no follow name; otherwise only the
            // followed player may cycle, and only while Automation.isReady holds.
            boolean canCycle = !this.grouped || BotConfig.followName == null || player.name.equals(BotConfig.followName) && Automation.isReady();
            Monster target = player.target;
            if (BotConfig.useCoords && BotConfig.coordsX.size() > 0 && BotConfig.listIndex < 0) {
                this.attackNearest(flags, canCycle);
            } else {
                boolean dodged = false;
                // A blocked own position, a tracked player nearby or a blocked target triggers a
                // dodge; if cycling is allowed, the zone changes and the tick ends, and otherwise
                // the target is dropped.
                if (this.isBlocked(flags, player.x, player.y) || this.isNearPlayer(player.x, player.y) || target != null && this.isBlocked(flags, target.tileX, target.tileY)) {
                    GameWorld.showNotice("Né");
                    if (Player.autoCycle && canCycle) {
                        this.cycleNext();
                        return;
                    }

                    dodged = true;
                    target = null;
                }

                // A target older than 5 s is replaced even if still valid, so the choice keeps up
                // with monsters moving around.
                if (target == null || target.kind == 0 || !isValidTarget(target, typeId) || !matchesFilter(target.state, flags) || System.currentTimeMillis() - this.lastPickTime > 5000L) {
                    target = this.selectTarget(player, typeId, flags, leader, canCycle);
                }

                // After a dodge that left no target, it walks back to the position held before the
                // last attack move.
                if (target == null && dodged && this.prevX > 0 && this.prevY > 0) {
                    try {
                        Thread.sleep(100L);
                        Player.moveTo(this.prevX, this.prevY);
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                }

                // a healer revives dead party members
                if (Player.partyActive && GameWorld.party.size() > 0 && player.job.jobId == 6 && player.hp > 0) {
                    for (int skillIndex = 0; skillIndex < player.skills.size(); ++skillIndex) {
                        Skill skill;
                        // Only the first skill of kind 4 is considered; the break below stops the
                        // search whether or not it was ready or used.
                        if ((skill = (Skill) player.skills.elementAt(skillIndex)) != null && skill.info.kind == 4) {
                            if (!skill.isCoolingDown()) {
                                for (int memberIndex = 0; memberIndex < GameWorld.party.size(); ++memberIndex) {
                                    PartyMember member;
                                    if ((member = (PartyMember) GameWorld.party.elementAt(memberIndex)).id != player.id && member.player != null && member.player.hp <= 0) {
                                        try {
                                            Player dead = member.player;
                                            // Walks to the dead member only when more than 50
                                            // units away on either axis; the skill is then marked
                                            // used and queued so later ticks respect its cooldown.
                                            if (Math.abs(player.x - dead.x) > 50 || Math.abs(player.y - dead.y) > 50) {
                                                try {
                                                    Thread.sleep(500L);
                                                    Player.moveTo(dead.x, dead.y);
                                                } catch (Exception e) {
                                                }
                                            }

                                            Thread.sleep(1000L);
                                            Network.instance().sendRevive(member.id);
                                            skill.lastUse = System.currentTimeMillis();
                                            skill.queued = true;
                                            player.playEffect(GameWorld.itemDefs[skill.info.slot], 0);
                                            Thread.sleep(1000L);
                                            return;
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // Runs when there is no target, or when the target is a normal monster while elite
                // or boss is requested. It takes the first flagged monster of a wanted state that
                // passes the usual checks, ignoring its distance.
                if (Player.autoLoot && !this.waiting && (target == null || target.state == 0 && (flags & 6) != 0)) {
                    boolean wantElite = (flags & 2) != 0;
                    boolean wantBoss = (flags & 4) != 0;

                    for (int index = 0; index < monsterTargets.size(); ++index) {
                        Monster monster;
                        if ((monster = (Monster) monsterTargets.elementAt(index)).hp > 0 && monster.kind != 0 && monster.kind != 1 && !this.isBlocked(flags, monster.tileX, monster.tileY) && !this.isNearPlayer(monster.tileX, monster.tileY) && isValidTarget(monster, typeId) && (wantElite && monster.state == 1 || wantBoss && monster.state == 2)) {
                            try {
                                target = monster;
                                this.moveToTarget(monster);
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // The cast needs an active skill and a target that matches the type and state
                // filters.
                if (activeSkill != null && target != null && (typeId == -1 || target.typeId == typeId) && matchesFilter(target.state, flags)) {
                    Skill skill = activeSkill;
                    // When the active skill is cooling down and skill use is on, it takes the
                    // first other skill whose cooldown ends within 300 ms and that suits the
                    // situation, waits 1 s, and casts that instead. If none suits, the active
                    // skill stays selected and is only queued.
                    if (skill.isCoolingDown() && Player.useSkills) {
                        try {
                            for (int index = 0; index < player.skills.size(); ++index) {
                                Skill candidate;
                                if ((candidate = (Skill) player.skills.elementAt(index)) != null && System.currentTimeMillis() - candidate.lastUse >= candidate.cooldown - 300L) {
                                    usable:
                                    {
                                        if (candidate.info.kind == 2) {
                                            // A kind-2 skill is eligible when there is no NPC
                                            // target and allowNoTarget is set. It is also eligible
                                            // when its slot is outside 67 to 72, slot 31 is
                                            // allowed only with allowSpecial, and slot 15 only
                                            // when healing is on and hp is below healPercent of
                                            // maxHp.
                                            if (Player.current().npcTarget == null && Player.allowNoTarget || (candidate.info.slot < 67 || candidate.info.slot > 72) && (Player.allowSpecial || candidate.info.slot != 31) && (candidate.info.slot != 15 || Player.useHealing && player.hp < player.maxHp * Player.healPercent / 100)) {
                                                int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
                                                int buffIndex = 0;

                                                // usable unless a matching buff still lasts two seconds or more
                                                while (true) {
                                                    if (buffIndex >= player.buffs.size()) {
                                                        break usable;
                                                    }

                                                    CooldownSkill buff;
                                                    // A matching buff blocks the skill while at least 2
                                                    // s remain. For example, 10 s remaining that started
                                                    // 9 s ago leaves 1 s, so the skill becomes usable
                                                    // again.
                                                    if ((buff = (CooldownSkill) player.buffs.elementAt(buffIndex)) != null && (buff.def.matchId == candidate.info.buffId || candidate.info.slot == 58 && buff.def.id == 7) && buff.remaining - (nowSeconds - buff.startSec) >= 2) {
                                                        break;
                                                    }

                                                    ++buffIndex;
                                                }
                                            }

                                            continue;
                                        }

                                        // For a kind-3 skill against a normal monster above half
                                        // hp, only slot 4 is skipped, and only when no heal is
                                        // needed. In every other case, the skill is used only from
                                        // slots 7, 16, 25, 34 and 43, and never on a normal
                                        // monster below half hp. Slots 7 and 16 need an unslowed
                                        // target, 25 and 34 a stunned one, and 43 an unfrozen one.
                                        if (candidate.info.kind == 3 && target.state == 0 && target.hp > target.maxHp / 2
                                                ? candidate.info.slot == 4 && (!Player.useHealing || player.hp >= player.maxHp * Player.healPercent / 100)
                                                : candidate.info.slot != 7 && candidate.info.slot != 16 && candidate.info.slot != 25 && candidate.info.slot != 34
                                                && candidate.info.slot != 43 || target.state == 0 && target.hp < target.maxHp / 2
                                                || (candidate.info.slot == 7 || candidate.info.slot == 16) && target.slowed
                                                || (candidate.info.slot == 25 || candidate.info.slot == 34) && !target.stunned
                                                || candidate.info.slot == 43 && !target.frozen) {
                                            continue;
                                        }
                                    }

                                    skill = candidate;
                                    Thread.sleep(1000L);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Kinds 1 and 3 need the target within the skill's range plus 30 on both axes;
                    // otherwise the target is dropped and the tick ends.
                    if ((skill.info.kind == 1 || skill.info.kind == 3) && (MathUtil.abs(player.x - target.x) > skill.rangeX + 30 || MathUtil.abs(player.y - target.y) > skill.rangeY + 30)) {
                        try {
                            player.target = null;
                            Thread.sleep(200L);
                            return;
                        } catch (Exception e) {
                        }
                    }

                    // Within the cooldown plus 100 ms, the skill is only marked queued and nothing
                    // is sent.
                    if (System.currentTimeMillis() - skill.lastUse < skill.cooldown + 100L) {
                        skill.queued = true;
                    } else {
                        if (skill.info.kind == 2) {
                            Network.instance().selectSkill(skill.info.slot);
                            Network.instance().confirmSkill();
                        } else {
                            int rangeX = skill.rangeX;
                            int rangeY = skill.rangeY;
                            selectedMonsters.removeAllElements();
                            selectedPlayers.removeAllElements();
                            // The target comes first; other monsters within 100 x and 50 y of it
                            // fill the list, then players, until maxTargets entries are chosen in
                            // total.
                            if (target != null && System.currentTimeMillis() - skill.lastUse >= skill.cooldown + 25L) {
                                selectedMonsters.addElement(target);

                                for (int index = 0; index < GameWorld.monsters.size() && selectedMonsters.size() + selectedPlayers.size() < skill.maxTargets; ++index) {
                                    Monster monster;
                                    if ((monster = (Monster) GameWorld.monsters.elementAt(index)).kind != 0 && monster.kind != 1 && !monster.equals(target) && target.x - 100 <= monster.x && monster.x <= target.x + 100 && target.y - 50 <= monster.y && monster.y <= target.y + 50 && matchesFilter(monster.state, flags) && (typeId == -1 || monster.typeId == typeId)) {
                                        selectedMonsters.addElement(monster);
                                    }
                                }

                                for (int index = 0; index < GameWorld.players.size() && selectedMonsters.size() + selectedPlayers.size() < skill.maxTargets; ++index) {
                                    Player other;
                                    // Players in states 14, 5 and 15 are skipped. A player is
                                    // added if either side is on team 3, both are on team 1, or
                                    // the group or guild id matches the other player's id.
                                    // Blacklisted names are excluded, and the box is centred on
                                    // the target's tile coordinates using the skill's range.
                                    if ((other = (Player) GameWorld.players.elementAt(index)).state != 14 && other.state != 5 && other.state != 15 && (other.team == 3 || player.team == 3 || other.team == 1 && player.team == 1 || player.groupId >= 0 && player.groupId == other.id || player.guildId >= 0 && player.guildId == other.id) && !BotConfig.isBlacklisted(other.name) && target.tileX - rangeX <= other.x && other.x <= target.tileX + rangeX && target.tileY - rangeY <= other.y && other.y <= target.tileY + rangeY) {
                                        selectedPlayers.addElement(other);
                                    }
                                }
                            }

                            Network.instance().selectSkill(skill.info.slot);
                            Network.instance().sendSkillTargets(selectedMonsters, selectedPlayers, 1);
                        }

                        skill.lastUse = System.currentTimeMillis();
                        if (!BotConfig.noUse) {
                            player.playEffect(GameWorld.itemDefs[skill.info.slot], 0);
                        }
                    }

                    // Updated even when the skill was only queued, which restarts the 5 s re-pick
                    // timer.
                    this.lastPickTime = System.currentTimeMillis();
                    if (skill.info.slot == 15) {
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Builds the list of drops worth collecting and visits each in order. At every drop it makes
     * up to four pick-up attempts before marking it done. Afterwards it walks back to the starting
     * point and restores the previous target. Nothing runs with looting disabled or while
     * hasPendingEffect holds.
     */
    protected final void lootNearby() {
        if (!BotConfig.noLoot) {
            Player player = Player.current();
            if (!hasPendingEffect()) {
                nearbySprites.removeAllElements();
                int flags = this.buildFlags(true, Player.filterMode, Player.filterValue);

                for (int index = 0; index < GameWorld.mobSpawns.size(); ++index) {
                    MobSpawn spawn;
                    // Besides the value rules, it accepts model id -1 and requires the drop to be
                    // unblocked and outside any tracked player's range. It must lie inside the
                    // maxRange box around the configured centre, and within searchRange of the
                    // current or previous position; a negative range means unlimited.
                    if (!(spawn = (MobSpawn) GameWorld.mobSpawns.elementAt(index)).done && (player.job.jobId == 1 && spawn.model.id == 218 || (BotConfig.isTarget(spawn.model) || spawn.model.id == -1) && (Player.freeSlotCount() > 2 || spawn.model.category == 19 || spawn.model.friendly && Player.hasItem(spawn.model.id))) && !this.isBlocked(flags, spawn.targetX, spawn.targetY) && (BotConfig.maxRange < 0 || Math.abs(BotConfig.centerX - spawn.targetX) < BotConfig.maxRange && Math.abs(BotConfig.centerY - spawn.targetY) < BotConfig.maxRange) && !this.isNearPlayer(spawn.targetX, spawn.targetY) && (BotConfig.searchRange < 0 || MathUtil.distance(player.x, player.y, spawn.targetX, spawn.targetY) < BotConfig.searchRange || this.prevX > 0 && this.prevY > 0 && MathUtil.distance(this.prevX, this.prevY, spawn.targetX, spawn.targetY) < BotConfig.searchRange)) {
                        nearbySprites.addElement(spawn);
                    }
                }

                if (nearbySprites.size() > 0) {
                    try {
                        int startX = player.x;
                        int startY = player.y;
                        Monster previousTarget = player.target;
                        int spawnIndex = 0;

                        nextSpawn:
                        while (spawnIndex < nearbySprites.size()) {
                            MobSpawn spawn = (MobSpawn) nearbySprites.elementAt(spawnIndex);
                            Thread.sleep(100L);
                            // Walks to the drop's x at ground level rather than its own y.
                            Player.moveTo(spawn.targetX, GameState.groundAt(spawn.targetX, spawn.targetY));
                            Thread.sleep(100L);
                            player.lootTarget = spawn;
                            int attempt = 0;

                            while (true) {
                                // Spawn mode 2 or an already done drop skips straight to marking
                                // it done. Four failed responses also end with it marked done, so
                                // it is not retried.
                                if (attempt < 4 && spawn.mode != 2 && !spawn.done) {
                                    Network.instance().pickUp(spawn.typeId);
                                    if (!Automation.awaitResponse()) {
                                        // A failed response is retried only while no tracked
                                        // player is near and the player is alive; otherwise the
                                        // whole round stops.
                                        if (!this.isNearPlayer(player.x, player.y) && player.hp > 0) {
                                            ++attempt;
                                            continue;
                                        }

                                        break;
                                    }
                                }

                                spawn.done = true;
                                spawn.startTime = System.currentTimeMillis();
                                ++spawnIndex;
                                continue nextSpawn;
                            }

                            // a player came near or this player died
                            break;
                        }

                        Thread.sleep(100L);
                        Player.moveTo(startX, startY);
                        Thread.sleep(100L);
                        player.target = previousTarget;
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    /**
     * Outside scene 22, it travels there without changing zone or moving to a point. Inside, a
     * player with no NPC target casts the first ready skill in slots 67 to 72. A player with one
     * walks to NPC 12 and sends action 3 once standing exactly on its coordinates.
     */
    protected final void goToNpc() {
        if (GameState.sceneId != 22) {
            this.moveToScene(22, -2, -1, -1);
        } else {
            Player player = Player.current();
            if (player.npcTarget == null) {
                for (int index = 0; index < player.skills.size(); ++index) {
                    Skill skill;
                    if ((skill = (Skill) player.skills.elementAt(index)) != null && !skill.isCoolingDown() && skill.info.slot >= 67 && skill.info.slot <= 72) {
                        Network.instance().selectSkill(skill.info.slot);
                        Network.instance().confirmSkill();
                        // After casting, it pauses 1 s here and a further 500 ms below.
                        BotConfig.pause(1000L);
                        break;
                    }
                }
            } else {
                Npc npc = GameWorld.findNpc(12);
                if (npc == null) {
                    BotConfig.pause(500L);
                    return;
                }
                if (Player.current().x == npc.x && Player.current().y == npc.y) {
                    Network.instance().sendNpcAction(12, 3, 0);
                    return;
                }

                Player.moveTo(npc.x, npc.y);
            }

            BotConfig.pause(500L);
        }
    }

    /**
     * True when any drop on the map is in category 19.
     */
    public static boolean hasSpecialSprite() {
        for (int index = 0; index < GameWorld.mobSpawns.size(); ++index) {
            if (((MobSpawn) GameWorld.mobSpawns.elementAt(index)).model.category == 19) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only drops closer than 115 units qualify, because the distance starts at 115; the -1 case
     * never occurs here. The nearest qualifying drop is requested when autoApproach is on;
     * otherwise, or with none found, it pauses 100 ms.
     */
    protected static void approachNearest() {
        int bestDistance = 115;
        MobSpawn nearest = null;
        Player player = Player.current();

        for (int index = 0; index < GameWorld.mobSpawns.size(); ++index) {
            MobSpawn spawn = (MobSpawn) GameWorld.mobSpawns.elementAt(index);
            int distance = MathUtil.distance(player.x, player.y, spawn.targetX, spawn.targetY);
            if ((bestDistance == -1 || distance < bestDistance) && (BotConfig.isTarget(spawn.model) || player.job.jobId == 1 && spawn.model.id == 218) && (Player.freeSlotCount() > 2 || spawn.model.category == 19 || spawn.model.friendly && Player.hasItem(spawn.model.id))) {
                bestDistance = distance;
                nearest = spawn;
            }
        }

        if (nearest != null && Player.autoApproach) {
            Network.instance().pickUp(nearest.typeId);
        } else {
            BotConfig.pause(100L);
        }

    }

    /**
     * True only for a grouped player below full hp who carries a buff with definition id 12;
     * combatTick and lootNearby do nothing while it holds.
     */
    private static boolean hasPendingEffect() {
        Player player;
        if ((player = Player.current()).grouped && player.hp < player.maxHp) {
            for (int index = 0; index < player.buffs.size(); ++index) {
                CooldownSkill buff;
                if ((buff = (CooldownSkill) player.buffs.elementAt(index)) != null && buff.def.id == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each subclass's step of the bot loop, built from the protected helpers.
     */
    protected abstract void performAction();

    @Override
    public String toString() {
        return "";
    }

    /**
     * Creates the shared lists and resets the refresh hold; it must run before any static method
     * that reads the lists.
     */
    public static void cinitclone() {
        monsterTargets = new ObjectList();
        playerTargets = new ObjectList();
        cooldownActive = false;
        cooldownStart = -1L;
        selectedMonsters = new ObjectList();
        selectedPlayers = new ObjectList();
        nearbySprites = new ObjectList();
    }

    /**
     * Sets every shared list to null, after which the static methods fail until cinitclone runs
     * again.
     */
    public static void clears() {
        activeSkill = null;
        playerGrouped = false;
        actionLocked = false;
        monsterTargets = null;
        playerTargets = null;
        cooldownActive = false;
        cooldownStart = 0L;
        selectedMonsters = null;
        selectedPlayers = null;
        nearbySprites = null;
    }

    static {
        // Registers the class with Static under id 54, then creates the shared lists.
        Static.regClass(54);
        cinitclone();
    }
}
