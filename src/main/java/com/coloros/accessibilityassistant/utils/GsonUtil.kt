package com.coloros.accessibilityassistant.utils

import java.lang.reflect.Type

/**
 * Any parse exception is logged and becomes null. toJson3 returns "" instead.
 */
fun String.fromJson2(type: Type): Any? {
    return try {
        GsonHolder.gson.fromJson<Any>(this, type)
    } catch (e: Exception) {
        AppLog.error("GsonUtil", "toJson" + e.message)
        null
    }
}

fun Any.toJson3(): String {
    return try {
        GsonHolder.gson.toJson(this)
    } catch (e: Exception) {
        AppLog.errorThrowable("GsonUtil", "toJson", e)
        ""
    }
}
