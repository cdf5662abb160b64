/*
 * Keeps shared values by string key in two concurrent maps, one holding them strongly and one
 * through weak references. Lookups prefer the strong map, so a key put both ways returns the
 * strong value; Context objects are silently not stored.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * 轻量级的全局配置管理器
 */
object GlobalConfigHolder {

    private val weakConfigs = ConcurrentHashMap<String, WeakReference<Any>>()
    private val strongConfigs = ConcurrentHashMap<String, Any>() // 强引用存储

    fun get(key: String): Any? {
        // 优先从强引用获取
        strongConfigs[key]?.let { return it }
        val reference = weakConfigs[key] ?: return null
        val any = reference.get()
        LogUtils.d("GlobalConfigHolder", "GlobalConfigHolder get null = ${any == null}")
        // A cleared weak reference is dropped only when a lookup finds it, so stale keys stay in
        // the map until then.
        if (any == null) {
            weakConfigs.remove(key)
        }
        return any
    }


    fun put(key: String, any: Any, isStrong: Boolean) {
        // 不保存 Context
        if (any is Context) return
        LogUtils.d("GlobalConfigHolder", "GlobalConfigHolder put()  isStrong= $isStrong")
        if (isStrong) {
            strongConfigs[key] = any
        } else {
            weakConfigs[key] = WeakReference(any)
        }
    }

    fun remove(key: String): Boolean {
        LogUtils.d("GlobalConfigHolder", "GlobalConfigHolder remove key= $key")
        // `or` evaluates both sides, so the key leaves both maps.
        return (weakConfigs.remove(key) != null) or (strongConfigs.remove(key) != null)
    }

}
