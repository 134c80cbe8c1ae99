package app.core;

/**
 * Khung bong bóng sau dòng thông báo trên máy cảm ứng.
 */
public final class BubbleRenderer {
    public static void draw(int x, int y, int w, int h, GameGraphics g) {
        g.setColor(0);
        g.g.fillRoundRect(x, y, w, h, 10, 10);
        g.setColor(0xC0A060);
        g.g.drawRoundRect(x, y, w, h, 10, 10);
    }
}
