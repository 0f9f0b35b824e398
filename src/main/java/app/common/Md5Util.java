/*
 * Returns the lowercase hex MD5 of a string: 32 characters, an empty string if the digest is
 * unavailable, null for null input.
 */
package app.common;

import java.security.MessageDigest;

public abstract class Md5Util {
    public static String md5(String str) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (str != null) {
            // Each char is cast to a byte, keeping only its low 8 bits, so characters above 255
            // hash differently from their UTF-8 encoding.
            byte[] byteArray = new byte[str.toCharArray().length];
            for (int i = 0; i < str.toCharArray().length; i++) {
                byteArray[i] = (byte) str.toCharArray()[i];
            }
            byte[] md5Bytes = messageDigest.digest(byteArray);
            StringBuffer hexValue = new StringBuffer();
            for (byte b : md5Bytes) {
                int val = b & 255;
                if (val < 16) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            return hexValue.toString();
        }
        return null;
    }
}
