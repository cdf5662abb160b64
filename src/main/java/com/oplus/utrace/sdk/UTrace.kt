/*
 * Records call-chain trace nodes and sends them to UTraceManager. startHead opens a new trace and
 * start opens a child node under a parent context; each stores its result as the calling thread's
 * current context and adds a START record. end, error, addSpanTags, addTraceTags and setFlag first
 * normalize the context through checkCtx. They add END, ERROR, SPAN_TAG, TRACE_TAG or TRACE_FLAG
 * records only when the context is VALID and TraceUtil.switchOn() is true. Exceptions are caught
 * and logged rather than thrown, and end clears the thread's context after a normal start/end
 * pair.
 */
package com.oplus.utrace.sdk

import android.text.TextUtils
import android.util.Log
import com.oplus.utrace.lib.NodeID
import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.sdk.internal.SdkConfig
import com.oplus.utrace.sdk.internal.UTraceManager
import com.oplus.utrace.utils.Interval
import com.oplus.utrace.utils.Logs
import com.oplus.utrace.utils.TraceUtil
import java.util.concurrent.atomic.AtomicInteger

object UTrace {

    private const val TAG = "UTrace.Sdk"

    /**
     * This counter is shared by every thread, and each new node takes the next number from it;
     * generateNodeID masks the value so it never goes negative.
     */
    private val nodeSeq = AtomicInteger(0)
    /**
     * startHead and start share logInterval1 for their diagnostic messages, while setFlag uses
     * logInterval2 so its messages pass through a separate Interval.
     */
    private val logInterval1 = Interval()
    private val logInterval2 = Interval()

    @JvmStatic
    fun setContext(myCtx: UTraceContext) {
        // The context is held in a ThreadLocal, so only the thread that set it sees it through
        // getContext.
        currentContext.set(myCtx)
    }

    @JvmStatic
    fun getContext(): UTraceContext? {
        return currentContext.get()
    }

    @JvmStatic
    fun clearContext() {
        currentContext.remove()
    }

    @JvmStatic
    @JvmOverloads
    fun startHead(
        spanId: String? = null,
        spanName: String? = null,
        spanType: SpanType = SpanType.CodeSpans,
    ): UTraceContext {
        // A head node always gets a new trace ID and no parent, whatever context the thread held
        // before.
        val ctx = UTraceContextV2(
            traceID = TraceUtil.genTraceId(),
            current = generateNodeID(spanId),
            parent = null,
            spanType = spanType.value,
        )
        setContext(ctx)
        traceLog(ctx, Log.INFO, "startHead, spanName: $spanName, spanType: $spanType")

        // A failure here is only logged: the context has already been stored for the thread, and
        // it is still returned.
        runCatching {
            val switchOn = TraceUtil.switchOn()
            if (Logs.debuggable) {
                Logs.d(TAG, "startHead() myCtx=$ctx UTraceApp.mEnabled=${UTraceApp.mEnabled} switchOn=$switchOn")
            } else {
                logInterval1.exec {
                    Logs.i(TAG, "startHead() myCtx=$ctx UTraceApp.mEnabled=${UTraceApp.mEnabled} switchOn=$switchOn " +
                            "SdkConfig.isEnabled=${SdkConfig.isEnabled()} SdkConfig.coreAvailable=${SdkConfig.coreAvailable}")
                }
            }
            if (!switchOn) return@runCatching

            val now = System.currentTimeMillis()
            UTraceManager.addTrace(
                ctx, now, 0L,
                UTraceRecordV2.Status.START, UTraceRecordV2.RecordType.START,
                opt = spanName
            )
        }.onFailure {
            Logs.e(TAG, it.message, it)
        }
        return ctx
    }

