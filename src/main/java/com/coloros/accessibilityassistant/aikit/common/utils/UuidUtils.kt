/*
 * Gives random UUIDs as 32 hexadecimal characters by removing the four hyphens from the standard
 * textual form.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import java.util.UUID

object UuidUtils {
    /**
     * 生成UUID
     *
     * 该方法生成一个不带横杠的UUID字符串
     *
     * @return 生成的UUID字符串
     */
    @JvmStatic
    fun generate(): String {
        return generateUuid()
    }

    /**
     * 生成一个不带横杠的UUID字符串
     *
     * @return 生成的UUID字符串
     */
    @JvmStatic
    private fun generateUuid(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }
}
