/*
 * Provides JSON helpers: a lazily built Gson that uses the lenient adapter factory, a lazy
 * Map<String, *> type, and a toJson extension.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.ext

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

/**
 * 可复用的 Gson 实例。
 *
 * 当 JSON 中的数据类型与对象字段类型不匹配时，该字段被跳过，
 * 而不会中断整个反序列化过程
 */
private val gsonDelegate = lazy {
    GsonBuilder()
        .registerTypeAdapterFactory(LenientTypeAdapterFactory())
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
}

/**
 * Uses a new default Gson on each call, not the lenient one above.
 */
fun Any.toJson(): String = Gson().toJson(this)

/**
 * 用于解析 Map<String, *> 类型的 Type
 */
private val mapTypeTokenDelegate = lazy {
    object : TypeToken<Map<String, *>>() {}.type
}
