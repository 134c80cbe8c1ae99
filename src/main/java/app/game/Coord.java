/*
 * Plain holder of a position and a type number, with no behaviour of its own.
 */
package app.game;

public final class Coord {
    public int x;
    public int y;
    public int type;
}
