package app.core;

import app.core.main.GameView;

/**
 * Lệnh phím mềm: chữ, mã lệnh và nơi nhận. x và y bằng 0 là lệnh nằm trên dải phím mềm.
 */
public final class UiCommand {
    public String caption;
    public int action;
    public ActionHandler handler;
    public int x;
    public int y;

    public UiCommand(String caption, int action, ActionHandler handler) {
        this.caption = caption;
        this.action = action;
        this.handler = handler;
    }

    public void perform() {
        if (handler != null) {
            handler.onEvent(action, this);
        }
    }

    public boolean isTouched() {
        return GameView.pointerDown && GameView.pointerUp
                && GameView.isPointerIn(x, y, MenuScreen.softKeyWidth, MenuScreen.softKeyHeight);
    }
}
