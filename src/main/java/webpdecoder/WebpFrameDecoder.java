/*
 * Extends Glide's WebP decoder so a frame can be asked for by elapsed time instead of by stepping.
 * The constructor sums the per-frame durations once. frameIndexAt maps a time into that loop.
 * getFrameAtTime then moves the decoder's own frame cursor to that index before decoding, which is
 * why it is synchronized.
 */
package webpdecoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.integration.webp.WebpImage;
import com.bumptech.glide.integration.webp.decoder.WebpDecoder;
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy;

import java.nio.ByteBuffer;

/**
 * An animated WebP decoded by time: the animation loops, each frame shown for its own duration.
 */
public class WebpFrameDecoder extends WebpDecoder {
	private final int[] durations;
	private final int totalMs;

	public WebpFrameDecoder(GifDecoder.BitmapProvider provider, WebpImage image, ByteBuffer data,
			int sampleSize, WebpFrameCacheStrategy strategy) {
		super(provider, image, data, sampleSize, strategy);
		durations = image.getFrameDurations();
		int total = 0;
		for (int d : durations) total += d;
		totalMs = total;
	}

	int frameIndexAt(int timeMs) {
		if (totalMs <= 0) return 0;
		// Example: durations {100, 200} give a total of 300, and timeMs 450 gives t 150. Since 150
		// >= 100, t becomes 50 and index becomes 1, and the loop stops because it never steps past
		// the last frame. A total of zero or less returns 0 before the modulo.
		int t = timeMs % totalMs, index = 0;
		while (index < durations.length - 1 && t >= durations[index]) {
			t -= durations[index++];
		}
		return index;
	}

	/** The frame shown at timeMs, reached by stepping on from the current frame (or the first). */
	public synchronized CachedImage getFrameAtTime(int timeMs) {
		int index = frameIndexAt(timeMs);
		// The cursor only moves forward, so a target behind the current frame first resets it and
		// then steps up again.
		if (getCurrentFrameIndex() > index) resetFrameIndex();
		while (getCurrentFrameIndex() < index) advance();
		Bitmap frame = getNextFrame();
		return new CachedImage(frame, index);
	}
}
