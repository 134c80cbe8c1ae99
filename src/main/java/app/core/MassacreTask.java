/*
 * Hunts one monster type on a chosen map and zone. In hd9x mode, at set hours, it switches to a
 * three-boss event route across maps 157, 158 and 159. Each execute call does one step, with the
 * static bossRoute flag choosing the route and six BotConfig boss flags recording progress. On the
 * route, a boss counts as found when hasSummoner is true and as killed once it turns false after
 * being found. setTarget must be called to choose the monster, map and zone before hunting.
 */
package app.core;

import java.util.Calendar;

/**
 * Hunts one monster type. In event mode it visits the boss maps 157, 158 and 159 in turn.
 */
public final class MassacreTask extends Behavior {
    public int type;
    private long lastActionTime;
    public static boolean bossRoute;
    private static boolean retryPending;

    static {
        Static.regClass(29);
        cinitclone();
    }

    /**
     * mapId is kept in fightMap and zoneId in fightZone. When the map ignores zones, anyZone is
     * set and any zone counts.
     */
    public final void setTarget(int type, int mapId, int zoneId) {
        // The base reset runs first; the six boss flags are then cleared so progress from an
        // earlier route does not carry over.
        super.reset();
        this.fightMap = mapId;
        this.fightZone = zoneId;
        this.anyZone = GameState.ignoresZone(mapId);
        this.type = type;
        BotConfig.boss1Killed = false;
        BotConfig.boss2Killed = false;
        BotConfig.boss3Killed = false;
        BotConfig.boss1Found = false;
        BotConfig.boss2Found = false;
        BotConfig.boss3Found = false;
    }

