/*
 * Plays a frame animation fixed at one point: advance steps frame, and draw cuts that frame from
 * the GameWorld strip chosen by kind, where frames stack vertically so source y is frame times
 * cell height.
 */
package app.core;

import javax.microedition.lcdui.Graphics;

public final class Animator {
	private int x;
	private int y;
	public int frame = 0;
	private int kind;
	private int ticks = 0;
	
	public Animator(int x, int y, int kind){
		this.x = x;
		this.y = y;
		this.kind = kind;
	}
	
	/**
	 * kind 0 steps every call, kinds 1 to 5 every second call; other kinds never step.
	 */
	public final void advance(){
		if (kind == 1) {
			ticks++;
			if (ticks % 2 == 0)
				frame++;
		}else if (kind == 0){
			frame++;
		}else if (kind == 2 || kind == 3 || kind == 4 || kind == 5){
			ticks++;
			if (ticks % 2 == 0){
				frame++;
			}
		}
	}
	
	public final void draw(GameGraphics graphics){
		if(this.kind == 0){
			graphics.drawRegion(GameWorld.dotFrames, 0, frame * 3, 3, 3, 0, x, y, 0);
		}else if(this.kind == 1){
			graphics.drawRegion(GameWorld.burstFrames, 0, frame * 20, 20, 20, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}else if(this.kind == 2){
			// Kinds 2 to 5 draw 20 right and 4 below the point; e.g. kind 2 frame 3 reads from y
			// 45.
			graphics.drawRegion(GameWorld.tallIconFrames, 0, frame * 15, 14, 15, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
		}else if(this.kind == 3){
			graphics.drawRegion(GameWorld.smallIconFrames, 0, frame << 3, 8, 8, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
		}else if(this.kind == 4){
			graphics.drawRegion(GameWorld.smallMarkFrames, 0, frame << 3, 8, 8, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
		}else if(this.kind == 5){
			graphics.drawRegion(GameWorld.squareIconFrames, 0, frame * 14, 14, 14, 0, x + 20, y + 4, Graphics.TOP | Graphics.LEFT);
		}
	}
}
