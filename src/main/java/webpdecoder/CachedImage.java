/*
 * Immutable pair of a frame bitmap and its index in the animation, returned by the time-based
 * frame lookup.
 */
package webpdecoder;

import android.graphics.Bitmap;

/**
 * One decoded frame of an animated WebP.
 */
public class CachedImage {
	public final Bitmap bitmap;
	public final int frameIndex;

	public CachedImage(Bitmap bitmap, int frameIndex) {
		this.bitmap = bitmap;
		this.frameIndex = frameIndex;
	}
}
