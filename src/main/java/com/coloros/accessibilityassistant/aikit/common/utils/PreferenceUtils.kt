/*
 * Reads and writes single values in a private SharedPreferences file. The typed getter or setter
 * is chosen from the runtime type of the default or the value. getValue and putValue use the file
 * named after the package plus "_preferences".
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context

object PreferenceUtils {

    @JvmStatic
    private fun getPrefsFileName(context: Context): String {
        return context.packageName + "_preferences"
    }

    @JvmStatic
    fun getValue(context: Context, key: String, defaultValue: Any?): Any? {
        val cusPrefsFileName = getPrefsFileName(context)
        return getValueFromFile(context, cusPrefsFileName, key, defaultValue)
    }

    @JvmStatic
    fun getValueFromFile(context: Context, spFileName: String, key: String, defaultValue: Any?): Any? {

        val sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)

        // A default of "" reads a string and 0 reads an int. A null or unsupported default is
        // returned without reading. A stored value of another type makes the typed getter throw.
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is String -> sp.getString(key, defaultValue)
            else -> defaultValue
        }
    }

    @JvmStatic
    fun putValue(context: Context, key: String, value: Any?) {
        val cusPrefsFileName = getPrefsFileName(context)
        putValueToFile(context, cusPrefsFileName, key, value)
    }

    @JvmStatic
    fun putValueToFile(context: Context, spFileName: String, key: String, value: Any?) {

        val sp = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE)
        val editor = sp.edit()

        // Null or any other type puts nothing, yet apply still runs.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
        }
        editor.apply()
    }
}
