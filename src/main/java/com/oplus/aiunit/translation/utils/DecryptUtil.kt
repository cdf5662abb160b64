/*
 * Base64-decodes the input, splits off the leading 16 bytes as the IV, and runs the rest through
 * AES-CBC to recover UTF-8 text.
 */
package com.oplus.aiunit.translation.utils

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Base64
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Also the IV length that CBC mode requires.
 */
const val AES_BLOCK_SIZE = 16

/**
 * Decrypts a Base64 payload whose first block is the IV, followed by AES/CBC ciphertext.
 */
@Throws(
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    IllegalBlockSizeException::class,
    NoSuchPaddingException::class
)
fun decrypt(ciphertextB64: String, key: ByteArray): String {
    val allBytes: ByteArray = Base64.getDecoder().decode(ciphertextB64)

    // A decoded payload shorter than 16 bytes makes copyOfRange throw IndexOutOfBoundsException.
    val ivBytes = allBytes.copyOfRange(0, AES_BLOCK_SIZE)

    // For a 48-byte payload, bytes 16 to 47 become the 32-byte ciphertext.
    val cipherBytes = allBytes.copyOfRange(AES_BLOCK_SIZE, allBytes.size)

    // The key must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
    val secretKey: SecretKey = SecretKeySpec(key, "AES")

    val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    val ivSpec = IvParameterSpec(ivBytes)

    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)


    // A wrong key or corrupted data usually surfaces here as BadPaddingException.
    val plainBytes: ByteArray = cipher.doFinal(cipherBytes)

    return String(plainBytes, Charsets.UTF_8)
}
