/*
 * Encrypts text with AES in CBC mode with PKCS5 padding under a fixed key and returns unwrapped
 * Base64; any failure yields an empty string.
 */
package me.torvarex.app.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptionUtils {
    fun encrypt(plainText: String): String {
        return runCatching {
            // 密钥同时用作IV
            val secret = "YOUR_AES_KEY_16B"
            val keySpec = SecretKeySpec(secret.toByteArray(), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val iv = secret.toByteArray()
            val ivSpec = IvParameterSpec(iv)
            // init throws if the key is not 16, 24 or 32 bytes or the IV is not 16 bytes, and
            // runCatching turns that into "".
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
            Base64.encodeToString(cipher.doFinal(plainText.toByteArray()), Base64.NO_WRAP)
        }.getOrDefault("")
    }
}
