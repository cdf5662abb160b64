/*
 * Synchronized access to one file-level KitPanelInfo; each delegate locks only itself, so separate
 * delegate instances do not exclude each other.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A single process-wide slot, null until first set.
 */
private var kitPanelInfo: KitPanelInfo? = null

/**
 * 所有委托实例读写同一个共享的 kitPanelInfo
 */
class KitPanelDelegate<T>: ReadWriteProperty<T, KitPanelInfo?> {

    @Synchronized
    override fun getValue(thisRef: T, property: KProperty<*>): KitPanelInfo? {
        return kitPanelInfo
    }

    @Synchronized
    override fun setValue(thisRef: T, property: KProperty<*>, value: KitPanelInfo?) {
        kitPanelInfo = value
    }
}
