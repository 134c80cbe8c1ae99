/*
 * Checks Behavior's static rules, its route packet and its zone cycling without running the
 * program. Device.serve connects Network once for the class to a loopback socket, and the tests
 * read the frames it would send through the shared stream. Device.frame skips frames up to a given
 * type. Device.nothingSent sends a stop-moving marker and fails unless that marker is the very
 * next frame. Behavior's lists, GameWorld and Player.current() are static and shared, so each test
 * starts from the reset made before it. Calls that change zone run on a second thread, which the
 * test releases once the change arrives.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behavior's static rules and zone cycling, with Network connected to a loopback socket that
 * reads what would go to the server. No program runs.
 */
public class BehaviorRulesTest {
    /**
     * One stream serves the whole class, so a frame one test leaves unread is met by the next
     * test: frame skips it if its type differs, while nothingSent fails on it.
     */
    private static DataInputStream sent;

    @BeforeClass
    public static void device() throws Exception {
        // init returns at once after its first run, so every test class can call it and they all
        // share one device.
        Device.init();
        sent = Device.serve();
    }

    @Before
    public void clean() {
        // These lists and the current player outlive each test, so they are reset here: the player
        // gets id 1 and team 2 and stands at 100,200 with an empty bag.
        Behavior.clearMonsters();
        GameWorld.npcs.removeAllElements();
        Player me = Player.current();
        me.id = 1;
        me.posX = 100;
        me.posY = 200;
        me.team = 2;
        me.bag.removeAllElements();
        // With no active bot, the skill packet leaves mana alone, which the mana test relies on.
        BotConfig.activeBot = null;
        BotConfig.leaderName = null;
    }

    /**
     * Sets only the fields addMonster decides on; the rest keep Monster's defaults.
     */
    private static Monster monster(boolean elite, int status, int aggro, int maxHp) {
        Monster m = new Monster();
        m.elite = elite;
        m.status = status;
        m.aggro = aggro;
        m.maxHp = maxHp;
        return m;
    }

    @Test
    public void addMonsterKeepsElitesAndClassesAggroZeroByMaxHp() {
        // With multiplier 5, maxHp 50 and 500 are ten and a hundred times it, so those aggro-0
        // monsters are kept with aggro 1 and 2, while the aggro-0 one at 60 is dropped. The elite
        // stays as it is. Of the rest only the aggro-1 monster at status 2 with maxHp 60 is kept.
        // Adding ten a second time still leaves one copy, in first-add order.
        GameWorld.getInstance().multiplier = 5;
        Monster elite = monster(true, 0, 0, 60);
        Monster ten = monster(false, 2, 0, 50);
        Monster hundred = monster(false, 2, 0, 500);
        Monster odd = monster(false, 2, 0, 60);
        Monster angry = monster(false, 2, 1, 60);
        Monster still = monster(false, 0, 1, 60);
        Monster three = monster(false, 2, 3, 60);
        Monster plain = monster(false, 2, 1, 5);
        for (Monster m : Arrays.asList(elite, ten, hundred, odd, angry, still, three, plain, ten)) {
            Behavior.addMonster(m);
        }
        assertEquals(Arrays.asList(elite, ten, hundred, angry), Behavior.monsters);
        assertEquals(0, elite.aggro);
        assertEquals(1, ten.aggro);
        assertEquals(2, hundred.aggro);
        assertEquals(1, angry.aggro);
    }

    /**
     * Bit 4 follows the third argument and bit 2 the second. Bit 1 is set when the first is true
     * or the second false, so (false, true, false) gives 2 and (true, false, true) gives 5. An
     * any-zone bot gets -1 whatever the arguments.
     */
    @Test
    public void buildFlags() {
        Behavior bot = new TargetChoiceTest.Bot();
        assertEquals(1, bot.buildFlags(false, false, false));
        assertEquals(1, bot.buildFlags(true, false, false));
        assertEquals(2, bot.buildFlags(false, true, false));
        assertEquals(5, bot.buildFlags(true, false, true));
        assertEquals(7, bot.buildFlags(true, true, true));
        bot.anyZone = true;
        assertEquals(-1, bot.buildFlags(true, true, true));
    }

