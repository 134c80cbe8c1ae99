package lib;

import javax.microedition.midlet.MIDlet;

/**
 * Lấy Display của lcdui cho một MIDlet.
 */
public final class Display {
    public static javax.microedition.lcdui.Display getDisplay(MIDlet midlet) {
        return javax.microedition.lcdui.Display.getDisplay(midlet);
    }
}
