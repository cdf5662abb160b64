package com.coloros.accessibilityassistant.aikit.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

/**
 * JSON 序列化/反序列化工具
 *
 * 封装 Gson 常用操作，提供统一的异常处理
 */
object JsonUtils {

    private const val TAG = "GsonUtils"

    /**
     * JSON 反序列化（带异常捕获）
     *
     * @param json JSON 字符串
     * @param clazz 目标类型
     * @return 解析后的对象，失败时返回 null
     */
    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        // Any parse failure, such as malformed JSON or a type mismatch, is logged and becomes
        // null. Gson also returns null for null input without throwing.
        return runCatching {
            Gson().fromJson(json, clazz)
        }.onFailure {
            LogUtils.logError(TAG, it.localizedMessage)
        }.getOrNull()
    }

    /**
     * 对象序列化为二次编码 JSON
     *
     * 先用 Gson 将对象转为 JSON 字符串，再将该字符串整体序列化为 JSON 字符串
     *
     * @param any 待序列化对象
     * @return 二次编码后的 JSON 字符串
     */
    @JvmStatic
    fun toDoubleEncodedJson(any: Any?): String {
        val firstJson = Gson().toJson(any)
        // The second pass wraps the JSON text in a single JSON string literal, e.g. {"a":1}
        // becomes "{\"a\":1}". parseJsonString undoes this step.
        return Gson().toJson(firstJson)
    }

    /**
     * 对象序列化为 JSON 字符串（包含 null 值）
     *
     * @param obj 待序列化对象
     * @return JSON 字符串
     */
    @JvmStatic
    fun toJsonWithNulls(obj: Any): String {
        return GsonBuilder().serializeNulls().create().toJson(obj)
    }

    /**
     * 对象序列化为 JSON 字符串
     *
     * 将对象转换为 JSON 字符串，不输出 null 字段
     *
     * @param any 待序列化对象
     * @return JSON 字符串
     */
    @JvmStatic
    fun toJson(any: Any?): String {
        return Gson().toJson(any)
    }

    /**
     * 二次解析JSON字符串
     *
     * 将二次编码的JSON字符串解析为原始字符串
     *
     * @param data 二次编码的JSON字符串
     * @return 解析后的原始字符串，解析失败时返回传入的字符串
     */
    @JvmStatic
    fun parseJsonString(data: String): String {
        // asString succeeds only when data is a JSON string primitive. Objects, arrays and
        // malformed text are logged and returned unchanged.
        return runCatching { JsonParser.parseString(data).asString }
            .onFailure { LogUtils.logError(TAG, it.localizedMessage) }
            .getOrElse { data }
    }
}
