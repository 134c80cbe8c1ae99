/*
 * Single lazily created popup: show wraps the text to the screen width minus 40 px and stores
 * three soft-key commands, and paint draws it centred while visible.
 */
package app.core;

import app.core.main.GameView;

/**
 * Hộp thông báo giữa màn hình; khi hiện, nó giữ phím mềm trái và phải.
 */
public final class MessageBox {
    private static MessageBox instance;
    public boolean visible;
    public String[] lines;
    public UiCommand leftCommand;
    public UiCommand centerCommand;
    public UiCommand rightCommand;

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    public void show(String text, UiCommand left, UiCommand center, UiCommand right) {
        lines = Callback.menuFont.splitLinesArray(text, GameView.screenWidth - 40);
        leftCommand = left;
        centerCommand = center;
        rightCommand = right;
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public void paint(GameGraphics g) {
        if (visible) {
            // Height is line count times font height plus 20; three 14 px lines on a 320 px screen
            // give h 62 at y 129.
            int h = lines.length * Callback.menuFont.getHeight() + 20;
            UiPainter.drawPopup(g, 10, (GameView.screenHeight - h) / 2, GameView.screenWidth - 20, h, lines);
        }
    }
}
