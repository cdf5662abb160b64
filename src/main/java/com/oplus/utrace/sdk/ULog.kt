package com.oplus.utrace.sdk

import android.util.Log

import com.oplus.utrace.utils.ILogger
import com.oplus.utrace.utils.transformLogMessage

/**
 * UTrace debugging log.
 */
object ULog {

    /**
     * Volatile so that a logger set or cleared on one thread is seen by log calls on every other
     * thread.
     */
    @Volatile
    internal var mLogger: IULogger? = null

    /**
     * This is a per-thread fallback context, used only when UTrace has no current context.
     * formatMessage clears it after each formatted message, so a stored value tags at most one log
     * line.
     */
    internal val tempCtx = ThreadLocal<UTraceContext>()

    // --------------------------------------------- Log implement ---------------------------------------------

    /**
     * @see Log.v
     */
    @JvmStatic
    fun v(tag: String?, message: String?): Int {
        // These function references pick the two-argument overloads of ILogger.v and Log.v.
        return processLog(tag, message, false, ILogger::v, Log::v)
    }

    /**
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.v
     */
    @JvmStatic
    fun v(tag: String?, message: String?, bypassLogcat: Boolean): Int {
        // With bypassLogcat true and no proxy logger set, nothing is written and 0 is returned.
        return processLog(tag, message, bypassLogcat, ILogger::v, Log::v)
    }

    /**
     * @param tr throwable instance
     * @see Log.v
     */
    @JvmStatic
    fun v(tag: String?, message: String?, tr: Throwable?): Int {
        return processLog(tag, message, false, { l, t, m -> l.v(t, m, tr) }, { t, m -> Log.v(t, m, tr) })
    }

