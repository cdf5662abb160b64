/*
 * Wraps the adapter Gson would otherwise choose for each requested type in a LenientTypeAdapter;
 * getDelegateAdapter passes over this factory, so the wrapper never wraps itself.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.ext

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * 创建一个宽松的 TypeAdapterFactory
 */
internal class LenientTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T?>): TypeAdapter<T?> {
        // 获取默认的 TypeAdapter（委托）
        val delegate = gson.getDelegateAdapter(this, type)
        return LenientTypeAdapter(delegate)
    }
}
