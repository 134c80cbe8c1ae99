/*
 * Pairs an lcdui Font with an RGB colour so callers can measure, wrap and draw text in one style;
 * menuFont and chatFont are shared instances used by the menus and the chat panel.
 */
package app.core;

import javax.microedition.lcdui.Font;

/**
 * Phông chữ có màu: đo, cắt dòng và vẽ chữ.
 */
public final class Callback {
    public static Callback menuFont;
    public static Callback chatFont;

    public Font font;
    public int color;

    public Callback(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public int getWidth(String s) {
        return font.stringWidth(s);
    }

    public int getHeight() {
        return font.getHeight();
    }

    /**
     * Cắt chữ thành các dòng rộng không quá maxWidth px, ngắt ở khoảng trắng khi có thể.
     */
    public ObjectList splitLines(String s, int maxWidth) {
        // Greedy wrap: take the longest prefix that fits, step back to the last space if there is
        // one, then trim the rest. With a width fitting four characters, "ab cd ef" gives end 4,
        // space at 2, line "ab" and rest "cd ef".
        ObjectList lines = new ObjectList();
        String rest = s;
        while (getWidth(rest) > maxWidth) {
            // end starts at 1, so each pass removes at least one character, even when a single
            // character is wider than maxWidth.
            int end = 1;
            while (end < rest.length() && getWidth(rest.substring(0, end + 1)) <= maxWidth) {
                end++;
            }
            int space = rest.lastIndexOf(' ', end);
            if (space > 0) {
                end = space;
            }
            lines.addElement(rest.substring(0, end));
            rest = rest.substring(end).trim();
        }
        lines.addElement(rest);
        return lines;
    }

    public String[] splitLinesArray(String s, int maxWidth) {
        ObjectList lines = splitLines(s, maxWidth);
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void drawString(GameGraphics g, String s, int x, int y, int anchor) {
        g.g.setFont(font);
        g.g.setColor(color);
        g.g.drawString(s, x, y, anchor);
    }

    // Names the copies use.
    public int stringWidth(String s) { return getWidth(s); }
    public int textWidth(String s) { return getWidth(s); }
    public void drawText(GameGraphics g, String s, int x, int y, int anchor) { drawString(g, s, x, y, anchor); }
}
