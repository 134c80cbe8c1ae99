/*
 * Stores x, y and z cast to short, so values outside -32768 to 32767 wrap, along with flag and
 * mode bytes, where mode starts at 0.
 */
package app.core;

public final class Placement {
    public short z;
    public byte flag;
    public short x;
    public short y;
    public byte mode = 0;

    public Placement(int x, int y, int z) {
        this.z = ((short)z);
        this.x = ((short)x);
        this.y = ((short)y);
    }

}
