package agent;

import app.core.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Navigator {

   public boolean busy;
   public int fightMap;
   public int slot;
   public boolean paused;
   private int prevX;
   private int prevY;
   public static Skill activeSpell;
   public static boolean fastMode;
   public int cellX;
   public long xTimestamp;
   public long startTime;
   public Navigator chained;
   public static boolean moveRequested;
   public static ObjectList targets;
   private static ObjectList enemies;
   private static boolean cooldownActive;
   private static long cooldownStart;
   private long lastAttemptTime = 0L;
   private static ObjectList selectedTargets;
   private static ObjectList selectedPlayers;
   private static ObjectList nearbyMobs;
   public int lastX;
   public int lastY;


   static {
      Static.regClass(54);
      cinitclone();
   }

   public static void addTarget(Monster monster) {
      if(monster.elite || monster.status != 0 && monster.tier != 3 && monster.maxHp != monster.getRules().multiplier) {
         if(!monster.elite && monster.tier == 0) {
            if(monster.maxHp == 10 * monster.getRules().multiplier) {
               monster.tier = 1;
            } else {
               if(monster.maxHp != 100 * monster.getRules().multiplier) {
                  return;
               }

               monster.tier = 2;
            }
         }

         if(!targets.contains(monster)) {
            targets.addElement(monster);
         }
      }

   }

   public static void removeTarget(Monster monster) {
      targets.removeElement(monster);
   }

   public static void clearTargets() {
      targets.removeAllElements();
   }

   public static void updateEnemy(Player player) {
      if(player != Player.current()) {
         if(enemies.contains(player)) {
            if(player.team != 3 && player.partyId != Player.current().playerId) {
               enemies.removeElement(player);
            }
         } else if(player.team == 3 || player.partyId == Player.current().playerId) {
            enemies.addElement(player);
            if(Automation.enabled && MathUtil.abs(Player.current().x - player.x) <= 300 && MathUtil.abs(Player.current().y - player.y) <= 300) {
               Automation.interrupt();
            }
         }
      }

   }

   public static void clearEnemies() {
      enemies.removeAllElements();
   }

   public void reset() {
      this.fightMap = -1;
      this.slot = -1;
      this.paused = false;
      this.chained = null;
      this.cellX = Player.current().cellX;
      this.xTimestamp = Player.current().timestamp;
      this.startTime = System.currentTimeMillis();
      this.busy = false;
      BotConfig.spotIndex = -1;
      BotConfig.slotCursor = 0;
      activeSpell = Player.current().currentSkill;
      fastMode = Player.current().fastMode;
      this.resetMove();
   }

   protected void resetMove() {
      moveRequested = false;
   }

   private static void sleepQuietly(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         ;
      }

   }

   protected static boolean needsRespawn() {
      return Player.current().hp <= 0 || Player.current().state == 14 || Player.current().state == 5;
   }

   protected final void goTo(int targetMap, int targetSlot, int x, int y) {
      if(targetMap >= 139 && targetMap <= 148 || GameState.mapId < 139 || GameState.mapId > 148) {
         if(GameState.mapId != targetMap) {
            if(!GameState.travelTo(targetMap)) {
               if(GameState.isTravelling(targetMap)) {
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
               ;
            }
         }

         if(targetSlot == -1) {
            if(BotConfig.slotMode) {
               try {
                  int[] slots = BotConfig.slotList;
                  BotConfig.slotCursor = 0;
                  changeZone(this.slot = slots[0]);
               } catch (Exception e) {
                  ;
               }
            } else {
               this.cycleTarget(targetSlot);
            }
         } else if(targetSlot >= 0) {
            try {
               changeZone(targetSlot);
            } catch (Exception e) {
               ;
            }
         }

         if(x > 0 && y > 0) {
            Player.teleport(x, y);
            sleepQuietly(50L);
            Player.current().target = null;
         }
      } else {
         // Leaving the 139..148 maps
         try {
            retreat();
         } catch (Exception e) {
            ;
         }
      }

   }

   protected static void retreat() {
      Player self = Player.current();
      Npc npc;
      if(Player.hasItem(37) || Player.hasItem(35)) {
         Player.teleport(self.x, GameState.safeY);
      } else {
         if((npc = GameWorld.findNpc(13)) != null && Math.abs(npc.x - self.x) <= 200 && Math.abs(npc.y - self.y) <= 200) {
            Player.teleport(npc.x > 200?npc.x - 200:npc.x + 200, npc.y);
         }

         Network.get().stop();
      }

      long start = System.currentTimeMillis();

      while(self.hp > 0 && System.currentTimeMillis() - start < 5000L) {
         try {
            Thread.sleep(200L);
         } catch (Exception e) {
            ;
         }
      }

   }

   protected static void resetCombat() {
      Player self = Player.current();
      if(cooldownActive) {
         if(System.currentTimeMillis() - cooldownStart < 2000L) {
            return;
         }

         cooldownActive = false;
      } else if(Player.partyAssist && GameWorld.partyMembers.size() > 0) {
         for(int i = 0; i < GameWorld.partyMembers.size(); ++i) {
            PartyMember member;
            if((member = (PartyMember)GameWorld.partyMembers.elementAt(i)).id != self.playerId && member.player != null && member.player.hp > 0 && member.player.job.classId == 6) {
               GameWorld.chat("Chờ hồi sinh!");
               cooldownStart = System.currentTimeMillis();
               cooldownActive = true;
               return;
            }
         }
      }

      targets.removeAllElements();
      moveRequested = false;
      Automation.busy = true;
      Network.get().requestRespawn();
      GameState.refresh();
      Automation.busy = false;
   }

   private static void changeZone(int zone) {
      if(GameState.lastMap != zone) {
         Npc npc = GameWorld.findNpc(13);
         int itemSlot = -1;
         if(npc != null && npc.state != 15) {
            if(Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
               sleepQuietly(100L);
               Player.teleport(npc.x, npc.y);
               sleepQuietly(100L);
            }
         } else {
            if(GameState.mapId != 99 && GameState.mapId != 103 && GameState.mapId != 134 && GameState.mapId != 135 && GameState.mapId != 136 && GameState.mapId != 137) {
               return;
            }

            if((itemSlot = Player.findSlot(37)) < 0 && (itemSlot = Player.findSlot(35)) < 0) {
               return;
            }
         }

         if(GameWorld.partyMembers.size() <= 0) {
            try {
               Thread.sleep(3334L);
            } catch (InterruptedException e) {
               ;
            }
         }

         Network.get().selectSlot(zone, itemSlot);
         GameState.refresh();
         sleepQuietly(250L);
      }
   }

   protected final void cycleTarget(int zone) {
      if(this.busy && BotConfig.targetName != null && !Player.current().name.equals(BotConfig.targetName)) {
         return;
      }

      try {
         GameWorld world = GameWorld.instance();
         Npc npc = GameWorld.findNpc(13);
         int itemSlot = -1;
         if(npc != null && npc.state != 15) {
            if(Math.abs(npc.x - Player.current().x) > 22 || Math.abs(npc.y - Player.current().y) > 22) {
               Thread.sleep(100L);
               Player.teleport(npc.x, npc.y);
               Thread.sleep(100L);
            }
         } else {
            if(GameState.mapId != 99 && GameState.mapId != 103 && GameState.mapId != 134 && GameState.mapId != 135 && GameState.mapId != 136 && GameState.mapId != 137) {
               this.slot = GameState.lastMap;
               return;
            }

            if((itemSlot = Player.findSlot(37)) < 0 && (itemSlot = Player.findSlot(35)) < 0) {
               this.slot = GameState.lastMap;
               return;
            }
         }

         Network.get().stop();
         Automation.stop();
         int next = -1;
         if(zone < 0) {
            zone = world.loads.length - 1;
         } else if(zone >= world.loads.length) {
            zone = 0;
         }

         if(((Object) this) instanceof MeleeBehavior) {
            next = (zone / 5 + 1) * 5 % world.loads.length;
         } else {
            // Pick the least loaded zone other than the current one
            int lowestLoad = -1;

            for(int candidate = (zone + 1) % world.loads.length; candidate != zone; candidate = (candidate + 1) % world.loads.length) {
               if(lowestLoad == -1 || world.loads[candidate] < lowestLoad) {
                  next = candidate;
                  lowestLoad = world.loads[candidate];
               }
            }
         }

         Network.get().selectSlot(next, itemSlot);
         this.slot = next;
         GameState.refresh();
         if(this.isPartyLeader()) {
            Network.get().chat("khu " + next);
         }

         Thread.sleep(250L);
      } catch (Exception e) {
         ;
      }

   }

   private static boolean isValidTarget(Monster monster, int typeFilter) {
      return (monster.typeId != 202 || monster.status != 8) && (typeFilter < 0 || monster.typeId == typeFilter);
   }

   private static boolean tierAllowed(int tier, int flags) {
      return flags < 0 || tier == 0 && (flags & 1) > 0 || tier == 1 && (flags & 2) > 0 || tier == 2 && (flags & 4) > 0 || tier == 3 && (flags & 8) > 0;
   }

   public final int buildMask(boolean first, boolean second, boolean third) {
      if(this.paused) {
         return -1;
      } else {
         int mask = first?1:0;
         if(second) {
            mask |= 2;
         }

         if(third) {
            mask |= 4;
         }

         return mask == 0?1:mask;
      }
   }

   private void teleportTo(Monster monster) {
      if(GameState.mapId == 35) {
         if(monster != null) {
            Player self = Player.current();
            if((monster.sx == 1428 || monster.sx == 1452) && monster.sy == 528) {
               Player.teleport(1452, 552);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if(monster.sx == 1284 && monster.sy == 528 || monster.sx == 1308 && monster.sy == 552) {
               Player.teleport(1308, 552);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if(Player.isWalkable(monster.sx, monster.sy)) {
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            self.target = null;
         }
      } else if(GameState.mapId == 37) {
         if(monster != null) {
            Player self = Player.current();
            if((monster.sx == 876 || monster.sx == 900) && monster.sy == 408) {
               Player.teleport(900, 432);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if((monster.sx == 828 || monster.sx == 852) && monster.sy == 360) {
               Player.teleport(852, 384);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if((monster.sx == 924 || monster.sx == 876) && monster.sy == 624) {
               Player.teleport(924, 648);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if(monster.sx == 732 && monster.sy == 600 || monster.sx == 756 && monster.sy == 576) {
               Player.teleport(756, 600);
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            if(Player.isWalkable(monster.sx, monster.sy)) {
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               sleepQuietly(200L);
               return;
            }

            self.target = null;
         }
      } else if(monster != null) {
         Player self = Player.current();
         if(Player.isWalkable(monster.sx, monster.sy)) {
            try {
               this.prevX = this.lastX;
               this.prevY = this.lastY;
               this.lastX = self.x;
               this.lastY = self.y;
               self.target = monster;
               Thread.sleep(200L);
               return;
            } catch (Exception e) {
               ;
            }
         }

         self.target = null;
      }

   }

   public static void addSelection(MapInfo mapInfo) {
      if(selectedTargets.size() > 0 || selectedPlayers.size() > 0) {
         TargetAssignment[] assignments = new TargetAssignment[selectedTargets.size() + selectedPlayers.size()];

         int i;
         for(i = 0; i < selectedTargets.size(); ++i) {
            assignments[i] = new TargetAssignment();
            assignments[i].area = GameWorld.maps[mapInfo.index - 1];
            assignments[i].monster = (Monster)selectedTargets.elementAt(i);
         }

         for(i = 0; i < selectedPlayers.size(); ++i) {
            assignments[i + selectedTargets.size()] = new TargetAssignment();
            assignments[i + selectedTargets.size()].area = GameWorld.maps[mapInfo.index - 1];
            assignments[i + selectedTargets.size()].player = (Player)selectedPlayers.elementAt(i);
         }

         if(assignments.length > 1) {
            Point start = new Point();
            if(assignments[0].monster != null) {
               start = new Point(assignments[0].monster.x, assignments[0].monster.y);
            } else if(assignments[0].player != null) {
               start = new Point(assignments[0].player.x, assignments[0].player.y);
            }

            ObjectList path = new ObjectList();

            for(int j = 1; j < assignments.length; ++j) {
               if(assignments[j].monster != null) {
                  path.addElement(new Point(assignments[j].monster.x, assignments[j].monster.y));
               } else if(assignments[j].player != null) {
                  path.addElement(new Point(assignments[j].player.x, assignments[j].player.y));
               }

               if(j > 5) {
                  break;
               }
            }

            Packets.sendPath(path, start, Player.current().getPartyId());
         }

         Player.current().assignments = assignments;
      }
   }

   private boolean isPartyLeader() {
      if(this.busy && GameWorld.partyMembers.size() > 0 && ((PartyMember)GameWorld.partyMembers.firstElement()).id == Player.current().playerId) {
         return true;
      }

      return false;
   }

   private void nextSlot() {
      if(BotConfig.slotMode) {
         try {
            BotConfig.slotCursor = (BotConfig.slotCursor + 1) % BotConfig.slotList.length;
            this.slot = BotConfig.slotList[BotConfig.slotCursor];
            changeZone(this.slot);
         } catch (Exception e) {
            ;
         }

         if(this.isPartyLeader()) {
            Network.get().chat("khu " + this.slot);
         }
      } else {
         this.cycleTarget(GameState.lastMap);
      }

   }

   private boolean hasNearbyEnemy(int flags, int x, int y) {
      if(flags >= 4) {
         return false;
      } else {
         for(int i = 0; i < targets.size(); ++i) {
            Monster monster;
            if((monster = (Monster)targets.elementAt(i)).tier != 0 && monster.hp > 0 && monster.status != 0) {
               boolean dangerous;
               if(monster.tier == 3) {
                  if(!(((Object) this) instanceof MeleeBehavior) && !(((Object) this) instanceof RangedBot)) {
                     dangerous = true;
                  } else {
                     dangerous = false;
                  }
               } else if((!monster.elite || (flags & 6) == 6) && (monster.tier != 1 || (flags & 2) != 0) && (monster.tier != 2 || (flags & 4) != 0)) {
                  dangerous = false;
               } else {
                  dangerous = true;
               }

               if(dangerous && MathUtil.abs(x - monster.sx) <= 100 && MathUtil.abs(y - monster.sy) <= 100) {
                  return true;
               }
            } else {
               targets.removeElement(monster);
               --i;
            }
         }

         return false;
      }
   }

   private boolean isNearEnemy(int x, int y) {
      if(Player.hasEnemyNear && !(((Object) this) instanceof MeleeBehavior)) {
         for(int i = 0; i < enemies.size(); ++i) {
            Player enemy = (Player)enemies.elementAt(i);
            if(MathUtil.abs(x - enemy.x) <= 300 && MathUtil.abs(y - enemy.y) <= 300) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   protected static Monster findTargetAt(int x, int y) {
      Monster found = null;
      Player self = Player.current();
      int minX = x - self.halfWidth() - 10;
      int maxX = x + self.halfWidth() + 10;
      int minY = y - self.halfHeight() - (self.job.classId != 0 && self.job.classId != 1 && self.job.classId != 3 && self.job.classId != 5?0:40);
      int maxY = y + self.halfHeight();
      if(maxY > y + 30) {
         maxY = y + 30;
      }

      int bestDistance = -1;

      for(int i = 0; i < GameWorld.monsters.size(); ++i) {
         Monster monster = (Monster)GameWorld.monsters.elementAt(i);
         int dx = Math.abs(x - monster.x);
         int dy = Math.abs(y - monster.y);
         int distance = dx > dy?dx:dy;

         if(minX <= monster.x && monster.x <= maxX && minY <= monster.y && monster.y <= maxY && monster.status != 0 && monster.status != 1 && (bestDistance == -1 || distance < bestDistance)) {
            found = monster;
            bestDistance = distance;
         }
      }

      return found;
   }

   protected final void walkSpawnPoints(int flags, boolean canMove) {
      if(BotConfig.spotIndex < 0 || BotConfig.spotIndex >= BotConfig.spotX.size()) {
         BotConfig.spotIndex = 0;
      }

      while(true) {
         int x = ((Integer)BotConfig.spotX.elementAt(BotConfig.spotIndex)).intValue();
         int y = ((Integer)BotConfig.spotY.elementAt(BotConfig.spotIndex)).intValue();
         Monster monster = findTargetAt(x, y);
         if(!this.hasNearbyEnemy(flags, x, y) && !this.isNearEnemy(x, y) && monster != null && !this.hasNearbyEnemy(flags, monster.x, monster.y)) {
            try {
               this.prevX = Player.current().x;
               this.prevY = Player.current().y;
               Player.teleport(x, y);
               Player.current().target = monster;
               Network.get().attack(monster.id);
               Thread.sleep(200L);
               return;
            } catch (Exception e) {
               ;
            }
         }

         ++BotConfig.spotIndex;
         if(BotConfig.spotIndex == BotConfig.spotX.size()) {
            BotConfig.spotIndex = 0;
            if(Player.autoMove && canMove) {
               this.nextSlot();
            }
            return;
         }
      }
   }

   public static void onPacket(byte type, byte[] data) {
      if(BotConfig.listener != null && (type == 60 || type == 61)) {
         ByteArrayInputStream bytes = new ByteArrayInputStream(data);
         DataInputStream input = new DataInputStream(bytes);

         try {
            if(Player.current().currentSkill != null && input.readInt() == Player.current().playerId && Player.current().mana > Player.current().currentSkill.manaCost) {
               Player.current().mana -= Player.current().currentSkill.manaCost;
            }
         } catch (IOException e) {
            ;
         }

      }
   }

   protected Monster pickTarget(Player self, int typeFilter, int flags, Player leader, boolean canMove) {
      if(BotConfig.useSpots && BotConfig.spotX.size() > 0) {
         this.walkSpawnPoints(flags, canMove);
         return findTargetAt(self.x, self.y);
      } else {
         int selfY = self.y;
         int selfX = self.x;
         int secondaryKey = -1;
         int tertiaryKey = -1;
         int primaryKey = -1;
         Monster best = null;
         ObjectList monsters = GameWorld.monsters;
         int index = 0;
         Monster chosen;

         while(true) {
            if(index >= monsters.size()) {
               chosen = best;
               break;
            }

            Monster monster;
            if((monster = (Monster)monsters.elementAt(index)) != null && monster.hp > 0 && monster.status != 0 && monster.status != 1 && isValidTarget(monster, typeFilter) && tierAllowed(monster.tier, flags) && (leader == null || leader.playerId == Player.current().playerId || MathUtil.distance(monster.sx, monster.sy, leader.x, leader.y) <= 1000) && !this.hasNearbyEnemy(flags, monster.x, monster.y) && !this.isNearEnemy(monster.x, monster.y)) {
               if(this.paused) {
                  if(this.fightMap != 157 && this.fightMap != 158 && this.fightMap != 159) {
                     if(secondaryKey == -1 || monster.tier < primaryKey || monster.tier == primaryKey && (monster.sy < secondaryKey || monster.sy == secondaryKey && monster.sx < tertiaryKey)) {
                        primaryKey = monster.tier;
                        secondaryKey = monster.sy;
                        tertiaryKey = monster.sx;
                        best = monster;
                     }
                  } else if(monster.elite) {
                     chosen = monster;
                     break;
                  }
               } else if(BotConfig.range == -1 || MathUtil.distance(BotConfig.centerX, BotConfig.centerY, monster.sx, monster.sy) <= BotConfig.range) {
                  // Score by tier first, then by how many monsters stand close to it
                  int clusterSize = 0;

                  for(int j = 0; j < monsters.size(); ++j) {
                     Monster other;
                     if((other = (Monster)monsters.elementAt(j)) != null && other.hp > 0 && other.status != 0 && other.status != 1 && isValidTarget(other, typeFilter) && tierAllowed(other.tier, flags) && MathUtil.abs(other.x - monster.x) <= 100 && MathUtil.abs(other.y - monster.y) <= 50) {
                        ++clusterSize;
                     }
                  }

                  if(activeSpell != null && clusterSize > activeSpell.maxTargets) {
                     clusterSize = activeSpell.maxTargets;
                  }

                  int score = monster.tier << 4 | clusterSize & 15;
                  int distance;
                  if(leader != null && leader.playerId != Player.current().playerId) {
                     distance = MathUtil.distance(leader.x, leader.y, monster.sx, monster.sy);
                  } else {
                     distance = MathUtil.distance(selfX, selfY, monster.sx, monster.sy);
                  }

                  if(score > primaryKey || score == primaryKey && distance < secondaryKey) {
                     primaryKey = score;
                     secondaryKey = distance;
                     best = monster;
                  }
               }
            }

            ++index;
         }

         if(chosen != null) {
            try {
               Thread.sleep(100L);
               this.teleportTo(chosen);
               Thread.sleep(100L);
               return chosen;
            } catch (Exception e) {
               return null;
            }
         } else {
            if(System.currentTimeMillis() - this.lastAttemptTime > 1000L) {
               boolean spawnNearby;
               if(!(((Object) this) instanceof MeleeBehavior) && !BotConfig.disabled) {
                  Player current = Player.current();
                  int maxRange = BotConfig.maxRange < 0?-1:BotConfig.maxRange;
                  spawnNearby = false;

                  for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
                     MobSpawn spawn = (MobSpawn)GameWorld.mobSpawns.elementAt(i);
                     if((current.job.classId == 1 && spawn.template.typeId == 218 || spawn.template.category == 19 || BotConfig.isTargetable(spawn.template) && (Player.freeSlotCount() > 2 || spawn.template.boss && Player.hasItem(spawn.template.typeId))) && (maxRange < 0 || MathUtil.distance(current.x, current.y, spawn.x, spawn.y) < maxRange) && !this.isNearEnemy(spawn.spawnX, spawn.spawnY)) {
                        spawnNearby = true;
                        break;
                     }
                  }
               } else {
                  spawnNearby = false;
               }

               if(!spawnNearby) {
                  if(this.paused) {
                     try {
                        int mapIndex;
                        if((mapIndex = GameState.indexOf(GameState.mapId)) >= 0) {
                           this.fightMap = mapIndex;
                        }

                        this.lastY = -1;
                        this.lastX = -1;
                        Thread.sleep(500L);
                     } catch (Exception e) {
                        ;
                     }
                  } else if(canMove && Player.autoMove) {
                     try {
                        Thread.sleep(100L);
                        this.nextSlot();
                        Thread.sleep(100L);
                     } catch (Exception e) {
                        ;
                     }
                  }
               }
            }

            return null;
         }
      }
   }

   protected final void combatTick(int typeFilter, int flags) {
      Player self = Player.current();
      if(!hasActiveBuff()) {
         Player leader = this.busy && GameWorld.partyMembers.size() > 0?((PartyMember)GameWorld.partyMembers.firstElement()).player:null;
         boolean canMove = !this.busy || BotConfig.targetName == null || self.name.equals(BotConfig.targetName) && Automation.isIdle();
         Monster target = self.target;
         if(BotConfig.useSpots && BotConfig.spotX.size() > 0 && BotConfig.spotIndex < 0) {
            this.walkSpawnPoints(flags, canMove);
         } else {
            boolean dodged = false;
            if(this.hasNearbyEnemy(flags, self.x, self.y) || this.isNearEnemy(self.x, self.y) || target != null && this.hasNearbyEnemy(flags, target.x, target.y)) {
               GameWorld.chat("Né");
               boolean switched = false;
               if(Player.autoMove && canMove) {
                  this.nextSlot();
                  switched = true;
               }

               if(switched) {
                  return;
               }

               dodged = true;
               target = null;
            }

            if(target == null || target.status == 0 || !isValidTarget(target, typeFilter) || !tierAllowed(target.tier, flags) || System.currentTimeMillis() - this.lastAttemptTime > 5000L) {
               target = this.pickTarget(self, typeFilter, flags, leader, canMove);
            }

            if(target == null && dodged && this.prevX > 0 && this.prevY > 0) {
               try {
                  Thread.sleep(100L);
                  Player.teleport(this.prevX, this.prevY);
                  Thread.sleep(100L);
               } catch (Exception e) {
                  ;
               }
            }

            // Use the first kind-4 skill on a dead party member
            if(Player.partyAssist && GameWorld.partyMembers.size() > 0 && self.job.classId == 6 && self.hp > 0) {
               for(int i = 0; i < self.skills.size(); ++i) {
                  Skill skill;
                  if((skill = (Skill)self.skills.elementAt(i)) != null && skill.info.kind == 4) {
                     if(!skill.isCoolingDown()) {
                        for(int j = 0; j < GameWorld.partyMembers.size(); ++j) {
                           PartyMember member;
                           if((member = (PartyMember)GameWorld.partyMembers.elementAt(j)).id != self.playerId && member.player != null && member.player.hp <= 0) {
                              try {
                                 Player dead = member.player;
                                 if(Math.abs(self.x - dead.x) > 50 || Math.abs(self.y - dead.y) > 50) {
                                    try {
                                       Thread.sleep(500L);
                                       Player.teleport(dead.x, dead.y);
                                    } catch (Exception e) {
                                       ;
                                    }
                                 }

                                 Thread.sleep(1000L);
                                 Network.get().sendPartyHeal(member.id);
                                 skill.lastUsed = System.currentTimeMillis();
                                 skill.pending = true;
                                 self.playEffect(GameWorld.skillTable[skill.info.id], 0);
                                 Thread.sleep(1000L);
                                 return;
                              } catch (Exception e) {
                                 ;
                              }
                           }
                        }
                     }

                     break;
                  }
               }
            }

            if(Player.autoTarget && !this.paused && (target == null || target.tier == 0 && (flags & 6) != 0)) {
               boolean wantTier1 = (flags & 2) != 0;
               boolean wantTier2 = (flags & 4) != 0;

               for(int i = 0; i < targets.size(); ++i) {
                  Monster candidate;
                  if((candidate = (Monster)targets.elementAt(i)).hp > 0 && candidate.status != 0 && candidate.status != 1 && !this.hasNearbyEnemy(flags, candidate.x, candidate.y) && !this.isNearEnemy(candidate.x, candidate.y) && isValidTarget(candidate, typeFilter) && (wantTier1 && candidate.tier == 1 || wantTier2 && candidate.tier == 2)) {
                     try {
                        target = candidate;
                        this.teleportTo(candidate);
                        break;
                     } catch (Exception e) {
                        ;
                     }
                  }
               }
            }

            if(activeSpell != null && target != null && (typeFilter == -1 || target.typeId == typeFilter) && tierAllowed(target.tier, flags)) {
               Skill spell;
               if((spell = activeSpell).isCoolingDown() && Player.autoSkills) {
                  try {
                     for(int i = 0; i < self.skills.size(); ++i) {
                        Skill skill;
                        if((skill = (Skill)self.skills.elementAt(i)) != null && System.currentTimeMillis() - skill.lastUsed >= skill.cooldownMs - 300L) {
                           select: {
                              if(skill.info.kind == 2) {
                                 // Buff skills are picked only when the buff is not already active
                                 if(Player.current().companion == null && Player.needHeal || (skill.info.id < 67 || skill.info.id > 72) && (Player.skillOnMobs || skill.info.id != 31) && (skill.info.id != 15 || Player.lowHpSkill && self.hp < self.maxHp * Player.hpPercent / 100)) {
                                    int now = (int)(System.currentTimeMillis() / 1000L);
                                    int j = 0;

                                    while(true) {
                                       if(j >= self.buffs.size()) {
                                          break select;
                                       }

                                       CooldownSkill buff;
                                       if((buff = (CooldownSkill)self.buffs.elementAt(j)) != null && (buff.info.type == skill.info.buffId || skill.info.id == 58 && buff.info.kind == 7) && buff.remaining - (now - buff.startedAt) >= 2) {
                                          break;
                                       }

                                       ++j;
                                    }
                                 }

                                 continue;
                              }

                              if(skill.info.kind == 3 && target.tier == 0 && target.hp > target.maxHp / 2?skill.info.id == 4 && (!Player.lowHpSkill || self.hp >= self.maxHp * Player.hpPercent / 100):skill.info.id != 7 && skill.info.id != 16 && skill.info.id != 25 && skill.info.id != 34 && skill.info.id != 43 || target.tier == 0 && target.hp < target.maxHp / 2 || (skill.info.id == 7 || skill.info.id == 16) && target.marked || (skill.info.id == 25 || skill.info.id == 34) && !target.stunned || skill.info.id == 43 && !target.frozen) {
                                 continue;
                              }
                           }

                           spell = skill;
                           Thread.sleep(1000L);
                           break;
                        }
                     }
                  } catch (Exception e) {
                     ;
                  }
               }

               if((spell.info.kind == 1 || spell.info.kind == 3) && (MathUtil.abs(self.x - target.sx) > spell.rangeX + 30 || MathUtil.abs(self.y - target.sy) > spell.rangeY + 30)) {
                  try {
                     self.target = null;
                     Thread.sleep(200L);
                     return;
                  } catch (Exception e) {
                     ;
                  }
               }

               if(System.currentTimeMillis() - spell.lastUsed < spell.cooldownMs + 100L) {
                  spell.pending = true;
               } else {
                  if(spell.info.kind == 2) {
                     Network.get().castSkill(spell.info.id);
                     Network.get().confirm();
                  } else {
                     int rangeX = spell.rangeX;
                     int rangeY = spell.rangeY;
                     selectedTargets.removeAllElements();
                     selectedPlayers.removeAllElements();
                     if(target != null && System.currentTimeMillis() - spell.lastUsed >= spell.cooldownMs + 25L) {
                        selectedTargets.addElement(target);

                        for(int i = 0; i < GameWorld.monsters.size() && selectedTargets.size() + selectedPlayers.size() < spell.maxTargets; ++i) {
                           Monster other;
                           if((other = (Monster)GameWorld.monsters.elementAt(i)).status != 0 && other.status != 1 && !other.equals(target) && target.sx - 100 <= other.sx && other.sx <= target.sx + 100 && target.sy - 50 <= other.sy && other.sy <= target.sy + 50 && tierAllowed(other.tier, flags) && (typeFilter == -1 || other.typeId == typeFilter)) {
                              selectedTargets.addElement(other);
                           }
                        }

                        for(int i = 0; i < GameWorld.players.size() && selectedTargets.size() + selectedPlayers.size() < spell.maxTargets; ++i) {
                           Player player;
                           if((player = (Player)GameWorld.players.elementAt(i)).state != 14 && player.state != 5 && player.state != 15 && (player.team == 3 || self.team == 3 || player.team == 1 && self.team == 1 || self.partyId >= 0 && self.partyId == player.playerId || self.guildId >= 0 && self.guildId == player.playerId) && !BotConfig.isIgnored(player.name) && target.x - rangeX <= player.x && player.x <= target.x + rangeX && target.y - rangeY <= player.y && player.y <= target.y + rangeY) {
                              selectedPlayers.addElement(player);
                           }
                        }
                     }

                     Network.get().castSkill(spell.info.id);
                     Network.get().sendTargets(selectedTargets, selectedPlayers, 1);
                  }

                  spell.lastUsed = System.currentTimeMillis();
                  if(!BotConfig.keepSkill) {
                     self.playEffect(GameWorld.skillTable[spell.info.id], 0);
                  }
               }

               this.lastAttemptTime = System.currentTimeMillis();
               if(spell.info.id == 15) {
                  try {
                     Thread.sleep(2000L);
                  } catch (Exception e) {
                  }
               }
            }
         }
      }
   }

   protected final void lootNearby() {
      if(!BotConfig.disabled) {
         Player self = Player.current();
         if(!hasActiveBuff()) {
            nearbyMobs.removeAllElements();
            int mask = this.buildMask(true, Player.maskA, Player.maskB);

            for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
               MobSpawn spawn;
               if(!(spawn = (MobSpawn)GameWorld.mobSpawns.elementAt(i)).ignored && (self.job.classId == 1 && spawn.template.typeId == 218 || (BotConfig.isTargetable(spawn.template) || spawn.template.typeId == -1) && (Player.freeSlotCount() > 2 || spawn.template.category == 19 || spawn.template.boss && Player.hasItem(spawn.template.typeId))) && !this.hasNearbyEnemy(mask, spawn.x, spawn.y) && (BotConfig.range < 0 || Math.abs(BotConfig.centerX - spawn.x) < BotConfig.range && Math.abs(BotConfig.centerY - spawn.y) < BotConfig.range) && !this.isNearEnemy(spawn.x, spawn.y) && (BotConfig.maxRange < 0 || MathUtil.distance(self.x, self.y, spawn.x, spawn.y) < BotConfig.maxRange || this.prevX > 0 && this.prevY > 0 && MathUtil.distance(this.prevX, this.prevY, spawn.x, spawn.y) < BotConfig.maxRange)) {
                  nearbyMobs.addElement(spawn);
               }
            }

            if(nearbyMobs.size() > 0) {
               try {
                  int startX = self.x;
                  int startY = self.y;
                  Monster previousTarget = self.target;
                  int index = 0;

                  spawnLoop:
                  while(index < nearbyMobs.size()) {
                     MobSpawn spawn = (MobSpawn)nearbyMobs.elementAt(index);
                     Thread.sleep(100L);
                     Player.teleport(spawn.x, GameState.groundY(spawn.x, spawn.y));
                     Thread.sleep(100L);
                     self.targetSpawn = spawn;
                     int attempt = 0;

                     while(true) {
                        if(attempt < 4 && spawn.state != 2 && !spawn.ignored) {
                           Network.get().pickUp(spawn.command);
                           if(!Automation.awaitResponse()) {
                              if(!this.isNearEnemy(self.x, self.y) && self.hp > 0) {
                                 ++attempt;
                                 continue;
                              }

                              break;
                           }
                        }

                        spawn.ignored = true;
                        spawn.ignoredAt = System.currentTimeMillis();
                        ++index;
                        continue spawnLoop;
                     }

                     // An enemy came close or the player died: stop looting
                     break;
                  }

                  Thread.sleep(100L);
                  Player.teleport(startX, startY);
                  Thread.sleep(100L);
                  self.target = previousTarget;
               } catch (Exception e) {
               }
            }

         }
      }
   }

   protected final void interactNpc() {
      if(GameState.mapId != 22) {
         this.goTo(22, -2, -1, -1);
      } else {
         Player self;
         if((self = Player.current()).companion == null) {
            for(int i = 0; i < self.skills.size(); ++i) {
               Skill skill;
               if((skill = (Skill)self.skills.elementAt(i)) != null && !skill.isCoolingDown() && skill.info.id >= 67 && skill.info.id <= 72) {
                  Network.get().castSkill(skill.info.id);
                  Network.get().confirm();
                  BotConfig.pause(1000L);
                  break;
               }
            }
         } else {
            Npc npc = GameWorld.findNpc(12);
            if(npc == null) {
               BotConfig.pause(500L);
               return;
            }
            if(Player.current().x == npc.x && Player.current().y == npc.y) {
               Network.get().sendAction(12, 3, 0);
               return;
            }

            Player.teleport(npc.x, npc.y);
         }

         BotConfig.pause(500L);
      }
   }

   public static boolean hasBossItem() {
      for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
         if(((MobSpawn)GameWorld.mobSpawns.elementAt(i)).template.category == 19) {
            return true;
         }
      }

      return false;
   }

   protected static void pickUpNearest() {
      int bestDistance = 115;
      MobSpawn nearest = null;
      Player self = Player.current();

      for(int i = 0; i < GameWorld.mobSpawns.size(); ++i) {
         MobSpawn spawn = (MobSpawn)GameWorld.mobSpawns.elementAt(i);
         int distance = MathUtil.distance(self.x, self.y, spawn.x, spawn.y);
         if((bestDistance == -1 || distance < bestDistance) && (BotConfig.isTargetable(spawn.template) || self.job.classId == 1 && spawn.template.typeId == 218) && (Player.freeSlotCount() > 2 || spawn.template.category == 19 || spawn.template.boss && Player.hasItem(spawn.template.typeId))) {
            bestDistance = distance;
            nearest = spawn;
         }
      }

      if(nearest != null && Player.autoLoot) {
         Network.get().pickUp(nearest.command);
      } else {
         BotConfig.pause(100L);
      }

   }

   private static boolean hasActiveBuff() {
      Player self;
      if((self = Player.current()).fastMode && self.hp < self.maxHp) {
         for(int i = 0; i < self.buffs.size(); ++i) {
            CooldownSkill buff;
            if((buff = (CooldownSkill)self.buffs.elementAt(i)) != null && buff.info.kind == 12) {
               return true;
            }
         }
      }

      return false;
   }

   protected abstract void execute();

   @Override
   public String toString() {
      return "";
   }

   public static void cinitclone() {
      targets = new ObjectList();
      enemies = new ObjectList();
      cooldownActive = false;
      cooldownStart = -1L;
      selectedTargets = new ObjectList();
      selectedPlayers = new ObjectList();
      nearbyMobs = new ObjectList();
   }

   public static void clears() {
      activeSpell = null;
      fastMode = false;
      moveRequested = false;
      targets = null;
      enemies = null;
      cooldownActive = false;
      cooldownStart = 0L;
      selectedTargets = null;
      selectedPlayers = null;
      nearbyMobs = null;
   }
}
