/*
 * Shows one text message at a time in a bar at the bottom of the screen: it slides in from the
 * right, holds, then scrolls off to the left before the next one is taken from a queue. All state
 * is static and shared. add pushes messages and uses isDuplicate to merge near-repeats, update
 * must run once per frame to drive the state machine, and draw renders current at scrollX.
 * cinitclone starts in state 5 so the first update pulls from the queue, and clears nulls
 * everything, so cinitclone must run again before further use.
 */
package bot.ai;

import app.core.*;
import app.core.main.MainCanvas;

public final class ChatQueue {

    private static ObjectList queue;
    private static ChatMessage current;
    private static int state;
    private static int timer;
    private static int scrollX;
    private static int textWidth;
    private static int barX;
    private static int barHeight;

    static {
        Static.regClass(14);
        cinitclone();
    }

    /**
     * Touch mode narrows the bar to margins of 130 px per side on screens 450 wide or more, and
     * 80/90 px otherwise. It also raises the bar to 60 px from the bottom and moves barX, so
     * update's slide and scroll targets follow. Nothing is drawn while an active form shows an
     * overlay.
     */
    public static void draw(GameGraphics g) {
        int x = barX;
        int y = MainCanvas.screenHeight - 23;
        int w = MainCanvas.screenWidth;
        if (MainCanvas.touchMode) {
            if (MainCanvas.screenWidth >= 450) {
                x = 130;
                w = MainCanvas.screenWidth - 260;
            } else {
                x = 80;
                w = MainCanvas.screenWidth - 160 - 10;
            }
            y = MainCanvas.screenHeight - 60;
            barX = x + 2;
        }
        if (current != null && (MainCanvas.activeForm == null || MainCanvas.activeForm.overlay == null)) {
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            if (MainCanvas.touchMode) {
                BubbleRenderer.draw(x, y - 4, w + 10, barHeight + 8, g);
            } else {
                g.setColor(0);
                g.fillRect(x - 2, y, w + 2, barHeight);
            }
            // Clipping to the bar hides the part of the text that is still outside it during
            // slide-in and scroll-out.
            g.setClip(x, y, w, barHeight);
            current.font.drawString(g, current.text, scrollX, y + 3, 0);
        }
    }

    // states: 0 slide in, 2 hold, 3 scroll out, 4 pause, 5 take next message
    public static void update() {
        // Slide-in eases scrollX toward barX by a third of the remaining gap each frame. For
        // example, from 240 toward barX 2 the gap goes 238, 159, 106 and so on until it is under
        // 3, then scrollX snaps to barX + 2.
        if (state == 0) {
            scrollX += (barX - scrollX) / 3;
            if (scrollX - barX < 3) {
                scrollX = barX + 2;
                state = 2;
                timer = 0;
                return;
            }
        } else if (state == 2) {
            // The hold lasts current.hold frames before scroll-out begins.
            timer++;
            if (timer > current.hold) {
                state = 3;
                timer = 0;
                return;
            }
        } else if (state == 3) {
            // Once the text's right end is left of barX + screenWidth - 20, it scrolls fast at 6
            // px a frame. While more text still lies past that point it moves only 2 px a frame,
            // so it can be read.
            if (scrollX + textWidth < barX + MainCanvas.screenWidth - 20) {
                scrollX -= 6;
            } else {
                scrollX -= 2;
            }
            // The message is gone once its right end passes barX, and a 10-frame pause follows.
            if (scrollX + textWidth < barX) {
                state = 4;
                timer = 0;
                return;
            }
        } else if (state == 4) {
            timer++;
            if (timer > 10) {
                state = 5;
                timer = 0;
                return;
            }
        } else if (state == 5) {
            // A queued message with the same text as the one just shown is dropped and the state
            // stays 5, so the next update tries the following entry.
            if (queue.size() > 0) {
                ChatMessage chatMessage = (ChatMessage) queue.firstElement();
                queue.removeElementAt(0);
                if (current != null && chatMessage.text.equals(current.text)) {
                    return;
                }
                current = chatMessage;
                textWidth = chatMessage.font.getWidth(current.text);
                timer = 0;
                state = 0;
                // Starting at the screen's right edge is what lets state 0 slide the text in.
                scrollX = MainCanvas.screenWidth;
            } else {
                // With nothing queued, current is cleared so draw stops showing the bar, and the
                // state stays 5 until add fills the queue.
                current = null;
            }
        }
    }

