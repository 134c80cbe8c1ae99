/*
 * Base for popups with three soft-key commands: paint draws their captions, and update runs the
 * one command whose key was pressed or touched.
 */
package app.core;

import app.core.main.GameView;

/**
 * Hộp nổi trên màn hình với ba lệnh phím mềm.
 */
public class Popup {
    public UiCommand leftCommand;
    public UiCommand centerCommand;
    public UiCommand rightCommand;
    public ObjectList menu;

    public void paint(GameGraphics g) {
        UiPainter.drawSoftKeys(g, leftCommand, centerCommand, rightCommand);
    }

    /**
     * Empty here; GameView passes it each raw key code.
     */
    public void handleKey(int key) {
    }

    public void update() {
        // Checked left, center, right, so at most one command runs per call; clearing the flag
        // stops one press from running again, even when that slot has no command.
        if (GameView.keyPressed[12] || MenuScreen.isPressed(leftCommand)) {
            GameView.keyPressed[12] = false;
            if (leftCommand != null) {
                leftCommand.perform();
            }
        } else if (GameView.keyPressed[5] || MenuScreen.isPressed(centerCommand)) {
            GameView.keyPressed[5] = false;
            if (centerCommand != null) {
                centerCommand.perform();
            }
        } else if (GameView.keyPressed[13] || MenuScreen.isPressed(rightCommand)) {
            GameView.keyPressed[13] = false;
            if (rightCommand != null) {
                rightCommand.perform();
            }
        }
    }

    // Names the copies use.
    public ObjectList content;
    public ObjectList overlay;
}
