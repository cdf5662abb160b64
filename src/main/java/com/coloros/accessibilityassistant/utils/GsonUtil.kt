/*
 * Serializes objects to JSON and parses JSON back through a shared Gson instance, returning null
 * or an empty string instead of throwing.
 */
package com.coloros.accessibilityassistant.utils

import java.lang.reflect.Type

typealias JsonUtils = GsonUtil

object GsonUtil {
    @JvmStatic
    fun <T> fromJson2(json: String?, type: Type): T? {
        // Any parse exception, including on malformed input, is logged and turned into null.
        return try {
            GsonHolder.getGson().fromJson<T>(json, type)
        } catch (e: Exception) {
            AppLog.error("GsonUtil", "toJson" + e.message)
            null
        }
    }

    @JvmStatic
    fun toJson3(src: Any?): String {
        return try {
            GsonHolder.getGson().toJson(src)
        } catch (e: Exception) {
            AppLog.errorThrowable("GsonUtil", "toJson", e)
            ""
        }
    }

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T? = fromJson2(json, type)

    @JvmStatic
    fun toJson(src: Any?): String = toJson3(src)
}
