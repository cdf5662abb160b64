/*
 * Builds one default Gson on first use; the lazy's default locking makes every caller share that
 * instance.
 */
package com.coloros.accessibilityassistant.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

// 内部Gson实例持有者
internal object GsonHolder {
    private val gsonLazy = lazy { GsonBuilder().create() }
    fun getGson(): Gson = gsonLazy.value
}
