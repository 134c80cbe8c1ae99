package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world comes from the server stand-in and commands go to it.
 */
public class NetworkTest {
    @BeforeClass
    public static void start() throws Exception {
        Fixture.start();
    }

    /** The notice being shown or waiting in MessageQueue that starts with text. */
    static boolean noticed(String text) throws Exception {
        Field queue = MessageQueue.class.getDeclaredField("queue");
        Field current = MessageQueue.class.getDeclaredField("current");
        queue.setAccessible(true);
        current.setAccessible(true);
        ChatMessage shown = (ChatMessage) current.get(null);
        // A notice counts whether it is on screen or still waiting, and the queue is scanned even
        // after the shown notice matches; |= keeps any hit.
        boolean found = shown != null && shown.text.startsWith(text);
        for (Object m : (ObjectList) queue.get(null)) {
            found |= ((ChatMessage) m).text.startsWith(text);
        }
        return found;
    }

    @Test
    public void worldHoldsTheServersPlayerMapAndMonsters() {
        Fixture.home();
        Player me = Player.current();
        assertEquals("Tôi", me.name);
        // The player's maxHp must equal the table entry for its level, and each monster's name
        // must be the name of its type in Monster.all.
        assertEquals(GameWorld.maxHpByLevel[me.level], me.maxHp);
        assertEquals(1, GameState.mapId);
        assertEquals(0, GameState.zone);
        assertEquals(200, GameState.groundY);
        assertEquals(me.skills.firstElement(), me.currentSkill);
        assertNotNull(GameWorld.findNpc(12));
        assertNotNull(GameWorld.findNpc(13));
        assertTrue(GameWorld.monsters.size() > 0);
        for (Object m : GameWorld.monsters) {
            assertEquals(Monster.all[((Monster) m).typeId].name, ((Monster) m).name);
        }
    }

    @Test
    public void serverNoticesScrollThrough() throws Exception {
        Network.instance().pickUp(-5);
        assertTrue(Fixture.await(() -> !MessageQueue.isIdle()));
        assertTrue(Fixture.await(() -> MessageQueue.isIdle()));
    }

    @Test
    public void chatComesBackWrappedIntoACappedLog() {
        ChatLog log = ChatManager.getInstance().getCurrentLog();
        String text = "Một dòng trò chuyện khá dài để thử ngắt dòng trong nhật ký số ";
        // Twenty long messages wrap to more than 50 lines, so the log keeps only its last 50. Each
        // kept line is either a sender line starting c3@ or text no wider than 160 px after its
        // two-character prefix.
        for (int i = 0; i < 20; i++) {
            Network.instance().sendChat(text + i);
        }
        assertTrue(Fixture.await(() -> lastMessage(log).equals(text + 19)));
        assertEquals(50, log.lines.size());
        for (Object line : log.lines) {
            assertTrue(line.toString().startsWith("c3@") || Callback.chatFont.getWidth(line.toString().substring(2)) <= 160);
        }
    }

    /** The text of the last message in the log, its wrapped lines joined again. */
    private static String lastMessage(ChatLog log) {
        synchronized (log.lines) {
            // Joins the lines after the last sender line with spaces, dropping each line's
            // two-character prefix. With no sender line it returns an empty string.
            int sender = log.lines.lastIndexOf("c3@Tôi");
            StringBuilder text = new StringBuilder();
            for (int i = sender + 1; sender >= 0 && i < log.lines.size(); i++) {
                text.append(i > sender + 1 ? " " : "").append(log.lines.elementAt(i).toString().substring(2));
            }
            return text.toString();
        }
    }

    @Test
    public void missingServerGivesANotice() throws Exception {
        int port = Network.port;
        Network.port = 1;
        try {
            assertFalse(new Network().connect());
        } finally {
            Network.port = port;
        }
        assertTrue(noticed("Không kết nối được máy chủ"));
    }
}
