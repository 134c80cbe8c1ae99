/*
 * Holds one positioned animation whose type decides both how fast its frame counter advances and
 * which GameWorld strip and cell size draw cuts from. Callers step it with advanceFrame and render
 * it with draw. frame is public and is never wrapped here, so ending or resetting the animation is
 * left to the code that reads it.
 */
package bot.ai;

import app.core.*;
import javax.microedition.lcdui.Graphics;

public final class Animation {

    private int x;
    private int y;
    public int frame;
    private int type;
    private int tick;

    public Animation(int x, int y, int type) {
        frame = 0;
        tick = 0;
        this.x = x;
        this.y = y;
        this.type = type;
    }

    /**
     * Type 0 steps on every call. Types 1 through 5 step only on every second call, using tick
     * parity, so they run at half speed. Any other type never changes frame.
     */
    public final void advanceFrame() {
        if (type == 1) {
            tick++;
            if (tick % 2 == 0) {
                frame++;
            }
        } else if (type == 0) {
            frame++;
        } else if (type == 2 || type == 3 || type == 4 || type == 5) {
            tick++;
            if (tick % 2 == 0) {
                frame++;
            }
        }
    }

    /**
     * Each strip is read as a vertical column of cells, so the source y is frame times the cell
     * height; frame << 3 is frame * 8 for the 8-pixel icons. Types 2 to 5 are drawn 20 right of
     * and 4 below (x, y).
     */
    public final void draw(GameGraphics g) {
        if (type == 0) {
            g.drawRegion(GameWorld.dotFrames, 0, frame * 3, 3, 3, 0, x, y, 0);
        } else if (type == 1) {
            g.drawRegion(GameWorld.burstFrames, 0, frame * 20, 20, 20, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (type == 2) {
            g.drawRegion(GameWorld.iconFrames, 0, frame * 15, 14, 15, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (type == 3) {
            g.drawRegion(GameWorld.smallIconFrames, 0, frame << 3, 8, 8, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (type == 4) {
            g.drawRegion(GameWorld.smallIconAltFrames, 0, frame << 3, 8, 8, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (type == 5) {
            g.drawRegion(GameWorld.squareIconFrames, 0, frame * 14, 14, 14, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
