/*
 * Checks Caption.getText. Each # in the format becomes the value: for ids 62, 64 and 70 it is
 * divided by 1000 and shown with a decimal point (1500 gives 1.5, 2000 gives 2.0), and for other
 * ids it is shown whole. The first text made is kept.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Caption's text: ids 62, 64 and 70 hold thousandths; the text is made once.
 */
public class CaptionTest {
    private static Caption caption(int id, int value) {
        Caption c = new Caption();
        c.definition = new AttributeDef();
        c.definition.id = id;
        c.definition.format = "Tốc độ +#, # lần";
        c.value = value;
        return c;
    }

    @Test
    public void ids62_64_70AreThousandthsOthersWholeAndTheTextIsCached() {
        assertEquals("Tốc độ +1.5, 1.5 lần", caption(62, 1500).getText());
        assertEquals("Tốc độ +0.25, 0.25 lần", caption(64, 250).getText());
        assertEquals("Tốc độ +2.0, 2.0 lần", caption(70, 2000).getText());
        assertEquals("Tốc độ +1500, 1500 lần", caption(63, 1500).getText());
        Caption c = caption(61, 7);
        // This call fixes the text, so changing the value to 8 afterwards still yields 7.
        c.getText();
        c.value = 8;
        assertEquals("Tốc độ +7, 7 lần", c.getText());
    }
}
