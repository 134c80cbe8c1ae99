/*
 * Steps MessageQueue.update by hand and reads its private state, current, queue, offsetX, width
 * and stateTicks by reflection. This lets the test follow one notice through its states: 5 idle, 0
 * sliding in from x 176, 2 holding at x 4, 3 sliding out, 4 pausing, then 5 again. Before each
 * test clears and cinitclone reset the queue, so it starts idle and empty. Other tests cover the
 * cap of eleven waiting notices, dropping exact repeats, and merging notices that share their
 * first eight characters.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scrolling notices, driven by MessageQueue.update() one frame at a time with no frame loop
 * running.
 */
public class MessageQueueTest {
    @BeforeClass
    public static void device() throws Exception {
        Device.init();
    }

    @Before
    public void empty() {
        MessageQueue.clears();
        MessageQueue.cinitclone();
    }

    private static Object get(String name) throws Exception {
        Field f = MessageQueue.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static int state() throws Exception {
        return (Integer) get("state");
    }

    private static String current() throws Exception {
        ChatMessage m = (ChatMessage) get("current");
        return m == null ? null : m.text;
    }

    private static ObjectList queue() throws Exception {
        return (ObjectList) get("queue");
    }

    private static String queued(int i) throws Exception {
        return ((ChatMessage) queue().elementAt(i)).text;
    }

    /** Updates until the state changes and returns the number of updates. */
    private static int untilStateChanges() throws Exception {
        // The loop has no limit, so a state that never changes keeps it running.
        int from = state();
        int n = 0;
        while (state() == from) {
            MessageQueue.update();
            n++;
        }
        return n;
    }

    @Test
    public void aNoticeSlidesInHoldsSlidesOutAndWaitsBeforeTheNext() throws Exception {
        assertEquals(5, state());
        assertTrue(MessageQueue.isIdle());
        MessageQueue.enqueue("Xin chào");
        MessageQueue.enqueue("Tạm biệt");
        assertFalse(MessageQueue.isIdle());
        // The first update after enqueue takes the oldest notice and starts it at x 176.
        MessageQueue.update();
        assertEquals(0, state());
        assertEquals("Xin chào", current());
        assertEquals(176, get("offsetX"));
        // The slide in ends at x 4 in state 2, and the hold then lasts 61 updates. The slide out
        // runs until the notice's right edge is below x 2, and the pause in state 4 lasts 11
        // updates.
        untilStateChanges();
        assertEquals(2, state());
        assertEquals(4, get("offsetX"));
        assertEquals(61, untilStateChanges());
        assertEquals(3, state());
        untilStateChanges();
        assertEquals(4, state());
        assertTrue((Integer) get("offsetX") + (Integer) get("width") < 2);
        assertEquals(11, untilStateChanges());
        assertEquals(5, state());
        MessageQueue.update();
        assertEquals("Tạm biệt", current());
        // isIdle turns true while the last notice is still current, and one more update then
        // clears current to null.
        while (!MessageQueue.isIdle()) {
            MessageQueue.update();
        }
        assertEquals("Tạm biệt", current());
        MessageQueue.update();
        assertNull(current());
    }

    @Test
    public void atMostElevenWaitAndTheOldestGoes() throws Exception {
        // Fifteen notices arrive with no update between them, so the four oldest, tin 0 to tin 3,
        // are dropped to keep eleven.
        for (int i = 0; i < 15; i++) {
            MessageQueue.enqueue("tin " + i);
        }
        assertEquals(11, queue().size());
        assertEquals("tin 4", queued(0));
        assertEquals("tin 14", queued(10));
    }

    @Test
    public void anExactRepeatOfTheShownOrLastQueuedNoticeIsDropped() throws Exception {
        // Only the shown notice and the last queued one are compared, so the third Chờ is kept
        // because Đi came between.
        MessageQueue.enqueue("Né");
        MessageQueue.update();
        MessageQueue.enqueue("Né");
        assertEquals(0, queue().size());
        MessageQueue.enqueue("Chờ");
        MessageQueue.enqueue("Chờ");
        MessageQueue.enqueue("Đi");
        MessageQueue.enqueue("Chờ");
        assertEquals(3, queue().size());
    }

    @Test
    public void aNoticeWithTheSameFirst8CharactersIsMergedIntoTheShownOneUntilItSlidesOut() throws Exception {
        MessageQueue.enqueue("Nhận được 5 vàng");
        MessageQueue.update();
        MessageQueue.update();
        assertEquals(0, state());
        // A notice merged while the shown one is still sliding in adds its tail 7 vàng after a
        // comma, and width is recomputed from the new text.
        MessageQueue.enqueue("Nhận được 7 vàng");
        assertEquals("Nhận được 5 vàng, 7 vàng", current());
        assertEquals(((ChatMessage) get("current")).font.getWidth(current()), get("width"));
        assertEquals(0, queue().size());
        // One still sliding in goes on to its place, then holds with a fresh timer.
        untilStateChanges();
        assertEquals(2, state());
        assertEquals(4, get("offsetX"));
        MessageQueue.update();
        // Merging into a holding notice restarts its hold, so stateTicks goes back to 0.
        MessageQueue.enqueue("Nhận được 8 vàng");
        assertEquals(0, get("stateTicks"));
        // The tail starts at the first digit or the first differing character from index 7 on.
        MessageQueue.enqueue("Nhận được 5 bạc");
        MessageQueue.enqueue("Nhận được bạc");
        assertEquals("Nhận được 5 vàng, 7 vàng, 8 vàng, 5 bạc, bạc", current());
        // Shorter than 8 characters is never merged.
        MessageQueue.enqueue("Nhận 9");
        assertEquals(1, queue().size());
        untilStateChanges();
        assertEquals(3, state());
        // Once the shown notice is sliding out in state 3, a matching notice no longer merges into
        // it. It is queued after Nhận 9 instead, which is too short to merge with.
        MessageQueue.enqueue("Nhận được 9 vàng");
        assertEquals("Nhận được 5 vàng, 7 vàng, 8 vàng, 5 bạc, bạc", current());
        assertEquals(2, queue().size());
    }

    @Test
    public void aNoticeWithTheSameFirst8CharactersIsMergedIntoTheLastQueuedOne() throws Exception {
        MessageQueue.enqueue("Nhận được 5 vàng");
        MessageQueue.enqueue("Nhận được 5 bạc");
        MessageQueue.enqueue("Nhận được vàng");
        assertEquals(1, queue().size());
        assertEquals("Nhận được 5 vàng, 5 bạc, vàng", queued(0));
        // A different notice in between ends the run: Nhận được 1 vàng is compared only with the
        // last queued Mất 3 máu, so it is queued on its own.
        MessageQueue.enqueue("Mất 3 máu");
        MessageQueue.enqueue("Nhận được 1 vàng");
        assertEquals(3, queue().size());
    }
}
