/*
 * An IULogger that writes and uploads nothing. Every log method, with or without a Throwable, and
 * println return 0, available reports true, and deleteLog, release and upload do nothing. The
 * constructor's context and module name are not stored, and the companion's loadAndQuery and quit
 * are empty as well.
 */
package com.oplus.utrace.hlog

import android.content.Context
import com.oplus.utrace.sdk.IULogger

class ULoggerImpl(context: Context, moduleName: String) : IULogger {

    companion object {
        fun loadAndQuery(context: Context) {
            // do nothing
        }

        fun quit() {
            // do nothing
        }
    }

    override fun d(tag: String, message: String): Int {
        return 0
    }

    override fun e(tag: String, message: String): Int {
        return 0
    }

    override fun i(tag: String, message: String): Int {
        return 0
    }

    override fun v(tag: String, message: String): Int {
        return 0
    }

    override fun w(tag: String, message: String): Int {
        return 0
    }

    override fun d(tag: String, message: String, tr: Throwable?): Int {
        return 0
    }

    override fun e(tag: String, message: String, tr: Throwable?): Int {
        return 0
    }

    override fun i(tag: String, message: String, tr: Throwable?): Int {
        return 0
    }

    override fun v(tag: String, message: String, tr: Throwable?): Int {
        return 0
    }

    override fun w(tag: String, message: String, tr: Throwable?): Int {
        return 0
    }

    /**
     * Reports true even though no log is written, so callers that check it first go on to call the
     * no-op methods.
     */
    override fun available(): Boolean {
        return true
    }

    override fun deleteLog() {
        // do nothing
    }

    override fun println(priority: Int, tag: String?, msg: String?): Int {
        return 0
    }

    override fun release() {
        // do nothing
    }

    override fun upload(business: String, traceId: String, eventId: Long, timeMillis: Long, maybeNetError: Boolean, subType: String?) {
        // do nothing
    }
}
