/*
 * Shared float constants: an epsilon of 0.0001 and the factor of 1000.
 */
package render;

public class MathConstants {
	public static final float epsilon = 0.0001f;
	/** Milliseconds in a second: config durations are stored in ms. */
	public static final float limit = 1000.0f;
}