    @Override
    public final void execute() {
        // Hour and minute are read once per step and used by the hd9x window and the third-boss
        // timing.
        Calendar calendar = MathUtil.gmtCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Same percentage as in the fight task, but PK mode here needs at least 80.
        long healthPercent = 100L * Player.current().hp / GameWorld.maxHpByLevel[Player.current().level];
        // While bossRoute is false the task hunts the chosen monster. While it is true it runs the
        // three-boss event route.
        if (!bossRoute) {
            if (Behavior.needsRespawn()) {
                if (Player.ready) {
                    // actionDelay * 100 / 10 is actionDelay * 10 ms, so 30 gives 300 ms before and
                    // after the respawn request.
                    long wait = (BotConfig.actionDelay * 100L) / 10L;
                    BotConfig.sleep(wait);
                    Behavior.respawn();
                    BotConfig.sleep(wait);
                }
                return;
            }
            if (BotConfig.hd9xMode) {
                // In hd9x mode, 2:07–2:59 and 3:45–3:59 enter the event and switch to the boss route.
                if ((hour == 2) && minute >= 7 || (hour == 3) && minute >= 45) {
                    EventPortal.enter();
                    bossRoute = true;
                    return;
                }
            }
            // On the normal route all six flags are cleared, so the next event starts again at
            // boss one.
            if (BotConfig.boss1Killed || BotConfig.boss2Killed || BotConfig.boss3Killed || BotConfig.boss1Found || BotConfig.boss2Found || BotConfig.boss3Found) {
                BotConfig.boss1Killed = false;
                BotConfig.boss2Killed = false;
                BotConfig.boss3Killed = false;
                BotConfig.boss1Found = false;
                BotConfig.boss2Found = false;
                BotConfig.boss3Found = false;
            }
            // eventActive is false on the normal route and set true on each boss-route step that
            // gets past respawn.
            BotConfig.eventActive = false;
            if (healthPercent >= 80L && BotConfig.pkMode) {
                BotConfig.startPk();
                BotConfig.sleep(500L);
                return;
            }
            if (!Behavior.pvpEnabled && Player.current().needsReturn) {
                returnToTown();
                return;
            }
            // On the target map and zone, or on any zone when anyZone is set, fight there.
            // Anywhere else, travel back first.
            if (fightMap == GameState.mapId && (anyZone || fightZone == GameState.zone)) {
                // Here the attack comes before looting, with the chosen type and the first flag
                // forced true.
                this.attackLoop(this.type, buildFlags(true, Player.pvpLeft, Player.pvpRight));
                collectLoot();
            } else {
                goTo(this.fightMap, this.fightZone, this.savedX, savedY);
            }
        } else {
            if (Behavior.needsRespawn()) {
                if (Player.ready) {
                    long wait = (BotConfig.actionDelay * 100L) / 10L;
                    BotConfig.sleep(wait);
                    Behavior.respawn();
                    BotConfig.sleep(wait);
                }
            } else {
                // retryPending is set once the first boss is killed; if the player is then on none
                // of the three event maps, the route ends and the normal hunt resumes.
                if (retryPending && GameState.mapId != 157 && GameState.mapId != 158 && GameState.mapId != 159) {
                    bossRoute = false;
                    retryPending = false;
                    return;
                }
                BotConfig.eventActive = true;
                // On an event map with eventProgress 0, leftover flags are cleared so the route
                // restarts at boss one.
                if ((GameState.mapId == 157 || GameState.mapId == 158 || GameState.mapId == 159) && Player.eventProgress == 0) {
                    if (BotConfig.boss1Killed || BotConfig.boss2Killed || BotConfig.boss3Killed || BotConfig.boss1Found || BotConfig.boss2Found || BotConfig.boss3Found) {
                        BotConfig.boss1Killed = false;
                        BotConfig.boss2Killed = false;
                        BotConfig.boss3Killed = false;
                        BotConfig.boss1Found = false;
                        BotConfig.boss2Found = false;
                        BotConfig.boss3Found = false;
                    }
                }
                // The killed flags choose the stage: none killed is boss one, only boss 1 is boss
                // two, bosses 1 and 2 is boss three, and all three is the waiting stage; any other
                // combination does nothing.
                if (!BotConfig.boss1Killed && !BotConfig.boss2Killed && !BotConfig.boss3Killed) {

                    // First boss on map 157.
                    if (GameState.mapId != 157) {
                        // goTo is passed zone -2 and position -1, -1 rather than a saved zone and
                        // spot.
                        goTo(157, -2, -1, -1);
                        return;
                    }
                    // A boss found earlier with no summoner now counts as killed.
                    if (!Behavior.hasSummoner() && BotConfig.boss1Found) {
                        BotConfig.boss1Killed = true;
                        retryPending = true;
                        BotConfig.sleep(250L);
                        return;
                    }
                    // Until a summoner appears, monster type 199 is attacked.
                    if (!BotConfig.boss1Found && !Behavior.hasSummoner()) {
                        this.attackLoop(199, -1);
                        return;
                    }
                    if (Behavior.hasSummoner()) {
                        BotConfig.boss1Found = true;
                        // Once the player stands exactly at 892, 240, the nearest item is picked
                        // up each step; before that, the player moves there and waits 250 ms.
                        if (Player.current().posX == 892 && Player.current().posY == 240) {
                            Behavior.pickUpNearest();
                            return;
                        }
                        Player.moveTo(892, 240);
                        BotConfig.sleep(250L);
                        return;
                    }
                } else if (BotConfig.boss1Killed && !BotConfig.boss2Killed && !BotConfig.boss3Killed) {

                    // Second boss on map 158.
                    if (GameState.mapId != 158) {
                        goTo(158, -2, -1, -1);
                        return;
                    }
                    // Same found-then-gone test as the first boss, but retryPending is not set
                    // here.
                    if (!Behavior.hasSummoner() && BotConfig.boss2Found) {
                        BotConfig.boss2Killed = true;
                        BotConfig.sleep(250L);
                        return;
                    }
                    if (!BotConfig.boss2Found && !Behavior.hasSummoner()) {
                        this.attackLoop(200, -1);
                        return;
                    }
                    if (Behavior.hasSummoner()) {
                        BotConfig.boss2Found = true;
                        if (Player.current().posX == 931 && Player.current().posY == 432) {
                            Behavior.pickUpNearest();
                            return;
                        }
                        Player.moveTo(931, 432);
                        BotConfig.sleep(250L);
                        return;
                    }
                } else if (BotConfig.boss1Killed && BotConfig.boss2Killed && !BotConfig.boss3Killed) {

                    // Third boss on map 159.
                    if (GameState.mapId != 159) {
                        goTo(159, -2, -1, -1);
                        return;
                    }
                    if (BotConfig.boss3Found && !Behavior.hasSummoner()) {
                        BotConfig.boss3Killed = true;
                        BotConfig.sleep(250L);
                        return;
                    }
                    if (!BotConfig.boss3Found && !Behavior.hasSummoner()) {
                        // Outside 2:00 to 3:19, type 198 is attacked; for example, 3:20 attacks
                        // while 3:10 goes on to the progress check.
                        if (hour != 2 && (hour != 3 || minute >= 20)) {
                            this.attackLoop(198, -1);
                            return;
                        }
                        // Inside that window, attacking continues until eventProgress reaches 61.
                        if (Player.eventProgress < 61) {
                            this.attackLoop(198, -1);
                            return;
                        }
                        // lastActionTime also throttles the 120 s retreat below. Here it limits
                        // the chat message to one every 10 s.
                        if (System.currentTimeMillis() - lastActionTime >= 10000L) {
                            Network.instance().sendChat("Xong 3 boss!! Zang iu bạn");
                            // bossRoute is cleared while the boss flags stay set; the next
                            // normal-route step clears them.
                            bossRoute = false;
                            lastActionTime = System.currentTimeMillis();
                            return;
                        }
                    } else if (Behavior.hasSummoner()) {
                        BotConfig.boss3Found = true;
                        if (Player.current().posX == 588 && Player.current().posY == 600) {
                            Behavior.pickUpNearest();
                            return;
                        }
                        Player.moveTo(588, 600);
                        BotConfig.sleep(250L);
                        return;
                    }
                } else if (BotConfig.boss1Killed && BotConfig.boss2Killed && BotConfig.boss3Killed) {
                    // With all three killed, the player returns to map 157 if not on an event map.
                    if (GameState.mapId != 157 && GameState.mapId != 158 && GameState.mapId != 159) {
                        goTo(157, -2, -1, -1);
                        return;
                    }
                    // Once every 120 s it calls retreat and pauses 2 s; lastActionTime is shared
                    // with the chat throttle above.
                    if (System.currentTimeMillis() - lastActionTime >= 120000L) {
                        Behavior.retreat();
                        BotConfig.sleep(2000L);
                        lastActionTime = System.currentTimeMillis();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final String toString() {
        // A type outside Monster.all, such as -1, leaves the monster name out of the label; both
        // forms end with a trailing space.
        if (this.type >= 0 && this.type < Monster.all.length) {
            StringBuilder result = new StringBuilder("Tàn sát ");
            result.append(Monster.all[this.type].name);
            result.append(" ");
            result.append(BotConfig.hd9xMode ? "hd9x " : "");
            result.append(BotConfig.pkMode ? "pk " : "");
            return result.toString();
        }
        StringBuilder result = new StringBuilder("Tàn sát ");
        result.append(BotConfig.hd9xMode ? "hd9x " : "");
        result.append(BotConfig.pkMode ? "pk " : "");
        return result.toString();
    }

    /**
     * cinitclone and clears both set the two static route flags to false.
     */
    public static void cinitclone() {
        bossRoute = false;
        retryPending = false;
    }

    public static void clears() {
        bossRoute = false;
        retryPending = false;
    }
}
