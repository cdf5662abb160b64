/*
 * Converts between text and Base64. Decoding uses Android's Base64, and encoding uses the
 * java.util basic encoder. Every method logs a failure and returns null or an empty string instead
 * of throwing.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.util.Base64

object Base64Utils {
    /**
     * 解码Base64字符串
     *
     * @param base64Data 待解码的Base64字符串
     * @return 解码后的字节数组，如果解码失败则返回null
     */
    @JvmStatic
    fun decodeBase64(base64Data:String):ByteArray? {
        try {
            // Empty input is rejected before decoding, so an empty result from
            // extractBase64Payload ends here as null.
            if (base64Data.isEmpty()) {
                LogUtils.d("Base64Utils", "base64Data is null")
                return null
            }
            return Base64.decode(base64Data, Base64.DEFAULT)
        } catch (e: Throwable) {
            LogUtils.e("Base64Utils", e.localizedMessage)
            return null
        }
    }

    @JvmStatic
    fun encodeUtf8ToBase64(str: String?): ByteArray? {
        // A null string gives null without any encoding.
        return str?.toByteArray(Charsets.UTF_8)?.let { encodeBase64(it) }
    }

    @JvmStatic
    fun encodeBase64(data: ByteArray): ByteArray? {
        return try {
            java.util.Base64.getEncoder().encode(data)
        } catch (e: Throwable) {
            LogUtils.e("Base64Utils", "encode, error", e)
            null
        }
    }

    @JvmStatic
    fun encodeToBase64String(data: String): String? {
        return try {
            java.util.Base64.getEncoder().encodeToString(data.toByteArray(Charsets.UTF_8))
        } catch (e: Throwable) {
            LogUtils.e("Base64Utils", "encode, error", e)
            null
        }
    }

    @JvmStatic
    fun extractBase64Payload(base64DataSource: String): String {
        return try {
            val index: Int = base64DataSource.indexOf("base64,")
            if (index != -1) {
                // Keeps everything after the first marker, so "x;base64,ABCD" yields "ABCD". Input
                // with no marker yields an empty string.
                base64DataSource.substring(index + "base64,".length)
            } else ""
        }catch (e : Throwable){
            LogUtils.e("Base64Utils", e.localizedMessage)
            return ""
        }
    }
}
