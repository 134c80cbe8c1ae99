/*
 * Single-line text box that appends typed characters, deletes the last one on backspace or on its
 * own command, and draws itself with a blinking cursor while focused.
 */
package app.core;

/**
 * Ô nhập một dòng. Chế độ 1 chỉ nhận chữ số; lệnh của ô xóa ký tự cuối.
 */
public final class InputField implements ActionHandler {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean focused;
    public boolean visible;
    public String label;
    public UiCommand command = new UiCommand("Xóa", 0, this);
    private String text = "";
    private int inputMode;
    private int ticks;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public void handleKey(int key) {
        // && binds before ||: digits are always accepted, and other characters from space upward
        // only when the mode is not 1.
        if (key >= '0' && key <= '9' || inputMode != 1 && key >= ' ' && key < 0xFFFF) {
            text += (char) key;
        } else if (key == 8 || key == -8) {
            // Backspace arrives as 8 or -8 and reuses the command handler, which does nothing on
            // empty text.
            onEvent(0, null);
        }
    }

    public void onEvent(int type, Object event) {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
    }

    public void update() {
        ticks++;
    }

    public void paint(GameGraphics g) {
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(focused ? 0xFF8000 : 0x808080);
        g.drawRect(x, y, width, height);
        g.setClip(x, y, width, height);
        // The cursor shows for five updates and hides for five: ticks 0 to 4 show it, 5 to 9 hide
        // it.
        String shown = focused && ticks / 5 % 2 == 0 ? text + "|" : text;
        Callback.menuFont.drawString(g, shown, x + 3, y + 2, 0);
    }
}
