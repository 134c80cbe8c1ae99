/*
 * Fills an attribute's format at '#' with its value, caching the result after the first call.
 */
package app.core;

/**
 * Chú thích
 */
public final class Caption {
	public AttributeDef definition;
	public int value;
	private String text;

	public final String getText() {
		if (this.text == null) {
			// Ids 62, 64 and 70 show value/1000, e.g. 1500 as 1.5.
			if (this.definition.id != 62 && this.definition.id != 64 && this.definition.id != 70) {
				this.text = StringUtil.replace(this.definition.format, "#", String.valueOf(this.value));
			} else {
				float scaled = value/1000f;
				this.text = StringUtil.replace(this.definition.format, "#", String.valueOf(scaled));
			}
		}
		return this.text;
	}

}
