/*
 * Holds one moving object: a sprite from SpriteCache, an origin point, a current point, and
 * per-axis steps dx and dy derived from the span between them. target refers to an
 * app.core.Entity. mode is 1 after the point constructor and 2 after setTarget; the span
 * constructor leaves it at 0.
 */
package bot.ai;

import app.core.*;

public final class Entity {

    public int id;
    public byte mode;
    public int x;
    public int y;
    public int originX;
    public int originY;
    public int dx;
    public int dy;
    public app.core.Entity target;
    public SpriteData model;
    public boolean moved;
    public long timeStamp;

    /**
     * Starts at (fromX, fromY) and ends at (toX, toY). dx is a quarter of the horizontal span, and
     * dy is fixed at 5.
     */
    public Entity(short id, short modelId, int fromX, int fromY, int toX, int toY) {
        moved = false;
        timeStamp = 0L;
        this.id = id;
        model = SpriteCache.get(modelId);
        originX = fromX;
        originY = fromY;
        x = toX;
        y = toY;
        dx = (toX - fromX) >> 2;
        dy = 5;
    }

    public Entity(short id, short modelId, int x, int y) {
        moved = false;
        timeStamp = 0L;
        this.id = id;
        model = SpriteCache.get(modelId);
        this.x = x;
        originX = x;
        this.y = y;
        originY = y;
        mode = 1;
    }

    /**
     * Keeps the origin and sets both steps to a quarter of the span using >> 2, which rounds
     * toward negative infinity. For example, origin 10 and target 3 give dx -2.
     */
    public final void setTarget(int targetX, int targetY) {
        x = targetX;
        y = targetY;
        dx = (targetX - originX) >> 2;
        dy = (targetY - originY) >> 2;
        mode = 2;
    }
}