    /**
     * @param myCtx 父节点ctx，其中 current 字段是本次创建的节点的父节点
     * @return 本次生成的调用链节点信息
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        myCtx: UTraceContext?,
        spanId: String? = null,
        spanName: String? = null,
    ): UTraceContext {
        // A null or rejected parent yields a node with a fresh trace ID, no parent and INVALID
        // validity, so no START record is added for it.
        val parentCtx = checkCtx(myCtx)
        val traceID = parentCtx?.traceID ?: TraceUtil.genTraceId()
        // For example, a parent holding trace T, node P and VALID gives a child with trace T,
        // parent P, a newly generated node, and the parent's span type, validity and tag.
        val ctx = UTraceContextV2(traceID, generateNodeID(spanId), parentCtx?.current,
            parentCtx?.spanType ?: SpanType.CodeSpans.value,
            parentCtx?.valid ?: UTraceContextV2.Valid.INVALID.value, parentCtx?.tag)
        setContext(ctx)
        traceLog(ctx, Log.INFO, "start, spanName: $spanName")

        runCatching {
            val switchOn = TraceUtil.switchOn()
            val msg = "start() parentCtx=${ctx.parent} myCtx=$ctx UTraceApp.mEnabled=${UTraceApp.mEnabled} switchOn=$switchOn " +
                    "SdkConfig.isEnabled=${SdkConfig.isEnabled()} SdkConfig.coreAvailable=${SdkConfig.coreAvailable}"
            loggit(logInterval1) {
                msg
            }
            // Validity is checked before the switch, so an INVALID context never adds a record
            // even when tracing is switched on.
            if (ctx.valid != UTraceContextV2.Valid.VALID.value) return@runCatching
            if (!switchOn) return@runCatching

            val now = System.currentTimeMillis()
            UTraceManager.addTrace(
                ctx, now, 0L,
                UTraceRecordV2.Status.START, UTraceRecordV2.RecordType.START,
                opt = spanName
            )
        }.onFailure {
            Logs.e(TAG, it.message, it)
        }

        return ctx
    }

    @JvmStatic
    @JvmOverloads
    fun end(myCtx: UTraceContext, completionType: CompletionType = CompletionType.GOAHEAD, forceEnd: Boolean = false) {
        runCatching {
            // This return leaves end itself, skipping clearContext, so a rejected context leaves
            // the thread's stored context in place.
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            traceLog(ctx, Log.INFO, "end, completionType: $completionType")
            if (ctx.valid == UTraceContextV2.Valid.VALID.value && TraceUtil.switchOn()) {
                val now = System.currentTimeMillis()
                // Any completion type other than COMPLETE or RETURN, including the default
                // GOAHEAD, is recorded as END_GO_AHEAD.
                val status = when (completionType) {
                    CompletionType.COMPLETE -> UTraceRecordV2.Status.END_COMPLETE
                    CompletionType.RETURN -> UTraceRecordV2.Status.END_RETURN
                    else -> UTraceRecordV2.Status.END_GO_AHEAD
                }
                UTraceManager.addTrace(ctx, 0L, now, status, UTraceRecordV2.RecordType.END)
            }
            // The thread's context is cleared even when the node was INVALID or the switch was
            // off, so no record was written.
            clearContext()
        }.onFailure {
            Logs.e(TAG, "UTrace.end failure ${it.message}", it)
        }
    }

    /**
     * @param myCtx 父节点ctx，其中 current 字段是本次记录添加到的节点信息
     * @param errorCode 错误码，-1表示无错误默认值
     */
    @JvmStatic
    fun error(myCtx: UTraceContext, errorCode: Int, errorInfo: String) {
        // No Interval is passed, so outside debug builds this message is not logged at all.
        loggit {
            "error() myCtx=$myCtx errorCode=$errorCode errorInfo=$errorInfo"
        }

        runCatching {
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            errorImpl(ctx, errorCode, errorInfo)
        }.onFailure {
            Logs.e(TAG, "UTrace.error failure ${it.message}", it)
        }
    }

    @Deprecated("This method is deprecated")
    @JvmStatic
    fun error(myCtx: UTraceContext, errorInfo: String) {
        loggit {
            "error() myCtx=$myCtx errorInfo=$errorInfo"
        }
        if (Logs.debuggable) {
           Logs.w(TAG,
                "error(UTraceContext, String) 方法已废弃，请调用 error(UTraceContext, Int, String) 方法。",
                IllegalAccessException("本方法已废弃"))
        }
        runCatching {
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            // A blank message becomes code -1, and any other message becomes -3.
            errorImpl(ctx, if (errorInfo.isBlank()) -1 else -3, errorInfo)
        }.onFailure {
            Logs.e(TAG, "error() failure ${it.message}", it)
        }
    }

    @JvmStatic
    fun addSpanTags(myCtx: UTraceContext, tags: Map<String, String>) {
        loggit {
            "addSpanTags() myCtx=$myCtx tags=$tags"
        }

        runCatching {
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            traceLog(ctx, Log.INFO, "addSpanTags, tags: $tags")
            if (ctx.valid != UTraceContextV2.Valid.VALID.value) return@runCatching
            if (!TraceUtil.switchOn()) return@runCatching
            val now = System.currentTimeMillis()
            // Later records such as this one pass 0 as the first time and the current time as the
            // second, which is the reverse of the START records.
            UTraceManager.addTrace(ctx, 0L, now, UTraceRecordV2.Status.START, UTraceRecordV2.RecordType.SPAN_TAG, tags = tags)
        }.onFailure {
            Logs.e(TAG, "addSpanTags failure ${it.message}", it)
        }
    }

    @JvmStatic
    fun addTraceTags(myCtx: UTraceContext, tags: Map<String, String>) {
        loggit {
            "addTraceTags() myCtx=$myCtx tags=$tags"
        }

        runCatching {
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            traceLog(ctx, Log.INFO, "addTraceTags, tags: $tags")
            if (ctx.valid != UTraceContextV2.Valid.VALID.value) return@runCatching
            if (!TraceUtil.switchOn()) return@runCatching
            val now = System.currentTimeMillis()
            UTraceManager.addTrace(ctx, 0L, now, UTraceRecordV2.Status.START, UTraceRecordV2.RecordType.TRACE_TAG, tags = tags)
        }.onFailure {
            Logs.e(TAG, "addTraceTags failure ${it.message}", it)
        }
    }

