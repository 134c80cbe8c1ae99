/*
 * Steps and draws a short frame-strip animation at a fixed point. update() advances the frame
 * counter at a speed set by type, and draw() picks the strip for that type. It cuts out the
 * current frame as a cell whose vertical offset is frame times the cell height.
 */
package bot;

import app.core.*;
import javax.microedition.lcdui.Graphics;

public final class Animation {

    //<editor-fold desc="Constructors">
    public Animation(int x, int y, int type) {
        this.tick=0;
        this.frame=0;
        this.x=x;
        this.y=y;
        this.type=type;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public final void update() {
        if(this.type==1)
        {
            // Type 1 counts ticks and advances a frame only on even ticks, so the frame goes 0 to
            // 1 on the second call and 1 to 2 on the fourth.
            this.tick++;
            if(this.tick%2==0)
            {
                this.frame++;
            }
        }
        else if(this.type==0)
        {
            // Type 0 advances one frame on every call, twice as fast as the other types.
            this.frame++;
        }
        // types 2 to 5 advance one frame every second tick
        else if(this.type==2 || this.type==3 || this.type==4 || this.type==5)
        {
            this.tick++;
            if(this.tick%2==0)
            {
                this.frame++;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public final void draw(GameGraphics graphics) {
        if(this.type==0)
        {
            // Cells are 3 by 3 pixels, so frame 2 reads the strip from y = 6.
            graphics.drawRegion(GameWorld.dotFrames, 0, this.frame * 3,
                    3,
                    3,
                    0, this.x, this.y, 0);
        } else if (this.type == 1) {
            // The 20-pixel burst is anchored at its bottom centre, so (x, y) marks the point it
            // rises from.
            graphics.drawRegion(GameWorld.burstFrames, 0, this.frame * 20,
                    20,
                    20,
                    0, this.x, this.y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (this.type == 2)
        {
            // Marker types are drawn 20 pixels right of and 4 pixels below (x, y), anchored
            // top-left; this strip has 15-pixel rows of a 14-pixel-wide cell.
            graphics.drawRegion(GameWorld.markerFrames,0,this.frame*15,14,15, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (this.type == 3) {
            // frame << 3 equals frame * 8, the row height of the 8 by 8 cells.
            graphics.drawRegion(GameWorld.smallMarkerFrames, 0, this.frame << 3, 8, 8, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (this.type == 4) {
            graphics.drawRegion(GameWorld.smallMarkerAltFrames, 0, this.frame << 3, 8, 8, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        } else if (this.type == 5) {
            graphics.drawRegion(GameWorld.squareMarkerFrames, 0, this.frame * 14, 14, 14, 0, this.x + 20, this.y + 4, Graphics.TOP | Graphics.LEFT);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Members">
    private int x;
    private int y;
    /**
     * This class never wraps or caps frame, and it never checks the strip length.
     */
    public int frame;
    private int type;
    private int tick;

    //</editor-fold>
}
