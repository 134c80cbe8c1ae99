/*
 * Mutable holder for three integer coordinates, with no behaviour.
 */
package bot.ai;

public final class Point3 {

    public int x;
    public int y;
    public int z;
}
