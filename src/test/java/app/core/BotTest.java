package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bot modes against the server stand-in, read from the commands it prints.
 */
public class BotTest {
    @BeforeClass
    public static void start() throws Exception {
        Fixture.start();
    }

    @Test
    public void autoFightAttacksLootsAndAfterDeathWalksBackToItsSpot() {
        Fixture.home();
        Player.moveTo(190, 200);
        // Only lines printed from here on count, so commands from earlier tests are not matched.
        int from = Fixture.lines.size();
        GameWorld.getInstance().leftButton.perform();
        assertTrue(Fixture.awaitCommand(from, "TARGETS") > 0);
        assertTrue(Fixture.awaitCommand(from, "PICKUP") > 0);
        // Dying can take a while, so this wait is two minutes rather than the default one.
        int dead = Fixture.awaitCommand(from, "RESPAWN", 120000L);
        assertTrue(dead > 0);
        // Searches start at the respawn line, so MAP 1 and the move back to the saved spot 190,200
        // must come after the death.
        int back = Fixture.awaitCommand(dead, "MAP 1");
        assertTrue(back > 0);
        assertTrue(Fixture.awaitCommand(back, "MOVE 190 200") > 0);
        Automation.halt();
    }

    @Test
    public void massacreAttacksOnlyItsTypeInItsZoneAndChangesZoneWhenTold() {
        Fixture.home();
        int from = Fixture.lines.size();
        MassacreTask task = new MassacreTask();
        // As the assertions show, the first argument is the monster type and the last the zone:
        // type 1 in zone 2.
        task.setTarget(1, 1, 2);
        Automation.start(task);
        assertTrue(Fixture.awaitCommand(from, "ZONE 2") > 0);
        // The monster list is read only once the zone is 2, so the ids in TARGETS are looked up
        // among that zone's monsters.
        assertTrue(Fixture.await(() -> GameState.zone == 2));
        Map<String, Integer> types = new HashMap<>();
        for (Object m : GameWorld.monsters) {
            types.put(String.valueOf(((Monster) m).id), ((Monster) m).typeId);
        }
        int attack = Fixture.awaitCommand(from, "TARGETS");
        assertTrue(attack > 0);
        String line = Fixture.lines.get(attack);
        // Takes the ids between the brackets of the TARGETS line, split on comma and space; each
        // must map to type 1.
        for (String id : line.substring(line.indexOf('[') + 1, line.indexOf(']')).split(", ")) {
            assertEquals(Integer.valueOf(1), types.get(id));
        }
        from = Fixture.lines.size();
        MassacreTask other = new MassacreTask();
        other.setTarget(1, 1, 1);
        Automation.start(other);
        assertTrue(Fixture.awaitCommand(from, "ZONE 1") > 0);
        Automation.halt();
    }

    @Test
    public void aFullBagIsSoldInTownOnAMountThenEachModeFightsOnAtItsSpot() {
        Fixture.home();
        Player.moveTo(190, 200);
        int from = Fixture.lines.size();
        GameWorld.getInstance().leftButton.perform();
        // Waits up to 150 s for the selling commands in this order, then for the return to map 1,
        // the saved spot 190,200 and a new attack.
        int sold = Fixture.inOrder(from, 150000L, "SKILL 67", "CONFIRM", "MOVE 40 200", "ACTION 12 3 0");
        Fixture.inOrder(sold, 60000L, "MAP 1", "MOVE 190 200", "TARGETS");
        from = Fixture.lines.size();
        MassacreTask task = new MassacreTask();
        task.setTarget(0, 1, 0);
        Automation.start(task);
        sold = Fixture.inOrder(from, 150000L, "SKILL 67", "CONFIRM", "MOVE 40 200", "ACTION 12 3 0");
        // After selling, the massacre task is expected back on map 1 and attacking, with no move
        // to a saved spot checked.
        Fixture.inOrder(sold, 60000L, "MAP 1", "TARGETS");
        Automation.halt();
    }

