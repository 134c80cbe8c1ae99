/*
 * Keeps a list of Drawable effects that are drawn in two passes (drawAll, then drawOverlay) and
 * advanced by updateAll, which drops each effect once it reports finished. updateAll also empties
 * the list for two specific mapId/map pairs. maxCount is a static field set to 156 at class init
 * and zeroed by clears; nothing here reads it.
 */
package bot.ai;

import app.core.*;

public class EffectManager {

    public ObjectList effects = new ObjectList();
    public static int maxCount;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public final void drawAll(GameGraphics g, int x, int y) {
        Drawable drawable;
        for (int i = 0; i < effects.size(); i++) {
            if ((drawable = (Drawable) effects.elementAt(i)) != null) {
                drawable.draw(g, x, y);
            }
        }
    }

    public final void drawOverlay(GameGraphics g, int x, int y) {
        Drawable drawable;
        for (int i = 0; i < effects.size(); i++) {
            if ((drawable = (Drawable) effects.elementAt(i)) != null) {
                drawable.drawOverlay(g, x, y);
            }
        }
    }

    /**
     * Removing a finished effect shifts later entries left, so i is decremented to visit the one
     * that moved into its slot. After updating, the whole list is cleared when (mapId, map) is (0,
     * 14) or (1, 0).
     */
    public final void updateAll(byte mapId, int map) {
        for (int i = 0; i < effects.size(); i++) {
            Drawable drawable;
            if ((drawable = (Drawable) effects.elementAt(i)) != null) {
                drawable.update();
                if (drawable.finished) {
                    effects.removeElement(drawable);
                    i--;
                }
            }
        }
        if (mapId == 0 && map == 14) {
            effects.removeAllElements();
        }
        if (mapId == 1 && map == 0) {
            effects.removeAllElements();
        }
    }

    public static void cinitclone() {
        maxCount = 156;
    }

    public static void clears() {
        maxCount = 0;
    }
}
