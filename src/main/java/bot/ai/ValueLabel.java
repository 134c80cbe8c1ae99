/*
 * Renders an attribute's template by replacing "#" with the value, caching the string on the first
 * call.
 */
package bot.ai;

import app.core.*;

public final class ValueLabel {

    public int value;
    public AttributeDef item;
    private String cachedText;

    /**
     * The cache is never reset, so changing value or item after the first call leaves the old
     * text. With id 62, 64 or 70, value 1500 fills "#" with 1.5.
     */
    public final String getText() {
        if (cachedText == null) {
            // these option ids store their value in thousandths
            if ((item.id == 62) || (item.id == 64) || (item.id == 70)) {
                float scaled = value / 1000.0F;
                cachedText = StringUtil.replace(item.template, "#", String.valueOf(scaled));
            } else {
                cachedText = StringUtil.replace(item.template, "#", String.valueOf(value));
            }
        }
        return cachedText;
    }
}
