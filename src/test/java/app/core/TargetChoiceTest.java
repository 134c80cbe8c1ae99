package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Which monster Behavior.pickTarget takes: the type and aggro filters, the "taken" box around
 * tracked monsters, the danger box around listed players, the score and the any-zone order. No
 * program runs and Network has no connection, so nothing is sent.
 */
public class TargetChoiceTest {
    static class Bot extends Behavior {
        protected void execute() {
        }
    }

    static class Melee extends MeleeBehavior {
        protected void execute() {
        }
    }

    static class Ranged extends RangedBot {
        protected void execute() {
        }
    }

    private final Bot bot = new Bot();

    @BeforeClass
    public static void device() throws Exception {
        Device.init();
    }

    @Before
    public void clean() {
        GameWorld.monsters.removeAllElements();
        GameWorld.mobSpawns.removeAllElements();
        Behavior.clearMonsters();
        Behavior.clearPlayers();
        Player me = Player.current();
        me.id = 1;
        me.posX = 100;
        me.posY = 200;
        me.team = 0;
        me.party = -1;
        Skill skill = new Skill();
        skill.rangeX = 1000;
        skill.rangeY = 1000;
        skill.maxTargets = 15;
        me.currentSkill = skill;
        Behavior.activeSkill = skill;
        Player.partyFlag = false;
        Automation.enabled = false;
    }

    /** A live monster standing (tile) at x, y; its spawn point (world) is 10 px right and down. */
    static Monster mob(int type, int aggro, int x, int y) {
        Monster m = new Monster();
        m.id = GameWorld.monsters.size() + Behavior.monsters.size() + 100;
        m.typeId = type;
        m.aggro = aggro;
        m.hp = 10;
        m.maxHp = 10;
        m.status = 2;
        m.tileX = x;
        m.tileY = y;
        m.worldX = x + 10;
        m.worldY = y + 10;
        return m;
    }

    private Monster pick(Behavior b, int type, int flags) {
        return b.pickTarget(Player.current(), type, flags, null, false);
    }

    @Test
    public void typeAndAggroFilters() {
        Monster m = mob(5, 0, 150, 200);
        GameWorld.monsters.addElement(m);
        assertSame(m, pick(bot, -1, 1));
        assertSame(m, Player.current().target);
        assertSame(m, pick(bot, 5, 1));
        assertNull(pick(bot, 6, 1));
        // Aggro 0..3 need bits 1, 2, 4 and 8; other aggro only a negative filter.
        assertNull(pick(bot, -1, 2));
        m.aggro = 1;
        assertNull(pick(bot, -1, 1));
        assertSame(m, pick(bot, -1, 2));
        m.aggro = 2;
        assertNull(pick(bot, -1, 3));
        assertSame(m, pick(bot, -1, 4));
        m.aggro = 3;
        assertNull(pick(bot, -1, 7));
        assertSame(m, pick(bot, -1, 8));
        m.aggro = 4;
        assertNull(pick(bot, -1, 15));
        assertSame(m, pick(bot, -1, -1));
        // Type 202 in status 8 never matches; dead and status 0/1 monsters are never taken.
        m.typeId = 202;
        m.status = 8;
        assertNull(pick(bot, -1, -1));
        assertNull(pick(bot, 202, -1));
        m.status = 1;
        assertNull(pick(bot, 202, -1));
        m.status = 2;
        m.hp = 0;
        assertNull(pick(bot, 202, -1));
    }

    @Test
    public void trackedMonstersTakeTheSpotsWithin100OfTheirSpawnPoint() {
        Monster m = mob(5, 0, 150, 200);
        GameWorld.monsters.addElement(m);
        // The box is around the blocker's spawn point (world) and holds the candidate's tile.
        Monster blocker = mob(5, 1, 240, 290);
        Behavior.monsters.addElement(blocker);
        assertNull(pick(bot, -1, 1));
        blocker.worldX = 251;
        assertSame(m, pick(bot, -1, 1));
        blocker.worldX = 250;
        blocker.worldY = 99;
        assertSame(m, pick(bot, -1, 1));
        blocker.worldY = 100;
        assertNull(pick(bot, -1, 1));
        // Aggro 1 blocks without bit 2, aggro 2 without bit 4, an elite unless both are set.
        assertSame(m, pick(bot, -1, 3));
        blocker.aggro = 2;
        assertNull(pick(bot, -1, 3));
        assertSame(m, pick(bot, -1, -1));
        blocker.aggro = 1;
        blocker.elite = true;
        assertNull(pick(bot, -1, 3));
        assertSame(m, pick(bot, -1, -1));
        // Aggro 3 blocks all but melee and ranged bots; a filter of 4 or more is never blocked.
        blocker.elite = false;
        blocker.aggro = 3;
        assertNull(pick(bot, -1, -1));
        assertSame(m, pick(new Melee(), -1, -1));
        assertSame(m, pick(new Ranged(), -1, -1));
        assertSame(m, pick(bot, -1, 5));
    }

