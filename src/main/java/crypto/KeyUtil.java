/*
 * Turns a text key into a whole number of 8-byte blocks, so its bytes can serve as a DESede key.
 */
package crypto;

import java.io.UnsupportedEncodingException;

/**
 * Request keys: a DESede key is parts x 8 bytes long.
 */
public class KeyUtil {

	/** The key repeated or cut to parts * 8 bytes in the given charset. */
	public static String deriveKey(String key, int parts, String charset) throws UnsupportedEncodingException {
		byte[] src = key.getBytes(charset);
		byte[] out = new byte[parts * 8];
		for (int i = 0; i < out.length; i++) {
			// Cycles through the source bytes: key "abc" with parts 3 gives "abcabc…" out to 24
			// bytes. An empty key makes i % 0 throw ArithmeticException.
			out[i] = src[i % src.length];
		}
		return new String(out, charset);
	}
}
