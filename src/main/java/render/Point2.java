/*
 * Holds a mutable pair of float coordinates and a shared STRIDE constant of 8.
 */
package render;

public class Point2
{
	public static int STRIDE = 8;
	public float x;
	public float y;

	public Point2( float x, float y )
	{
		this.x = x;
		this.y = y;
	}
}
