/*
 * Shows text notices one at a time in a strip near the bottom of the screen, queueing at most 11.
 * update runs a state machine: 0 slides the text in from the right edge, 2 holds it for the
 * notice's holdTime, 3 scrolls it out to the left, 4 waits 10 ticks, and 5 takes the next queued
 * notice or clears the current one. add and addWithStyle queue notices after isDuplicate has
 * dropped or merged repeats, and draw paints the current notice. All state is static and is set by
 * cinitclone.
 */
package app.game;

import app.core.*;
import app.core.main.GameView;

public final class NoticeQueue {
    private static ObjectList queue;
    private static ChatMessage current;
    private static int state;
    private static int timer;
    /**
     * scrollX is the current x of the text, and width is the pixel width of the current text.
     */
    private static int scrollX;
    private static int width;
    private static int textLeft;
    private static int stripHeight;

    static {
        Static.regClass(14);
        cinitclone();
    }

    /**
     * In wide layouts the strip is narrower and sits higher, and textLeft is moved to the strip's
     * left edge plus 2, which update then uses as its target. For example, a width of 480 gives
     * left 130 and area 220. Nothing is drawn while no notice is current or a dialog has content.
     * The final clip cuts off text that is scrolling past the strip's edges.
     */
    public static void draw(GameGraphics g) {
        int left = NoticeQueue.textLeft;
        int top = GameView.height - 23;
        int areaWidth = GameView.width;
        if (GameView.wide) {
            if (GameView.width >= 450) {
                left = 130;
                areaWidth = GameView.width - 260;
            } else {
                left = 80;
                areaWidth = GameView.width - 160 - 10;
            }
            top = GameView.height - 60;
            NoticeQueue.textLeft = left + 2;
        }
        if (current != null && (GameView.dialog == null || GameView.dialog.content == null)) {
            g.setClip(0, 0, GameView.width, GameView.height);
            if (GameView.wide) {
                BubbleRenderer.draw(left, top - 4, areaWidth + 10, stripHeight + 8, g);
            } else {
                g.setColor(0);
                g.fillRect(left - 2, top, areaWidth + 2, stripHeight);
            }
            g.setClip(left, top, areaWidth, stripHeight);
            current.font.drawText(g, current.text, scrollX, top + 3, 0);
        }
    }

    public static void update() {
        // Each tick closes a third of the gap to textLeft, so from 240 toward 2 the first step
        // gives 240 + (-238 / 3) = 161. Once within 3 pixels the text snaps to textLeft + 2 and
        // the hold begins.
        if (state == 0) {
            scrollX += (textLeft - scrollX) / 3;
            if (scrollX - textLeft < 3) {
                scrollX = textLeft + 2;
                state = 2;
                timer = 0;
            }
        } else if (state == 2) {
            ++timer;
            if (timer > current.holdTime) {
                state = 3;
                timer = 0;
            }
        } else if (state == 3) {
            // Text whose right end is still beyond textLeft + screen width - 20 moves 2 pixels per
            // tick until its end comes into view, then 6 pixels per tick.
            if (scrollX + width < textLeft + GameView.width - 20) {
                scrollX -= 6;
            } else {
                scrollX -= 2;
            }
            // The notice counts as gone once its right end passes textLeft.
            if (scrollX + width < textLeft) {
                state = 4;
                timer = 0;
            }
        } else if (state == 4) {
            ++timer;
            if (timer > 10) {
                state = 5;
                timer = 0;
            }
        } else if (state == 5) {
            // A queued notice with the same text as the current one is discarded and state stays
            // 5, so the next tick tries the following entry. A new notice starts at the right
            // screen edge.
            if (queue.size() > 0) {
                final ChatMessage next = (ChatMessage) queue.firstElement();
                queue.removeElementAt(0);
                if (current != null && next.text.equals(current.text)) {
                    return;
                }
                current = next;
                width = current.font.textWidth(current.text);
                timer = 0;
                state = 0;
                scrollX = GameView.width;
            } else {
                // Clearing current stops draw from painting anything.
                current = null;
            }
        }
    }

