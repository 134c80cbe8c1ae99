/*
 * Shows queued chat messages one at a time in a strip along the bottom of the screen. Each one
 * slides in from the right edge, holds, slides out to the left, then pauses before the next.
 * enqueue and enqueueTyped add to a capped queue, update steps a static state machine once per
 * tick and pulls the next message when idle, and render draws the current text clipped to the
 * strip. A new message whose first 8 characters match the shown or last queued one is appended to
 * it rather than queued.
 */
package bot;

import app.core.*;
import app.core.main.MainCanvas;

public final class MessageBanner {

   //<editor-fold desc="Public Methods">
   public static void render(GameGraphics g) {
      // In touch mode a centred box replaces the default: on a 480-wide screen it starts at 130
      // and is 220 wide, and on a 320-wide screen it starts at 80 and is 150 wide.
      int chatBoxX = MessageBanner.targetX;
      int chatY = MainCanvas.screenHeight - 23;
      int cW = MainCanvas.screenWidth;
      if (MainCanvas.touchMode) {
         if (MainCanvas.screenWidth >= 450) {
            chatBoxX = 130;
            cW = MainCanvas.screenWidth - 130 * 2;
         }
         else {
            chatBoxX = 80;
            cW = MainCanvas.screenWidth - 2 * 80 - 10;
         }

         chatY = MainCanvas.screenHeight - 60;
         // Moving targetX inside the box makes the slide-in stop there.
         MessageBanner.targetX = chatBoxX + 2;
      }

      // Nothing is drawn while there is no message or while an overlay has content.
      if (current != null && (MainCanvas.overlay == null || MainCanvas.overlay.content == null)) {
         g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

         if (MainCanvas.touchMode) {
            BubbleRenderer.draw(chatBoxX, chatY - 4, cW + 10, MessageBanner.bannerHeight + 8, g);
         } else {
            g.setColor(0);
            g.fillRect(chatBoxX - 2, chatY, cW + 2, MessageBanner.bannerHeight);
         }

         // Clipping to the strip hides text that is still sliding in from beyond the box.
         g.setClip(chatBoxX, chatY, cW, MessageBanner.bannerHeight);
         current.font.drawString(g, current.text, bannerX, chatY + 3, 0);
      }
   }

   public static void update() {

      if (state == 0) {
         // Each tick covers a third of the remaining gap: on a 240-wide screen with target 2,
         // bannerX goes 240, 161, 109 and so on.
         bannerX += (targetX - bannerX) / 3;
         // Once within 3 pixels it snaps to targetX + 2 and starts the hold.
         if (bannerX - targetX < 3) {
            bannerX = targetX + 2;
            state = 2;
            stateTicks = 0;
         }
      } else if (state == 2) {
         stateTicks++;
         // The hold lasts the message's own duration in ticks.
         if (stateTicks > current.duration) {
            state = 3;
            stateTicks = 0;
         }
      } else if (state == 3) {
         // While the text's right end is still beyond targetX + screenWidth - 20, it scrolls 2
         // pixels a tick so the tail can be read; after that it scrolls 6.
         if (bannerX + currentWidth < targetX + MainCanvas.screenWidth - 20) {
            bannerX -= 6;
         } else {
            bannerX -= 2;
         }
         // Slide-out ends only when the whole text, by its measured width, is left of targetX.
         if(bannerX + currentWidth < targetX) {
            state = 4;
            stateTicks = 0;
         }
      } else if (state == 4) {
         stateTicks++;
         // The pause between messages lasts 11 ticks.
         if(stateTicks > 10) {
            state = 5;
            stateTicks = 0;
         }
      } else if (state == 5) {
         if (queue.size() > 0) {
            ChatMessage next = (ChatMessage) queue.firstElement();
            queue.removeElementAt(0);

            // A repeat of the shown text is dropped and the state stays idle, so the next tick
            // tries the following entry.
            if (current != null && next.text.equals(current.text)) {
               return;
            }

            current = next;
            currentWidth = current.font.stringWidth(current.text);
            state = 0;
            stateTicks = 0;
            // Each new message starts at the right screen edge with its width measured once here.
            bannerX = MainCanvas.screenWidth;
         } else {
            // With nothing left, current is cleared so render stops drawing.
            current = null;
         }
      }
   }

   public static void enqueue(String text) {
      if (!isDuplicate(text)) {
         // On 128-wide screens the text stops at x = 1.
         if (MainCanvas.screenWidth == 128) {
            MessageBanner.targetX = 1;
         }

         // The oldest entry is dropped once the queue holds more than 10, so it holds at most 11
         // after the add.
         if (queue.size() > 10)
         {
            queue.removeElementAt(0);
         }

         queue.addElement(new ChatMessage(text));
      }
   }

