package app.core;

public final class Sprite {
	public int originX;
	public int originY;
	public int x;
	public int y;
	public int velX;
	public int velY;
	public int type;
	public byte mode;
	public SpriteData sprite;
	public Entity owner;
	public boolean paused = false;
	public long timestamp = 0;

	public Sprite(short type, short id, int xTarget, int originY, int originX, int y) {
		this.type = type;
		this.sprite = SpriteCache.get(id);
		// It starts at (xTarget, originY) and ends at (originX, y), as setTarget's pairs do.
		this.originX = xTarget;
		this.originY = originY;
		this.x = originX;
		this.y = y;
		// velX is a quarter of the distance from xTarget to originX, rounded down by the shift.
		// mode stays 0.
		this.velX = (originX - xTarget) >> 2;
		this.velY = 5;
	}
	
	public Sprite(short type, short id, int originX, int originY) {
		this.type = type;
		this.sprite = SpriteCache.get(id);
		this.x = originX;
		this.originX = originX;
		this.y = originY;
		this.originY = originY;
		this.mode = 1;
	}

	/**
	 * Thiết lập vị trí cuối
	 */
	public final void setTarget(int x, int y) {
		this.x = x;
		this.y = y;
		// The shift rounds toward negative infinity, so origin 0 and target -10 give velX -3.
		this.velX = (x - originX) >> 2;
		this.velY = (y - originY) >> 2;
		this.mode = 2;
	}
}
