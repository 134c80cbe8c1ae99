/*
 * Keeps a list of Drawable items, draws them in two passes, and updates them each tick, dropping
 * the ones that are finished. limit is a static value that is set when the class loads and zeroed
 * by clears.
 */
package app.game;

import app.core.*;

public class EntityList {
    public ObjectList items = new ObjectList();
    public static int limit;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public final void drawAll(GameGraphics g, int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            Drawable d = (Drawable) items.elementAt(i);
            if (d != null) {
                d.draw(g, x, y);
            }
        }
    }

    public final void drawOverlay(GameGraphics g, int x, int y) {
        for (int i = 0; i < items.size(); i++) {
            Drawable d = (Drawable) items.elementAt(i);
            if (d != null) {
                d.drawOverlay(g, x, y);
            }
        }
    }

    /**
     * Items whose done flag is set after update are removed in place, and i is stepped back so the
     * element shifted into that slot is not skipped. Null slots are skipped but kept. Afterwards
     * the whole list is emptied for act 0 with ss 14, or for act 1 with ss 0.
     */
    public final void tickAll(byte act, int ss) {
        for (int i = 0; i < items.size(); i++) {
            Drawable d = (Drawable) items.elementAt(i);
            if (d != null) {
                d.update();
                if (d.done) {
                    items.removeElement(d);
                    i--;
                }
            }
        }
        if (act == 0 && ss == 14) {
            items.removeAllElements();
        }
        if (act == 1 && ss == 0) {
            items.removeAllElements();
        }
    }

    public static void cinitclone() {
        limit = 156;
    }

    public static void clears() {
        limit = 0;
    }
}
