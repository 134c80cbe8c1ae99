/*
 * Draws a flat background, the bottom soft-key strip with three captions, and a framed box of text
 * lines.
 */
package app.core;

import app.core.main.GameView;

import javax.microedition.lcdui.Graphics;

/**
 * Vẽ nền, dải phím mềm và hộp nổi.
 */
public final class UiPainter {
    public static void drawBackground(GameGraphics g) {
        g.setColor(0x10304A);
        g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
    }

    public static void drawSoftKeys(GameGraphics g, UiCommand left, UiCommand center, UiCommand right) {
        int y = GameView.screenHeight - MenuScreen.softKeyHeight;
        // The clip is reset to the whole screen so that clipping left by earlier drawing cannot
        // cut the strip.
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0);
        g.fillRect(0, y, GameView.screenWidth, MenuScreen.softKeyHeight);
        // Centers the captions: a strip height of 20 and a font height of 12 place them 4 pixels
        // down.
        y += (MenuScreen.softKeyHeight - Callback.menuFont.getHeight()) / 2;
        // Captions sit 4 pixels in from each edge; a null command leaves its slot blank.
        if (left != null) {
            Callback.menuFont.drawString(g, left.caption, 4, y, Graphics.TOP | Graphics.LEFT);
        }
        if (center != null) {
            Callback.menuFont.drawString(g, center.caption, GameView.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        if (right != null) {
            Callback.menuFont.drawString(g, right.caption, GameView.screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public static void drawPopup(GameGraphics g, int x, int y, int w, int h, String[] lines) {
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0A060);
        g.drawRect(x, y, w, h);
        // Lines start 8 pixels below and 10 in from the box corner, 13 pixels apart; null lines
        // draw only the box.
        for (int i = 0; lines != null && i < lines.length; i++) {
            Callback.menuFont.drawString(g, lines[i], x + 10, y + 8 + i * 13, Graphics.TOP | Graphics.LEFT);
        }
    }
}
