/*
 * Thin wrapper over an lcdui Graphics: each method forwards straight to the wrapped object, and
 * callers such as Callback reach the public g field for calls it does not wrap.
 */
package app.core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lớp vẽ bọc Graphics của lcdui.
 */
public final class GameGraphics {
    public static int scale = 1;
    public Graphics g;

    public GameGraphics(Graphics g) {
        this.g = g;
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public void setClip(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Shifts the origin for all later drawing; Drawable.draw undoes it by translating back with
     * the negated offsets.
     */
    public void translate(int x, int y) {
        g.translate(x, y);
    }

    public int getTranslateX() {
        return g.getTranslateX();
    }

    public int getTranslateY() {
        return g.getTranslateY();
    }

    public void drawRegion(Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }
}
