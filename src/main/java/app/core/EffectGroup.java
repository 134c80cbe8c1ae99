package app.core;

public class EffectGroup {
	public ObjectList items = new ObjectList();
	public static int tuning;
	
	static {
		Static.regClass(32);
		EffectGroup.cinitclone();
	}

	/**
	 * Vẽ thành phần
	 */
	public final void drawAll(GameGraphics graphics, int x, int y) {
		// Null entries are skipped but kept in the list.
		for (int i = 0; i < this.items.size(); i++) {
			Drawable glow = (Drawable) this.items.elementAt(i);
			if (glow != null) {
				glow.draw(graphics, x, y);
			}
		}
	}

	/**
	 * Vẽ phần đằng trước vào hiệu ứng
	 */
	public final void drawFront(GameGraphics graphics, int x, int y) {
		for (int i = 0; i < this.items.size(); i++) {
			Drawable glow = (Drawable) this.items.elementAt(i);
			if (glow != null) {
				glow.drawFront(graphics, x, y);
			}
		}
	}

	/**
	 * Cap nhat hieu ung, xoa hieu ung da ket thuc
	 */
	public final void tickAll(byte scene, int state) {
		int i = 0;
		while (i < this.items.size())  {
			Drawable glow = (Drawable) this.items.elementAt(i);
			if (glow != null) {
				glow.update();
				if (glow.finished) {
					this.items.removeElement(glow);
					// The next effect moves into this slot and is ticked next.
					i--;
				}
			}
			i++;
		}
		// These two scene and state pairs clear every effect after the update.
		if (scene == 0 && state == 14)
			this.items.removeAllElements();
		if (scene == 1 && state == 0)
			this.items.removeAllElements();
	}

	public static void cinitclone() {
		EffectGroup.tuning = 156;
	}

	public static void clears() {
		EffectGroup.tuning = 0;
	}
}
