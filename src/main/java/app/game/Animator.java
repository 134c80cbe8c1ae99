/*
 * Steps a frame counter for one of six animation kinds and draws the matching cell from a vertical
 * strip of frames held in GameWorld. advance and draw share frame and kind. Kind 0 advances on
 * every call, and kinds 1 to 5 advance on every second call.
 */
package app.game;

import app.core.*;
import javax.microedition.lcdui.Graphics;

public final class Animator {
    private int x, y, kind;
    public int frame;
    private int toggle;

    public Animator(int x, int y, int kind) {
        frame = 0;
        toggle = 0;
        this.x = x;
        this.y = y;
        this.kind = kind;
    }

    /**
     * Kinds 1 to 5 count calls in toggle and bump frame only on even counts, so after four calls
     * kind 0 is at frame 4 and kind 2 at frame 2. Any other kind leaves frame unchanged.
     */
    public final void advance() {
        if (kind == 1) {
            if (++toggle % 2 == 0) {
                frame++;
            }
            return;
        } else if (kind == 0) {
            frame++;
            return;
        } else if (kind == 2 || kind == 3 || kind == 4 || kind == 5) {
            if (++toggle % 2 == 0) {
                frame++;
            }
        }
    }

    /**
     * Each kind picks its own strip and cell size, and the source y is frame times the cell height
     * (frame << 3 is frame * 8). Kinds 2 to 5 are drawn offset by (20, 4) from the stored position
     * and anchored top-left, while kind 1 is anchored bottom-centre. Other kinds draw nothing.
     */
    public final void draw(GameGraphics g) {
        if (kind == 0) {
            g.drawRegion(GameWorld.dotFrames, 0, frame * 3, 3, 3, 0, this.x, this.y, 0);
        } else if (kind == 1) {
            g.drawRegion(GameWorld.burstFrames, 0, frame * 20, 20, 20, 0, this.x, this.y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (kind == 2) {
            g.drawRegion(GameWorld.tallIconFrames, 0, frame * 15, 14, 15, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (kind == 3) {
            g.drawRegion(GameWorld.smallIconFrames, 0, frame << 3, 8, 8, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (kind == 4) {
            g.drawRegion(GameWorld.smallMarkFrames, 0, frame << 3, 8, 8, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (kind == 5) {
            g.drawRegion(GameWorld.squareIconFrames, 0, frame * 14, 14, 14, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
}
