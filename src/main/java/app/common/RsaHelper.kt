/*
 * Encrypts a string with a public key embedded in the code and loaded through RsaEncryption, and
 * returns the ciphertext as single-line Base64.
 */
package app.common

import android.util.Base64

/**
 * RSA 快捷方法
 */
object RsaHelper {
    fun encrypt(content: String): String {
        return try {
            val publicKey = RsaEncryption.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8lOG7IZvz23OkRhWL8k2ST657nhGN7nMfe3AiFvvZKzlV7TkgvNwy43C3To5WuS+TK71jLoed1zAm7zvt6PdIPQAVn3a+P55XYt92sUsUVARYm1liaste+btGQgaDWYWnDWE13H54uDd1hQ4QT8b+5hp5qHqVPdKNYdPmav9JYwIDAQAB")
            // Newlines added by Base64.DEFAULT are removed. Any failure yields an empty string.
            Base64.encodeToString(RsaEncryption.encryptByPublicKey(content.toByteArray(), publicKey), Base64.DEFAULT)
                .replace("\n", "")
        } catch (e: Exception) {
            ""
        }
    }
}
