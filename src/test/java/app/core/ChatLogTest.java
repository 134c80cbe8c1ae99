/*
 * Checks ChatLog's lines. A message adds a "c3@" line with the sender, then its text as "c0" lines
 * wrapped to 160 px of the chat font; plain text adds lines with no prefix. The log keeps 50
 * lines. While the chat is open and scrolled to the last line, GameWorld.chatScrollIndex moves to
 * the new last line.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chat history: sender and "c0" lines, the 160 px wrap, the 50-line cap and the scroll that
 * follows the last line.
 */
public class ChatLogTest {
    private static final String LONG = "Một câu trò chuyện khá dài sẽ được cắt thành nhiều dòng không rộng quá một trăm sáu mươi điểm";

    @BeforeClass
    public static void device() throws Exception {
        // Wrapping measures text with Callback.chatFont, which init creates.
        Device.init();
    }

    /** Asserts the lines from `from` on are LONG wrapped, each with the prefix. */
    private static void wrapped(ChatLog log, int from, String prefix) {
        assertTrue(log.lines.size() - from > 1);
        StringBuilder text = new StringBuilder();
        for (int i = from; i < log.lines.size(); i++) {
            String line = (String) log.lines.elementAt(i);
            assertTrue(line.startsWith(prefix));
            line = line.substring(prefix.length());
            assertTrue(Callback.chatFont.getWidth(line) <= 160);
            // Rejoining with single spaces must give back LONG, so breaks fall on spaces and drop
            // only that space.
            text.append(i > from ? " " : "").append(line);
        }
        assertEquals(LONG, text.toString());
    }

    @Test
    public void aMessageIsASenderLineThenWrappedC0Lines() {
        ChatLog log = new ChatLog("Thế giới", 1);
        log.addMessage("An", "Chào");
        assertEquals(Arrays.asList("c3@An", "c0Chào"), log.lines);
        log.addMessage("Bình", LONG);
        assertEquals("c3@Bình", log.lines.elementAt(2));
        wrapped(log, 3, "c0");
        ChatLog text = new ChatLog("Hệ thống", 2);
        text.addText(LONG);
        wrapped(text, 0, "");
    }

    @Test
    public void theLogKeepsItsFirstLineAndTheLast49() {
        ChatLog log = new ChatLog("Thế giới", 1);
        log.addMessage("An", "Chào");
        // One sender line, one message line and 60 texts make 62. The first line stays and the
        // next 12 go, leaving dòng 11 to dòng 59 after it.
        for (int i = 0; i < 60; i++) {
            log.addText("dòng " + i);
        }
        assertEquals(50, log.lines.size());
        assertEquals("c3@An", log.lines.elementAt(0));
        assertEquals("dòng 11", log.lines.elementAt(1));
        assertEquals("dòng 59", log.lines.elementAt(49));
    }

    @Test
    public void theShownLogFollowsNewLinesOnlyWhenScrolledToItsLastLine() {
        ChatLog log = ChatManager.getInstance().getCurrentLog();
        GameWorld.chatOpen = true;
        log.addMessage("An", "Chào");
        // The message added two lines, so the index is the last of them, 1; the next message's two
        // lines move it to 3.
        assertEquals(1, GameWorld.chatScrollIndex);
        log.addMessage("Bình", "Chào An");
        assertEquals(3, GameWorld.chatScrollIndex);
        // Index 2 is not the last line, 3, so a new message leaves it there.
        GameWorld.chatScrollIndex = 2;
        log.addMessage("An", "Hết");
        assertEquals(2, GameWorld.chatScrollIndex);
        // After the third message the lines run 0 to 5, so 5 is the last and one more text moves
        // it to 6. With the chat closed, the index stays where it is.
        GameWorld.chatScrollIndex = 5;
        log.addText("Hết");
        assertEquals(6, GameWorld.chatScrollIndex);
        GameWorld.chatOpen = false;
        log.addText("Hết");
        assertEquals(6, GameWorld.chatScrollIndex);
        // A full log keeps following: the index is taken after the oldest lines are dropped.
        GameWorld.chatOpen = true;
        GameWorld.chatScrollIndex = log.lines.size() - 1;
        for (int i = 0; i < 60; i++) {
            log.addText("dòng " + i);
        }
        // The cap of 50 leaves the last line at 49.
        assertEquals(49, GameWorld.chatScrollIndex);
    }
}
