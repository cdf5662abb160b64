/*
 * Wraps another Gson TypeAdapter: a value that fails to read becomes null and the reader moves
 * past it, while writing goes to the delegate unchanged.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.ext

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * 自定义 TypeAdapter，用于在遇到类型不匹配时宽容地跳过字段解析。
 */
internal class LenientTypeAdapter<T>(
    private val delegate: TypeAdapter<T>
) : TypeAdapter<T>() {

    override fun read(readIn: JsonReader): T? {
        return try {
            delegate.read(readIn)
        } catch (e: Exception) {
            LogUtils.e("GsonExt", "Skipping field due to type mismatch: ${e.message}")

            // 跳过解析失败的值，使外层解析可以继续读取下一个字段
            if (readIn.peek() != JsonToken.END_OBJECT) {
                readIn.skipValue()
            }

            // The caller receives null in place of the unreadable value.
            return null
        }
    }

    override fun write(writer: JsonWriter?, value: T?) {
        delegate.write(writer, value)
    }
}
