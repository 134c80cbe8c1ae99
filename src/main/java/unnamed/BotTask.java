/*
 * Drives one bot's combat loop. Subclasses implement run() and call combatTick, which picks a
 * target through findBestTarget (or walks waypoints through walkToNext), chooses a skill, fills
 * attackQueue and extraTargets with extra monsters and players, and sends the attack. Static lists
 * shared by every task hold tracked monsters (monsterTargets) and tracked players (nearbyPlayers);
 * isTargetBlocked and isNearPlayerTarget use them to steer away from positions, and outside code
 * fills them through addMonsterTarget and addPlayerTarget. Map and slot changes go through
 * changeMap, cycleSlot, cycleTarget and changeZone, while attackNearbyMobs and pickUpNearest send
 * pick-up commands for item spawns. reset() should run before a task starts, and cinitclone() must
 * rebuild the static lists after clears() sets them to null.
 */
package unnamed;

import app.core.MathUtil;
import app.core.ObjectList;
import app.core.Point;
import app.core.GameState;
import app.core.GameWorld;
import app.core.Monster;
import app.core.MapInfo;
import app.core.MobSpawn;
import app.core.Npc;
import app.core.PartyMember;
import app.core.Player;
import app.core.Skill;
import app.core.CooldownSkill;
import app.core.BotConfig;
import app.core.Automation;
import app.core.Network;
import app.core.Packets;
import app.core.TargetAssignment;
import app.core.MeleeBehavior;
import app.core.RangedBot;
import app.core.Static;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base class for bot tasks.
 */
public abstract class BotTask {
    /**
     * Skill combatTick uses unless it picks another ready skill. reset() copies it from the
     * player's attack skill, and findBestTarget caps its density counts at its maxTargets.
     */
    public static Skill activeSkill;
    /**
     * Copied from the player's following flag in reset() and cleared by clears().
     */
    public static boolean rangedMode;

    /**
     * Shared by all tasks. reset(), clears() and handleDeath() set it to false, and nothing here
     * sets it to true.
     */
    public static boolean ready = false;

    /**
     * When true, combatTick treats the first party member as the player to stay near, and only the
     * named leader may switch slots.
     */
    public boolean following;
    public int mapCode;
    /** Value copied from the player on reset. */
    public long lastPlayerX;
    /** Time of the last reset (ms). */
    public long startTime;
    /**
     * Map slot used while blocked. It is -1 after reset(), findBestTarget stores
     * GameState.mapSlot(curMap) here, and the values 157 to 159 make the blocked search accept
     * only elite monsters.
     */
    public int fightMap;
    /**
     * Zone last requested by the slot-changing methods. In route mode it follows
     * BotConfig.routeSlots[slotCursor]; otherwise cycleTarget sets it to the chosen slot, or to
     * GameState.lastMap when no change is possible.
     */
    public int fightZone;
    /**
     * When true, buildFlags returns -1 so every stage is allowed, findBestTarget ranks by stage
     * and home position instead of density, and combatTick skips auto-loot.
     */
    public boolean blocked;
    /**
     * Player position recorded by teleportForTarget after it takes a target; the previous pair
     * moves into savedX/savedY at the same time.
     */
    public int lastX;
    public int lastY;
    /**
     * Spot to return to after a dodge. teleportForTarget sets it from lastX/lastY and walkToNext
     * from the position before its move. It is used only when both coordinates are above zero, and
     * attackNearbyMobs also accepts spawns within maxRange of it.
     */
    private int savedX;
    private int savedY;

    /**
     * Set to null by reset().
     */
    public BotTask fallback;

    /**
     * Time combatTick last reached its cast stage. findBestTarget runs its idle actions at most
     * once per second from this time. combatTick searches again once the time is over 5 s old, and
     * because it starts at 0 the first pass always searches.
     */
    private long lastCastTime = 0;
    /**
     * Elite or staged monsters registered by addMonsterTarget. isTargetBlocked prunes dead or
     * stage 0 entries while it scans, and the auto-loot in combatTick picks stage 1 and 2 entries
     * from this list.
     */
    public static ObjectList monsterTargets = new ObjectList();
    /**
     * Players registered by addPlayerTarget. isNearPlayerTarget treats a 300 by 300 box around
     * each of them as off limits.
     */
    private static ObjectList nearbyPlayers = new ObjectList();
    /** Flag: are we currently waiting for a party member to revive us? */
    private static boolean waitingRespawn = false;
    /** Time when respawn wait started (ms). */
    private static long respawnTime = -1;

    /**
     * Resets the task state from the current player.
     */
    public void reset() {
        // -1 in both fields marks that no fight map or zone is chosen yet.
        fightMap = -1;
        fightZone = -1;
        blocked = false;
        fallback = null;
        mapCode = Player.current().mapCode;
        lastPlayerX = Player.current().playerX;
        startTime = System.currentTimeMillis();
        following = false;
        // A waypointIndex of -1 makes combatTick start the waypoint walk on its next pass;
        // walkToNext then clamps the index to 0.
        BotConfig.waypointIndex = -1;
        BotConfig.slotCursor = 0;
        activeSkill = Player.current().attackSkill;
        rangedMode = Player.current().following;
        clearReady();
    }

    /**
     * Clear the ready flag.
     */
    protected void clearReady() {
        ready = false;
    }