    @JvmStatic
    fun setFlag(myCtx: UTraceContext, flag: Int, value: Long) {
        val msg = "setFlags() myCtx=$myCtx flag=$flag value=$value"
        loggit(logInterval2) {
            msg
        }

        runCatching {
            val ctx = checkCtx(myCtx) ?: run {
                return
            }
            if (ctx.valid != UTraceContextV2.Valid.VALID.value) return@runCatching
            if (!TraceUtil.switchOn()) return@runCatching
            val now = System.currentTimeMillis()
            // The flag is stored as a one-entry tag map; for example, flag 3 with value 100 gives
            // {"3": "100"}.
            UTraceManager.addTrace(
                ctx,
                0L,
                now,
                UTraceRecordV2.Status.START,
                UTraceRecordV2.RecordType.TRACE_FLAG,
                tags = mapOf(flag.toString() to value.toString()))
        }.onFailure {
            Logs.e(TAG, "setFlag failure ${it.message}", it)
        }
    }

    /**
     * This is the per-thread slot read and written by setContext, getContext and clearContext.
     */
    private val currentContext = ThreadLocal<UTraceContext>()

    // Span IDs longer than 20 characters make the context invalid
    private fun checkCtx(ctx: UTraceContext?): UTraceContextV2? {
        if (ctx == null) return null
        if (TextUtils.isEmpty(ctx.traceID)) return null
        // The elvis operator binds tighter than the comparison, so a missing parent span ID counts
        // as length 0 and passes.
        if (ctx.parent != null && ctx.parent?.getSpanID()?.length ?: 0 > 20) return null
        if (ctx.current.getSpanID().length > 20) return null
        // A context of another implementation is converted through fromLegacyObj, so every caller
        // works with a UTraceContextV2.
        return if (ctx is UTraceContextV2) ctx else UTraceContextV2.fromLegacyObj(ctx)
    }

    // Error info is cut to at most 500 characters
    private fun checkErrorInfo(errorInfo: String): String {
        return if (errorInfo.length > 500) {
            errorInfo.substring(0, 500)
        } else {
            errorInfo
        }
    }

    // Span IDs are cut to at most 20 characters
    private fun checkSpanId(spanId: String): String {
        return if (spanId.length > 20) {
            spanId.substring(0, 20)
        } else {
            spanId
        }
    }

    private fun generateNodeID(spanId: String?): NodeID {
        return NodeID(
            if (spanId == null) TraceUtil.genSpanId() else TraceUtil.genSpanId(checkSpanId(spanId)),
            nodeSeq.getAndIncrement() and Int.MAX_VALUE
        )
    }

    // Debug builds log every message; otherwise messages go through the given interval at info level
    private inline fun loggit(log: Interval? = null, crossinline lazyMessage: () -> String) {
        if (Logs.debuggable) {
            Logs.d(TAG, lazyMessage())
        } else {
            // With a null Interval, nothing is logged in non-debug builds.
            log?.exec {
                Logs.i(TAG, lazyMessage())
            }
        }
    }

    private fun traceLog(traceCtx: UTraceContext, priority: Int, message: String) {
        ULog.tempCtx.set(traceCtx)
        // The span type is read only from a UTraceContextV2; other context types are treated as
        // CodeSpans.
        traceLog((traceCtx as? UTraceContextV2)?.spanType ?: SpanType.CodeSpans.value, priority, message)
    }

    private fun traceLog(traceCtx: UTraceContextV2, priority: Int, message: String) {
        ULog.tempCtx.set(traceCtx)
        traceLog(traceCtx.spanType, priority, message)
    }

    private fun traceLog(spanType: Int, priority: Int, message: String) {
        val traceLogCtrl = SdkConfig.traceLogCtrl
        val allow = if (spanType == SpanType.CodeSpans.value) {
            traceLogCtrl.codeUseInfo
        } else {
            traceLogCtrl.intentUseInfo
        }
        // When the matching control flag is false, the message drops to DEBUG whatever priority
        // was asked for; for example, an ERROR for an intent span with intentUseInfo off is
        // printed at DEBUG.
        val realPriority = if (!allow) {
            Log.DEBUG
        } else {
            priority
        }
        ULog.println(realPriority, TAG, message)
    }

    private fun errorImpl(traceCtx: UTraceContextV2, errorCode: Int, errorInfo: String) {
        // The log line carries the full errorInfo, while the record receives it cut to 500
        // characters by checkErrorInfo.
        traceLog(traceCtx, Log.ERROR, "error, errorCode: $errorCode, errorInfo: $errorInfo")
        if (traceCtx.valid == UTraceContextV2.Valid.VALID.value && TraceUtil.switchOn()) {
            val now = System.currentTimeMillis()
            // Error records always use status START with StatusError.ERROR; the caller's code and
            // the shortened message are passed along with them.
            UTraceManager.addTrace(traceCtx, 0L, now,
                UTraceRecordV2.Status.START, UTraceRecordV2.RecordType.ERROR,
                errorCode, checkErrorInfo(errorInfo),
                UTraceRecordV2.StatusError.ERROR.value,
            )
        }
    }

}
