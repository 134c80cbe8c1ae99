/*
 * Automates fighting for the current player: choosing a zone, picking a monster, casting skills,
 * reviving party members, collecting spawns and heading back to map 22. Subclasses supply execute;
 * reset must run first so that fight state and the path cursor start fresh. Static lists are
 * shared by every instance: monsters holds tracked monsters that block nearby spots, playerTargets
 * holds players to keep away from, and three queues are reused on each cast or loot pass.
 * attackLoop calls pickTarget, which calls walkToTargets or scans GameWorld.monsters, filtered
 * through isTargetTaken and isInDanger, then interactWith. clears nulls the lists, and cinitclone
 * must run again before any of them is used.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Behavior {
  /**
   * Map index, set by pickTarget's any-zone fallback from GameState.indexOf. Values 157..159
   * switch pickTarget to taking the first elite it finds.
   */
  public int fightMap;
  /**
   * Zone chosen by goTo, nextZone or cycleTarget. cycleTarget sets it to the current zone when it
   * cannot change zone.
   */
  public int fightZone;
  public static Skill activeSkill;

  /**
   * When set, buildFlags returns -1, pickTarget ranks by aggro and position, and attackLoop skips
   * its tracked-monster pass.
   */
  public boolean anyZone;
  public int lastLevel;
  public long lastX;
  /**
   * Position saved before the latest targeting in interactWith. The value it replaces moves into
   * prevX and prevY.
   */
  public int savedX;
  public int savedY;
  /**
   * Fallback position: attackLoop walks back here after a dodge that finds no target, and
   * collectLoot also measures spawnRange from it.
   */
  private int prevX;
  private int prevY;
  public long startTime;
  public boolean hasLeader;
  public Behavior chainedBehavior;
  public static boolean busy;
  /**
   * Time of the last cast attempt. attackLoop re-picks a target after 5 s without a cast, and
   * pickTarget's fallback waits 1 s.
   */
  private long lastCastTime = 0L;
  public static boolean pvpEnabled;
  public static ObjectList monsters;
  private static ObjectList playerTargets;
  /**
   * Set while respawn waits for a living party member of class 6. waitStart holds when that wait
   * began.
   */
  private static boolean waitingForRespawn;
  private static long waitStart;

  static {
    Static.regClass(54);
    cinitclone();
  }

  public static void addMonster(Monster monster) {
    // Elites always pass this gate. Other monsters need nonzero status, aggro other than 3, and
    // maxHp other than one multiplier.
    if (monster.elite || monster.status != 0 && monster.aggro != 3 && monster.maxHp != monster.getWorld().multiplier) {
      // A non-elite with aggro 0 is classed by maxHp. With a multiplier of 5, maxHp 50 gives aggro
      // 1, 500 gives aggro 2, and anything else is not added.
      if (!monster.elite && monster.aggro == 0) {
        if (monster.maxHp == 10 * monster.getWorld().multiplier) {
          monster.aggro = 1;
        } else {
          if (monster.maxHp != 100 * monster.getWorld().multiplier) {
            return;
          }

          monster.aggro = 2;
        }
      }

      // Duplicates are skipped, so each monster appears once.
      if (!monsters.contains(monster)) {
        monsters.addElement(monster);
      }
    }
  }

  public static void removeMonster(Monster monster) {
    monsters.removeElement(monster);
  }

  public static void clearMonsters() {
    monsters.removeAllElements();
  }

  public static void addPlayer(Player player) {
    // The current player is never listed. A listed player is dropped once neither team 3 nor in
    // our party, and an unlisted one is added once either holds.
    if (player != Player.current()) {
      if (playerTargets.contains(player)) {
        if (player.team != 3 && player.party != Player.current().id) {
          playerTargets.removeElement(player);
        }
      } else if (player.team == 3 || player.party == Player.current().id) {
        playerTargets.addElement(player);
        // A newly listed player within 300 px on both axes clears automation's targets.
        if (Automation.enabled && MathUtil.abs(Player.current().posX - player.posX) <= 300
            && MathUtil.abs(Player.current().posY - player.posY) <= 300) {
          Automation.clearTargets();
        }
      }
    }

  }

  public static void clearPlayers() {
    playerTargets.removeAllElements();
  }

  /**
   * A pathIndex of -1 makes the next attackLoop start with walkToTargets. A fightMap or
   * fightZone of -1 means none is chosen.
   */
  public void reset() {
    fightMap = -1;
    fightZone = -1;
    anyZone = false;
    chainedBehavior = null;
    // lastLevel and lastX snapshot the player at the start of a run, and startTime holds its start
    // time.
    lastLevel = Player.current().level;
    lastX = Player.current().x;
    startTime = System.currentTimeMillis();
    hasLeader = false;
    BotConfig.pathIndex = -1;
    BotConfig.cycleIndex = 0;
    // activeSkill and pvpEnabled are static, so resetting any instance overwrites them for all.
    activeSkill = Player.current().currentSkill;
    pvpEnabled = Player.current().pvp;
    clearBusy();
  }

  protected abstract void execute();

  protected void clearBusy() {
    busy = false;
  }

  /**
   * Sleeps and ignores an interruption, so callers go on as if the full time passed.
   */
  private static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }

  }

  protected static boolean needsRespawn() {
    Player player = Player.current();
    // States 14 and 5 count as needing respawn even while hp is positive.
    return player.hp <= 0 || player.state == 14 || player.state == 5;
  }

  protected final void goTo(int mapId, int zone, int x, int y) {
    // Only one case falls through to retreat: standing on a map in 139..148 with a destination
    // outside that range.
    if (mapId >= 139 && mapId <= 148 || GameState.mapId < 139 || GameState.mapId > 148) {
      // Off the destination map, it travels there. On arrival it waits 500 ms and goes on; otherwise
      // it waits 2 s while the change is still awaited, and returns.
      if (GameState.mapId != mapId) {
        // A failed travel returns without a zone change or a move, so the caller must call goTo
        // again to finish.
        if (!GameState.travelTo(mapId)) {
          if (GameState.isTravelling(mapId)) {
            try {
              Thread.sleep(2000L);
            } catch (Exception e) {
            }
          }

          return;
        }

        try {
          Thread.sleep(500L);
        } catch (Exception e) {
        }
      }

      // -1 picks from the cycle list or cycleTarget. Values of 0 and up are passed straight on.
      // Other negatives, such as returnToTown's -2, skip zone selection.
      if (zone == -1) {
        if (BotConfig.cycleEnabled) {
          try {
            BotConfig.cycleIndex = 0;
            // Restarts the cycle at its first entry and records it as fightZone. An empty
            // cycleMaps throws, which is swallowed.
            changeZone(this.fightZone = BotConfig.cycleMaps[0]);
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

      // Both coordinates must be positive. Afterwards the target is cleared so no old monster is
      // chased from the new spot.
      if (x > 0 && y > 0) {
        Player.moveTo(x, y);
        pause(50L);
        Player.current().target = null;
      }

      return;
    }

    try {
      retreat();
    } catch (Exception e) {
    }

  }

  protected static void retreat() {
    Player player = Player.current();
    // Without item 37 or 35, it steps 200 px sideways away from npc 13 when within 200 px of it on
    // both axes. With either item it drops to groundY at the same x.
    if (!Player.hasItem(37) && !Player.hasItem(35)) {
      Npc npc;
      if ((npc = GameWorld.findNpc(13)) != null && Math.abs(npc.posX - player.posX) <= 200 && Math.abs(npc.posY - player.posY) <= 200) {
        // Goes left when the npc is past x 200, otherwise right, so x stays non-negative. An npc
        // at x 150 gives 350, one at 500 gives 300.
        int fleeX = npc.posX > 200 ? npc.posX - 200 : npc.posX + 200;
        Player.moveTo(fleeX, npc.posY);
      }

      Network.instance().stopMoving();
    } else {
      Player.moveTo(player.posX, GameState.groundY);
    }

    long now = System.currentTimeMillis();

    // Waits up to 5 s, checking every 200 ms, and ends early once hp reaches 0.
    while(player.hp > 0 && System.currentTimeMillis() - now < 5000L) {
      try {
        Thread.sleep(200L);
      } catch (Exception e) {
      }
    }

  }

  protected static void respawn() {
    Player player = Player.current();
    // A second call within 2 s of the wait starting does nothing. After that the flag clears and
    // the respawn is requested even if nobody revived the player. For example, a wait set at 0 ms
    // returns at 1500 ms and proceeds at 2100 ms.
    if (waitingForRespawn) {
      if (System.currentTimeMillis() - waitStart < 2000L) {
        return;
      }

      waitingForRespawn = false;
    } else if (Player.partyEnabled && GameWorld.partyMembers.size() > 0) {
      for(int i = 0; i < GameWorld.partyMembers.size(); ++i) {
        PartyMember member;
        if ((member = (PartyMember)GameWorld.partyMembers.elementAt(i)).id != player.id && member.player != null && member.player.hp > 0 && member.player.jobInfo.classId == 6) {
          GameWorld.showMessage("Chờ hồi sinh!");
          waitStart = System.currentTimeMillis();
          waitingForRespawn = true;
          return;
        }
      }
    }

    // Tracked monsters and the busy flag are dropped before respawning, because positions change
    // afterwards.
    monsters.removeAllElements();
    busy = false;
    // running stays true only across the respawn request and the refresh.
    Automation.running = true;
    Network.instance().requestRespawn();
    GameState.refresh();
    Automation.running = false;
  }

  private static void changeZone(int zone) {
    // Nothing is sent when already in the requested zone.
    if (GameState.zone != zone) {
      Npc npc = GameWorld.findNpc(13);
      // -1 means the change goes through npc 13. Otherwise it holds the inventory key index of
      // item 37, or of 35 when 37 is absent.
      int slotCode = -1;
      if (npc == null || npc.state == 15) {

        // Without a usable npc 13, only maps 99, 103 and 134..137 allow a change, and only with
        // item 37 or 35 held. Otherwise it returns and nothing is sent.
        if (GameState.mapId != 99 && GameState.mapId != 103 && GameState.mapId != 134 && GameState.mapId != 135 && GameState.mapId != 136 && GameState.mapId != 137 || (slotCode = Player.keyIndex(37)) < 0 && (slotCode = Player.keyIndex(35)) < 0) {
          return;
        }
      } else if (Math.abs(npc.posX - Player.current().posX) > 22 || Math.abs(npc.posY - Player.current().posY) > 22) {
        pause(100L);
        Player.moveTo(npc.posX, npc.posY);
        pause(100L);
      }

      // Outside a party, it waits about 3.3 s before asking to change zone.
      if (GameWorld.partyMembers.size() <= 0) {
        try {
          Thread.sleep(3334L);
        } catch (InterruptedException e) {
        }
      }

      Network.instance().changeZone(zone, slotCode);
      GameState.refresh();
      pause(250L);
    }
  }

  protected final void cycleTarget(int slotIndex) {
    // Runs only without a leader setting, or when the named leader is this player.
    if (!this.hasLeader || BotConfig.leaderName == null || Player.current().name.equals(BotConfig.leaderName)) {
      try {
        GameWorld gw = GameWorld.getInstance();
        Npc npc = GameWorld.findNpc(13);
        int slotCode = -1;
        if (npc == null || npc.state == 15) {
          // Same gate as in changeZone. When it fails, fightZone falls back to the current
          // zone.
          if (GameState.mapId != 99 && GameState.mapId != 103 && GameState.mapId != 134 && GameState.mapId != 135 && GameState.mapId != 136 && GameState.mapId != 137 || (slotCode = Player.keyIndex(37)) < 0 && (slotCode = Player.keyIndex(35)) < 0) {
            fightZone = GameState.zone;
            return;
          }
        } else if (Math.abs(npc.posX - Player.current().posX) > 22 || Math.abs(npc.posY - Player.current().posY) > 22) {
          Thread.sleep(100L);
          Player.moveTo(npc.posX, npc.posY);
          Thread.sleep(100L);
        }

        Network.instance().stopMoving();
        Automation.stop();
        // Out-of-range indexes wrap: negative becomes the last slot and too large becomes slot 0.
        if (slotIndex < 0) {
          slotIndex = gw.slotOrder.length - 1;
        } else if (slotIndex >= gw.slotOrder.length) {
          slotIndex = 0;
        }

        int target = -1;
        if (this instanceof MeleeBehavior) {
          // Melee bots jump to the next multiple of 5, wrapped by slot count. With 12 slots, slot
          // 7 gives 10 and slot 10 gives 15 % 12 = 3.
          target = (slotIndex / 5 + 1) * 5 % gw.slotOrder.length;
        } else {
          int bestOrder = -1;
          // Others scan every slot after slotIndex, wrapping, and take the lowest slotOrder. Ties
          // keep the first found. With order {5,1,9,1} and slotIndex 2, the scan runs 3, 0, 1 and
          // picks 3.
          int i = (slotIndex + 1) % gw.slotOrder.length;

          while(i != slotIndex) {
            if (bestOrder == -1 || gw.slotOrder[i] < bestOrder) {
              target = i;
              bestOrder = gw.slotOrder[i];
            }
            i = (i + 1) % gw.slotOrder.length;
          }
        }

        // Gửi lệnh chọn slot đích
        Network.instance().changeZone(target, slotCode);
        // fightZone is set to the requested slot without waiting to learn whether the change
        // succeeded.
        fightZone = target;
        GameState.refresh();
        // Nếu là trưởng nhóm thì gửi "khu <số>"
        if (this.isPartyLeader()) {
          Network.instance().sendChat("khu " + target);
        }
        Thread.sleep(250L);
      } catch (Exception ignored) {
      }
    }
  }

  private static boolean matchesType(Monster monster, int typeCode) {
    // Type 202 in status 8 never matches. A negative typeCode matches every other monster.
    if (monster.typeId == 202 && monster.status == 8) {
      return false;
    } else {
      return typeCode < 0 || monster.typeId == typeCode;
    }
  }

  /**
   * Aggro 0..3 maps to bits 1, 2, 4 and 8. Any other aggro passes only when filterFlags is
   * negative.
   */
  private static boolean isFiltered(int aggro, int filterFlags) {
    return filterFlags < 0 || aggro == 0 && (filterFlags & 1) > 0 || aggro == 1 && (filterFlags & 2) > 0 || aggro == 2 && (filterFlags & 4) > 0 || aggro == 3 && (filterFlags & 8) > 0;
  }

  /**
   * anyZone returns -1, which isFiltered treats as accept-all and isTargetTaken treats as having
   * both bits 2 and 4. Otherwise the result is never 0. No option gives 1, and normal plus
   * provoked gives 1|4 = 5.
   */
  public final int buildFlags(boolean includeNormal, boolean includeAttacked, boolean includeProvoked) {
    if (this.anyZone) {
      return -1;
    } else {
      int flags = 0;
      if (includeNormal) {
        flags = 1;
      }
      if (includeAttacked) {
        flags |= 2;
      }
      if (includeProvoked) {
        flags |= 4;
      }
      return flags == 0 ? 1 : flags;
    }
  }

  private void interactWith(Monster monster) {
    // On maps 35 and 37, monsters at certain fixed world coordinates are handled without canReach:
    // the player moves to a fixed spot near them and targets them.
    if (GameState.mapId == 35) {
      if (monster != null) {
        Player player = Player.current();
        if ((monster.worldX != 1428 && monster.worldX != 1452 || monster.worldY != 528)) {
          if ((monster.worldX == 1284 && monster.worldY == 528 || monster.worldX == 1308 && monster.worldY == 552)) {
            Player.moveTo(1308, 552);
            // Each targeting shifts savedX/Y into prevX/Y and then saves the current position.
            this.prevX = this.savedX;
            this.prevY = this.savedY;
            this.savedX = player.posX;
            this.savedY = player.posY;
            player.target = monster;
            pause(200L);
            return;
          }

          if (Player.canReach(monster.worldX, monster.worldY)) {
            this.prevX = this.savedX;
            this.prevY = this.savedY;
            this.savedX = player.posX;
            this.savedY = player.posY;
            player.target = monster;
            pause(200L);
            return;
          } else {
            // An unreachable monster clears the target instead of targeting it.
            player.target = null;
            return;
          }
        } else {
          Player.moveTo(1452, 552);
          this.prevX = this.savedX;
          this.prevY = this.savedY;
          this.savedX = player.posX;
          this.savedY = player.posY;
          player.target = monster;
          pause(200L);
          return;
        }
      }
    } else if (GameState.mapId == 37) {
      if (monster != null) {
        Player player = Player.current();
        if ((monster.worldX != 876 && monster.worldX != 900 || monster.worldY != 408)) {
          if ((monster.worldX != 828 && monster.worldX != 852 || monster.worldY != 360)) {
            if ((monster.worldX != 924 && monster.worldX != 876 || monster.worldY != 624)) {
              if ((monster.worldX == 732 && monster.worldY == 600 || monster.worldX == 756 && monster.worldY == 576)) {
                Player.moveTo(756, 600);
                this.prevX = this.savedX;
                this.prevY = this.savedY;
                this.savedX = player.posX;
                this.savedY = player.posY;
                player.target = monster;
                pause(200L);
                return;
              }

              if (Player.canReach(monster.worldX, monster.worldY)) {
                this.prevX = this.savedX;
                this.prevY = this.savedY;
                this.savedX = player.posX;
                this.savedY = player.posY;
                player.target = monster;
                pause(200L);
                return;
              } else {
                player.target = null;
                return;
              }
            } else {
              Player.moveTo(924, 648);
              this.prevX = this.savedX;
              this.prevY = this.savedY;
              this.savedX = player.posX;
              this.savedY = player.posY;
              player.target = monster;
              pause(200L);
              return;
            }
          } else {
            Player.moveTo(852, 384);
            this.prevX = this.savedX;
            this.prevY = this.savedY;
            this.savedX = player.posX;
            this.savedY = player.posY;
            player.target = monster;
            pause(200L);
            return;
          }
        } else {
          Player.moveTo(900, 432);
          this.prevX = this.savedX;
          this.prevY = this.savedY;
          this.savedX = player.posX;
          this.savedY = player.posY;
          player.target = monster;
          pause(200L);
          return;
        }
      }
    } else if (monster != null) {
      Player player = Player.current();
      if (Player.canReach(monster.worldX, monster.worldY)) {
        try {
          this.prevX = this.savedX;
          this.prevY = this.savedY;
          this.savedX = player.posX;
          this.savedY = player.posY;
          player.target = monster;
          Thread.sleep(200L);
          return;
        } catch (Exception e) {
        }
      }
      // Reached when canReach fails, and also if the sleep is interrupted after the target was
      // set.
      player.target = null;
    }

  }

  /**
   * Reused buffers: attackLoop fills the first two for a cast, and collectLoot fills candidates.
   */
  private static ObjectList monsterQueue;
  private static ObjectList playerQueue;
  private static ObjectList candidates;

  public static void sendTargets(MapInfo mapInfo) {
    if (monsterQueue.size() > 0 || playerQueue.size() > 0) {
      // Monsters come first, then players, and every assignment gets the map entry at mapInfo.id -
      // 1.
      TargetAssignment[] assignments = new TargetAssignment[monsterQueue.size() + playerQueue.size()];

      int i;
      for(i = 0; i < monsterQueue.size(); ++i) {
        assignments[i] = new TargetAssignment();
        assignments[i].map = GameWorld.mapInfos[mapInfo.id - 1];
        assignments[i].monster = (Monster)monsterQueue.elementAt(i);
      }

      for(i = 0; i < playerQueue.size(); ++i) {
        assignments[i + monsterQueue.size()] = new TargetAssignment();
        assignments[i + monsterQueue.size()].map = GameWorld.mapInfos[mapInfo.id - 1];
        assignments[i + monsterQueue.size()].player = (Player)playerQueue.elementAt(i);
      }

      // A route is sent only for two or more assignments. It starts at the first one and lists at
      // most six more, i = 1..6. With 10 assignments, six points are sent.
      if (assignments.length > 1) {
        Point start = new Point();
        if (assignments[0].monster != null) {
          // Monsters are placed by tile coordinates and players by pixel position.
          start = new Point(assignments[0].monster.tileX, assignments[0].monster.tileY);
        } else if (assignments[0].player != null) {
          start = new Point(assignments[0].player.posX, assignments[0].player.posY);
        }

        ObjectList path = new ObjectList();

        for(i = 1; i < assignments.length; ++i) {
          if (assignments[i].monster != null) {
            path.addElement(new Point(assignments[i].monster.tileX, assignments[i].monster.tileY));
          } else if (assignments[i].player != null) {
            path.addElement(new Point(assignments[i].player.posX, assignments[i].player.posY));
          }

          if (i > 5) {
            break;
          }
        }

        Packets.sendRoute(path, start, Player.current().teamFlags());
      }

      // Stored even when only one assignment exists and no route was sent.
      Player.current().targetAssignments = assignments;
    }
  }

  private boolean isPartyLeader() {
    // Leader here means this instance has hasLeader set and our id heads the party list.
    return this.hasLeader && GameWorld.partyMembers.size() > 0 && ((PartyMember) GameWorld.partyMembers.firstElement()).id == Player.current().id;
  }

  private void nextZone() {
    if (BotConfig.cycleEnabled) {
      try {
        // Advances the cycle with wrap-around: index 2 of 3 maps goes to 0. An empty list throws,
        // which is swallowed.
        BotConfig.cycleIndex = (BotConfig.cycleIndex + 1) % BotConfig.cycleMaps.length;
        this.fightZone = BotConfig.cycleMaps[BotConfig.cycleIndex];
        changeZone(this.fightZone);
      } catch (Exception ignored) {
      }

      // The party leader announces fightZone even if the change was not sent.
      if (this.isPartyLeader()) {
        Network.instance().sendChat("khu " + this.fightZone);
      }
    } else {
      // Without a cycle list, cycleTarget picks the next zone after the current one.
      this.cycleTarget(GameState.zone);
    }

  }

  private boolean isTargetTaken(int filterFlags, int x, int y) {
    // Any value of 4 or more, meaning provoked monsters are allowed, never blocks. -1 still goes
    // through the scan.
    if (filterFlags >= 4) {
      return false;
    } else {
      for(int i = 0; i < monsters.size(); ++i) {
        Monster monster;
        // Entries that are dead, have aggro 0 or status 0 are purged here. --i keeps the index on
        // the element that shifts down.
        if ((monster = (Monster)monsters.elementAt(i)).aggro != 0 && monster.hp > 0 && monster.status != 0) {
          boolean blocked = false;
          if (monster.aggro == 3) {
            // Aggro-3 monsters block every behavior except MeleeBehavior and RangedBot.
            if (!(this instanceof MeleeBehavior) && !(this instanceof RangedBot)) {
              blocked = true;
            }
          } else if ((!monster.elite || (filterFlags & 6) == 6) && (monster.aggro != 1 || (filterFlags & 2) != 0) && (monster.aggro != 2 || (filterFlags & 4) != 0)) {
            blocked = false;
          } else {
            blocked = true;
          }

          // Blocking reaches 100 px on each axis from the monster's world position.
          if (blocked && MathUtil.abs(x - monster.worldX) <= 100 && MathUtil.abs(y - monster.worldY) <= 100) {
            return true;
          }
        } else {
          monsters.removeElement(monster);
          --i;
        }
      }

      return false;
    }
  }

  private boolean isInDanger(int x, int y) {
    int i;
    Player other;
    // Only non-melee bots with partyFlag set check for listed players. The radius is 300 px on
    // each axis.
    if (Player.partyFlag && !(this instanceof MeleeBehavior)) {
      for(i = 0; i < playerTargets.size(); ++i) {
        other = (Player)playerTargets.elementAt(i);
        if (MathUtil.abs(x - other.posX) <= 300 && MathUtil.abs(y - other.posY) <= 300) {
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  protected static Monster findNearestMonster(int px, int py) {
    Monster nearest = null;
    Player player = Player.current();
    // The search box spans the attack range plus 10 px on x. On y it extends 40 px higher for
    // classes 0, 1, 3 and 5 and is capped 30 px below py. For example, rangeY 60, class 0 and py
    // 500 give y from 400 to 530.
    int halfWidth = player.getAttackRangeX();
    int minX = px - halfWidth - 10;
    int maxX = px + halfWidth + 10;
    int halfHeight = player.getAttackRangeY();
    int heightOffset = player.jobInfo.classId != 0 && player.jobInfo.classId != 1 && player.jobInfo.classId != 3 && player.jobInfo.classId != 5 ? 0 : 40;
    int minY = py - halfHeight - heightOffset;
    int maxY = py + halfHeight;
    if (maxY > py + 30) {
      maxY = py + 30;
    }

    int bestDist = -1;

    for(int i = 0; i < GameWorld.monsters.size(); ++i) {
      Monster m = (Monster)GameWorld.monsters.elementAt(i);
      int ddx = Math.abs(px - m.tileX);
      int ddy = Math.abs(py - m.tileY);
      // Distance is the larger axis gap, so (30, 50) counts as 50. On equal distance the first
      // monster scanned wins.
      int dist = ddx > ddy ? ddx : ddy;
      // Status 0 and 1 are excluded, as everywhere targets are chosen.
      if (minX <= m.tileX && m.tileX <= maxX && minY <= m.tileY && m.tileY <= maxY && m.status != 0 && m.status != 1 && (bestDist == -1 || dist < bestDist)) {
        nearest = m;
        bestDist = dist;
      }
    }

    return nearest;
  }

  /**
   * Returns after a successful attack, or when the pass reaches the end of the path and wraps to
   * its first waypoint. Callers check that pathXs is non-empty before calling.
   */
  protected final void walkToTargets(int allowBit, boolean allowActively) {
    // Out-of-range indexes, including the -1 set by reset, restart the path at its first waypoint.
    if (BotConfig.pathIndex < 0 || BotConfig.pathIndex >= BotConfig.pathXs.size()) {
      BotConfig.pathIndex = 0;
    }

    while(true) {
      int px = (Integer)BotConfig.pathXs.elementAt(BotConfig.pathIndex);
      int py = (Integer)BotConfig.pathYs.elementAt(BotConfig.pathIndex);
      Monster m = findNearestMonster(px, py);
      // The waypoint and the monster near it must both be clear of blocked areas, and the waypoint
      // must be clear of listed players.
      if (!this.isTargetTaken(allowBit, px, py) && !this.isInDanger(px, py) && m != null && !this.isTargetTaken(allowBit, m.tileX, m.tileY)) {
        try {
          // prevX/Y record where the player stood before walking, for attackLoop's return after a
          // dodge.
          this.prevX = Player.current().posX;
          this.prevY = Player.current().posY;
          Player.moveTo(px, py);
          Player.current().target = m;
          Network.instance().sendAttack(m.id);
          Thread.sleep(200L);
          return;
        } catch (Exception e) {
        }
      }

      // Reaching the end restarts at waypoint 0 and, when auto attack is on and allowed, moves to
      // the next zone.
      if (++BotConfig.pathIndex == BotConfig.pathXs.size()) {
        BotConfig.pathIndex = 0;
        if (Player.autoAttack && allowActively) {
          this.nextZone();
        }
        return;
      }
    }
  }

  /**
   * Runs only while a bot is active, for types 60 and 61. Mana is deducted locally only when the
   * leading int is our id and mana strictly exceeds the cost.
   */
  public static void onPacket(byte type, byte[] payload) {
    if (BotConfig.activeBot != null && (type == 60 || type == 61)) {
      ByteArrayInputStream bais = new ByteArrayInputStream(payload);
      DataInputStream dis = new DataInputStream(bais);

      try {
        // A payload shorter than 4 bytes throws EOFException, which is swallowed. With mana 30 and
        // cost 30 nothing is deducted.
        if (Player.current().currentSkill != null && dis.readInt() == Player.current().id && Player.current().mana > Player.current().currentSkill.cost) {
          Player.current().mana -= Player.current().currentSkill.cost;
        }
      } catch (IOException e) {
      }
    }

  }

  protected Monster pickTarget(Player player, int typeFilter, int filterFlags, Player leader, boolean allowActively) {
    // In walk mode it walks and attacks first, then returns the monster nearest to wherever the
    // player now stands.
    if (BotConfig.walkMode && BotConfig.pathXs.size() > 0) {
      this.walkToTargets(filterFlags, allowActively);
      return findNearestMonster(player.posX, player.posY);
    }

    int startY = player.posY;
    int startX = player.posX;
    int bestDist = -1;
    int bestX = -1;
    int bestScore = -1;
    Monster best = null;
    Monster found = null;
    ObjectList list = GameWorld.monsters;

    // Vòng chọn mục tiêu từ danh sách quái
    for (int i = 0; i < list.size(); ++i) {
      Monster m = (Monster) list.elementAt(i);
      // Candidates must be alive, not in status 0 or 1, match type and flags, and be clear of
      // blocked areas and listed players. With a leader other than us, they must also be within
      // 1000 of the leader.
      if (m != null && m.hp > 0 && m.status != 0 && m.status != 1 && matchesType(m, typeFilter) && isFiltered(m.aggro, filterFlags)
              && (leader == null || leader.id == Player.current().id || MathUtil.distance(m.worldX, m.worldY, leader.posX, leader.posY) <= 1000)
              && !this.isTargetTaken(filterFlags, m.tileX, m.tileY) && !this.isInDanger(m.tileX, m.tileY)) {
        if (this.anyZone) {
          // Any-zone selection takes the lowest aggro, then the lowest worldY, then on equal worldY
          // the lowest worldX. Maps 157..159 instead take the first elite at once.
          if (this.fightMap != 157 && this.fightMap != 158 && this.fightMap != 159) {
            // In this branch bestScore holds aggro and bestDist holds worldY, reusing the
            // variables.
            if (bestDist == -1 || m.aggro < bestScore || m.aggro == bestScore && (m.worldY < bestDist || m.worldY == bestDist && m.worldX < bestX)) {
              bestScore = m.aggro;
              bestDist = m.worldY;
              bestX = m.worldX;
              best = m;
            }
          } else if (m.elite) {
            found = m;
            break;
          }
        } else if (BotConfig.attackRange == -1 || MathUtil.distance(BotConfig.targetX, BotConfig.targetY, m.worldX, m.worldY) <= BotConfig.attackRange) {
          // Đếm số quái gần mục tiêu này
          int count = 0;
          // The count includes m itself, and looks 100 px along x and 50 px along y.
          for (int k = 0; k < list.size(); ++k) {
            Monster other;
            if ((other = (Monster) list.elementAt(k)) != null && other.hp > 0 && other.status != 0 && other.status != 1 && matchesType(other, typeFilter)
                    && isFiltered(other.aggro, filterFlags) && MathUtil.abs(other.tileX - m.tileX) <= 100 && MathUtil.abs(other.tileY - m.tileY) <= 50) {
              ++count;
            }
          }

          if (activeSkill != null && count > activeSkill.maxTargets) {
            count = activeSkill.maxTargets;
          }

          // Aggro is weighted above count. Aggro 1 with 3 neighbours scores 19, while aggro 0
          // scores at most 15. Equal scores go to the shorter distance.
          int score = m.aggro << 4 | count & 15;
          // Distance is measured from a leader other than us, otherwise from the player's position
          // at the start.
          int dist = leader != null && leader.id != Player.current().id
                  ? MathUtil.distance(leader.posX, leader.posY, m.worldX, m.worldY)
                  : MathUtil.distance(startX, startY, m.worldX, m.worldY);
          if (score > bestScore || score == bestScore && dist < bestDist) {
            bestScore = score;
            bestDist = dist;
            best = m;
          }
        }
      }
    }

    if (found == null) {
      found = best;
    }

    // interactWith may clear player.target when the monster is unreachable, yet the monster is
    // still returned.
    if (found != null) {
      try {
        Thread.sleep(100L);
        this.interactWith(found);
        Thread.sleep(100L);
        return found;
      } catch (Exception e) {
        return null;
      }
    }

    // lastCastTime changes only when a skill is used. The fallback therefore runs once over a
    // second has passed since the last attack, and at once on the first call, when lastCastTime is
    // still 0.
    if (System.currentTimeMillis() - this.lastCastTime > 1000L) {
      boolean hasSpawn = false;
      if (!(this instanceof MeleeBehavior) && !BotConfig.skipSpawns) {
        Player self = Player.current();
        // Any negative spawnRange becomes -1, meaning no distance limit.
        int range = BotConfig.spawnRange < 0 ? -1 : BotConfig.spawnRange;

        for (int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
          MobSpawn spawn = (MobSpawn) GameWorld.mobSpawns.elementAt(i);
          // A spawn counts when it is item 218 for class 1, or category 19, or wanted with more
          // than two free slots, or special and already held.
          if ((self.jobInfo.classId == 1 && spawn.info.id == 218
                  || spawn.info.category == 19
                  || BotConfig.isWanted(spawn.info)
                  && (Player.freeSlotCount() > 2 || spawn.info.special && Player.hasItem(spawn.info.id)))
                  && (range < 0 || MathUtil.distance(self.posX, self.posY, spawn.spawnX, spawn.spawnY) < range)
                  && !this.isInDanger(spawn.originX, spawn.originY)) {
            hasSpawn = true;
            break;
          }
        }
      }

      // A nearby collectable spawn keeps the bot in place. Without one it re-indexes the map in
      // any-zone mode, or moves to the next zone.
      if (!hasSpawn) {
        if (this.anyZone) {
          try {
            int indexValue = GameState.indexOf(GameState.mapId);
            if (indexValue >= 0) {
              this.fightMap = indexValue;
            }

            // Clearing savedX/Y to -1 drops the remembered position.
            this.savedY = -1;
            this.savedX = -1;
            Thread.sleep(500L);
          } catch (Exception e) {
          }
        } else if (allowActively && Player.autoAttack) {
          try {
            Thread.sleep(100L);
            this.nextZone();
            Thread.sleep(100L);
          } catch (Exception e) {
          }
        }
      }
    }

    return null;
  }

  protected final void attackLoop(int typeId, int filterFlags) {
    Player player = Player.current();
    // While hasActiveBuff holds, nothing happens this pass.
    if (!hasActiveBuff()) {
      Player leader = this.hasLeader && GameWorld.partyMembers.size() > 0 ? ((PartyMember) GameWorld.partyMembers.firstElement()).player : null;
      // With a named leader, only that player attacks, and only when automation is idle.
      boolean mayAttack = !this.hasLeader || BotConfig.leaderName == null || player.name.equals(BotConfig.leaderName) && Automation.isIdle();
      Monster target = player.target;
      // After reset sets pathIndex to -1, the first pass walks the path instead of fighting in
      // place.
      if (BotConfig.walkMode && BotConfig.pathXs.size() > 0 && BotConfig.pathIndex < 0) {
        this.walkToTargets(filterFlags, mayAttack);
      } else {
        boolean dodged = false;
        // The player's spot being blocked, near a listed player, or the current target standing in
        // a blocked area all cause a dodge.
        if (this.isTargetTaken(filterFlags, player.posX, player.posY) || this.isInDanger(player.posX, player.posY) || target != null && this.isTargetTaken(filterFlags, target.tileX, target.tileY)) {
          GameWorld.showMessage("Né");
          // With auto attack allowed the dodge is a zone change. Otherwise the target is dropped
          // and a new one is picked.
          if (Player.autoAttack && mayAttack) {
            this.nextZone();
            return;
          }
          dodged = true;
          target = null;
        }
        // A new target is also picked when nothing was cast for 5 s, even if the current one is
        // still valid.
        if (target == null || target.status == 0 || !matchesType(target, typeId) || !isFiltered(target.aggro, filterFlags) || System.currentTimeMillis() - this.lastCastTime > 5000L) {
          target = this.pickTarget(player, typeId, filterFlags, leader, mayAttack);
        }

        // A dodge that finds nothing walks back to prevX/Y, if it was ever set.
        if (target == null && dodged && this.prevX > 0 && this.prevY > 0) {
          try {
            Thread.sleep(100L);
            Player.moveTo(this.prevX, this.prevY);
            Thread.sleep(100L);
          } catch (Exception e) {
          }
        }

        int i;
        Skill skill;
        // Only the first kind-4 skill is examined. When it is not cooling down, it heals the first
        // dead member and returns.
        if (Player.partyEnabled && GameWorld.partyMembers.size() > 0 && player.jobInfo.classId == 6 && player.hp > 0) {
          for (i = 0; i < player.skills.size(); ++i) {

            if ((skill = (Skill) player.skills.elementAt(i)) != null && skill.def.kind == 4) {
              if (!skill.isCoolingDown()) {
                for (int k = 0; k < GameWorld.partyMembers.size(); ++k) {
                  PartyMember member;
                  if ((member = (PartyMember) GameWorld.partyMembers.elementAt(k)).id != player.id && member.player != null && member.player.hp <= 0) {
                    try {
                      Player deadPlayer = member.player;
                      // Moves to the dead member first when more than 50 px away on either axis,
                      // then waits 1 s before healing.
                      if (Math.abs(player.posX - deadPlayer.posX) > 50 || Math.abs(player.posY - deadPlayer.posY) > 50) {
                        try {
                          Thread.sleep(500L);
                          Player.moveTo(deadPlayer.posX, deadPlayer.posY);
                        } catch (Exception e) {
                        }
                      }
                      Thread.sleep(1000L);
                      Network.instance().sendPartyHeal(member.id);
                      // Marks the skill used so isCoolingDown holds it back until its cooldown
                      // ends.
                      skill.lastUse = System.currentTimeMillis();
                      skill.coolingDown = true;
                      player.playEffect(GameWorld.skillDefs[skill.def.id], 0);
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
        // When the target is missing, or has aggro 0 while bits 2 or 4 are set, a tracked monster
        // with aggro 1 (bit 2) or aggro 2 (bit 4) takes its place. The first match wins.
        if (Player.autoFight && !this.anyZone && (target == null || target.aggro == 0 && (filterFlags & 6) != 0)) {
          boolean canAttackAttacked = (filterFlags & 2) != 0;
          boolean canAttackProvoked = (filterFlags & 4) != 0;

          for (i = 0; i < monsters.size(); ++i) {
            Monster m = (Monster)monsters.elementAt(i);
            if (m.hp > 0 && m.status != 0 && m.status != 1 && !this.isTargetTaken(filterFlags, m.tileX, m.tileY) && !this.isInDanger(m.tileX, m.tileY)) {
              if (matchesType(m, typeId) && (canAttackAttacked && m.aggro == 1 || canAttackProvoked && m.aggro == 2)) {
                try {
                  target = m;
                  this.interactWith(m);
                  break;
                } catch (Exception e) {
                }
              }
            }
          }
        }

        // The type is checked directly here, so the type-202 status-8 exclusion of matchesType
        // does not apply.
        if ((activeSkill != null && target != null && (typeId == -1 || target.typeId == typeId) && isFiltered(target.aggro, filterFlags))) {
          Skill chosen;
          if ((chosen = activeSkill).isCoolingDown() && Player.autoSkill) {
            try {
              for (i = 0; i < player.skills.size(); ++i) {
                if ((skill = (Skill) player.skills.elementAt(i)) != null
                        && System.currentTimeMillis() - skill.lastUse >= skill.cooldownMs - 300L) {
                  boolean canUse = false;
                  if (skill.def.kind == 2) {
                    // Kind 2 passes with no mount skill in pvp mode. Otherwise ids 67..72 are
                    // excluded, id 31 needs pvpEnabledFlag, and id 15 needs low hp: with maxHp
                    // 1000 and 30 percent, hp under 300.
                    if (Player.current().mountSkill == null && Player.pvpMode
                            || (skill.def.id < 67 || skill.def.id > 72)
                            && (Player.pvpEnabledFlag || skill.def.id != 31)
                            && (skill.def.id != 15 || Player.lowHpFlag && player.hp < player.maxHp * Player.lowHpPercent / 100)) {
                      int now = (int)(System.currentTimeMillis() / 1000L);
                      canUse = true;

                      // Bỏ qua nếu hiệu ứng tương ứng còn ít nhất 2 giây
                      for (int k = 0; k < player.buffs.size(); ++k) {
                        CooldownSkill secs;
                        // Remaining seconds are cooldown - (now - slot). With cooldown 10, slot
                        // 100 and now 107, 3 remain, so the skill is skipped.
                        if ((secs = (CooldownSkill)player.buffs.elementAt(k)) != null && (secs.template.id == skill.def.cooldownId || skill.def.id == 58 && secs.template.kind == 7) && secs.cooldown - (now - secs.slot) >= 2) {
                          canUse = false;
                          break;
                        }
                      }
                    }
                  } else if (skill.def.kind == 3 && target.aggro == 0 && target.hp > target.maxHp / 2) {
                    // Kind 3 on an aggro-0 target above half hp is usable, except id 4, which also
                    // needs the low-hp condition.
                    canUse = !(skill.def.id == 4 && (!Player.lowHpFlag || player.hp >= player.maxHp * Player.lowHpPercent / 100));
                  } else {
                    // In all other cases only ids 7, 16, 25, 34 and 43 qualify, and not on an
                    // aggro-0 target below half hp. 7 and 16 skip burning targets, 25 and 34 need
                    // frozen ones, and 43 needs marked ones.
                    canUse = !(skill.def.id != 7 && skill.def.id != 16 && skill.def.id != 25 && skill.def.id != 34 && skill.def.id != 43
                            || target.aggro == 0 && target.hp < target.maxHp / 2
                            || (skill.def.id == 7 || skill.def.id == 16) && target.burning
                            || (skill.def.id == 25 || skill.def.id == 34) && !target.frozen
                            || skill.def.id == 43 && !target.marked);
                  }

                  if (canUse) {
                    chosen = skill;
                    Thread.sleep(1000L);
                    break;
                  }
                }
              }
            } catch (Exception e) {
            }
          }
          // Kinds 1 and 3 allow 30 px beyond the skill range. With rangeX 100, a target 131 px
          // away is dropped and the pass ends without recording a cast.
          if ((chosen.def.kind == 1 || chosen.def.kind == 3)
                  && (MathUtil.abs(player.posX - target.worldX) > chosen.rangeX + 30 || MathUtil.abs(player.posY - target.worldY) > chosen.rangeY + 30)) {
            try {
              player.target = null;
              Thread.sleep(200L);
              return;
            } catch (Exception e) {
            }
          }
          // Within cooldown plus 100 ms nothing is cast and the skill is only marked as cooling down.
          if (System.currentTimeMillis() - chosen.lastUse < chosen.cooldownMs + 100L) {
            chosen.coolingDown = true;
          } else {
            int rangeX;
            int rangeY;
            // Kind 2 is selected and confirmed with no target list.
            if (chosen.def.kind == 2) {
              Network.instance().selectSkill(chosen.def.id);
              Network.instance().confirm();
            } else {
              rangeX = chosen.rangeX;
              rangeY = chosen.rangeY;
              monsterQueue.removeAllElements();
              playerQueue.removeAllElements();
              if (target != null && System.currentTimeMillis() - chosen.lastUse >= chosen.cooldownMs + 25L) {
                // The target goes first, then monsters within 100 px on x and 50 px on y of it,
                // then players, until maxTargets entries in total.
                monsterQueue.addElement(target);

                for (i = 0; i < GameWorld.monsters.size() && monsterQueue.size() + playerQueue.size() < chosen.maxTargets; ++i) {
                  Monster m2;
                  if ((m2 = (Monster) GameWorld.monsters.elementAt(i)).status != 0 && m2.status != 1 && !m2.equals(target) && target.worldX - 100 <= m2.worldX && m2.worldX <= target.worldX + 100 && target.worldY - 50 <= m2.worldY && m2.worldY <= target.worldY + 50 && isFiltered(m2.aggro, filterFlags) && (typeId == -1 || m2.typeId == typeId)) {
                    monsterQueue.addElement(m2);
                  }
                }

                for (i = 0; i < GameWorld.players.size() && monsterQueue.size() + playerQueue.size() < chosen.maxTargets; ++i) {
                  Player p;
                  // Players must not be in state 14, 5 or 15, must not be the named leader, and
                  // must lie within the skill range of the target's tile. Either player being team
                  // 3, both team 1, or a party or partner link qualifies.
                  if ((p = (Player) GameWorld.players.elementAt(i)).state != 14 && p.state != 5 && p.state != 15 && (p.team == 3 || player.team == 3 || p.team == 1 && player.team == 1 || player.party >= 0 && player.party == p.id || player.partner >= 0 && player.partner == p.id) && !BotConfig.isLeader(p.name) && target.tileX - rangeX <= p.posX && p.posX <= target.tileX + rangeX && target.tileY - rangeY <= p.posY && p.posY <= target.tileY + rangeY) {
                    playerQueue.addElement(p);
                  }
                }
              }

              Network.instance().selectSkill(chosen.def.id);
              Network.instance().sendTargets(monsterQueue, playerQueue, 1);
            }
            // lastUse is set only when a cast was sent.
            chosen.lastUse = System.currentTimeMillis();
            if (!BotConfig.skipLoot) {
              player.playEffect(GameWorld.skillDefs[chosen.def.id], 0);
            }
          }
          // Set even when the skill was only marked as cooling down, which holds off the 5 s
          // re-pick in attackLoop and pickTarget's fallback.
          this.lastCastTime = System.currentTimeMillis();
          // Id 15 adds a 2 s wait after the cast.
          if (chosen.def.id == 15) {
            try {
              Thread.sleep(2000L);
            } catch (Exception e) {
            }
          }
        }
      }
    }
  }

  protected final void collectLoot() {
    if (!BotConfig.skipSpawns) {
      Player player = Player.current();
      // Nếu đang có buff đặc biệt thì không thực hiện thu thập loot
      if (!hasActiveBuff()) {
        // === Bước 1: Chuẩn bị danh sách spawn ứng viên để thu thập ===
        candidates.removeAllElements();
        // Normal monsters always count as allowed. Bits 2 and 4 come from pvpLeft and pvpRight,
        // and any-zone mode gives -1.
        int allowBit = buildFlags(true, Player.pvpLeft, Player.pvpRight);

        for (int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
          MobSpawn spawn;
          // Unfinished spawns qualify by the same item rules as pickTarget's fallback, with id -1
          // also accepted. They must lie within attackRange of the target point and within
          // spawnRange of the player or of prevX/Y, and be clear of blocked areas and listed
          // players.
          if (!(spawn = (MobSpawn) GameWorld.mobSpawns.elementAt(i)).done
                  && (player.jobInfo.classId == 1 && spawn.info.id == 218
                  || (BotConfig.isWanted(spawn.info) || spawn.info.id == -1)
                  && (Player.freeSlotCount() > 2
                  || spawn.info.category == 19
                  || spawn.info.special && Player.hasItem(spawn.info.id)))
                  && !isTargetTaken(allowBit, spawn.spawnX, spawn.spawnY)
                  && (BotConfig.attackRange < 0
                  || Math.abs(BotConfig.targetX - spawn.spawnX) < BotConfig.attackRange
                  && Math.abs(BotConfig.targetY - spawn.spawnY) < BotConfig.attackRange)
                  && !isInDanger(spawn.spawnX, spawn.spawnY)
                  && (BotConfig.spawnRange < 0
                  || MathUtil.distance(player.posX, player.posY, spawn.spawnX, spawn.spawnY) < BotConfig.spawnRange
                  || prevX > 0 && prevY > 0
                  && MathUtil.distance(prevX, prevY, spawn.spawnX, spawn.spawnY)
                  < BotConfig.spawnRange)) {

            candidates.addElement(spawn);
          }
        }

        // === Bước 2: Lặp từng spawn để di chuyển tới thu thập ===
        if (candidates.size() > 0) {
          try {
            // Lưu lại vị trí nhân vật ban đầu để quay về sau khi xong
            int startX = player.posX;
            int startY = player.posY;
            Monster currentTarget = player.target;

            for (int i = 0; i < candidates.size(); ++i) {
              MobSpawn spawn = (MobSpawn) candidates.elementAt(i);

              Thread.sleep(100L);
              // Di chuyển đến tọa độ spawn, đứng trên mặt đất
              Player.moveTo(spawn.spawnX, GameState.groundAt(spawn.spawnX, spawn.spawnY));
              Thread.sleep(100L);

              // Gán spawn hiện tại làm mục tiêu
              player.targetSpawn = spawn;

              // Gửi lệnh thu thập, tối đa 4 lần nếu chưa xong
              boolean aborted = false;
              // Retries stop once the spawn is in state 2 or done, or once awaitResponse returns
              // true.
              for (int attempt = 0; attempt < 4 && spawn.state != 2 && !spawn.done; ++attempt) {
                Network.instance().pickUp(spawn.spawnId);
                if (Automation.awaitResponse()) {
                  break;
                }
                // Dừng cả vòng nếu bị đe dọa hoặc đã chết
                if (isInDanger(player.posX, player.posY) || player.hp <= 0) {
                  aborted = true;
                  break;
                }
              }
              // An aborted spawn is not marked done. One that ran out of attempts is marked done
              // anyway.
              if (aborted) {
                break;
              }
              // Ghi lại trạng thái hoàn tất
              spawn.done = true;
              spawn.doneTime = System.currentTimeMillis();
            }

            // === Bước 3: Quay về tọa độ ban đầu sau khi thu thập ===
            Thread.sleep(100L);
            Player.moveTo(startX, startY);
            Thread.sleep(100L);
            // The earlier target is restored after walking back to the start.
            player.target = currentTarget;
          } catch (Exception ignored) {
          }
        }
      }
    }
  }

  protected final void returnToTown() {
    if (GameState.mapId != 22) {
      // -2 skips zone selection, and -1 coordinates skip the move.
      this.goTo(22, -2, -1, -1);
    } else {
      Player player;
      // Each call does one step. Without a mount skill, it casts the first ready skill in 67..72
      // through select and confirm.
      if ((player = Player.current()).mountSkill == null) {
        // Only the first skill in 67..72 that is not cooling down is used.
        for(int i = 0; i < player.skills.size(); ++i) {
          Skill skill;
          if ((skill = (Skill)player.skills.elementAt(i)) != null && !skill.isCoolingDown() && skill.def.id >= 67 && skill.def.id <= 72) {
            Network.instance().selectSkill(skill.def.id);
            Network.instance().confirm();
            BotConfig.sleep(1000L);
            break;
          }
        }
      } else {
        Npc npc = GameWorld.findNpc(12);
        if (npc == null) {
          // Npc 12 is not loaded yet: wait, and look again on the next call.
          BotConfig.sleep(500L);
          return;
        }
        // Standing exactly on npc 12 sends its action. Otherwise the player walks there and the
        // next call sends it.
        if (Player.current().posX == npc.posX && Player.current().posY == npc.posY) {
          Network.instance().sendAction(12, 3, 0);
          return;
        }

        Player.moveTo(npc.posX, npc.posY);
      }

      BotConfig.sleep(500L);
    }
  }

  public static boolean hasSummoner() {
    for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
      // True as soon as any spawn has category 19.
      if (((MobSpawn)GameWorld.mobSpawns.elementAt(i)).info.category == 19) {
        return true;
      }
    }

    return false;
  }

  protected static void pickUpNearest() {
    // Only spawns closer than 115 px can be chosen, and among those the nearest wins.
    int minDistance = 115;
    MobSpawn closest = null;
    Player player = Player.current();

    for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
      MobSpawn spawn;
      int distance = MathUtil.distance(player.posX, player.posY, (spawn = (MobSpawn)GameWorld.mobSpawns.elementAt(i)).spawnX, spawn.spawnY);
      // Spawns qualify by the same wanted, item-218 and free-slot rules as collectLoot, but done
      // spawns are not skipped.
      if ((minDistance == -1 || distance < minDistance) && (BotConfig.isWanted(spawn.info) || player.jobInfo.classId == 1 && spawn.info.id == 218) && (Player.freeSlotCount() > 2 || spawn.info.category == 19 || spawn.info.special && Player.hasItem(spawn.info.id))) {
        minDistance = distance;
        closest = spawn;
      }
    }

    // Picks up only when autoTarget is on. Otherwise, or when nothing is in range, it waits 100
    // ms.
    if (closest != null && Player.autoTarget) {
      Network.instance().pickUp(closest.spawnId);
    } else {
      BotConfig.sleep(100L);
    }
  }

  private static boolean hasActiveBuff() {
    Player player;
    // True only in pvp with hp below maximum and a kind-12 buff present.
    if ((player = Player.current()).pvp && player.hp < player.maxHp) {
      for(int i = 0; i < player.buffs.size(); ++i) {
        CooldownSkill secs;
        if ((secs = (CooldownSkill)player.buffs.elementAt(i)) != null && secs.template.kind == 12) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public String toString() {
    return "";
  }

  /**
   * Runs from the static initializer, and must run again after clears before any list is used.
   */
  public static void cinitclone() {
    monsters = new ObjectList();
    playerTargets = new ObjectList();
    waitingForRespawn = false;
    waitStart = -1L;
    monsterQueue = new ObjectList();
    playerQueue = new ObjectList();
    candidates = new ObjectList();
  }

  public static void clears() {
    activeSkill = null;
    pvpEnabled = false;
    busy = false;
    // Once nulled, any method that touches these lists throws NullPointerException until
    // cinitclone runs again.
    monsters = null;
    playerTargets = null;
    waitingForRespawn = false;
    waitStart = 0L;
    monsterQueue = null;
    playerQueue = null;
    candidates = null;
  }
}
