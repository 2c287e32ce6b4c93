package com.melrera.goujinbao.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-256 encoding of passwords and of the write-off QR payloads ("order_no=…", "coupon_no=…",
 * "usage_log_id=…"), shared with the backend:
 * AES/CBC/PKCS5Padding, key = the 32 UTF-8 bytes of KEY, iv = the 16 UTF-8 bytes of IV,
 * output = URL-safe Base64 without padding or line breaks (fits a form field and a URL query).
 * The key and iv are fixed, so the same text always encodes to the same string.
 */
object AES256Util {

    private const val KEY = "goujinbao.melrera.aes256.key.001"
    private const val IV = "goujinbao.iv.001"
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    fun encode(plain: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(IV.toByteArray(Charsets.UTF_8))
        )
        val bytes = cipher.doFinal(plain.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }
}
