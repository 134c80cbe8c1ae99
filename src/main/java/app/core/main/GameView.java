/*
 * Holds the screen size, the current screen and popup, and input state as static fields, filled by
 * the canvas event callbacks and read by the game each frame. Key presses set slots in keyPressed
 * that stay set until a reader or clearKeys clears them.
 */
package app.core.main;

import app.core.InputField;
import app.core.MathUtil;
import app.core.MenuScreen;
import app.core.Popup;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas của trò chơi: kích thước màn hình, màn hình và hộp nổi đang hiện, phím và chạm.
 * keyPressed: 2 lên, 8 xuống, 4 trái, 6 phải, 5 chọn, 12 phím mềm trái, 13 phím mềm phải.
 */
public abstract class GameView extends Canvas {
    public static int screenWidth;
    public static int screenHeight;
    public static MenuScreen currentScreen;
    public static Popup currentPopup;
    public static InputField inputBox = new InputField();
    public static boolean[] keyPressed = new boolean[14];
    public static boolean hasPointer;
    /** Bố cục cho màn hình cảm ứng rộng; cài đặt touchMode. */
    public static boolean touchMode;
    public static boolean pointerDown;
    public static boolean pointerUp;
    public static int pointerX;
    public static int pointerY;

    protected GameView() {
        setFullScreenMode(true);
        hasPointer = hasPointerEvents();
    }

    public static void clearKeys() {
        for (int i = 0; i < keyPressed.length; i++) {
            keyPressed[i] = false;
        }
    }

    public static void clearPointer() {
        pointerDown = false;
        pointerUp = false;
    }

    /**
     * Tests the last pressed or released position.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return MathUtil.contains(pointerX, pointerY, x, y, w, h);
    }

    protected synchronized void keyPressed(int code) {
        int index = -1;
        // -6 and -7 go to the soft-key slots 12 and 13; other negative codes go through
        // getGameAction, so FIRE sets slot 5; non-negative codes set no slot.
        if (code == -6) {
            index = 12;
        } else if (code == -7) {
            index = 13;
        } else if (code < 0) {
            int action = getGameAction(code);
            index = action == UP ? 2 : action == DOWN ? 8 : action == LEFT ? 4 : action == RIGHT ? 6 : action == FIRE ? 5 : -1;
        }
        if (index >= 0) {
            keyPressed[index] = true;
        }
        // The popup gets every raw code, whether mapped or not.
        if (currentPopup != null) {
            currentPopup.handleKey(code);
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        // A new press starts a tap with pointerUp cleared; release sets pointerUp but leaves
        // pointerDown, so a finished tap has both true, as UiCommand.isTouched requires.
        pointerDown = true;
        pointerUp = false;
    }

    protected synchronized void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerUp = true;
    }

    // Names the copies use.
    public static int width;
    public static int height;
    public static boolean wide;
    public static MenuScreen screen;
    public static Popup dialog;
    public static Popup overlay;
    public static Popup activeForm;
}
