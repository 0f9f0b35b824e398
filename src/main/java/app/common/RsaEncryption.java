/*
 * Encrypts bytes with an RSA public key decoded from Base64 X.509 text. loadPublicKey builds the
 * key, and encryptByPublicKey uses it with PKCS#1 v1.5 padding, feeding the input in slices and
 * joining the encrypted blocks.
 */
package app.common;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public abstract class RsaEncryption {
    private static String keyAlgorithm = "RSA";
    private static String cipherTransformation = "RSA/ECB/PKCS1Padding";

    public static byte[] encryptByPublicKey(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, publicKey);
            int inputLen = data.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            int i = 0;
            // encrypt in blocks of at most 117 bytes
            while (inputLen - offSet > 0) {
                byte[] cache;
                if (inputLen - offSet > 117) {
                    cache = cipher.doFinal(data, offSet, 117);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                // offSet is recomputed as blocks done times 117. For 300 bytes the slices are
                // 0–116, 117–233 and 234–299 (66 bytes), after which offSet is 351 and the loop
                // ends; the output holds one cipher block per slice.
                int i2 = i + 1;
                offSet = i2 * 117;
                i = i2;
            }
            byte[] encryptedData = out.toByteArray();
            out.close();
            return encryptedData;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from null data or an unusable key, yields null instead
            // of propagating.
            return null;
        }
    }

    public static PublicKey loadPublicKey(String publicKeyData) throws Exception {
        PublicKey publicKey;
        try {
            // Flag 0 is Base64's default decoding mode; a null string raises NullPointerException,
            // which the third catch turns into its own message.
            byte[] buffer = Base64.decode(publicKeyData, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            // Each listed failure is rethrown as a plain Exception carrying a fixed message of its
            // own.
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e2) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e3) {
            throw new Exception("公钥数据为空");
        }
        return publicKey;
    }
}
