/*
 * Base class for full-screen views, with three soft-key commands and static soft-key sizes shared
 * with popups and dialogs. show clears key and pointer state, hides the current screen and makes
 * this one current. handleInput runs the centre, left and right commands when their key flags are
 * set or isPressed reports a tap. A visible message box takes over the left and right keys.
 * isPressed hit-tests the fixed soft-key strip for buttons with no position of their own and
 * records the touched box in pressedKey.
 */
package app.core;

import app.core.main.GameView;

public class MenuScreen {
    /**
     * cinitclone sets barHeight to the menu font height plus 8, so Callback.menuFont must be ready
     * when the static initializer runs.
     */
    public static int barHeight;
    public static int softKeyWidth;
    public static int softKeyHeight;
    /**
     * Holds 0 for left, 1 for centre, 2 for right and -1 for none; clears sets it to 0, not -1.
     */
    public static int pressedKey;

    public UiCommand leftButton;
    public UiCommand centerButton;
    public UiCommand rightButton;

    static {
        Static.regClass(44);
        cinitclone();
    }

    public void show() {
        // Clearing input first stops a key or tap held on the old screen from acting on the new
        // one.
        GameView.clearKeys();
        GameView.clearPointer();
        if (GameView.currentScreen != null) {
            GameView.currentScreen.hide();
        }
        GameView.currentScreen = this;
        CanvasHolder.canvas.setFullScreenMode(true);
    }

    public void hide() {
    }

    public static void updateSoftKeyHeight() {
        // Pointer devices get 26 and others 24; the static initializer sets 22 until this runs.
        if (GameView.hasPointer) {
            softKeyHeight = 26;
        } else {
            softKeyHeight = 24;
        }
    }

    public void handleKey(int key) {
    }

    public void update() {
    }

    public void handleInput() {
        // The tap test uses the current screen's button, while the command performed is this
        // screen's own.
        if (GameView.keyPressed[5] || isPressed(GameView.currentScreen.centerButton)) {
            // Clearing the key flag and pointerDown consumes the press, so one press runs the
            // command once.
            GameView.keyPressed[5] = false;
            pressedKey = -1;
            GameView.pointerDown = false;
            if (centerButton != null) {
                centerButton.perform();
            }
        }
        if (GameView.keyPressed[12] || isPressed(GameView.currentScreen.leftButton)) {
            GameView.keyPressed[12] = false;
            pressedKey = -1;
            GameView.pointerDown = false;
            // While a message box is visible, its left command runs instead of this screen's; the
            // centre key has no such check.
            if (MessageBox.getInstance().visible) {
                if (MessageBox.getInstance().leftCommand != null) {
                    MessageBox.getInstance().leftCommand.perform();
                }
            } else if (leftButton != null) {
                leftButton.perform();
            }
        }
        if (GameView.keyPressed[13] || isPressed(GameView.currentScreen.rightButton)) {
            GameView.keyPressed[13] = false;
            pressedKey = -1;
            GameView.pointerDown = false;
            if (MessageBox.getInstance().visible) {
                if (MessageBox.getInstance().rightCommand != null) {
                    MessageBox.getInstance().rightCommand.perform();
                }
            } else {
                if (rightButton != null) {
                    rightButton.perform();
                }
            }
        }
    }

    public static boolean isPressed(UiCommand button) {
        if (button == null) {
            return false;
        }
        // A button with x or y equal to 0 is tested against the fixed soft-key boxes; any other
        // button uses its own isTouched.
        if (button.x == 0 || button.y == 0) {
            if (GameView.currentPopup != null) {
                // Each box is softKeyWidth wide and softKeyHeight + 10 tall, starting 5 above the
                // key bar; the centre box starts at (screenWidth - softKeyWidth) >> 1, so 85 for
                // width 240 and key width 70.
                if (GameView.currentPopup.centerCommand != null && GameView.isPointerIn(GameView.screenWidth - softKeyWidth >> 1, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                    // pressedKey is set whenever the pointer is inside a box, even when this call
                    // then returns false.
                    pressedKey = 1;
                    if (button == GameView.currentPopup.centerCommand && GameView.pointerUp && GameView.pointerDown) {
                        return true;
                    }
                }
                if (GameView.currentPopup.leftCommand != null && GameView.isPointerIn(0, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                    pressedKey = 0;
                    if (button == GameView.currentPopup.leftCommand && GameView.pointerUp && GameView.pointerDown) {
                        return true;
                    }
                }
                if (GameView.currentPopup.rightCommand != null && GameView.isPointerIn(GameView.screenWidth - softKeyWidth, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                    pressedKey = 2;
                    // The right box also accepts the message box's right command.
                    if (button == GameView.currentPopup.rightCommand || button == MessageBox.getInstance().rightCommand) {
                        if (GameView.pointerUp && GameView.pointerDown) {
                            return true;
                        }
                    }
                }
            } else {
                if (button == GameView.currentScreen.leftButton && GameView.isPointerIn(0, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                    pressedKey = 0;
                    if (GameView.pointerUp && GameView.pointerDown) {
                        return true;
                    }
                }
                if (button == GameView.currentScreen.rightButton && GameView.isPointerIn(GameView.screenWidth - softKeyWidth, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                    pressedKey = 2;
                    if (GameView.pointerUp && GameView.pointerDown) {
                        return true;
                    }
                }
                // While InfoDialog.current is set, any button tested here counts when the centre
                // box is tapped.
                if (button == GameView.currentScreen.centerButton || InfoDialog.current != null) {
                    if (GameView.isPointerIn(GameView.screenWidth - softKeyWidth >> 1, GameView.screenHeight - softKeyHeight - 5, softKeyWidth, softKeyHeight + 10)) {
                        pressedKey = 1;
                        if (GameView.pointerUp && GameView.pointerDown) {
                            return true;
                        }
                    }
                }
            }
        } else {
            return button.isTouched();
        }
        return false;
    }

    public static void cinitclone() {
        barHeight = Callback.menuFont.getHeight() + 8;
        // The soft-key width scales 70 by GameGraphics.scale.
        softKeyWidth = 70 * GameGraphics.scale;
        softKeyHeight = 22;
        pressedKey = -1;
    }

    public static void clears() {
        barHeight = 0;
        softKeyWidth = 0;
        softKeyHeight = 0;
        pressedKey = 0;
    }

    public void paint(GameGraphics g) {
        // The translation is undone so drawing uses screen coordinates; the clip is one pixel
        // taller than the screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight + 1);
        UiPainter.drawBackground(g);
        // An info dialog shows only its OK command, then a message box shows its three; this
        // screen's own keys are drawn only with no popup and the input box hidden.
        if (InfoDialog.current != null) {
            UiPainter.drawSoftKeys(g, null, InfoDialog.current.okCommand, null);
        } else if (MessageBox.getInstance().visible) {
            UiPainter.drawSoftKeys(g, MessageBox.getInstance().leftCommand, MessageBox.getInstance().centerCommand, MessageBox.getInstance().rightCommand);
        } else if (GameView.currentPopup == null && !GameView.inputBox.visible) {
            UiPainter.drawSoftKeys(g, leftButton, centerButton, rightButton);
        }
    }

}
