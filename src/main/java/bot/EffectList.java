/*
 * Holds a list of drawable effects and updates each one per step, removing those that report
 * finished. Effects are drawn in two passes, a base pass and an overlay pass, both given the same
 * x and y offset. Null entries are skipped in all three loops. After the update loop, updateAll
 * empties the whole list for two world-type and dungeon-id pairs.
 */
package bot;

import app.core.*;

public class EffectList {
   public EffectList() {
      this.entities = new ObjectList();
   }

   //<editor-fold desc="Public Methods">
   public final void drawAll(GameGraphics graphics, int x, int y) {
      for(int i = 0; i < this.entities.size(); ++i) {
         Drawable drawable = (Drawable)this.entities.elementAt(i);
         if(drawable != null) {
            drawable.draw(graphics, x, y);
         }
      }
   }

   /**
    * This is the second pass, for overlays, and it runs in the same list order as drawAll.
    */
   public final void drawTop(GameGraphics graphics, int x, int y) {
      for(int i = 0; i < this.entities.size(); ++i) {
         Drawable drawable = (Drawable)this.entities.elementAt(i);
         if(drawable != null) {
            drawable.drawOverlay(graphics, x, y);
         }
      }
   }

   public final void updateAll(byte worldType, int dungeonId) {
      int i = 0;
      while(i < this.entities.size()) {
         Drawable drawable;
         if((drawable = (Drawable)this.entities.elementAt(i)) != null) {
            drawable.update();
            if(drawable.finished) {
               // The removal shifts later entries down, so i stays on the entry that moved in.
               this.entities.removeElement(drawable);
               --i;
            }
         }
         ++i;
      }

      // The clear runs after the update pass, so effects in these places still get one last update
      // before they are dropped.
      if(worldType == 0 && dungeonId == 14) {
         this.entities.removeAllElements();
      }

      if(worldType == 1 && dungeonId == 0) {
         this.entities.removeAllElements();
      }
   }
   //</editor-fold>

   //<editor-fold desc="Statics">
   public static void initStatics() {
      // This class only sets limit: to 156 here and back to 0 in clearStatics.
      limit = 156;
   }

   public static void clearStatics() {limit = 0;}

   static {
      // The class registers itself under id 32 and then sets its statics, so limit is already 156
      // once the class has loaded.
      Static.regClass(32);
      initStatics();
   }
  //</editor-fold>

  //<editor-fold desc="Statics Fields">
  public static int limit;
  //</editor-fold>

  //<editor-fold desc="Members">
  public ObjectList entities;
  //</editor-fold>

}
