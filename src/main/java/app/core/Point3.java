/*
 * Mutable holder of three int coordinates with no behaviour.
 */
package app.core;

public final class Point3{
	public int posX;
	public int posY;
	public int posZ;
	
	public Point3() {}
}
