/*
 * Declares the proxy logger that ULog sends formatted messages to, plus release, upload and
 * log-deletion calls.
 */
package com.oplus.utrace.sdk

import com.oplus.utrace.utils.ILogger

/**
 * Interface for logger proxy.
 */
interface IULogger : ILogger {
    /**
     * ULog calls this only after clearing its reference, so later ULog messages skip this logger.
     */
    fun release()

    fun upload(path: String, cmd: String, start: Long, end: Long, force: Boolean, extras: String?)

    fun deleteLog()

    fun available(): Boolean
}
