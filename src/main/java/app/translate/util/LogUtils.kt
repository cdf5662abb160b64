/*
 * Filters Android logging by one minimum level, chosen from a boolean system property, and
 * prefixes every tag with a fixed library prefix. The level is set when the object is first
 * accessed and again whenever refresh runs; registerLogSwitchObserver calls refresh when a system
 * setting changes. Each log method compares its own Android priority (debug 3, info 4, warn 5,
 * error 6) with logLevel. Because showThreadName is set to true in both branches of
 * updateLogLevel, each message also gets the calling thread's name.
 */
package app.translate.util

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.provider.Settings
import android.util.Log
import com.oplus.wrapper.os.SystemProperties

object LogUtils {
    private var debugFlag: Boolean = false
    private var debuggable: Boolean
    private var logLevel: Int = 0
    private var showThreadName: Boolean = false

    /**
     * debuggable has no initializer, so this block must assign it before updateLogLevel reads it.
     */
    init {
        debuggable = isDebuggable()
        updateLogLevel()
    }

    @JvmStatic
    fun refresh() {
        refreshLogSwitch()
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        // Passes only when logLevel is 2, which is the debuggable case; at level 4, debug output
        // is dropped.
        if (logLevel <= 3) {
            if (showThreadName) {
                val fullTag = "translatelib$tag"
                val currentThread = Thread.currentThread()
                Log.d(fullTag, "(" + currentThread.name + ")" + message)
                return
            }
            Log.d("translatelib$tag", message)
        }
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
        if (logLevel <= 6) {
            if (showThreadName) {
                val fullTag = "translatelib$tag"
                val currentThread = Thread.currentThread()
                Log.e(fullTag, "(" + currentThread.name + ")" + message)
                return
            }
            Log.e("translatelib$tag", message)
        }
    }

    @JvmStatic
    fun logErrorWithThrowable(tag: String, message: String, tr: Throwable) {
        if (logLevel <= 6) {
            if (showThreadName) {
                val fullTag = "translatelib$tag"
                val currentThread = Thread.currentThread()
                Log.e(fullTag, "(" + currentThread.name + ")" + message, tr)
                return
            }
            Log.e("translatelib$tag", message, tr)
        }
    }

    /**
     * Any failure while reading the property is logged and yields false, which selects the
     * non-debug level.
     */
    private fun isAssertPanic(property: String): Boolean {
        return try {
            SystemProperties.getBoolean(property, false)
        } catch (e: Throwable) {
            Log.e("translatelib", "isAssertPanic(): ", e)
            false
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
        if (logLevel <= 4) {
            if (showThreadName) {
                val fullTag = "translatelib$tag"
                val currentThread = Thread.currentThread()
                Log.i(fullTag, "(" + currentThread.name + ")" + message)
                return
            }
            Log.i("translatelib$tag", message)
        }
    }

    /**
     * A debuggable device gets level 2, so debug messages pass; otherwise level 4 keeps info, warn
     * and error.
     */
    private fun updateLogLevel() {
        if (debuggable) {
            logLevel = 2
            showThreadName = true
            debugFlag = true
            return
        }
        logLevel = 4
        showThreadName = true
        debugFlag = true
    }

    private fun isDebuggable(): Boolean {
        return isAssertPanic("persist.sys.assert.panic")
    }

    private fun refreshLogSwitch() {
        debuggable = isDebuggable()
        Log.w("LogUtils", "acmeRefreshLogSwitch sDebuggable : $debuggable")
        updateLogLevel()
    }

    @JvmStatic
    fun registerLogSwitchObserver(context: Context) {
        // Handler() binds to the calling thread's Looper, so the caller's thread must have one,
        // and onChange runs on that thread.
        val observer: ContentObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                refresh()
            }
        }
        // The true flag also reports changes to URIs that are descendants of this setting's URI.
        context.contentResolver.registerContentObserver(Settings.System.getUriFor("log_switch_type"), true, observer)
    }

    @JvmStatic
    fun logWarn(tag: String, message: String) {
        if (logLevel <= 5) {
            if (showThreadName) {
                val fullTag = "translatelib$tag"
                val currentThread = Thread.currentThread()
                Log.w(fullTag, "(" + currentThread.name + ")" + message)
                return
            }
            Log.w("translatelib$tag", message)
        }
    }
}