    @Test
    public void theBossRouteTakesTheBossItemOnItsSpotOnMaps157Then158Then159() {
        Fixture.home();
        int from = Fixture.lines.size();
        MassacreTask task = new MassacreTask();
        task.setTarget(0, 1, 0);
        // bossRoute and autoTarget are static, so they are switched off in the finally block.
        MassacreTask.bossRoute = true;
        Player.autoTarget = true;
        Automation.start(task);
        try {
            // On each of maps 157, 158 and 159 the bot attacks there, moves to that map's item
            // spot and picks up. STOP follows, and then boss3Killed must be set.
            Fixture.inOrder(from, 60000L, "MAP 157", "TARGETS [157", "MOVE 892 240", "PICKUP", "MAP 158", "TARGETS [158",
                    "MOVE 931 432", "PICKUP", "MAP 159", "TARGETS [159", "MOVE 588 600", "PICKUP", "STOP");
            assertTrue(BotConfig.boss3Killed);
        } finally {
            Automation.halt();
            MassacreTask.bossRoute = false;
            Player.autoTarget = false;
        }
    }

    @Test
    public void pkModeTakesAFullHpPlayerToThePkMapAndZone() {
        Fixture.home();
        Player me = Player.current();
        // A hurt player walks to 170,200 and is left up to 60 s to die, so home() then requests a
        // respawn.
        if (me.hp < me.maxHp) {
            Player.moveTo(170, 200);
            Fixture.await(() -> me.hp <= 0, 60000L);
            Fixture.home();
        }
        BotConfig.pkMap = 2;
        BotConfig.pkFightZone = 1;
        PkSettingsForm.targetX = 120;
        PkSettingsForm.targetY = 200;
        BotConfig.pkMode = true;
        int from = Fixture.lines.size();
        try {
            AutoFightTask task = new AutoFightTask();
            task.reset();
            Automation.start(task);
            int map = Fixture.awaitCommand(from, "MAP 2");
            assertTrue(map > 0);
            // Each wait starts at the previous command's line, so map, zone and move must come in
            // that order.
            int zone = Fixture.awaitCommand(map, "ZONE 1");
            assertTrue(zone > 0);
            assertTrue(Fixture.awaitCommand(zone, "MOVE 120 200") > 0);
        } finally {
            BotConfig.pkMode = false;
            Automation.halt();
        }
    }

    @Test
    public void upTimeClosesTheConnectionAtTheOffTimeAndReconnectsAtTheOnTime() {
        Fixture.home();
        AutoFightTask task = new AutoFightTask();
        task.reset();
        try {
            Calendar now = MathUtil.gmtCalendar();
            // After second 50 it first waits 11 s, so the off minute set below is not over before
            // the task checks it: at 10:30:55 it waits until 10:31:06.
            if (now.get(Calendar.SECOND) > 50) {
                BotConfig.sleep(11000L);
                now = MathUtil.gmtCalendar();
            }
            BotConfig.offHour = now.get(Calendar.HOUR_OF_DAY);
            BotConfig.offMinute = now.get(Calendar.MINUTE);
            // The on time is 12 hours after the off time, so the connection stays closed until the
            // times are swapped below.
            BotConfig.onHour = (BotConfig.offHour + 12) % 24;
            Automation.start(task);
            assertTrue(Fixture.await(() -> !Network.instance().isConnected()));
            // Swapping makes the current minute the on time, so the program reconnects and is
            // expected back on map 1.
            BotConfig.onHour = BotConfig.offHour;
            BotConfig.onMinute = BotConfig.offMinute;
            BotConfig.offHour = (BotConfig.onHour + 12) % 24;
            assertTrue(Fixture.await(() -> Network.instance().isConnected() && GameState.mapId == 1));
        } finally {
            Automation.halt();
            // -1 turns the off time off again, as Fixture sets it.
            BotConfig.offHour = -1;
        }
    }
}