    /**
     * The payload is the id as a four-byte big-endian int.
     */
    private static byte[] idPayload(int id) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeInt(id);
        return b.toByteArray();
    }

    @Test
    public void ourSkillPacketTakesTheCostWhileABotRunsAndManaExceedsIt() throws Exception {
        Player me = Player.current();
        Skill skill = new Skill();
        skill.cost = 30;
        me.currentSkill = skill;
        me.mana = 100;
        // Our id is 1 and the cost 30; with no active bot this packet leaves mana at 100.
        Behavior.onPacket((byte) 60, idPayload(1));
        assertEquals(100, me.mana);
        BotConfig.activeBot = new TargetChoiceTest.Bot();
        Behavior.onPacket((byte) 62, idPayload(1));
        // Id 2 is not ours, so even with a bot running mana stays at 100.
        Behavior.onPacket((byte) 60, idPayload(2));
        assertEquals(100, me.mana);
        // For our id, packets 60 and 61 each take the cost: 100 goes to 70, then 70 to 40.
        Behavior.onPacket((byte) 60, idPayload(1));
        assertEquals(70, me.mana);
        Behavior.onPacket((byte) 61, idPayload(1));
        assertEquals(40, me.mana);
        // Mana must exceed the cost: at 30 against a cost of 30 nothing is taken.
        me.mana = 30;
        Behavior.onPacket((byte) 61, idPayload(1));
        assertEquals(30, me.mana);
    }

    /**
     * Clears the named private static ObjectList of Behavior through reflection and refills it
     * with the items in order.
     */
    @SuppressWarnings("unchecked")
    private static void queue(String name, Object... items) throws Exception {
        Field f = Behavior.class.getDeclaredField(name);
        f.setAccessible(true);
        ObjectList list = (ObjectList) f.get(null);
        list.removeAllElements();
        list.addAll(Arrays.asList(items));
    }

    /**
     * World coordinates are the tile ones negated, so a route holding positive values shows it was
     * built from tiles.
     */
    private static Monster at(int x, int y) {
        Monster m = new Monster();
        m.tileX = x;
        m.tileY = y;
        m.worldX = -x;
        m.worldY = -y;
        return m;
    }

    @Test
    public void sendTargetsRoutesFromTheFirstThroughAtMostSixMore() throws Exception {
        MapInfo one = new MapInfo();
        one.id = 1;
        MapInfo two = new MapInfo();
        two.id = 2;
        GameWorld.mapInfos = new MapInfo[] {one, two};
        // Nine monsters at tiles (0,0), (10,1) … (80,8) become nine assignments. The type-14
        // frame, though, carries map id 2, the first tile 0,0, a count byte of 6 and only the next
        // six tiles, up to 60,6.
        Monster[] mobs = new Monster[9];
        for (int i = 0; i < mobs.length; i++) {
            mobs[i] = at(10 * i, i);
        }
        queue("monsterQueue", (Object[]) mobs);
        queue("playerQueue");
        Behavior.sendTargets(two);
        DataInputStream route = Device.frame(sent, 14);
        assertEquals(2, route.readInt());
        assertEquals(0, route.readInt());
        assertEquals(0, route.readInt());
        assertEquals(6, route.readByte());
        for (int i = 1; i <= 6; i++) {
            assertEquals(10 * i, route.readInt());
            assertEquals(i, route.readInt());
        }
        // Every queued monster still gets an assignment tied to the map passed in, even those left
        // out of the route.
        TargetAssignment[] all = Player.current().targetAssignments;
        assertEquals(9, all.length);
        assertSame(mobs[8], all[8].monster);
        assertSame(two, all[8].map);
        // Players follow the monsters; a single assignment sends no route.
        Player p = new Player();
        p.posX = 70;
        p.posY = 80;
        queue("monsterQueue", mobs[3]);
        queue("playerQueue", p);
        // The route starts at the monster's tile 30,3 with a count of 1, then lists the player's
        // position 70,80; the player becomes assignment 1.
        Behavior.sendTargets(one);
        route = Device.frame(sent, 14);
        // The map id is read and not checked here.
        route.readInt();
        assertEquals(30, route.readInt());
        assertEquals(3, route.readInt());
        assertEquals(1, route.readByte());
        assertEquals(70, route.readInt());
        assertEquals(80, route.readInt());
        assertSame(p, Player.current().targetAssignments[1].player);
        queue("playerQueue");
        // With only the monster queued there is a single assignment and no route frame.
        Behavior.sendTargets(one);
        Device.nothingSent(sent);
        assertEquals(1, Player.current().targetAssignments.length);
    }

    /** Runs cycleTarget, answers its zone change, and returns the zone sent. */
    private static int cycle(Behavior bot, int slot) throws Exception {
        // cycleTarget returns only once GameState.loading is false after it sends the zone change,
        // so it runs on its own thread and this one clears the flag when the type-9 frame arrives.
        Thread run = new Thread(() -> bot.cycleTarget(slot));
        run.start();
        // A zone change frame holds the zone, then a second int, -1 here.
        DataInputStream change = Device.frame(sent, 9);
        int zone = change.readInt();
        assertEquals(-1, change.readInt());
        GameState.loading = false;
        run.join();
        assertEquals(zone, bot.fightZone);
        return zone;
    }

    @Test
    public void cycleTargetWrapsTheSlotAndPicksTheNextZone() throws Exception {
        // NPC 13 stands on the player's spot, and with it present these zone changes need no key,
        // unlike in the test further down.
        Npc npc = new Npc();
        npc.id = 13;
        npc.posX = 100;
        npc.posY = 200;
        GameWorld.npcs.addElement(npc);
        Behavior bot = new TargetChoiceTest.Bot();
        // Others take the lowest order among the other slots, the first met after the slot.
        GameWorld.getInstance().slotOrder = new int[] {1, 5, 1, 5};
        // Slot 1: the other slots 0, 2 and 3 have orders 1, 1 and 5. The lowest order, 1, is at
        // slots 0 and 2, and 2 is met first after slot 1, so the zone is 2. Slot 3 wraps round to
        // 0. Slot -1 is taken as 3 and slot 4 as 0, giving 0 and 2.
        assertEquals(2, cycle(bot, 1));
        assertEquals(0, cycle(bot, 3));
        assertEquals(0, cycle(bot, -1));
        assertEquals(2, cycle(bot, 4));
        GameWorld.getInstance().slotOrder = new int[] {4};
        // With a single slot there is no other to go to, and -1 is sent.
        assertEquals(-1, cycle(bot, 0));
        // Melee goes to the start of the next block of five, wrapping around.
        GameWorld.getInstance().slotOrder = new int[12];
        Behavior melee = new TargetChoiceTest.Melee();
        // Twelve slots in blocks of five start at 0, 5 and 10, so slot 7 goes to 10. Slot 11 goes
        // to 15, which wraps to 3. Slot -1 acts as 11 and slot 12 as 0, giving 3 and 5.
        assertEquals(10, cycle(melee, 7));
        assertEquals(3, cycle(melee, 11));
        assertEquals(3, cycle(melee, -1));
        assertEquals(5, cycle(melee, 12));
    }

    @Test
    public void mountedInTownBeforeNpc12IsLoadedWaits() throws Exception {
        // The setup empties the NPC list, so NPC 12 is absent and returnToTown sends nothing.
        GameState.mapId = 22;
        Player.current().mountSkill = 67;
        try {
            new TargetChoiceTest.Bot().returnToTown();
        } finally {
            // The mount skill is cleared even if the call fails, so later tests run unmounted.
            Player.current().mountSkill = null;
        }
        Device.nothingSent(sent);
    }

    @Test
    public void cycleTargetWithoutNpc13NeedsAKeyOnTheKeyMaps() throws Exception {
        Behavior bot = new TargetChoiceTest.Bot();
        GameWorld.getInstance().slotOrder = new int[] {3, 1, 2};
        GameState.mapId = 99;
        GameState.zone = 4;
        // With no NPC 13 and no key items on map 99, the bot keeps the current zone 4 as its fight
        // zone and sends nothing, so this call can run on the test thread.
        bot.cycleTarget(0);
        assertEquals(4, bot.fightZone);
        Device.nothingSent(sent);
        // With items 7 and 35 in the bag, the same call sends a change to zone 1, slot 0's next by
        // order, with 1 as the second int.
        Player.current().bag.addAll(Arrays.asList(7, 35));
        Thread run = new Thread(() -> bot.cycleTarget(0));
        run.start();
        DataInputStream change = Device.frame(sent, 9);
        assertEquals(1, change.readInt());
        assertEquals(1, change.readInt());
        GameState.loading = false;
        run.join();
        // On map 98, with the items still in the bag, nothing is sent and zone 4 is kept again.
        GameState.mapId = 98;
        bot.fightZone = 0;
        bot.cycleTarget(0);
        assertEquals(4, bot.fightZone);
        Device.nothingSent(sent);
    }
}
