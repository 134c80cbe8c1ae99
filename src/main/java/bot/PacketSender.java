/*
 * Sends the job's packet repeat times on its own thread, 20 ms apart. It stops early once the
 * player's hp is 0 or the current screen is no longer the game world. An interrupt during the
 * sleep ends the loop without error.
 */
package bot;

import app.core.*;
import app.core.main.MainCanvas;

public final class PacketSender implements Runnable {
   PacketSender(RepeatCommand job) {
      this.job = job;
   }

   @Override
   public final void run() {
      try {
         int i = 0;
         // i counts only packets that were sent, and both checks are made again before each send.
         while(i < this.job.repeat) {
            if(Player.getHp() > 0) {
               if (MainCanvas.currentScreen instanceof GameWorld) {
                  Network.getInstance().send(this.job.packet);
                  Thread.sleep(20L);
                  ++i;
               } else {
                  return;
               }
            } else {
               return;
            }
         }
      } catch (InterruptedException e) {
      }
   }

   private final RepeatCommand job;

}
