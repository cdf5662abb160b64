/*
 * Test helpers that build a trace in two calls: startNewTrace opens, tags and ends a head span,
 * and its returned context must later go to finishTrace, which opens a child span and ends it with
 * a completion type.
 */
package com.oplus.utrace.test

import com.oplus.utrace.lib.SpanType
import com.oplus.utrace.sdk.CompletionType
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.oplus.utrace.utils.Logs

object UTraceTestUtils {
    private const val TAG = "UTrace.Sdk.Test"

    /**
     * 启动一条Trace链路
     *
     * 该接口用于构造一条全新的链路，链路头部结束后返回其上下文，后续可使用
     * [finishTrace]方法结束该链路。
     *
     * @param spanType 要创建的trace的链路类型
     * @param extras 要添加的额外标签，这些标签将自动添加到该链路中
     */
    @JvmStatic
    fun startNewTrace(
        spanType: SpanType = SpanType.CodeSpans,
        extras: Map<String, String> = mapOf()
    ): UTraceContext {
        val ctx = UTrace.startHead("head", "1", spanType)
        UTrace.addSpanTags(ctx, extras)
        // Printed only when Logs.debuggable is true.
        Logs.d(TAG, "startNewTrace: $ctx")
        // Ended before returning, so callers receive the context of an already finished head span.
        UTrace.end(ctx)
        return ctx
    }

    @JvmStatic
    fun finishTrace(parentCtx: UTraceContext, complete: Boolean) {
        val ctx = UTrace.start(parentCtx, "tail", "2")
        Logs.d(TAG, "finishTrace: $ctx")
        if (complete) UTrace.end(ctx, CompletionType.COMPLETE)
        else UTrace.end(ctx, CompletionType.GOAHEAD)
    }
}