    /**
     * An interrupt ends the pause early and is otherwise ignored, so the caller carries on with
     * its next step.
     */
    private static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {}
    }

    /**
     * @return true if the player is dead or in state 14 or 5.
     */
    protected static boolean needsRespawn() {
        Player player = Player.current();

        // Example: a player with hp 50 in state 14 still needs a respawn. Only a living player
        // outside states 14 and 5 returns false.
        if (player.hp > 0 && player.state != 14 && player.state != 5) {
            return false;
        }
        return true;
    }

    /**
     * Change to target map.
     */
    protected final void changeMap(int targetMap, int slot, int x, int y) {
        // Leaving maps 139-148 for another map goes through the escape instead
        if ((targetMap < 139 || targetMap > 148) && GameState.curMap >= 139 && GameState.curMap <= 148) {
            try {
                // The call returns after the escape without travelling, so the caller must call
                // changeMap again to reach targetMap.
                escapeToSafe();
            } catch (Exception e) {}
            return;
        }
        // If we're already in target map, don't change
        if (GameState.curMap != targetMap) {
            // travelTo returning false means no travel began. When
            // GameState.isTravelling(targetMap) holds, the method waits 2 s longer before giving
            // up on this call.
            if (!GameState.travelTo(targetMap)) {
                // Map cannot be entered - wait longer if it is blocked
                if (GameState.isTravelling(targetMap)) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {}
                }
                return;
            } else {
                try {
                    // Half-second pause after a successful travel request, before the slot step.
                    Thread.sleep(500L);
                } catch (Exception e) {}
            }
        }
        // slot == -1 picks a slot, slot >= 0 uses the given slot,
        // any other value keeps the current slot.
        if (slot == -1) {
            if (BotConfig.routeEnabled) {
                try {
                    // Route mode: start from the first route slot
                    BotConfig.slotCursor = 0;
                    // An empty or null routeSlots throws here. The exception is swallowed, and no
                    // zone change is made.
                    fightZone = BotConfig.routeSlots[0];
                    changeZone(fightZone);
                } catch (Exception e) {}
            } else {
                // Otherwise pick the emptiest slot
                cycleTarget(slot);
            }
        } else if (slot >= 0) {
            // Caller supplied an explicit slot -> use it instead of cycling
            try {
                changeZone(slot);
            } catch (Exception e) {}
        }
        // Both coordinates must be positive for a move, so passing -1 skips it, as goToRestPoint
        // does.
        if (x > 0 && y > 0) {
            Player.moveTo(x, y);
            sleepMs(50);
            // Clearing the target makes combatTick search again from the new spot.
            Player.current().target = null;
        }
    }

    /**
     * Moves away and waits up to 5 seconds while the player is still alive.
     */
    protected static void escapeToSafe() {
        // The player object is read once; the wait loop below keeps polling its hp.
        Player player = Player.current();

        // Holding item 37 or 35 allows staying in place
        boolean safe = Player.isHeld(37) || Player.isHeld(35);

        if (safe) {
            // Keep X and move to the ground line
            Player.moveTo(player.posX, GameState.groundY);

        } else {
            // NPC 13 is also the NPC that cycleTarget and changeZone walk to for a slot change.
            Npc npc = GameWorld.findNpc(13);
            if (npc != null) {
                if (Math.abs(npc.posX - player.posX) <= 200 && Math.abs(npc.posY - player.posY) <= 200) {
                    // Too close to NPC 13: step 200 away from it
                    int awayX = (npc.posX > 200) ? npc.posX - 200 : npc.posX + 200;
                    Player.moveTo(awayX, npc.posY);
                }
            }
            Network.instance().stopMove();
        }

        // Wait up to 5 seconds while still alive
        long start = System.currentTimeMillis();
        // Polls every 200 ms, so the wait ends within about 200 ms of HP reaching 0, or after 5 s.
        while (player.hp > 0 && System.currentTimeMillis() - start < 5000) {
            try {
                Thread.sleep(200L);
            } catch (Exception e) {}
        }
    }

    /**
     * Builds the stage flag bits (1, 2, 4); returns -1 when blocked and 1 when no bit is set.
     */
    public final int buildFlags(boolean lootMode, boolean grindMode, boolean specialMode) {
        if (blocked) {
            return -1;
        }

        // Example: lootMode false, grindMode true and specialMode true give 2 | 4 = 6. All false
        // gives 0, which is returned as 1 so that stage 0 stays allowed.
        int flags = 0;
        if (lootMode) {
            flags = 1;
        }
        if (grindMode) {
            flags |= 2;
        }
        if (specialMode) {
            flags |= 4;
        }

        return flags != 0 ? flags : 1;
    }

    protected final void attackNearbyMobs() {
        if (BotConfig.disableMobs) {
            return;
        }

        Player player = Player.current();
        // Stops the pass while following with HP below maximum and a kind 12 buff active.
        if (hasKind12Buff()) {
            return;
        }

        // mobQueue is shared static state and is rebuilt on every call.
        mobQueue.removeAllElements();

        // lootMode is passed as true, so flags is at least 1, or -1 when blocked. Flags of 4 or
        // more, reached when useItems is on, switch off isTargetBlocked.
        int flags = buildFlags(true, Player.grindMode, Player.useItems);

        // First pass: collect candidate mob spawns into mobQueue.
        for (int i = 0; i < GameWorld.spawns.size(); i++) {
            MobSpawn spawnMap = (MobSpawn) GameWorld.spawns.elementAt(i);
            if (spawnMap.dead) {
                continue;
            }

            // Job 1 always takes spawn 218; others must pass the wanted and player-count filters
            if (player.job.code != 1 || spawnMap.info.id != 218) {
                // Keep wanted mobs or those with id -1
                if (!BotConfig.isWanted(spawnMap.info) && spawnMap.info.id != -1) {
                    continue;
                }

                // With few players nearby only category 19 or held special mobs are allowed
                if (Player.freeSlotCount() <= 2 && spawnMap.info.category != 19) {
                    // Such a spawn passes only when it is marked needsHeld and Player.isHeld
                    // reports its id.
                    if (!spawnMap.info.needsHeld || !Player.isHeld(spawnMap.info.id)) {
                        continue;
                    }
                }
            }

            // Spawns near an avoided tracked monster are dropped. The next test drops a spawn when
            // its distance from (targetX, targetY) reaches maxDistance on either axis; a negative
            // maxDistance skips that test.
            if (isTargetBlocked(flags, spawnMap.posX, spawnMap.posY)) {
                continue;
            }

            // Distance check around bot's patrol point (BotConfig.maxDistance) if enabled.
            if (BotConfig.maxDistance >= 0 && (MathUtil.abs(BotConfig.targetX - spawnMap.posX) >= BotConfig.maxDistance
                    || MathUtil.abs(BotConfig.targetY - spawnMap.posY) >= BotConfig.maxDistance)) {
                continue;
            }

            // Skip spawns near tracked players
            if (isNearPlayerTarget(spawnMap.posX, spawnMap.posY)) {
                continue;
            }

            // Range around the player or around the saved position.
            if (BotConfig.maxRange >= 0) {
                // A spawn is kept when it is within maxRange of the player, or within maxRange of
                // savedX/savedY when that point is set. Example with maxRange 200: a spawn 250
                // from the player but 150 from the saved point stays.
                if (MathUtil.distance(player.posX, player.posY, spawnMap.posX, spawnMap.posY) >= BotConfig.maxRange
                        && !(savedX > 0 && savedY > 0
                            && MathUtil.distance(savedX, savedY, spawnMap.posX, spawnMap.posY) < BotConfig.maxRange)) {
                    continue;
                }
            }

            mobQueue.addElement(spawnMap);
        }

        // With nothing queued, the player is neither moved nor retargeted.
        if (mobQueue.size() <= 0) {
            return;
        }

        try {
            // Save current position
            int savedPlayerX = player.posX;
            int savedPlayerY = player.posY;

            // Save current target so we can restore it afterwards.
            Monster oldTarget = player.target;

            // Second pass: move onto each spawn and send its command.
            mobLoop:
            for (int i = 0; i < mobQueue.size(); i++) {
                MobSpawn mob = (MobSpawn) mobQueue.elementAt(i);

                Thread.sleep(100L);

                // Moves to the spawn's X at the ground Y that groundYAt gives for that spot, not
                // to the spawn's own Y.
                Player.moveTo(mob.posX, GameState.groundYAt(mob.posX, mob.posY));

                Thread.sleep(100L);

                player.spawnTarget = mob;

                // Up to 4 attempts while the spawn is not kind 2 and not dead.
                for (int attempt = 0; attempt < 4 && mob.kind != 2 && !mob.dead; attempt++) {
                    // Sends at most four pick-up requests. The loop stops early when the spawn's
                    // kind becomes 2, the spawn is marked dead, or awaitResponse returns true.
                    Network.instance().pickUp(mob.command);

                    if (Automation.awaitResponse()) {
                        break;
                    }

                    // Stop the whole pass when a tracked player is close or we died
                    if (isNearPlayerTarget(player.posX, player.posY) || player.hp <= 0) {
                        // The labelled break skips marking this spawn and goes straight to the
                        // move back.
                        break mobLoop;
                    }
                }

                // The spawn is marked dead even when every attempt failed, so the first pass of
                // later calls skips it.
                mob.dead = true;
                mob.killedAt = System.currentTimeMillis();
            }

            // Return to original position
            Thread.sleep(100L);

            // Moves back to the position held before the pass started.
            Player.moveTo(savedPlayerX, savedPlayerY);

            Thread.sleep(100L);

            // Restore target after movement/commands.
            player.target = oldTarget;
        } catch (Exception e) {}
    }

    /**
     * @return true if the player flag is set, HP is not full and a buff of kind 12 is present.
     */
    private static boolean hasKind12Buff() {
        Player player = Player.current();
        if (player.following && player.hp < player.maxHp) {
            for (int i = 0; i < player.buffs.size(); i++) {
                CooldownSkill buff = (CooldownSkill) player.buffs.elementAt(i);
                // Null buff entries are skipped.
                if (buff != null && buff.info.kind == 12) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds elite or staged monsters to the tracked list.
     */
    public static void addMonsterTarget(Monster monsters) {
        // Elite monsters always pass. A non-elite monster passes only when its state is not 0, its
        // stage is not 3 and its maxHp differs from its level.
        if (monsters.elite || monsters.state != 0 && monsters.stage != 3 && monsters.maxHp != monsters.info().level) {
            if (!monsters.elite && monsters.stage == 0) {
                // A non-elite monster at stage 0 gets its stage from maxHp: 10 × level gives stage
                // 1, 100 × level gives stage 2, and any other value means it is not tracked.
                // Example at level 20: maxHp 200 gives stage 1, 2000 gives stage 2, and 500 is
                // rejected.
                if (monsters.maxHp == 10 * monsters.info().level) {
                    monsters.stage = 1;
                } else {
                    if (monsters.maxHp != 100 * monsters.info().level) {
                        return;
                    }

                    monsters.stage = 2;
                }
            }

            // The contains check keeps duplicates out of the list.
            if (!monsterTargets.contains(monsters)) {
                monsterTargets.addElement(monsters);
            }
        }
    }

    public static void removeMonsterTarget(Monster monsters) {
        monsterTargets.removeElement(monsters);
    }

    public static void clearMonsterTargets() {
        monsterTargets.removeAllElements();
    }

    /**
     * Tracks players with role 3 or led by us; targeting keeps away from them.
     */
    public static void addPlayerTarget(Player player) {
        // The list holds only players who currently have role 3 or have us as leader. A listed
        // player who no longer matches is removed, an unlisted player who matches is added, and
        // the current player is never listed.
        if (player != Player.current()) {
            if (nearbyPlayers.contains(player)) {
                if (player.role == 3 || player.leaderId == Player.current().id) {
                    return;
                }

                nearbyPlayers.removeElement(player);
            } else {
                if (player.role != 3 && player.leaderId != Player.current().id) {
                    return;
                }

                nearbyPlayers.addElement(player);
                // A newly added player within 300 on both axes triggers Automation.resetAll when
                // automation is on.
                if (Automation.enabled && MathUtil.abs(Player.current().posX - player.posX) <= 300 && MathUtil.abs(Player.current().posY - player.posY) <= 300) {
                    Automation.resetAll();
                }
            }
        }
    }

    public static void clearPlayerTargets() {
        nearbyPlayers.removeAllElements();
    }

    /**
     * Checks the monster type against the wanted type (negative means any);
     * type 202 in state 8 never qualifies.
     */
    private static boolean isValidTarget(Monster monster, int typeId) {
        // Example: typeId -1 accepts every type except type 202 in state 8, while typeId 5 accepts
        // only type 5.
        return !(monster.typeId == 202 && monster.state == 8)
                && (typeId < 0 || monster.typeId == typeId);
    }

    /**
     * Checks whether the monster stage is allowed by the flag bits (negative flags allow all).
     */
    private static boolean isAllowedStage(int stage, int flags) {
        // Stage 0 needs bit 1, stage 1 bit 2, stage 2 bit 4 and stage 3 bit 8. Example: flags 6
        // allow stages 1 and 2 but not stage 0, and flags -1 allow every stage.
        return flags < 0
                || stage == 0 && (flags & 1) > 0
                || stage == 1 && (flags & 2) > 0
                || stage == 2 && (flags & 4) > 0
                || stage == 3 && (flags & 8) > 0;
    }

    /**
     * Moves to the next fight zone. In route mode slotCursor advances modulo the route length, so
     * cursor 2 of three slots wraps to 0; otherwise cycleTarget searches from GameState.lastMap.
     */
    private void cycleSlot() {
        if (BotConfig.routeEnabled) {
            // Route mode: go to next slot in the cycle
            try {
                BotConfig.slotCursor = (BotConfig.slotCursor + 1) % BotConfig.routeSlots.length;
                int nextSlot = BotConfig.routeSlots[BotConfig.slotCursor];
                fightZone = nextSlot;
                changeZone(nextSlot);
            } catch (Exception e) {}

            if (isPartyLeader()) {
                // The party leader sends the chat text "khu " followed by the new zone number.
                Network.instance().sendChat("khu " + fightZone);
            }
        } else {
            // Otherwise pick the emptiest slot
            cycleTarget(GameState.lastMap);
        }
    }

    /**
     * True only while following, when the first party member's id equals ours.
     */
    private boolean isPartyLeader() {
        if (following && GameWorld.partyMembers.size() > 0) {
            PartyMember first = (PartyMember) GameWorld.partyMembers.firstElement();
            return first.memberId == Player.current().id;
        }
        return false;
    }

    /**
     * Switch to the map slot with fewest players online.
     */
    protected final void cycleTarget(int oldSlot) {
        // Don't switch if following a leader and we are not the leader
        if (following && BotConfig.leaderName != null && !Player.current().name.equals(BotConfig.leaderName)) {
            // A follower who is not the named leader leaves fightZone unchanged and sends nothing.
            return;
        }
        try {
            GameWorld world = GameWorld.instance();
            Npc npc = GameWorld.findNpc(13);
            int itemSlot = -1;
            // Check if NPC is nearby; if too far, move the bot to the NPC first
            if (npc != null && npc.state != 15) {
                // When the player is more than 22 away from the NPC on either axis, it walks onto
                // the NPC before asking for the change.
                if (Math.abs(npc.posX - Player.current().posX) > 22 || Math.abs(npc.posY - Player.current().posY) > 22) {
                    Thread.sleep(100L);
                    Player.moveTo(npc.posX, npc.posY);
                    Thread.sleep(100L);
                }
            // Without the NPC only these maps allow a change, using item 37 or 35
            } else if (GameState.curMap == 99 || GameState.curMap == 103 || GameState.curMap == 134 || GameState.curMap == 135 || GameState.curMap == 136 || GameState.curMap == 137) {
                // itemSlot is passed to sendChangeMap; on the NPC path it stays -1.
                itemSlot = Player.findSlot(37);
                if (itemSlot < 0) {
                    itemSlot = Player.findSlot(35);
                }
                if (itemSlot < 0) {
                    // With no NPC and no usable item, lastMap is recorded as fightZone and no
                    // request is sent.
                    fightZone = GameState.lastMap;
                    return;
                }
            } else {
                fightZone = GameState.lastMap;
                return;
            }

            Network.instance().stopMove();
            Automation.resetRoute();
            int i = -1;
            int emptyCount = -1;

            // An out-of-range oldSlot is wrapped: a negative value becomes the last index and a
            // value that is too large becomes 0, so the scans start from a valid slot.
            if (oldSlot < 0) {
                oldSlot = world.mapSlotCounts.length - 1;
            } else if (oldSlot >= world.mapSlotCounts.length) {
                oldSlot = 0;
            }

            // Example with 15 slots and oldSlot 7: (7/5 + 1) * 5 = 10, and 10 % 15 = 10, the start
            // of the next block. oldSlot 12 gives 15 % 15 = 0.
            if (((Object) this) instanceof MeleeBehavior) {
                // Melee bots prefer next 5-slot block, wrapping around if needed
                i = (oldSlot / 5 + 1) * 5 % world.mapSlotCounts.length;
            } else {
                // Default bots choose the slot with fewest current players
                for (int c = (oldSlot + 1) % world.mapSlotCounts.length; c != oldSlot; c = (c + 1) % world.mapSlotCounts.length) {
                    // Visits every slot except oldSlot, starting just after it and wrapping
                    // around, and the strict < keeps the first slot found on a tie. Example:
                    // counts {3,1,4,1} with oldSlot 0 visit slots 1, 2 and 3 and pick 1. With a
                    // single slot the loop never runs and i stays -1.
                    if (emptyCount == -1 || world.mapSlotCounts[c] < emptyCount) {
                        emptyCount = world.mapSlotCounts[c];
                        i = c;
                    }
                }
            }

            Network.instance().sendChangeMap(i, itemSlot);
            fightZone = i;
            // Refreshes the map state after the request, as changeZone does.
            GameState.refreshMap();
            if (isPartyLeader()) {
                Network.instance().sendChat("khu " + i);
            }
            Thread.sleep(250L);
        } catch (Exception e) {}
    }

    /**
     * Places the player for an attack on the given monster and makes it the target. On maps 35 and
     * 37 certain home positions map to fixed standing points, and elsewhere Player.canEnterPortal
     * decides. Each success moves lastX/lastY into savedX/savedY, records the current position as
     * lastX/lastY, sets the target and pauses 200 ms. When no rule matches, the target is cleared.
     */
    private void teleportForTarget(Monster monsterTeleport) {
        // Special teleports for map 35
        if (GameState.curMap == 35) {
            if (monsterTeleport == null) {
                return;
            }
            Player player = Player.current();
            // Example: a monster with home (1428, 528) or (1452, 528) is attacked from (1452,
            // 552).
            if ((monsterTeleport.homeX == 1428 || monsterTeleport.homeX == 1452) && monsterTeleport.homeY == 528) {
                Player.moveTo(1452, 552);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            if (monsterTeleport.homeX == 1284 && monsterTeleport.homeY == 528 || monsterTeleport.homeX == 1308 && monsterTeleport.homeY == 552) {
                Player.moveTo(1308, 552);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            // Any other home position on this map needs canEnterPortal to accept it, and no move
            // is made.
            if (Player.canEnterPortal(monsterTeleport.homeX, monsterTeleport.homeY)) {
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            // No rule matched, so the target is dropped and combatTick searches again.
            player.target = null;
        // Special teleports for map 37
        } else if (GameState.curMap == 37) {
            if (monsterTeleport == null) {
                return;
            }
            Player player = Player.current();
            // Each group of home spots on map 37 is attacked from one fixed standing point.
            if ((monsterTeleport.homeX == 876 || monsterTeleport.homeX == 900) && monsterTeleport.homeY == 408) {
                Player.moveTo(900, 432);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            if ((monsterTeleport.homeX == 828 || monsterTeleport.homeX == 852) && monsterTeleport.homeY == 360) {
                Player.moveTo(852, 384);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            if ((monsterTeleport.homeX == 924 || monsterTeleport.homeX == 876) && monsterTeleport.homeY == 624) {
                Player.moveTo(924, 648);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            if ((monsterTeleport.homeX == 732 && monsterTeleport.homeY == 600) || monsterTeleport.homeX == 756 && monsterTeleport.homeY == 576) {
                Player.moveTo(756, 600);
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            if (Player.canEnterPortal(monsterTeleport.homeX, monsterTeleport.homeY)) {
                savedX = lastX;
                savedY = lastY;
                lastX = player.posX;
                lastY = player.posY;
                player.target = monsterTeleport;
                sleepMs(200);
                return;
            }
            player.target = null;
        // Portal entry for other maps
        } else if (monsterTeleport != null) {
            Player player = Player.current();
            if (Player.canEnterPortal(monsterTeleport.homeX, monsterTeleport.homeY)) {
                try {
                    savedX = lastX;
                    savedY = lastY;
                    lastX = player.posX;
                    lastY = player.posY;
                    player.target = monsterTeleport;
                    // If this sleep is interrupted, the catch falls through and the target is
                    // cleared below.
                    Thread.sleep(200L);
                    return;
                } catch (Exception e) {}
            }
            player.target = null;
        }
    }

    /**
     * Subclasses supply the task's loop step.
     */
    protected abstract void run();

    /**
     * Static initializer - runs once when class loads.
     */
    static {
        // Static.regClass(54) runs first, then cinitclone builds the shared lists.
        Static.regClass(54);
        cinitclone();
    }

    /**
     * Turns the queues filled by combatTick into TargetAssignment entries, monsters first and then
     * players, each tagged with mapTable[info.index - 1], and stores them on the player as
     * pendingTargets. With more than one entry, the first entry's position becomes the base point,
     * and up to six following positions go out through Packets.sendTargets.
     */
    public static void dispatchTargets(MapInfo info) {
        // When both queues are empty, pendingTargets is left unchanged.
        if (attackQueue.size() <= 0 && extraTargets.size() <= 0) {
            return;
        }

        TargetAssignment[] targets = new TargetAssignment[attackQueue.size() + extraTargets.size()];

        // Fill the array with every queued monster and player
        for (int i = 0; i < attackQueue.size(); i++) {
            targets[i] = new TargetAssignment();
            // info.index is read as 1-based: index 1 reads mapTable[0].
            targets[i].map = GameWorld.mapTable[info.index - 1];
            targets[i].monster = (Monster) attackQueue.elementAt(i);
        }

        for (int i = 0; i < extraTargets.size(); i++) {
            targets[i + attackQueue.size()] = new TargetAssignment();
            targets[i + attackQueue.size()].map = GameWorld.mapTable[info.index - 1];
            targets[i + attackQueue.size()].player = (Player) extraTargets.elementAt(i);
        }

        if (targets.length > 1) {

            // Each entry has either a monster or a player set, so one of these branches fills the
            // base point.
            Point basePoint = new Point();
            if (targets[0].monster != null) {
                basePoint = new Point(targets[0].monster.posX, targets[0].monster.posY);
            } else if (targets[0].player != null) {
                basePoint = new Point(targets[0].player.posX, targets[0].player.posY);
            }
            // Points of the following targets, at most six
            ObjectList pointsList = new ObjectList();
            for (int i = 1; i < targets.length; i++) {
                if (targets[i].monster != null) {
                    pointsList.addElement(new Point(targets[i].monster.posX, targets[i].monster.posY));
                } else if (targets[i].player != null) {
                    pointsList.addElement(new Point(targets[i].player.posX, targets[i].player.posY));
                }
                // The break comes after the add, so entries 1 to 6 are sent, six points at most.
                if (i > 5) break;
            }
            Packets.sendTargets(pointsList, basePoint, (Player.current()).groupId());
        }

        (Player.current()).pendingTargets = targets;
    }

    /**
     * Walks the waypoint lists from waypointIndex. At the first usable waypoint with an attackable
     * monster near it, the player moves there, targets and attacks that monster, and the method
     * returns. Blocked waypoints and waypoints with no monster are skipped. Reaching the end wraps
     * the index to 0, may cycle the slot, and returns. Both waypoint lists must be non-empty,
     * which the callers check.
     */
    protected final void walkToNext(int flags, boolean allowSwitch) {
        // An out-of-range index, including the -1 set by reset(), restarts at the first waypoint.
        if (BotConfig.waypointIndex < 0 || BotConfig.waypointIndex >= BotConfig.waypointX.size()) {
            BotConfig.waypointIndex = 0;
        }

        // Loops over the waypoints until a monster is attacked or the last one is passed
        while (true) {
            int nextX = (Integer) BotConfig.waypointX.elementAt(BotConfig.waypointIndex);
            int nextY = (Integer) BotConfig.waypointY.elementAt(BotConfig.waypointIndex);
            Monster monsterAt = findMonsterAt(nextX, nextY);
            if (!isTargetBlocked(flags, nextX, nextY) && !isNearPlayerTarget(nextX, nextY)) {
                // The monster's own position must also pass isTargetBlocked, not only the
                // waypoint.
                if (monsterAt != null && !isTargetBlocked(flags, monsterAt.posX, monsterAt.posY)) {
                    try {
                        // The position before the move is kept so combatTick can walk back after a
                        // dodge.
                        savedX = Player.current().posX;
                        savedY = Player.current().posY;
                        Player.moveTo(nextX, nextY);
                        Player.current().target = monsterAt;
                        Network.instance().sendAttack(monsterAt.netId);
                        Thread.sleep(200L);
                        return;
                    } catch (Exception e) {
                    }
                }
            }

            // Each call goes at most to the end of the list, so the loop returns after no more
            // than size passes.
            BotConfig.waypointIndex++;
            if (BotConfig.waypointIndex == BotConfig.waypointX.size()) {
                BotConfig.waypointIndex = 0;
                if (Player.autoAttack && allowSwitch) {
                    cycleSlot();
                }
                return;
            }
        }
    }

    /**
     * Only packets 60 and 61 are read. Their first four bytes form a big-endian int id, and when
     * it equals our id the local mana drops by the attack skill's cost.
     */
    public static void handleIncomingPacket(byte packetId, byte[] data) {
        // Packets 60 and 61 for our own id reduce mana by the attack skill cost
        if (BotConfig.configLoaded == null) {
            return;
        }

        if (packetId != (byte) 60) {
            if (packetId != (byte) 61) {
                return;
            }
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        try {
            if (Player.current().attackSkill == null) {
                return;
            }

            // readInt throws IOException on fewer than four bytes; the exception is swallowed and
            // mana is left alone.
            if (dis.readInt() != Player.current().id) {
                return;
            }

            // The test is strict: with mana 10 and cost 10 nothing is subtracted, so this method
            // never takes mana to zero.
            if (Player.current().mana > Player.current().attackSkill.cost) {
                Player.current().mana -= Player.current().attackSkill.cost;
            }
        } catch (IOException e) {
        }
    }

    /**
     * Chooses the monster to attack. In waypoint mode it delegates to walkToNext. Otherwise
     * candidates pass liveness, type, stage, leader-distance and avoidance filters and are then
     * ranked. While blocked, the ranking is by stage, then homeY, then homeX; otherwise it uses a
     * stage-and-density score, with distance breaking ties. A found target goes through
     * teleportForTarget. With none, at most once per second the method looks for usable spawns
     * and, if there are none, records the map slot when blocked or cycles the slot.
     */
    protected Monster findBestTarget(Player player, int typeId, int flags, Player prioritized, boolean allowSwitch) {
        // If waypoints are defined, use them to walk instead of picking specific monsters

        if (BotConfig.useWaypoints && BotConfig.waypointX.size() > 0) {
            walkToNext(flags, allowSwitch);
            // Returns whatever findMonsterAt finds around the player's position after the walk,
            // which may be null.
            return findMonsterAt(player.posX, player.posY);
        }

        int playerPosY = player.posY;
        int playerPosX = player.posX;
        // bestSecondary and bestRank start at -1; in the blocked branch, bestSecondary == -1 means
        // no candidate has been taken yet.
        int bestSecondary = -1;

        int bestRank = -1;
        int bestX = -1;
        Monster bestTarget = null;
        Monster candidate = null;

        for (int mi = 0; mi < (GameWorld.monsters).size(); mi++) {
            candidate = (Monster) (GameWorld.monsters).elementAt(mi);

            // Filter dead/ineligible monsters
            if (candidate == null || candidate.hp <= 0
                    || candidate.state == 0 || candidate.state == 1
                    || !isValidTarget(candidate, typeId)
                    || !isAllowedStage(candidate.stage, flags)) {
                continue;
            }

            // Stay within 1000 of the priority player (leader/follow) if set
            if (prioritized != null && prioritized.id != Player.current().id
                    && MathUtil.distance(candidate.homeX, candidate.homeY,
                        prioritized.posX, prioritized.posY) > 1000) {
                // A candidate whose home is more than 1000 from the leader is dropped. With no
                // leader, or when the leader is us, the check is skipped.
                continue;
            }

            // Skip targets blocked by tracked monsters or player proximity
            if (isTargetBlocked(flags, candidate.posX, candidate.posY)
                    || isNearPlayerTarget(candidate.posX, candidate.posY)) {
                continue;
            }

            if (blocked) {
                // For fight maps 157-159 only an elite monster is taken
                if (fightMap == 157 || fightMap == 158 || fightMap == 159) {
                    if (candidate.elite) {
                        bestTarget = candidate;
                        break;
                    }
                    continue;
                }

                // Pick monster with lowest stage, then lowest Y, then lowest X
                if (bestSecondary == -1 || candidate.stage < bestRank
                        || candidate.stage == bestRank && (candidate.homeY < bestSecondary
                        || candidate.homeY == bestSecondary && candidate.homeX < bestX)) {

                    // Example: between stages 1 and 0, stage 0 wins. Between two stage 0 monsters
                    // at homeY 300 and 200, the one at 200 wins, and at equal Y the smaller homeX
                    // wins.
                    bestRank = candidate.stage;
                    bestSecondary = candidate.homeY;
                    bestX = candidate.homeX;
                    bestTarget = candidate;
                }
                continue;
            }

            // Skip targets too far from patrol center
            if (BotConfig.maxDistance != -1) {
                // Uses the straight-line distance of the home position, and only the value -1
                // switches the check off.
                int distFromCenter = MathUtil.distance(
                        BotConfig.targetX, BotConfig.targetY,
                        candidate.homeX, candidate.homeY);
                if (distFromCenter > BotConfig.maxDistance) {
                    continue;
                }
            }

            // Score by monster density (monsters nearby = better AoE)
            int densityCount = 0;
            // Counts living monsters of the wanted type and an allowed stage within 100 on X and
            // 50 on Y of the candidate, the candidate itself included.
            for (int n = 0; n < GameWorld.monsters.size(); n++) {
                Monster neighbor = (Monster) (GameWorld.monsters).elementAt(n);
                if (neighbor != null && neighbor.hp > 0
                        && neighbor.state != 0 && neighbor.state != 1
                        && isValidTarget(neighbor, typeId)
                        && isAllowedStage(neighbor.stage, flags)
                        && MathUtil.abs(neighbor.posX - candidate.posX) <= 100
                        && MathUtil.abs(neighbor.posY - candidate.posY) <= 50) {
                    densityCount++;
                }
            }
            // Density is capped at the active skill's maxTargets. The score packs the stage into
            // the high bits and the density into the low four. Example: stage 1 with 3 neighbours
            // gives 16 | 3 = 19, which beats any stage 0 score, since the four-bit mask keeps
            // those at most 15.
            if (activeSkill != null && densityCount > (activeSkill).maxTargets) {
                densityCount = activeSkill.maxTargets;
            }

            // Combined score: stage first, then density
            int score = (candidate.stage << 4) | (densityCount & 0xF);

            // Distance: prefer nearest (to leader if following, else self)
            int targetDist;
            if (prioritized != null && prioritized.id != Player.current().id) {
                targetDist = MathUtil.distance(prioritized.posX, prioritized.posY,
                        candidate.homeX, candidate.homeY);
            } else {
                targetDist = MathUtil.distance(playerPosX, playerPosY,
                        candidate.homeX, candidate.homeY);
            }

            // The higher score wins, and equal scores go to the shorter distance. bestRank starts
            // at -1, so the first candidate always wins.
            if (score > bestRank || score == bestRank && targetDist < bestSecondary) {
                bestRank = score;
                bestSecondary = targetDist;
                bestTarget = candidate;
            }
        }

        // Found a target: teleport if needed and return
        if (bestTarget != null) {
            try {
                Thread.sleep(100L);
                teleportForTarget(bestTarget);
                Thread.sleep(100L);
                return bestTarget;
            } catch (Exception e) {
                // An interrupt during the pauses returns null even though a target was found.
                return null;
            }
        }

        // No target found: act at most once per second
        if (System.currentTimeMillis() - lastCastTime > 1000L) {
            // Check if any usable spawn is in range
            boolean hasSpawnMobs = false;
            // Melee tasks, and tasks with mob handling disabled, skip the spawn scan and fall
            // straight through to the slot actions.
            if (!(((Object) this) instanceof MeleeBehavior) && !BotConfig.disableMobs) {
                Player p = Player.current();
                int maxRange = BotConfig.maxRange < 0 ? -1 : BotConfig.maxRange;
                for (int si = 0; si < GameWorld.spawns.size(); si++) {
                    MobSpawn spawn = (MobSpawn) (GameWorld.spawns).elementAt(si);
                    // Uses the same acceptance rules as attackNearbyMobs, except that a category
                    // 19 spawn counts without the wanted check, and straight-line distance is the
                    // only range test.
                    boolean spotted = p.job.code == 1 && spawn.info.id == 218
                            || spawn.info.category == 19
                            || (BotConfig.isWanted(spawn.info) && (Player.freeSlotCount() > 2 || spawn.info.needsHeld && Player.isHeld(spawn.info.id)));
                    if (spotted && (maxRange < 0 || MathUtil.distance(p.posX, p.posY, spawn.posX, spawn.posY) < maxRange)
                            && !isNearPlayerTarget(spawn.homeX, spawn.homeY)) {
                        hasSpawnMobs = true;
                        break;
                    }
                }
            }

            if (!hasSpawnMobs) {
                // Blocked: take the current map's slot and clear the last position
                if (blocked) {
                    try {
                        // While blocked, stores the current map's slot as fightMap when mapSlot
                        // finds one, and forgets the last recorded position.
                        int mapIdx = GameState.mapSlot(GameState.curMap);
                        if (mapIdx >= 0) {
                            fightMap = mapIdx;
                        }
                        lastY = -1;
                        lastX = -1;
                        Thread.sleep(500L);
                    } catch (Exception e) {}
                // Normal rotation: cycle to next slot
                } else if (allowSwitch && Player.autoAttack) {
                    try {
                        Thread.sleep(100L);
                        // Cycles the slot only when switching is allowed and autoAttack is on.
                        cycleSlot();
                        Thread.sleep(100L);
                    } catch (Exception e) {}
                }
            }
        }
        return null;
    }

    /**
     * One combat step, run in a fixed order: waypoint start, dodge check, target refresh, party
     * revive, auto-loot override, skill choice, range check, then the cast. Early returns end the
     * step after a slot change, a revive, or dropping an out-of-range target.
     */
    protected final void combatTick(int typeId, int flags) {
        Player player = Player.current();
        if (hasKind12Buff()) {
            return;
        }

        // Find priority player (leader/follow) for prioritized targeting
        Player prioritized = null;
        if (following && GameWorld.partyMembers.size() > 0) {
            // The first party member is used as the anchor, whether or not it is us;
            // findBestTarget ignores it when its id matches ours.
            prioritized = ((PartyMember) GameWorld.partyMembers.firstElement()).player;
        }

        // Don't switch maps if following a leader and we're not the leader
        boolean allowSwitch = true;
        // Only the named leader, and only while Automation.canAttack() agrees, may switch slots;
        // without a leader name every task may.
        if (following && BotConfig.leaderName != null) {
            allowSwitch = player.name.equals(BotConfig.leaderName)
                    && Automation.canAttack();
        }

        Monster current = player.target;

        // Waypoint mode without a started route: walk the waypoints
        if (BotConfig.useWaypoints && BotConfig.waypointX.size() > 0
                && BotConfig.waypointIndex < 0) {
            // waypointIndex is below zero only after reset(). walkToNext then sets it to at least
            // 0, and from then on findBestTarget handles the waypoints.
            walkToNext(flags, allowSwitch);
            return;
        }

        boolean dodged = false;
        // Dodge: our position or the target is near a tracked monster or player
        if (isTargetBlocked(flags, player.posX, player.posY)
                || isNearPlayerTarget(player.posX, player.posY)
                || current != null && isTargetBlocked(flags, current.posX, current.posY)) {
            // Shows the notice "Né" on every dodge.
            GameWorld.showNotice("Né");

            // When switching is allowed, a dodge ends the step by moving to another slot;
            // otherwise the current target is dropped and a new one is sought.
            if (Player.autoAttack && allowSwitch) {
                cycleSlot();
                return;
            }

            dodged = true;
            current = null;
        }

        // Find best target if none or no longer valid
        if (current == null
                || current.state == 0
                || !isValidTarget(current, typeId)
                || !isAllowedStage(current.stage, flags)
                || System.currentTimeMillis() - lastCastTime > 5000L) {
            // The kept target is replaced when its state is 0, its type or stage no longer match,
            // or no cast has happened for over 5 s.
            current = findBestTarget(player, typeId, flags, prioritized, allowSwitch);
        }

        // Return to previous spot after dodging
        if (current == null && dodged && savedX > 0 && savedY > 0) {
            try {
                // Runs only after a dodge that found no new target: the player goes back to the
                // saved spot.
                Thread.sleep(100L);
                Player.moveTo(savedX, savedY);
                Thread.sleep(100L);
            } catch (Exception e) {}
        }

        // === Resurrection ===
        // Job 6: use the type 4 skill on a dead party member when it is not active
        if (Player.partyEnabled && GameWorld.partyMembers.size() > 0
                && player.job.code == 6 && player.hp > 0) {
            // Only the first type 4 skill in the list is considered; the break after the check
            // ends the scan whether or not the skill was used.
            for (int si = 0; si < player.skills.size(); si++) {
                Skill skill = (Skill) player.skills.elementAt(si);
                if (skill == null || skill.info.type != 4) {
                    continue;
                }
                if (!skill.isCoolingDown()) {
                    for (int pi = 0; pi < GameWorld.partyMembers.size(); pi++) {
                        PartyMember member = (PartyMember) GameWorld.partyMembers.elementAt(pi);
                        // Each dead party member other than us with a known player object is a
                        // candidate; the first one found is revived and the step ends.
                        if (member.memberId != player.id && member.player != null
                                && member.player.hp <= 0) {
                            try {
                                Player deadMember = member.player;
                                // Walk to dead member if far away
                                if (Math.abs(player.posX - deadMember.posX) > 50
                                        || Math.abs(player.posY - deadMember.posY) > 50) {
                                    try {
                                        Thread.sleep(500L);
                                        Player.moveTo(deadMember.posX, deadMember.posY);
                                    } catch (Exception e) {}
                                }
                                Thread.sleep(1000L);
                                Network.instance().sendPartyHeal(member.memberId);
                                // lastCast is stamped so the cooldown comparisons in later steps,
                                // which read lastCast, treat the skill as just used.
                                skill.lastCast = System.currentTimeMillis();
                                skill.pending = true;
                                player.playEffect(GameWorld.skillCodes[skill.info.y], 0);
                                Thread.sleep(1000L);
                                return;
                            } catch (Exception e) {}
                        }
                    }
                }
                break;
            }
        }

        // Auto-loot: prefer tracked stage 1/2 monsters allowed by the flags
        if (Player.autoLoot && !blocked && (current == null
                || current.stage == 0 && (flags & 6) != 0)) {
            // Runs when there is no target, or the target is stage 0 while the flags allow stage 1
            // or 2. Example: flags 2 scan only stage 1 entries, and flags 6 scan both.
            boolean scanElite = (flags & 2) != 0;
            boolean scanBoss = (flags & 4) != 0;

            for (int li = 0; li < monsterTargets.size(); li++) {
                Monster candidate = (Monster) monsterTargets.elementAt(li);
                if (candidate.hp <= 0 || candidate.state == 0 || candidate.state == 1) {
                    continue;
                }
                if (!isTargetBlocked(flags, candidate.posX, candidate.posY)
                        && !isNearPlayerTarget(candidate.posX, candidate.posY)
                        && isValidTarget(candidate, typeId)
                        && (scanElite && candidate.stage == 1 || scanBoss && candidate.stage == 2)) {
                    try {
                        current = candidate;
                        // The first match becomes current even if teleportForTarget clears
                        // player.target, because the local variable still holds it for the cast
                        // below.
                        teleportForTarget(current);
                        break;
                    } catch (Exception e) {}
                }
            }
        }

        // === Skill casting ===
        Skill skillToUse = activeSkill;
        if (skillToUse == null || current == null) {
            return;
        }
        // typeId -1 accepts any type; otherwise the target must match exactly, and its stage must
        // still be allowed.
        if (typeId != -1 && current.typeId != typeId || !isAllowedStage(current.stage, flags)) {
            return;
        }

        // Find a skill that is ready and useful for the current target
        if (skillToUse.isCoolingDown() && Player.useSkills) {
            // The loop looks for another skill only when the active skill is cooling down and
            // useSkills is on; the first skill that qualifies replaces it after a 1 s pause.
            try {
                for (int si = 0; si < player.skills.size(); si++) {
                    Skill skill = (Skill) player.skills.elementAt(si);
                    // A skill counts as ready 300 ms before its cooldown ends.
                    if (skill == null || (System.currentTimeMillis() - skill.lastCast) < skill.cooldown - 300L) {
                        continue;
                    }
                    if (skill.info.type == 2) {
                        // Self-buff skills: only in these cases, and not while the same effect is still running
                        if (!(Player.current().mount == null && Player.allowRecast
                                || (skill.info.y < 67 || skill.info.y > 72)
                                && (Player.allowSkill31 || skill.info.y != 31)
                                && (skill.info.y != 15 || Player.usePotions
                                    && player.hp < player.maxHp * Player.potionPercent / 100))) {
                            // A type 2 skill needs one of two cases: no mount with allowRecast on,
                            // or a y outside 67 to 72 that also passes the y 31 and y 15 rules. y
                            // 15 needs potions on and HP under potionPercent; example: maxHp 1000
                            // with potionPercent 40 allows it only below 400 HP.
                            continue;
                        }
                        // Buff times are compared in whole seconds.
                        int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
                        boolean alreadyActive = false;
                        for (int bi = 0; bi < player.buffs.size(); bi++) {
                            CooldownSkill activeBuff = (CooldownSkill) player.buffs.elementAt(bi);
                            if (activeBuff == null) {
                                continue;
                            }
                            // Same skill or same buff kind
                            if (activeBuff.info.statId != skill.info.statId
                                    && (skill.info.y != 58 || activeBuff.info.kind != 7)) {
                                // A buff matches on the same statId, or, for y 58, on any buff of
                                // kind 7.
                                continue;
                            }
                            // A buff with at least 2 s left counts as still active. Example:
                            // remaining 30 started 29 s ago leaves 1, so the skill may be cast
                            // again.
                            if (activeBuff.remaining - (nowSeconds - activeBuff.startedAt) >= 2) {
                                alreadyActive = true;
                                break;
                            }
                        }
                        if (alreadyActive) {
                            continue;
                        }
                    } else if (skill.info.type == 3 && current.stage == 0 && current.hp > current.maxHp / 2) {
                        // Skill 4 only when potions are on and HP is below the threshold
                        if (skill.info.y != 4 || Player.usePotions
                                && player.hp < player.maxHp * Player.potionPercent / 100) {
                            // Type 3 skills are taken only against a stage 0 target above half HP,
                            // and y 4 must also pass the potion HP rule.
                            skillToUse = skill;
                            Thread.sleep(1000L);
                            break;
                        }
                        continue;
                    } else if (skill.info.y == 7 || skill.info.y == 16 || skill.info.y == 25
                            || skill.info.y == 34 || skill.info.y == 43) {
                        // Conditional debuffs depending on the target state
                        if (current.stage == 0 && current.hp < current.maxHp / 2) {
                            // These five y values are skipped on a stage 0 target under half HP.
                            // Also, 7 and 16 need an unshielded target, 25 and 34 a stunned one,
                            // and 43 a frozen one.
                            continue;
                        }
                        if ((skill.info.y == 7 || skill.info.y == 16) && current.shielded) {
                            continue;
                        }
                        if ((skill.info.y == 25 || skill.info.y == 34) && !current.stunned) {
                            continue;
                        }
                        if (skill.info.y == 43 && !current.frozen) {
                            continue;
                        }
                    } else {
                        // Skill types not handled above are never picked here.
                        continue;
                    }
                    skillToUse = skill;
                    Thread.sleep(1000L);
                    break;
                }
            } catch (Exception e) {}
        }

        // === Range check ===
        // Skill types 1 and 3 need the target within range
        if ((skillToUse.info.type == 1 || skillToUse.info.type == 3)
                && (MathUtil.abs(player.posX - current.homeX) > skillToUse.rangeX + 30
                    || MathUtil.abs(player.posY - current.homeY) > skillToUse.rangeY + 30)) {
            try {
                // Types 1 and 3 need the target's home within rangeX + 30 and rangeY + 30.
                // Example: rangeX 100 with the player 140 away on X drops the target and ends the
                // step.
                player.target = null;
                Thread.sleep(200L);
                return;
            } catch (Exception e) {}
        }

        // Check if skill is still on cooldown
        if (System.currentTimeMillis() - skillToUse.lastCast < skillToUse.cooldown + 100L) {
            // Within cooldown plus 100 ms the skill is only marked pending and nothing is sent;
            // lastCastTime is still updated below.
            skillToUse.pending = true;
        } else {
            // Self-buff skills (type 2): cast directly
            if (skillToUse.info.type == 2) {
                // A self-buff sends a skill selection and a confirmation, with no target lists.
                Network.instance().selectSkill(skillToUse.info.y);
                Network.instance().confirmSkill();
            } else {
                // === AoE / Multi-target skills ===
                // Scan for nearby targets to hit with this skill (up to max_targets)
                int range = skillToUse.rangeX;
                int yRange = skillToUse.rangeY;
                attackQueue.removeAllElements();
                extraTargets.removeAllElements();

                if (System.currentTimeMillis() - skillToUse.lastCast >= skillToUse.cooldown + 25L) {
                    // The current target goes first in attackQueue, ahead of any extras.
                    attackQueue.addElement(current);

                    // Collect nearby monsters matching the wanted type
                    for (int mi = 0; mi < GameWorld.monsters.size()
                            && attackQueue.size() + extraTargets.size() < skillToUse.maxTargets; mi++) {
                        // Collection stops once monsters plus players reach the skill's
                        // maxTargets.
                        Monster monster = (Monster) GameWorld.monsters.elementAt(mi);
                        if (monster.state == 0 || monster.state == 1
                                || monster.equals(current)) {
                            continue;
                        }
                        // Neighbours must have their home within 100 on X and 50 on Y of the
                        // target's home, the same box size as the density count in findBestTarget.
                        if (current.homeX - 100 > monster.homeX
                                || monster.homeX > current.homeX + 100
                                || current.homeY - 50 > monster.homeY
                                || monster.homeY > current.homeY + 50
                                || !isAllowedStage(monster.stage, flags)
                                || typeId != -1 && monster.typeId != typeId) {
                            continue;
                        }
                        attackQueue.addElement(monster);
                    }

                    // Collect nearby players that may be hit
                    for (int pi = 0; pi < GameWorld.players.size()
                            && attackQueue.size() + extraTargets.size() < skillToUse.maxTargets; pi++) {
                        Player nearbyPlayer = (Player) GameWorld.players.elementAt(pi);
                        // Players in state 5, 14 or 15 and excluded names are skipped. Otherwise a
                        // player is kept when either side has role 3, both sides have role 1, or
                        // the player is our leader or follow target.
                        if (nearbyPlayer.state == 14 || nearbyPlayer.state == 5 || nearbyPlayer.state == 15
                                || nearbyPlayer.role != 3 && player.role != 3
                                && (nearbyPlayer.role != 1 || player.role != 1)
                                && (player.leaderId < 0 || player.leaderId != nearbyPlayer.id)
                                && (player.followId < 0 || player.followId != nearbyPlayer.id)
                                || BotConfig.isExcluded(nearbyPlayer.name)) {
                            continue;
                        }
                        // The player box uses rangeX and rangeY around the target's current
                        // position, not its home.
                        if (current.posX - range <= nearbyPlayer.posX && nearbyPlayer.posX <= current.posX + range
                                && current.posY - yRange <= nearbyPlayer.posY
                                && nearbyPlayer.posY <= current.posY + yRange) {
                            extraTargets.addElement(nearbyPlayer);
                        }
                    }
                }

                // Execute the attack/skill
                Network.instance().selectSkill(skillToUse.info.y);
                // Sends every queued monster and player in one call; dispatchTargets reads the
                // same queues.
                Network.instance().sendAttackAll(attackQueue, extraTargets, 1);
            }

            skillToUse.lastCast = System.currentTimeMillis();

            if (!BotConfig.skipLoot) {
                // skipLoot turns off the effect playback only; the cast itself has already been
                // sent.
                player.playEffect(GameWorld.skillCodes[skillToUse.info.y], 0);
            }
        }

        lastCastTime = System.currentTimeMillis();

        // Skill 15 needs a longer pause
        if (skillToUse.info.y == 15) {
            try {
                // Skill y 15 adds a 2 s pause after the step.
                Thread.sleep(2000L);
            } catch (Exception e) {}
        }
    }

    /**
     * Tells whether (posX, posY) lies within 100 on both axes of a tracked monster that the
     * current flags rule out. Flags of 4 or more skip the check entirely. While scanning, it
     * removes entries at stage 0, without HP or in state 0, stepping i back so the next entry is
     * not skipped.
     */
    private boolean isTargetBlocked(int flags, int posX, int posY) {
        if (flags >= 4) {
            return false;
        }

        for (int i = 0; i < monsterTargets.size(); i++) {
            Monster monsters = (Monster) monsterTargets.elementAt(i);
            if (monsters.stage == 0 || monsters.hp <= 0 || monsters.state == 0) {
                monsterTargets.removeElement(monsters);
                i--;
            } else {
                // Stage 3 monsters are avoided by every task except melee and ranged ones. Other
                // monsters are avoided when elite without both bits of 6 set, at stage 1 without
                // bit 2, or at stage 2 without bit 4. Example: with flags 3, a non-elite stage 2
                // monster is avoided and a stage 1 one is not.
                boolean avoid = monsters.stage == 3 ? !(((Object) this) instanceof MeleeBehavior || ((Object) this) instanceof RangedBot)
                        : !((!monsters.elite || (flags & 6) == 6) && (monsters.stage != 1 || (flags & 2) != 0) && (monsters.stage != 2 || (flags & 4) != 0));

                if (avoid && MathUtil.abs(posX - monsters.homeX) <= 100 && MathUtil.abs(posY - monsters.homeY) <= 100) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isNearPlayerTarget(int posX, int posY) {
        // Applies only when avoidPlayers is on and the task is not melee: true within 300 on both
        // axes of any tracked player.
        if (Player.avoidPlayers && !(((Object) this) instanceof MeleeBehavior)) {
            for (int i = 0; i < nearbyPlayers.size(); i++) {
                Player other = (Player) nearbyPlayers.elementAt(i);
                if (MathUtil.abs(posX - other.posX) <= 300 && MathUtil.abs(posY - other.posY) <= 300) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Find the nearest eligible monster inside a box around (posX, posY)
     * sized by the player's dimensions; null if none.
     */
    protected static Monster findMonsterAt(int posX, int posY) {
        Monster bestTarget = null;
        Player player = Player.current();

        // Compute bounding box for monsters near target position
        int left = posX - player.halfWidth() - 10;
        int right = posX + player.halfWidth() + 10;
        // Jobs 0, 1, 3 and 5 reach 40 further above the point.
        int top = posY - player.halfHeight() - (
                player.job.code == 0 || player.job.code == 1 || player.job.code == 3 || player.job.code == 5
                ? 40 : 0);
        int bottom = posY + player.halfHeight();
        // The bottom edge is capped at 30 below the point.
        if (bottom > posY + 30) {
            bottom = posY + 30;
        }

        int bestDist = -1;
        for (int i = 0; i < GameWorld.monsters.size(); i++) {
            Monster candidate = (Monster) GameWorld.monsters.elementAt(i);
            int dx = Math.abs(posX - candidate.posX);
            int dy = Math.abs(posY - candidate.posY);
            // Uses the larger of |dx| and |dy|; example: dx 8 and dy 15 give 15.
            int distance = dx > dy ? dx : dy;

            if (left <= candidate.posX && candidate.posX <= right
                    && top <= candidate.posY && candidate.posY <= bottom
                    && candidate.state != 0 && candidate.state != 1
                    && (bestDist == -1 || distance < bestDist)) {
                // The strict < keeps the earlier monster on a tie. States 0 and 1 are excluded,
                // but HP is not checked.
                bestTarget = candidate;
                bestDist = distance;
            }
        }

        return bestTarget;
    }

    public String toString() {
        // Always returns an empty string.
        return "";
    }

    /**
     * Recreates every shared list and resets the respawn wait. It must run after clears() and
     * before any method that touches the lists.
     */
    public static void cinitclone() {
        monsterTargets = new ObjectList();
        nearbyPlayers = new ObjectList();
        waitingRespawn = false;
        respawnTime = -1L;
        attackQueue = new ObjectList();
        extraTargets = new ObjectList();
        mobQueue = new ObjectList();
    }

    /**
     * Drops all shared state and leaves the lists null.
     */
    public static void clears() {
        activeSkill = null;
        rangedMode = false;
        ready = false;
        monsterTargets = null;
        nearbyPlayers = null;
        waitingRespawn = false;
        respawnTime = 0L;
        attackQueue = null;
        extraTargets = null;
        mobQueue = null;
    }

    /** Monsters to include in multi-target skill attacks. */
    private static ObjectList attackQueue = new ObjectList();
    /** Players to include in multi-target skill attacks. */
    private static ObjectList extraTargets = new ObjectList();
    /** Mob spawns queued for the spawn attack pass. */
    private static ObjectList mobQueue = new ObjectList();

    /**
     * On any other map, calls changeMap(22) with slot -2, which keeps the current slot and makes
     * no move. On map 22 without a mount, casts the first ready skill with y from 67 to 72. With a
     * mount, walks to NPC 12 and, once standing exactly on it, sends action (12, 3, 0).
     */
    protected final void goToRestPoint() {
        if (GameState.curMap != 22) {
            changeMap(22, -2, -1, -1);
        } else {
            Player player = Player.current();
            if (player.mount == null) {
                for (int i = 0; i < player.skills.size(); i++) {
                    Skill skill = (Skill) player.skills.elementAt(i);
                    if (skill != null && !skill.isCoolingDown() && skill.info.y >= 67 && skill.info.y <= 72) {
                        Network.instance().selectSkill(skill.info.y);
                        Network.instance().confirmSkill();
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
                // An exact position match is needed; otherwise the next call moves again.
                if (Player.current().posX == npc.posX && Player.current().posY == npc.posY) {
                    Network.instance().sendAction(12, 3, 0);
                    return;
                }

                Player.moveTo(npc.posX, npc.posY);
            }

            BotConfig.pause(500L);
        }
    }

    /**
     * True when any spawn has category 19, the category attackNearbyMobs lets through even with
     * two or fewer free slots.
     */
    public static boolean hasSpecialMob() {
        for (int i = 0; i < GameWorld.spawns.size(); i++) {
            MobSpawn spawn = (MobSpawn) GameWorld.spawns.elementAt(i);
            if (spawn.info.category == 19) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called repeatedly while dead. With the party on and a living job 6 member other than us, the
     * first call starts a wait and returns. Calls within 2 s of that also return, and the first
     * call after 2 s ends the wait and falls through. In all other cases it clears the tracked
     * monsters and ready, then reloads the map with Automation paused around the reload.
     */
    protected static void handleDeath() {
        Player player = Player.current();
        if (waitingRespawn) {
            if (System.currentTimeMillis() - respawnTime < 2000L) {
                return;
            }

            waitingRespawn = false;
        } else if (Player.partyEnabled && GameWorld.partyMembers.size() > 0) {
            // Wait when a living party member with job 6 can revive us
            for (int i = 0; i < GameWorld.partyMembers.size(); i++) {
                PartyMember member = (PartyMember) GameWorld.partyMembers.elementAt(i);
                if (member.memberId != player.id && member.player != null
                        && member.player.hp > 0 && member.player.job.code == 6) {
                    // Shows the notice "Chờ hồi sinh!" when the wait starts.
                    GameWorld.showNotice("Chờ hồi sinh!");
                    respawnTime = System.currentTimeMillis();
                    waitingRespawn = true;
                    return;
                }
            }
        }

        monsterTargets.removeAllElements();
        ready = false;
        // paused is raised only around the reload and refresh calls.
        Automation.paused = true;
        Network.instance().reloadMap();
        GameState.refreshMap();
        Automation.paused = false;
    }

    /**
     * Requests a move to zone unless GameState.lastMap already equals it. It uses NPC 13 when the
     * NPC is present and not in state 15, walking to it when more than 22 away. Otherwise only
     * maps 99, 103 and 134 to 137 can change, using item 37, or else 35.
     */
    private static void changeZone(int zone) {
        int portalSlot = -1;
        if (GameState.lastMap == zone) {
            return;
        }

        Npc npc = GameWorld.findNpc(13);
        if (npc == null || npc.state == 15) {
            if (GameState.curMap != 99 && GameState.curMap != 103 && GameState.curMap != 134 && GameState.curMap != 135 && GameState.curMap != 136 && GameState.curMap != 137) {
                return;
            }

            portalSlot = Player.findSlot(37);
            if (portalSlot < 0) {
                portalSlot = Player.findSlot(35);
            }

            if (portalSlot < 0) {
                return;
            }
        } else if (Math.abs(npc.posX - Player.current().posX) > 22 || Math.abs(npc.posY - Player.current().posY) > 22) {
            sleepMs(100);
            Player.moveTo(npc.posX, npc.posY);
            sleepMs(100);
        }

        if (GameWorld.partyMembers.size() <= 0) {
            try {
                // Without a party, waits 3334 ms before sending the request.
                Thread.sleep(3334);
            } catch (InterruptedException e) {}
        }

        Network.instance().sendChangeMap(zone, portalSlot);
        GameState.refreshMap();
        sleepMs(250);
    }

    /**
     * Picks the nearest wanted spawn within 115 of the player and sends one pick-up command when
     * autoPickup is on; otherwise it pauses 100 ms.
     */
    protected static void pickUpNearest() {
        MobSpawn nearest = null;
        // Starting at 115 sets the search radius: only spawns closer than 115 can be picked.
        int bestDist = 115;
        Player player = Player.current();

        for (int i = 0; i < GameWorld.spawns.size(); i++) {
            MobSpawn spawn = (MobSpawn) GameWorld.spawns.elementAt(i);
            int dist = MathUtil.distance(player.posX, player.posY, spawn.posX, spawn.posY);
            // Unlike attackNearbyMobs, spawns with id -1 are not accepted unless wanted, and
            // category 19 only helps with the free-slot rule.
            if ((bestDist == -1 || dist < bestDist)
                    && (BotConfig.isWanted(spawn.info)
                        || player.job.code == 1 && spawn.info.id == 218)
                    && (Player.freeSlotCount() > 2
                        || spawn.info.category == 19
                        || spawn.info.needsHeld && Player.isHeld(spawn.info.id))) {
                bestDist = dist;
                nearest = spawn;
            }
        }

        if (nearest != null && Player.autoPickup) {
            Network.instance().pickUp(nearest.command);
        } else {
            BotConfig.pause(100L);
        }
    }
}
