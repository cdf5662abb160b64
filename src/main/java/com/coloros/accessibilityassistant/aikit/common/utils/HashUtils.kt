package com.coloros.accessibilityassistant.aikit.common.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Hash utilities
 */
object HashUtils {

    private val HEX_DIGITS = arrayOf(
        "0", "1", "2", "3", "4", "5", "6", "7",
        "8", "9", "a", "b", "c", "d", "e", "f"
    )

    /**
     * Calculate SHA-256
     *
     * @param input Data
     * @return SHA-256 hash
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun sha256Hex(input: String): String {
        // A SHA-256 digest is 32 bytes, so the result is always 64 lowercase hex chars.
        val md = MessageDigest.getInstance("SHA-256")
        val hash = md.digest(input.toByteArray(StandardCharsets.UTF_8))
        return toHex(hash)
    }

    /**
     * Convert byte array to hex string
     *
     * @param data Byte array
     * @return Hex string
     */
    @JvmStatic
    fun toHex(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        for (b in data) {
            // The mask maps signed bytes to 0..255, so -1 prints "ff" rather than "ffffffff".
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
