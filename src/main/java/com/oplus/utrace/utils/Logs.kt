package com.oplus.utrace.utils

import android.content.Context
import android.util.Log

object Logs {
    /**
     * Per-thread flag set while a log call is running; processLog uses it to drop nested calls on
     * the same thread.
     */
    private val reentry = ThreadLocal<Boolean>()

    /**
     * if true, will show debug log
     */
    @Volatile
    var debuggable: Boolean = false

    /**
     * When set, every message that passes processLog also goes here, after Logcat, at the same
     * level.
     */
    var logger: ILogger? = null

    fun init(context: Context) {

    }

    /**
     * Log level Debug.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param s     The message you would like logged.
     */
    fun d(tag: String, s: String?) {
        // Only debug output is gated by debuggable; the other levels always reach Logcat and
        // logger.
        if (!debuggable) {
            return
        }
        processLog(s) {
            Log.d(tag, it)
            logger?.d(tag, it)
        }
    }

    /**
     * Log level Error.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param s     The message you would like logged.
     */
    fun e(tag: String, s: String?) {
        processLog(s) {
            Log.e(tag, it)
            logger?.e(tag, it)
        }
    }

    /**
     * Log level Information.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param s     The message you would like logged.
     */
    fun i(tag: String, s: String?) {
        processLog(s) {
            Log.i(tag, it)
            logger?.i(tag, it)
        }
    }

    /**
     * Log level Warning.
     *
     * @param tag  Used to identify the source of a log message.  It usually identifies
     *             the class or activity where the log call occurs.
     * @param s     The message you would like logged.
     */
    fun w(tag: String, s: String?) {
        processLog(s) {
            Log.w(tag, it)
            logger?.w(tag, it)
        }
    }

    /**
     * Log level Error.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param s       The message you would like logged.
     * @param throwable An exception to log.  May be null.
     */
    fun e(tag: String, s: String?, throwable: Throwable?) {
        processLog(s) {
            Log.e(tag, it, throwable)
            logger?.e(tag, it, throwable)
        }
    }

    /**
     * Log level Information.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param s       The message you would like logged.
     * @param throwable An exception to log.  May be null.
     */
    fun i(tag: String, s: String?, throwable: Throwable?) {
        processLog(s) {
            Log.i(tag, it, throwable)
            logger?.i(tag, it, throwable)
        }
    }

    /**
     * Log level Warning.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param s       The message you would like logged.
     * @param throwable An exception to log.  May be null.
     */
    fun w(tag: String, s: String?, throwable: Throwable?) {
        processLog(s) {
            Log.w(tag, it, throwable)
            logger?.w(tag, it, throwable)
        }
    }

    /**
     * Log level Debug.
     *
     * @param tag    Used to identify the source of a log message.  It usually identifies
     *               the class or activity where the log call occurs.
     * @param s       The message you would like logged.
     * @param throwable An exception to log.  May be null.
     */
    fun d(tag: String, s: String?, throwable: Throwable?) {
        // Same debuggable gate as the two-argument d.
        if (!debuggable) {
            return
        }
        processLog(s) {
            Log.d(tag, it, throwable)
            logger?.d(tag, it, throwable)
        }
    }

    /**
     * Runs l once with the message, a null message becoming an empty string. A log call made on
     * the same thread while transformLogMessage or l is running is dropped, not queued. This keeps
     * a logger that logs back through Logs from recursing.
     */
    private fun processLog(s: String?, l: (String) -> Unit) {
        //防止递归调用
        if (reentry.get() != true) {
            reentry.set(true)
            val message: String = s?.let {
                transformLogMessage(it)
            } ?: ""
            l(message)
            // remove rather than set(false), so the thread holds no value once the call returns.
            reentry.remove()
        }

    }
}