   /**
    * Works like enqueue but stores the callback and type in the message.
    */
   public static void enqueueTyped(String string, int type, Callback cb) {
      if (!isDuplicate(string)) {
         if (MainCanvas.screenWidth == 128) {
            MessageBanner.targetX = 1;
         }

         if (queue.size() > 10) {
            queue.removeElementAt(0);
         }

         queue.addElement(new ChatMessage(string, cb, type));
      }
   }

   /**
    * True only when the banner is idle and nothing is waiting.
    */
   public static boolean isIdle() {
      if (state != 5) { //state 5: Idle
         return false;
      }

      if (queue.size() > 0) //queue still not empty
      {
         return false;
      }

      return true;
   }
   //</editor-fold>

   //<editor-fold desc="Private Methods">
   private static boolean isDuplicate(String string) {
      // same text as the shown or the last queued message
      if (current != null && current.text != null && string.equals(current.text)) {
         return true;
      }

      if (queue.size() > 0 && string.equals(((ChatMessage) queue.lastElement()).text)) {
         return true;
      }

      // Strings shorter than 8 characters are caught only by the exact matches above.
      if (string.length() < 8) {
         return false;
      }

      // messages sharing the first 8 characters are merged into one
      if (current != null && current.text != null) {
         // Merging into the shown message happens only while it is sliding in or holding, not once
         // it slides out.
         if(state < 3 && current.text.length() >= 8) {
            String base = string.substring(0, 8);
            if(base.equals(current.text.substring(0, 8))) {
               int pos;
               // The scan starts at index 7 and stops at the first digit or the first differing
               // character, and the rest is appended. With "Received 5 gold" shown, "Received 3
               // gold" stops at index 9 and gives "Received 5 gold, 3 gold".
               for(pos = 7; pos < string.length() && pos < current.text.length(); pos++) {
                  if(string.charAt(pos) >= '0' && string.charAt(pos) <= '9') {
                     break;
                  }

                  if(string.charAt(pos) != current.text.charAt(pos)) {
                     break;
                  }
               }

               String suffix = string.substring(pos, string.length());
               current.text += ", " + suffix;
               // The width is measured again so that slide-out waits for the longer text.
               currentWidth = current.font.stringWidth(current.text);
               // A holding message restarts its hold from zero, while one still sliding in keeps
               // sliding.
               if(state != 0)
                  state = 2;
               stateTicks = 0;
               return true;
            }
         }
      }

      // The last queued message is merged the same way; its width is measured later, when it is
      // dequeued.
      if(queue.size() > 0) {
         String last = ((ChatMessage)queue.lastElement()).text;
         if(last.length() >= 8) {
            String base = string.substring(0, 8);
            if(base.equals(last.substring(0, 8))) {
               int pos;
               for(pos = 7; pos < string.length() && pos < last.length(); pos++) {
                  if(string.charAt(pos) >= '0' && string.charAt(pos) <= '9') {
                     break;
                  }

                  if(string.charAt(pos) != last.charAt(pos)) {
                     break;
                  }
               }

               String suffix = string.substring(pos, string.length());
               ((ChatMessage) queue.lastElement()).text = last + ", " + suffix;
               return true;
            }
         }
      }

      return false;
   }
   //</editor-fold>

   //<editor-fold desc="Statics">
   public static void initStatics() {
      queue = new ObjectList();
      // The banner starts idle with an empty queue.
      state = 5; //idle
      targetX = 2;
      bannerHeight = 20;
   }

   public static void clearStatics() {
      queue = null;
      current = null;
      // clearStatics leaves state at 0, not idle, so initStatics must run again before the banner
      // is used.
      state = 0;
      stateTicks = 0;
      bannerX = 0;
      currentWidth = 0;
      targetX = 0;
      bannerHeight = 0;
   }

   static {
      // Registers under id 14 and then sets up the queue and defaults as the class loads.
      Static.regClass(14);
      initStatics();
   }
   //</editor-fold>

   //<editor-fold desc="Statics Fields">
   private static ObjectList queue;
   // 0 slide in, 2 showing, 3 slide out, 4 pause, 5 idle
   private static int state;
   /**
    * Counts ticks inside the hold and pause states, and is reset on each change of state.
    */
   private static int stateTicks;
   /**
    * Left x of the current text as it slides.
    */
   private static int bannerX;
   /**
    * Pixel width of the current text, used to tell when it has fully left the strip.
    */
   private static int currentWidth;
   private static int targetX;
   private static int bannerHeight;
   private static ChatMessage current;
   //</editor-fold>
}