    @Test
    public void deadStatusZeroAndAggroZeroTrackedMonstersArePruned() {
        Monster m = mob(5, 0, 150, 200);
        GameWorld.monsters.addElement(m);
        Monster dead = mob(5, 1, 150, 200);
        dead.hp = 0;
        Monster calm = mob(5, 0, 150, 200);
        Monster gone = mob(5, 1, 150, 200);
        gone.status = 0;
        Monster kept = mob(5, 1, 150, 200);
        Behavior.monsters.addAll(Arrays.asList(dead, calm, gone, kept));
        assertSame(m, pick(bot, -1, 3));
        assertEquals(Arrays.asList(kept), Behavior.monsters);
    }

    @Test
    public void listedPlayersEndangerTheirBoxOnlyWithPartyFlagAndNotForMelee() {
        Player.partyFlag = true;
        Monster m = mob(5, 0, 150, 200);
        GameWorld.monsters.addElement(m);
        Player other = new Player();
        other.id = 7;
        other.posX = 450;
        other.posY = -100;
        Behavior.addPlayer(other);
        assertSame(m, pick(bot, -1, 1));
        // Team 3 or our party is listed; a listed player is dropped once neither holds.
        other.team = 3;
        Behavior.addPlayer(other);
        assertNull(pick(bot, -1, 1));
        assertSame(m, pick(new Melee(), -1, 1));
        Player.partyFlag = false;
        assertSame(m, pick(bot, -1, 1));
        Player.partyFlag = true;
        other.posX = 451;
        assertSame(m, pick(bot, -1, 1));
        other.posX = 450;
        other.posY = -101;
        assertSame(m, pick(bot, -1, 1));
        other.posY = -100;
        other.team = 0;
        Behavior.addPlayer(other);
        assertSame(m, pick(bot, -1, 1));
        other.party = 1;
        Behavior.addPlayer(other);
        Behavior.addPlayer(other);
        assertNull(pick(bot, -1, 1));
        // The current player is never listed, whatever its team.
        Behavior.clearPlayers();
        Player me = Player.current();
        me.team = 3;
        Behavior.addPlayer(me);
        assertSame(m, pick(bot, -1, 1));
    }

    @Test
    public void addingAPlayerNearUsWhileAutomationRunsDropsOurTarget() {
        Player me = Player.current();
        Monster target = mob(5, 0, 0, 0);
        me.target = target;
        Behavior.addPlayer(hostile(me.posX - 300, me.posY + 300));
        assertSame(target, me.target);
        Automation.enabled = true;
        Behavior.addPlayer(hostile(me.posX + 301, me.posY));
        assertSame(target, me.target);
        Behavior.addPlayer(hostile(me.posX - 300, me.posY + 300));
        assertNull(me.target);
    }

    private static Player hostile(int x, int y) {
        Player p = new Player();
        p.team = 3;
        p.posX = x;
        p.posY = y;
        return p;
    }