    /**
     * On a 128-pixel-wide screen textLeft becomes 1. When more than 10 notices are queued the
     * oldest is dropped first, so the queue never exceeds 11.
     */
    public static void add(final String s) {
        if (isDuplicate(s)) {
            return;
        }
        if (GameView.width == 128) {
            NoticeQueue.textLeft = 1;
        }
        if (queue.size() > 10) {
            queue.removeElementAt(0);
        }
        queue.addElement(new ChatMessage(s));
    }

    // Rejects repeated notices; notices sharing the first 8 characters are merged into the existing one
    private static boolean isDuplicate(final String s) {
        if (current != null && current.text != null && s.equals(current.text)) {
            return true;
        }
        if (queue.size() > 0 && s.equals(((ChatMessage) queue.lastElement()).text)) {
            return true;
        }
        // Texts shorter than 8 characters can only be rejected as exact repeats.
        if (s.length() < 8) {
            return false;
        }
        // Merges into the shown notice only before it starts scrolling out. The merge restarts the
        // hold's timer; a notice still sliding in goes on.
        if (current != null && current.text != null && state < 3
                && current.text.length() >= 8 && s.substring(0, 8).equals(current.text.substring(0, 8))) {
            // The scan starts at index 7 and stops at the first digit or differing character, so
            // only the tail from there is appended. For example, "Received 5 gold" followed by
            // "Received 7 gold" stops at the '7' and becomes "Received 5 gold, 7 gold".
            int pos;
            for (pos = 7; pos < s.length() && pos < current.text.length()
                    && (s.charAt(pos) < '0' || s.charAt(pos) > '9')
                    && s.charAt(pos) == current.text.charAt(pos); ++pos) {
            }
            current.text += ", " + s.substring(pos, s.length());
            // width is measured again so the scroll-out uses the longer text.
            width = current.font.textWidth(current.text);
            if (NoticeQueue.state != 0)
                NoticeQueue.state = 2;
            NoticeQueue.timer = 0;
            return true;
        }
        // Otherwise the same merge is tried on the last queued notice. Only its text changes,
        // because its width is measured when it is shown.
        if (queue.size() > 0) {
            final String text = ((ChatMessage) queue.lastElement()).text;
            if (text.length() >= 8 && s.substring(0, 8).equals(text.substring(0, 8))) {
                int pos;
                for (pos = 7; pos < s.length() && pos < text.length()
                        && (s.charAt(pos) < '0' || s.charAt(pos) > '9')
                        && s.charAt(pos) == text.charAt(pos); ++pos) {
                }
                final String suffix = s.substring(pos, s.length());
                ((ChatMessage) queue.lastElement()).text = text + ", " + suffix;
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same duplicate check and queue cap as add, but the queued notice also carries a
     * style and a callback.
     */
    public static void addWithStyle(final String s, final int style, final Callback callback) {
        if (isDuplicate(s)) {
            return;
        }
        if (GameView.width == 128) {
            NoticeQueue.textLeft = 1;
        }
        if (queue.size() > 10) {
            queue.removeElementAt(0);
        }
        queue.addElement(new ChatMessage(s, callback, style));
    }

    /**
     * True only between notices, with nothing waiting in the queue.
     */
    public static boolean isIdle() {
        return state == 5 && queue.size() == 0;
    }

    /**
     * Starting in state 5 makes the first update pull from the queue.
     */
    public static void cinitclone() {
        NoticeQueue.queue = new ObjectList();
        NoticeQueue.state = 5;
        NoticeQueue.textLeft = 2;
        NoticeQueue.stripHeight = 20;
    }

    /**
     * With queue null, add and update need cinitclone to run again first.
     */
    public static void clears() {
        NoticeQueue.queue = null;
        NoticeQueue.current = null;
        NoticeQueue.state = 0;
        NoticeQueue.timer = 0;
        NoticeQueue.scrollX = 0;
        NoticeQueue.width = 0;
        NoticeQueue.textLeft = 0;
        NoticeQueue.stripHeight = 0;
    }
}
