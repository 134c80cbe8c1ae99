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

	public Sprite(short type, short id, int startX, int startY, int endX, int endY) {
		this.type = type;
		this.sprite = SpriteCache.get(id);
		// It starts at (startX, startY) and ends at (endX, endY), as setTarget's pairs do.
		this.originX = startX;
		this.originY = startY;
		this.x = endX;
		this.y = endY;
		// velX is a quarter of the distance from startX to endX, rounded down by the shift.
		// mode stays 0.
		this.velX = (endX - startX) >> 2;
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
