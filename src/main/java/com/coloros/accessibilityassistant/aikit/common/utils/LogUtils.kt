package com.coloros.accessibilityassistant.aikit.common.utils

import android.util.Log

/**
 * Logger utilities
 */
object LogUtils {
    private const val LOG_TAG = "AccessibilityAssistantKitLog";
    private var debugEnabled: Boolean = false
    private var logLevel = Log.INFO

    private var debugMode: Boolean = false;

    /**
     * The level is read from system properties when the object is first touched, before any log
     * call checks it.
     */
    init {
        refreshLogLevel()
    }


    /**
     * Debug log
     *
     * @param tag Log tag
     * @param message Log message
     */
    @JvmStatic
    fun logDebug(tag: String, message: String?) {
        // Android levels ascend DEBUG(3) < INFO(4) < WARN(5) < ERROR(6). A message is written only
        // when its level is at or above logLevel.
        if (logLevel <= Log.DEBUG) {
            Log.d(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
        }
    }

    /**
     * Info log
     *
     * @param tag Log tag
     * @param message Log message
     */
    @JvmStatic
    fun logInfo(tag: String, message: String?) {
        if (logLevel <= Log.INFO) {
            Log.i(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
        }
    }

    /**
     * Warning log
     *
     * @param tag Log tag
     * @param message Log message
     */
    @JvmStatic
    fun logWarn(tag: String, message: String?) {
        if (logLevel <= Log.WARN) {
            Log.w(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
        }
    }

    /**
     * Error log
     *
     * @param tag Log tag
     * @param message Log message
     */
    @JvmStatic
    fun logError(tag: String, message: String?) {
        if (logLevel <= Log.ERROR) {
            Log.e(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
        }
    }

    /**
     * Error log with throwable
     *
     * @param tag Log tag
     * @param message Log message
     * @param e Throwable exception
     */
    @JvmStatic
    fun logErrorWithThrowable(tag: String, message: String?, e: Throwable?) {
        if (logLevel <= Log.ERROR) {
            Log.e(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message", e)
        }
    }

    /**
     * Long debug log (segmented for long messages)
     *
     * Segments messages longer than 500 characters
     *
     * @param tag Log tag
     * @param message Long log message
     */
    fun logDebugLong(tag: String?, message: String?) {
        if (logLevel <= Log.DEBUG) {
            // A null message writes nothing here, whereas logDebug prints the text "null".
            if (message == null) return

            val maxLength = 500
            if (message.length > maxLength) {
                // Example: a message of 1200 chars is written as three lines, [0,500), [500,1000)
                // and [1000,1200), each with the same prefix. The 500 limit counts the message
                // only, not the prefix.
                for (i in 0 until message.length step maxLength) {
                    val end = minOf(i + maxLength, message.length)
                    Log.d(LOG_TAG, "[$tag](${Thread.currentThread().name}) ${message.substring(i, end)}")
                }
            } else {
                Log.d(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
            }
        }
    }

    /**
     * Long info log (segmented for long messages)
     *
     * Segments messages longer than 500 characters
     *
     * @param tag Log tag
     * @param message Long log message
     */
    @JvmStatic
    fun logInfoLong(tag: String?, message: String?) {
        if (logLevel <= Log.INFO) {
            if (message == null) return

            val maxLength = 500
            if (message.length > maxLength) {
                for (i in 0 until message.length step maxLength) {
                    val end = minOf(i + maxLength, message.length)
                    Log.i(LOG_TAG, "[$tag](${Thread.currentThread().name}) ${message.substring(i, end)}")
                }
            } else {
                Log.i(LOG_TAG, "[$tag](${Thread.currentThread().name}) $message")
            }
        }
    }

    /** Short names the kit's callers use: each writes through the leveled logger above. */
    @JvmStatic fun d(tag: String?, message: String?) = logDebug(tag.toString(), message)
    @JvmStatic fun debug(tag: String?, message: String?) = logDebug(tag.toString(), message)
    @JvmStatic fun log(tag: String?, message: String?) = logDebug(tag.toString(), message)
    @JvmStatic fun v(tag: String?, message: String?) = logDebug(tag.toString(), message)
    @JvmStatic fun i(tag: String?, message: String?) = logInfo(tag.toString(), message)
    @JvmStatic fun info(tag: String?, message: String?) = logInfo(tag.toString(), message)
    @JvmStatic fun w(tag: String?, message: String?) = logWarn(tag.toString(), message)
    @JvmStatic fun warn(tag: String?, message: String?) = logWarn(tag.toString(), message)
    @JvmStatic fun warning(tag: String?, message: String?) = logWarn(tag.toString(), message)
    @JvmStatic fun logWarning(tag: String?, message: String?) = logWarn(tag.toString(), message)
    @JvmStatic @JvmOverloads
    fun e(tag: String?, message: String?, e: Throwable? = null) = logErrorWithThrowable(tag.toString(), message, e)
    @JvmStatic @JvmOverloads
    fun error(tag: String?, message: String?, e: Throwable? = null) = logErrorWithThrowable(tag.toString(), message, e)

    /**
     * Returns true when either property is true. A RuntimeException from reading them is logged
     * and counts as false.
     */
    private fun isAssertPanic(): Boolean{
        var isOSAAEnabled = false
        try {
            isOSAAEnabled = SystemPropUtils.getBooleanProperty("persist.sys.assert.panic", false)
                    || SystemPropUtils.getBooleanProperty("persist.sys.alwayson.enable", false)
        } catch (e: RuntimeException ) {
            // This uses Log directly, so it is written regardless of logLevel.
            Log.e(LOG_TAG, "isAssertPanic(): ", e)
        }

        return isOSAAEnabled;
    }

    @JvmStatic
    fun setDebug(isDebug: Boolean) {
        Log.i(LOG_TAG, "setDebug: $isDebug")
        debugEnabled = isDebug
        refreshLogLevel()
    }

    /**
     * Only two levels are ever chosen: DEBUG when setDebug(true) was called or isAssertPanic is
     * true, otherwise INFO.
     */
    fun refreshLogLevel() {
        val enabled = debugEnabled || isAssertPanic()
        Log.i(LOG_TAG, "panicLog : $enabled")

        if(enabled){
            logLevel = Log.DEBUG
            debugMode = true
        } else {
            logLevel = Log.INFO
            debugMode = false
        }
    }
}
