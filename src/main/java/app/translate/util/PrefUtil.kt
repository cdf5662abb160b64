/*
 * Reads and writes single typed values in a private SharedPreferences file, picking the typed
 * getter or putter from the runtime type of the value passed. If the file can't be opened or
 * access fails, the error is logged and the read returns the default or the write does nothing.
 */
package app.translate.util

import android.content.Context
import android.content.SharedPreferences

object PrefUtil {
    @JvmStatic
    fun getSelfSharedPreference(context: Context, fileName: String): SharedPreferences? {
        return try {
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        } catch (th: Throwable) {
            LogUtils.logError("PrefUtil", "getSelfSharedPreference: error ${th.message}")
            null
        }
    }

    @JvmStatic
    fun getValue(
        context: Context,
        key: String,
        defaultValue: Any?,
        fileName: String = "translatePreferences"
    ): Any? = getSelfSharedPreference(context, fileName)?.run {
        runCatching {
            // For example, a default of 0 calls getInt; if the key holds a Long, getInt throws
            // ClassCastException, which is logged, and 0 is returned. A null default or one of
            // another type is returned without a read.
            when (defaultValue) {
                is String -> getString(key, defaultValue)
                is Int -> getInt(key, defaultValue)
                is Boolean -> getBoolean(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                is Long -> getLong(key, defaultValue)
                else -> defaultValue
            }
        }.onFailure {
            LogUtils.logErrorWithThrowable("PrefUtil", "getValue", it)
        }.getOrDefault(defaultValue)
    } ?: defaultValue

    @JvmStatic
    fun setValue(
        context: Context,
        key: String,
        value: Any?,
        commit: Boolean = false,
        fileName: String = "translatePreferences"
    ) {
        // Returns quietly if the file cannot be opened.
        val edit = getSelfSharedPreference(context, fileName)?.edit() ?: return
        runCatching {
            // A null or unsupported type puts nothing, but the edit below is still committed or
            // applied.
            when (value) {
                is String -> edit.putString(key, value)
                is Int -> edit.putInt(key, value)
                is Boolean -> edit.putBoolean(key, value)
                is Float -> edit.putFloat(key, value)
                is Long -> edit.putLong(key, value)
            }
        }.onFailure {
            LogUtils.logErrorWithThrowable("PrefUtil", "setValue", it)
        }
        // commit writes synchronously and its result is ignored; apply writes in the background.
        if (commit) {
            edit.commit()
        } else {
            edit.apply()
        }
    }
}