    @Test
    public void higherAggroOutranksAClusterAndEqualScoresGoToTheNearer() {
        // 15 aggro-0 monsters in one spot score 0<<4|15 = 15; one aggro-1 monster scores 17.
        for (int i = 0; i < 15; i++) {
            GameWorld.monsters.addElement(mob(5, 0, 400 + i, 200));
        }
        Monster lone = mob(5, 1, 900, 200);
        GameWorld.monsters.addElement(lone);
        assertSame(lone, pick(bot, -1, 3));
        // Among aggro-0 monsters, the cluster beats a nearer lone one.
        GameWorld.monsters.removeElement(lone);
        Monster near = mob(5, 0, 100, 190);
        GameWorld.monsters.addElement(near);
        assertSame(GameWorld.monsters.firstElement(), pick(bot, -1, 3));
        // Equal scores: the shorter distance from where the player stands.
        GameWorld.monsters.removeAllElements();
        Monster farther = mob(5, 1, 400, 190);
        Monster nearer = mob(5, 1, 300, 190);
        GameWorld.monsters.addAll(Arrays.asList(farther, nearer));
        assertSame(nearer, pick(bot, -1, 3));
    }

    @Test
    public void neighboursCountOnlyWhenTheyPassTheTypeAndAggroFilters() {
        // Beside the first stand one of another type and one of a filtered aggro; beside the
        // second, one that passes both.
        Monster first = mob(5, 0, 150, 200);
        Monster second = mob(5, 0, 600, 200);
        GameWorld.monsters.addAll(Arrays.asList(first, mob(6, 0, 160, 200), mob(5, 1, 170, 200), second, mob(5, 0, 610, 200)));
        assertSame(second, pick(bot, 5, 1));
    }

    @Test
    public void withNoSkillSelectedTheCountIsNotCapped() {
        Behavior.activeSkill = null;
        Monster m = mob(5, 0, 150, 200);
        GameWorld.monsters.addElement(m);
        assertSame(m, pick(bot, -1, 1));
    }

    @Test(timeout = 5000)
    public void aWalkWithNoMonsterOnThePathEndsAfterItsLastPoint() {
        BotConfig.pathXs.addAll(Arrays.asList(40, 300));
        BotConfig.pathYs.addAll(Arrays.asList(200, 200));
        BotConfig.pathIndex = 1;
        try {
            bot.walkToTargets(-1, false);
            assertEquals(0, BotConfig.pathIndex);
        } finally {
            BotConfig.pathXs.removeAllElements();
            BotConfig.pathYs.removeAllElements();
        }
    }

    @Test
    public void anyZoneTakesLowerAggroThenLowerSpawnPointOrTheFirstEliteForMaps157To159() {
        bot.anyZone = true;
        Monster first = mob(5, 1, 300, 300);
        Monster lowerAggro = mob(5, 0, 300, 400);
        GameWorld.monsters.addAll(Arrays.asList(first, lowerAggro));
        assertSame(lowerAggro, pick(bot, -1, -1));
        // A lower spawn point wins only at the same aggro, and at the same height the left one.
        Monster higherUp = mob(5, 0, 300, 350);
        GameWorld.monsters.addAll(Arrays.asList(higherUp, mob(5, 2, 0, 0)));
        assertSame(higherUp, pick(bot, -1, -1));
        Monster left = mob(5, 0, 200, 350);
        GameWorld.monsters.addElement(left);
        assertSame(left, pick(bot, -1, -1));
        Monster elite = mob(5, 3, 900, 900);
        elite.elite = true;
        GameWorld.monsters.addElement(elite);
        bot.fightMap = 158;
        assertSame(elite, pick(bot, -1, -1));
    }

    @Test
    public void withNoTargetAnAnyZoneBotWaitsOnlyWhenNoSafeSpawnIsLeft() {
        // The danger test of the fallback scan uses the spawn's origin, not its id.
        bot.anyZone = true;
        Player.partyFlag = true;
        Player other = new Player();
        other.team = 3;
        other.posX = 1000;
        other.posY = 1000;
        Behavior.addPlayer(other);
        MobSpawn spawn = new MobSpawn();
        spawn.spawnId = 5000;
        spawn.info = new SpriteData();
        spawn.info.category = 19;
        spawn.spawnX = 100;
        spawn.spawnY = 200;
        spawn.originX = 1100;
        spawn.originY = 1100;
        GameWorld.mobSpawns.addElement(spawn);
        bot.savedX = 7;
        bot.savedY = 8;
        assertNull(pick(bot, -1, -1));
        assertEquals(-1, bot.savedX);
        assertEquals(-1, bot.savedY);
        bot.savedX = 7;
        spawn.originX = 1301;
        assertNull(pick(bot, -1, -1));
        assertEquals(7, bot.savedX);
    }
}
