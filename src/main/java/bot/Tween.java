/*
 * Holds the position state of a sprite moving between points. Both constructors load the model
 * through SpriteCache and set the start and target. moveTo retargets from the current point and
 * sets state 2. Nothing in this class applies stepX and stepY to the current position.
 */
package bot;

import app.core.*;

// Moves a sprite toward a target position in quarter steps.
public final class Tween {

    //<editor-fold desc="Constructors">
    public Tween(short spriteId, short modelId, int x1, int y1, int x2, int y2) {
        this.done = false;
        this.time = 0L;
        this.spriteId = spriteId;
        this.model = SpriteCache.get(modelId);
        this.targetX = x2;
        this.targetY = y2;
        this.currentX = x1;
        this.currentY = y1;
        // The shift applies to the whole difference: going from 0 to 100 gives a step of 25.
        // Shifting rounds negatives down, so -10 gives -3.
        this.stepX = x2 - x1 >> 2;
        // Here the vertical step is a fixed 5, not a quarter of the distance.
        this.stepY = 5;
    }

    public Tween(short spriteId, short modelId, int x, int y) {
        this.done = false;
        this.time = 0L;
        this.spriteId = spriteId;
        this.model = SpriteCache.get(modelId);
        this.targetX = x;
        this.currentX = x;
        this.targetY = y;
        this.currentY = y;
        // This constructor starts at rest in state 1, with start and target equal and both steps
        // left at 0.
        this.state = 1;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public final void moveTo(int x, int y) {
        this.targetX = x;
        this.targetY = y;
        // Steps are a quarter of the distance left from the current point, so calling moveTo again
        // while moving recomputes them.
        this.stepX = x - this.currentX >> 2;
        this.stepY = y - this.currentY >> 2;
        this.state = 2;
    }
    //</editor-fold>

    //<editor-fold desc="Fields">
    public int spriteId;
    public long time;
    public SpriteData model;
    public byte state;
    public int currentX;
    public int currentY;
    public int targetX;
    public int targetY;
    public int stepX;
    public int stepY;
    public boolean done;
    public Entity entity;
    //</editor-fold>
}
