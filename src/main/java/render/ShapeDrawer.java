/*
 * Caches one FloatPair whose extents are the given size, negated on each mirrored axis, and
 * rebuilds it only when a flip setting changes.
 */
package render;

/**
 * The quad a TextureRenderer draws through, flipped as each pass asks.
 */
public class ShapeDrawer {
	private final float width, height;
	private FloatPair quad;
	private boolean flipX, flipY;

	public ShapeDrawer(float width, float height) {
		this.width = width;
		this.height = height;
	}

	/** Rotation (degrees) and the two outer flags do not change the quad itself. */
	public void prepare(int rotation, boolean unused, boolean flipVertical, boolean flipHorizontal, boolean unused2) {
		if (quad == null || flipX != flipHorizontal || flipY != flipVertical) {
			flipX = flipHorizontal;
			flipY = flipVertical;
			// Example: a 2×1 drawer flipped vertically builds its quad from (2, -1).
			quad = new FloatPair(flipX ? -width : width, flipY ? -height : height);
		}
	}

	public void draw() {
		// Calling draw without prepare uses an unflipped quad.
		if (quad == null) prepare(0, false, false, false, false);
		quad.draw();
	}
}
