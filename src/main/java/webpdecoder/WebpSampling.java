/*
 * Two static helpers. readBytes buffers a whole stream into memory in 16 KB chunks.
 * calculateSampleSize picks a power-of-two downscale factor for decoding.
 */
package webpdecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading a WebP file and choosing its decode sample size.
 */
public class WebpSampling {
	/** The whole stream, closed afterwards; null when it can't be read. */
	public static byte[] readBytes(InputStream in) {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int n;
			while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** The largest power of two that keeps both sides at or above the target. */
	public static int calculateSampleSize(int width, int height, int targetWidth, int targetHeight) {
		// Example: 4000x3000 toward 1000x1000 gives min(4, 3) = 3, rounded down to the power of
		// two 2, so each side stays at or above the target; a ratio of 1 or less gives 1.
		int exact = Math.min(width / targetWidth, height / targetHeight);
		return exact <= 1 ? 1 : Integer.highestOneBit(exact);
	}
}
