package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder
import com.coloros.accessibilityassistant.aikit.common.utils.PreferenceUtils

/**
 * Reads and writes the app's own settings in its default shared preferences file (the file the
 * settings reset clears), and opens other named preference files.
 */
object PreferenceStore {

    private fun prefs(): SharedPreferences {
        val context = AppContextHolder.context
        return context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Opens a named preference file, or null while no context is set.
     */
    @JvmStatic
    fun getSharedPreferences(name: String): SharedPreferences? =
        runCatching { AppContextHolder.context.getSharedPreferences(name, Context.MODE_PRIVATE) }.getOrNull()

    /**
     * The type of the default picks the getter; a null default reads whatever is stored.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> get(key: String, defaultValue: T): T {
        if (defaultValue == null) return prefs().all[key] as T
        return PreferenceUtils.getValue(AppContextHolder.context, key, defaultValue) as T
    }

    /**
     * A null value removes the key; sync commits at once instead of applying in the background.
     */
    @JvmStatic
    fun set(key: String, value: Any?, sync: Boolean = false) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        if (sync) editor.commit() else editor.apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = get(key, defaultValue)

    @JvmStatic
    fun <T> read(key: String, defaultValue: T): T = get(key, defaultValue)

    @JvmStatic
    fun write(key: String, value: Any?, sync: Boolean = false) = set(key, value, sync)

    @JvmStatic
    fun put(key: String, value: Any?) = set(key, value)
}
