/*
 * Pairs an image with a timestamp; the class holds data only and has no methods.
 */
package app.core;

import javax.microedition.lcdui.Image;

public final class CachedImage {
    public Image image;
    public long timestamp;
}
