/*
 * Builds and caches a label by putting value in place of "#" in the owner's format string through
 * StringUtil.replace.
 */
package app.game;

import app.core.*;

public final class LabelText {
    public AttributeDef owner;
    public int value;
    private String text;

    /**
     * The text is built once and cached, so later changes to value or owner are not reflected. For
     * owner kinds 62, 64 and 70 the value is shown divided by 1000, so 1500 becomes "1.5".
     */
    public final String getText() {
        if (text == null) {
            if (owner.kind != 62 && owner.kind != 64 && owner.kind != 70) {
                text = StringUtil.replace(owner.format, "#", String.valueOf(value));
            } else {
                final float scaled = value / 1000.0f;
                text = StringUtil.replace(owner.format, "#", String.valueOf(scaled));
            }
        }
        return text;
    }
}
