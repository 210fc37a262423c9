/*
 * Builds an encrypted header value from a company code and a store code. getSecureHeader joins
 * them into one "company_code:…,store_code:…" string, and encrypt runs that string through an AES
 * cipher keyed by ENCRYPT_KEY. getKeyBytes first forces the key to ENCRYPT_KEY_LENGTH characters.
 * The result is Base64 text, and any cryptography exception from the JCA calls reaches the caller
 * unhandled.
 */
package com.drasara.kds_android.logging

import android.util.Base64
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object BackboneUtil {

    private const val ENCRYPT_KEY = "YOUR_ENCRYPT_KEY"
    private const val ENCRYPT_KEY_LENGTH = 16

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun getSecureHeader(companyCode: String, storeCode: String): String {
        return encrypt("company_code:$companyCode,store_code:$storeCode")
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    private fun encrypt(original: String): String {
        val keyBytes = getKeyBytes(ENCRYPT_KEY)
        val spec = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, spec)
        val encrypted = cipher.doFinal(original.toByteArray())
        // Base64.DEFAULT ends its output with a newline, which trim strips; a longer output can
        // still contain line breaks inside it.
        return Base64.encodeToString(encrypted, Base64.DEFAULT).trim()
    }

    // 鍵をENCRYPT_KEY_LENGTHの長さに揃える（不足分は"0"で埋め、超過分は切り捨てる）
    private fun getKeyBytes(key: String): ByteArray {
        val builder = StringBuilder(key)
        // A 10-character key gains six "0" characters, and a 20-character key loses its last four,
        // so both branches yield exactly 16 characters before the byte conversion.
        if (builder.length < ENCRYPT_KEY_LENGTH) {
            while (builder.length < ENCRYPT_KEY_LENGTH) {
                builder.append("0")
            }
        } else {
            builder.delete(ENCRYPT_KEY_LENGTH, builder.length)
        }
        return builder.toString().toByteArray()
    }
}
