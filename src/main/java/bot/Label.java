/*
 * Builds display text for an attribute value by putting the value into the definition's template
 * at "#". For types 62, 64 and 70 it shows the value divided by 1000, so 1500 becomes "1.5". The
 * text is built once and cached, so later changes to value or definition don't show.
 */
package bot;

import app.core.*;

public final class Label {

    //<editor-fold desc="Public Methods">
    public final String getText() {
        if(this.cachedText == null) {
            if(this.definition.type == 62 || this.definition.type == 64 || this.definition.type == 70) {
                float val = this.value / 1000.0F;
                this.cachedText = StringUtil.format(this.definition.template, "#", String.valueOf(val));
            } else {
                this.cachedText = StringUtil.format(this.definition.template, "#", String.valueOf(this.value));
            }
        }
        return this.cachedText;
    }
    //</editor-fold>

    //<editor-fold desc="Fields">
    public int value;
    public AttributeDef definition;
    private String cachedText;
    //</editor-fold>
}
