/*
 * Mutable state for an object that moves from a start point toward a target, carrying a sprite
 * model from SpriteCache, an owner entity and per-step deltas. The fields are public and are read
 * by the code that moves the object.
 */
package app.game;

import app.core.*;

public final class MovingObject {
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public byte mode;
    public SpriteData model;
    public int typeId;
    public Entity owner;
    public boolean finished;
    public int dx, dy;
    public long startTime;

    /**
     * dx is a quarter of the horizontal distance by arithmetic shift, so a distance of -10 gives
     * -3. dy is fixed at 5, and mode is left at 0.
     */
    public MovingObject(short typeId, short modelId, int x, int y, int targetX, int targetY) {
        finished = false;
        startTime = 0L;
        this.typeId = typeId;
        this.model = SpriteCache.create(modelId);
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.dx = (targetX - x) >> 2;
        this.dy = 5;
    }

    /**
     * Starts at rest, with the target equal to the position, in mode 1.
     */
    public MovingObject(short typeId, short modelId, int x, int y) {
        finished = false;
        startTime = 0L;
        this.typeId = typeId;
        this.model = SpriteCache.create(modelId);
        this.targetX = x;
        this.x = x;
        this.targetY = y;
        this.y = y;
        mode = 1;
    }

    /**
     * Both deltas are a quarter of the remaining distance, so moving from x 0 to 40 gives dx 10.
     * mode becomes 2.
     */
    public final void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        dx = (x - this.x) >> 2;
        dy = (y - this.y) >> 2;
        mode = 2;
    }
}