    /**
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.v
     */
    @JvmStatic
    fun v(tag: String?, message: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, { l, t, m -> l.v(t, m, tr) }, { t, m -> Log.v(t, m, tr) })
    }

    /**
     * @see Log.d
     */
    @JvmStatic
    fun d(tag: String?, message: String?): Int {
        return processLog(tag, message, false, ILogger::d, Log::d)
    }

    /**
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.d
     */
    @JvmStatic
    fun d(tag: String?, message: String?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, ILogger::d, Log::d)
    }

    /**
     * @param tr throwable instance
     * @see Log.d
     */
    @JvmStatic
    fun d(tag: String?, message: String?, tr: Throwable?): Int {
        return processLog(tag, message, false, { l, t, m -> l.d(t, m, tr) }, { t, m -> Log.d(t, m, tr) })
    }

    /**
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.d
     */
    @JvmStatic
    fun d(tag: String?, message: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, { l, t, m -> l.d(t, m, tr) }, { t, m -> Log.d(t, m, tr) })
    }

    /**
     * @see Log.i
     */
    @JvmStatic
    fun i(tag: String?, message: String?): Int {
        return processLog(tag, message, false, ILogger::i, Log::i)
    }

    /**
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.i
     */
    @JvmStatic
    fun i(tag: String?, message: String?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, ILogger::i, Log::i)
    }

    /**
     * @param tr throwable instance
     * @see Log.i
     */
    @JvmStatic
    fun i(tag: String?, message: String?, tr: Throwable?): Int {
        return processLog(tag, message, false, { l, t, m -> l.i(t, m, tr) }, { t, m -> Log.i(t, m, tr) })
    }

    /**
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.i
     */
    @JvmStatic
    fun i(tag: String?, message: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, { l, t, m -> l.i(t, m, tr) }, { t, m -> Log.i(t, m, tr) })
    }

    /**
     * @see Log.w
     */
    @Suppress("unused")
    @JvmStatic
    fun w(tag: String?, message: String?): Int {
        return processLog(tag, message, false, ILogger::w, Log::w)
    }

    /**
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.w
     */
    @JvmStatic
    fun w(tag: String?, message: String?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, ILogger::w, Log::w)
    }

    /**
     * @param tr throwable instance
     * @see Log.w
     */
    @JvmStatic
    fun w(tag: String?, message: String?, tr: Throwable?): Int {
        return processLog(tag, message, false, { l, t, m -> l.w(t, m, tr) }, { t, m -> Log.w(t, m, tr) })
    }

    /**
     * @param tag tag
     * @param tr throwable instance
     * @see Log.w
     */
    @JvmStatic
    fun w(tag: String?, tr: Throwable?): Int {
        // The proxy gets tr.toString() as the message, while logcat gets only tr. A null tr gives
        // a null message, so the call is skipped and returns 0.
        return processLog(tag, tr?.toString(), false, { l, t, m -> l.w(t, m, tr) }, { t, m -> Log.w(t, tr) })
    }

    /**
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.w
     */
    @JvmStatic
    fun w(tag: String?, message: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, { l, t, m -> l.w(t, m, tr) }, { t, m -> Log.w(t, m, tr) })
    }

    /**
     * @param tag tag
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.w
     */
    @JvmStatic
    fun w(tag: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, tr?.toString(), bypassLogcat, { l, t, m -> l.w(t, m, tr) }, { t, m -> Log.w(t, tr) })
    }

    /**
     * @see Log.e
     */
    @JvmStatic
    fun e(tag: String?, message: String?): Int {
        return processLog(tag, message, false, ILogger::e, Log::e)
    }

    /**
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.e
     */
    @JvmStatic
    fun e(tag: String?, message: String?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, ILogger::e, Log::e)
    }

    /**
     * @param tr throwable instance
     * @see Log.e
     */
    @JvmStatic
    fun e(tag: String?, message: String?, tr: Throwable?): Int {
        return processLog(tag, message, false, { l, t, m -> l.e(t, m, tr) }, { t, m -> Log.e(t, m, tr) })
    }

    /**
     * @param tr throwable instance
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.e
     */
    @JvmStatic
    fun e(tag: String?, message: String?, tr: Throwable?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat, { l, t, m -> l.e(t, m, tr) }, { t, m -> Log.e(t, m, tr) })
    }

    /**
     * @param priority priority of log
     * @param tag tag
     * @param message message to be logged
     * @see Log.println
     */
    @JvmStatic
    fun println(priority: Int, tag: String?, message: String?): Int {
        return processLog(tag, message, false,
            { l, t, m -> l.println(priority, t, m) }, { t, m -> Log.println(priority, t, m) })
    }

    /**
     * @param priority priority of log
     * @param tag tag
     * @param message message to be logged
     * @param bypassLogcat Determine whether to bypass android log. true means bypass, false means not
     * @see Log.println
     */
    @JvmStatic
    fun println(priority: Int, tag: String?, message: String?, bypassLogcat: Boolean): Int {
        return processLog(tag, message, bypassLogcat,
            { l, t, m -> l.println(priority, t, m) }, { t, m -> Log.println(priority, t, m) })
    }

    /**
     * @param bufID buffer ID
     * @param priority priority of log
     * @param tag tag
     * @param msg message to be logged
     * @see Log.println
     */
    @JvmStatic
    fun println(bufID: Int, priority: Int, tag: String?, msg: String?): Int {
        // bufID is ignored; the message goes to the default println path.
        return println(priority, tag, msg)
    }

    /**
     * Skips blank messages, writes the formatted message to the proxy logger and, unless bypassed, to logcat.
     */
    private fun processLog(
        tag: String?,
        message: String?,
        bypassLogcat: Boolean,
        loggerCall: ILogger.(tag: String, message: String) -> Any?,
        logcatCall: (tag: String, message: String) -> Any?
    ): Int {
        // This returns before formatMessage runs, so a blank or null message leaves tempCtx set
        // for the next call.
        if (message.isNullOrBlank()) {
            return 0
        }
        // A null tag is replaced by an empty string because both sinks take a non-null tag.
        val tagS = tag ?: ""
        val msgS = formatMessage(message)
        var ret = 0
        // The field is read once here, so a concurrent releaseLogger cannot null it partway
        // through this call.
        mLogger?.apply {
            // The proxy result is the return value only when logcat is bypassed; otherwise the
            // logcat result below replaces it.
            ret = loggerCall.invoke(this, tagS, msgS) as Int
        }
        if (!bypassLogcat) {
            ret = logcatCall.invoke(tagS, msgS) as Int
        }
        return ret
    }

    @JvmStatic
    private fun formatMessage(message: String?): String {
        // The UTrace context takes precedence; tempCtx is consulted only when it is null.
        var ctx = UTrace.getContext()
        if (ctx == null) {
            ctx = tempCtx.get()
        }
        // With traceID T, parent span P, current span S and package pkg, "open" becomes "open
        // [T|P|S|pkg]". Without a parent, the second field reads "null".
        val msg = if (ctx == null) {
            message
        } else {
            "$message [${ctx.traceID}|${ctx.parent?.getSpanID(true)}|${ctx.current.getSpanID(true)}|${UTraceApp.pkgName}]"
        }
        val result = msg.transformLogMessage()
        // tempCtx is removed even when the UTrace context was used, so a stored value never
        // outlives one message.
        tempCtx.remove()
        return result
    }

    // --------------------------------------------- Log proxy ---------------------------------------------

    @JvmStatic
    internal fun releaseLogger() {
        // let keeps the old instance, so the field is cleared before release runs, and log calls
        // made during release skip the proxy.
        mLogger.let {
            mLogger = null
            it?.release()
        }
    }
}
