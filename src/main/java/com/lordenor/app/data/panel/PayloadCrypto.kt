package com.lordenor.app.data.panel

import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

/**
 * AES-256-GCM decrypt of `base64( nonce12 || ciphertext || tag16 )`.
 * Cipher reads the trailing 16-byte tag itself.
 */
@OptIn(ExperimentalEncodingApi::class)
class PayloadCrypto(keyBase64: String) {

    /**
     * Any key not decoding to exactly 32 bytes stays null, so every decrypt returns null.
     */
    private val key: SecretKeySpec? =
        runCatching { Base64.decode(keyBase64) }.getOrNull()
            ?.takeIf { it.size == 32 }
            ?.let { SecretKeySpec(it, "AES") }

    /** Returns the plaintext or null on any failure (bad key/token/tamper). */
    fun decrypt(payload: String): String? {
        val k = key ?: return null
        val blob = runCatching { Base64.decode(payload) }.getOrNull() ?: return null
        // Anything under nonce plus tag can't be valid; an empty plaintext is exactly 28 bytes.
        if (blob.size < 12 + 16) return null
        return runCatching {
            val c = Cipher.getInstance("AES/GCM/NoPadding")
            c.init(
                Cipher.DECRYPT_MODE, k,
                GCMParameterSpec(128, blob, 0, 12),
            )
            // Tag mismatch makes doFinal throw, which yields null.
            c.doFinal(blob, 12, blob.size - 12).toString(Charsets.UTF_8)
        }.getOrNull()
    }
}
