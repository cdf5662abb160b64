package com.oplus.utrace.utils

/**
 * A log sink that Logs copies its messages to; each call returns the number of bytes written.
 */
interface ILogger {
    fun d(tag: String, message: String): Int
    fun e(tag: String, message: String): Int
    fun i(tag: String, message: String): Int
    fun v(tag: String, message: String): Int
    fun w(tag: String, message: String): Int
    fun d(tag: String, message: String, tr: Throwable?): Int
    fun e(tag: String, message: String, tr: Throwable?): Int
    fun i(tag: String, message: String, tr: Throwable?): Int
    fun v(tag: String, message: String, tr: Throwable?): Int
    fun w(tag: String, message: String, tr: Throwable?): Int
    fun println(priority: Int, tag: String?, msg: String?): Int
}

/** Logcat drops what goes past about 4000 characters of one entry, so longer messages are cut there. */
private const val MAX_LOG_LENGTH = 4000

internal fun transformLogMessage(message: String): String =
    if (message.length > MAX_LOG_LENGTH) message.substring(0, MAX_LOG_LENGTH) else message
