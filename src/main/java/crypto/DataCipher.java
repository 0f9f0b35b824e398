/*
 * Encrypts a byte array in a single doFinal call on a fresh DESede cipher; the bare transformation
 * name leaves mode and padding to the provider's defaults.
 */
package crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies with DESede, as the servers expect them.
 */
public class DataCipher {

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
		return cipher.doFinal(data);
	}
}
