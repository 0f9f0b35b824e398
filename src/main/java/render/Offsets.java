/*
 * Three static floats, all 0 by default, that any renderer may read or set.
 */
package render;

/**
 * Clear colour (red, green, blue) of the preview and export canvas.
 */
public class Offsets {
	public static float offsetX = 0.0f;
	public static float offsetY = 0.0f;
	public static float offsetZ = 0.0f;
}