    /**
     * Nothing is added when isDuplicate reports a repeat or has merged the text. A 128-wide screen
     * pins barX to 1. When more than 10 messages are waiting, the oldest is dropped first, so the
     * queue holds at most 11 after the add.
     */
    public static void add(String text) {
        if (!isDuplicate(text)) {
            if (MainCanvas.screenWidth == 128) {
                barX = 1;
            }
            if (queue.size() > 10) {
                queue.removeElementAt(0);
            }
            queue.addElement(new ChatMessage(text));
        }
    }

    /**
     * Returns true both for exact repeats of the shown or last queued text and for texts merged
     * into one of them, so callers skip enqueueing in either case. Texts shorter than 8 chars can
     * only match as exact repeats.
     */
    private static boolean isDuplicate(String text) {
        if (current != null && current.text != null && text.equals(current.text)) {
            return true;
        }
        if (queue.size() > 0 && text.equals(((ChatMessage) queue.lastElement()).text)) {
            return true;
        }
        if (text.length() < 8) {
            return false;
        }
        // same 8-char prefix as the shown message: append the differing tail to it
        if (current != null && current.text != null && state < 3 && current.text.length() >= 8 && text.substring(0, 8).equals(current.text.substring(0, 8))) {
            // The scan starts at index 7 and stops at the first digit or differing char, so the
            // appended tail begins at the first change or number. For example, shown "Picked up 3
            // ore" and new "Picked up 5 ore" stop at index 10, giving "Picked up 3 ore, 5 ore".
            // Merging only happens while sliding in or holding (state < 3).
            int i = 7;
            while (i < text.length() && i < current.text.length()) {
                char c1 = text.charAt(i);
                if (c1 >= '0' && c1 <= '9') {
                    break;
                }
                if (text.charAt(i) != current.text.charAt(i)) {
                    break;
                }
                i++;
            }
            String suffix = text.substring(i, text.length());
            current.text = current.text + ", " + suffix;
            textWidth = current.font.getWidth(current.text);
            // The width is re-measured so scroll-out covers the longer text. A message already
            // holding restarts its hold from timer 0, while during slide-in the state stays 0.
            if (state != 0)
                state = 2;
            timer = 0;
            return true;
        }
        String lastText;
        // A matching prefix with the last queued message is merged into it, so the text is not
        // enqueued.
        if (queue.size() > 0 && (lastText = ((ChatMessage) queue.lastElement()).text).length() >= 8 && text.substring(0, 8).equals(lastText.substring(0, 8))) {
            // The same digit-or-difference scan runs here, but the tail is appended to the last
            // queued message. Its width is measured only when state 5 takes it.
            int i = 7;
            do {
                if (i >= text.length() || i >= lastText.length()) {
                    break;
                }
                char c1 = text.charAt(i);
                if (c1 >= '0' && c1 <= '9') {
                    break;
                }
                if (text.charAt(i) != lastText.charAt(i)) {
                    break;
                }
                i++;
            } while (true);
            String suffix = text.substring(i, text.length());
            ((ChatMessage) queue.lastElement()).text = lastText + ", " + suffix;
            return true;
        }
        return false;
    }

    /**
     * Works like add(String) but stores a callback and priority on the message; neither is read in
     * this class.
     */
    public static void add(String text, int priority, Callback callback) {
        if (!isDuplicate(text)) {
            if (MainCanvas.screenWidth == 128) {
                barX = 1;
            }
            if (queue.size() > 10) {
                queue.removeElementAt(0);
            }
            queue.addElement(new ChatMessage(text, callback, priority));
        }
    }

    /**
     * True only when update is parked in state 5 and nothing is waiting in the queue.
     */
    public static boolean isIdle() {
        if (state == 5 && queue.size() == 0) {
            return true;
        }
        return false;
    }

    public static void cinitclone() {
        queue = new ObjectList();
        state = 5;
        barX = 2;
        barHeight = 20;
    }

    public static void clears() {
        queue = null;
        current = null;
        state = 0;
        timer = 0;
        scrollX = 0;
        textWidth = 0;
        barX = 0;
        barHeight = 0;
    }
}
