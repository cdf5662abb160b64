/*
 * Applies one UTrace operation to each context in a list, choosing arguments per context by its
 * span type. Each method passes the context through convertContext to read spanType and compares
 * it with SpanType.IntentTrace.value. On a match it uses the intent-specific argument, and any
 * other span type gets the code-specific one. startHead returns a code-trace context followed by
 * an intent-trace context, and that list can be passed to the other methods.
 */
package com.oplus.utrace.sdk

import com.oplus.utrace.lib.SpanType

/**
 * 用户可用于批量操作 CodeTrace + IntentTrace 的工具类，减少接口调用
 */
object UTraceBatch {
    /**
     * 私有的转换方法，用于将可能的旧的Context转换为UTraceContextV2
     */
    private fun convertContext(myCtx: UTraceContext): UTraceContextV2 {
        // A context that is already UTraceContextV2 is returned as is; any other is converted so
        // its spanType can be read.
        return if (myCtx is UTraceContextV2) {
            myCtx
        } else {
            UTraceContextV2.fromLegacyObj(myCtx)
        }
    }

    /**
     *  批量启动 Trace，SpanType.CodeTrace 和 SpanType.IntentTrace
     */
    fun startHead(
        codeSpanName: String? = null,
        intentSpanName: String? = null
    ) = listOf(
        UTrace.startHead(spanName = codeSpanName),
        UTrace.startHead(spanName = intentSpanName, type = SpanType.IntentTrace)
    )

    /**
     * 对多个 Trace 进行启动，其中 codeSpanName 用于 SpanType.CodeTrace，
     * intentSpanName 用于 SpanType.IntentTrace
     */
    fun start(
        parentCtx: List<UTraceContext>,
        codeSpanName: String? = null,
        intentSpanName: String? = null
    ): List<UTraceContext> {
        // The output has one child per parent in parentCtx order, so an empty input gives an empty
        // list.
        return mutableListOf<UTraceContext>().apply {
            parentCtx.forEach {
                this@apply.add(
                    UTrace.start(
                        parentCtx = it,
                        spanName = if (convertContext(it).spanType == SpanType.IntentTrace.value) intentSpanName else codeSpanName
                    )
                )
            }
        }
    }

    /**
     * 对多个 Trace 进行结束
     */
    fun end(
        myCtx: List<UTraceContext>,
        codeCompletionType: CompletionType = CompletionType.GOAHEAD,
        intentCompletionType: CompletionType = CompletionType.GOAHEAD
    ) {
        myCtx.forEach {
            // Example: for [code ctx, intent ctx], only the intent ctx receives
            // intentCompletionType; every non-intent type receives codeCompletionType.
            UTrace.end(it, if (convertContext(it).spanType == SpanType.IntentTrace.value) intentCompletionType else codeCompletionType)
        }
    }

    /**
     * 对多个 Trace 进行错误上报，codePair 对所有 Trace 优先，其次按类型使用 codeFallbackPair/intentPair
     */
    fun error(
        myCtx: List<UTraceContext>,
        codePair: Pair<Int, String>? = null,
        codeFallbackPair: Pair<Int, String>? = null,
        intentPair: Pair<Int, String>? = null
    ) {
        myCtx.forEach {
            val contextV2 = convertContext(it)

            // A non-null codePair wins for every context. Example: with codePair null and
            // intentPair (3, "x"), intent spans get 3 and other spans get codeFallbackPair's code.
            val errCode = codePair?.first
                ?: if (contextV2.spanType == SpanType.IntentTrace.value) intentPair?.first else codeFallbackPair?.first

            // The message resolves the same way as the code, and Pair fields here are non-null, so
            // it comes from the same pair as the code.
            val errMsg = codePair?.second
                ?: if (contextV2.spanType == SpanType.IntentTrace.value) intentPair?.second else codeFallbackPair?.second

            // A context whose type has no applicable pair gets no error call.
            errCode?.let { err ->
                UTrace.error(it, err, errMsg ?: "")
            }
        }
    }

    /**
     * 对多个 Trace 添加 Tag，commonTagMap 对所有 Trace 优先，其次按类型使用 codeTagMap/intentTagMap
     */
    fun addTraceTags(
        myCtx: List<UTraceContext>,
        commonTagMap: Map<String, String>? = null,
        codeTagMap: Map<String, String>? = null,
        intentTagMap: Map<String, String>? = null,
    ) {
        myCtx.forEach { ctx ->
            val contextV2 = convertContext(ctx)
            // A non-null commonTagMap, even an empty one, is used for every context and hides both
            // type-specific maps.
            val tagMap = commonTagMap
                ?: if (contextV2.spanType == SpanType.IntentTrace.value) intentTagMap else codeTagMap

            // Contexts with no applicable map are skipped.
            tagMap?.let {
                UTrace.addTraceTags(ctx, it)
            }
        }
    }

    /**
     * 对多个 Trace 添加 span 级别 Tag，commonTagMap 对所有 Trace 优先，其次按类型使用 codeTagMap/intentTagMap
     */
    fun addSpanTags(
        myCtx: List<UTraceContext>,
        commonTagMap: Map<String, String>? = null,
        codeTagMap: Map<String, String>? = null,
        intentTagMap: Map<String, String>? = null,
    ) {
        myCtx.forEach { ctx ->
            val contextV2 = convertContext(ctx)
            // The selection matches addTraceTags, but these tags go to the span level through
            // UTrace.addSpanTags.
            val tagMap = commonTagMap
                ?: if (contextV2.spanType == SpanType.IntentTrace.value) intentTagMap else codeTagMap

            tagMap?.let {
                UTrace.addSpanTags(ctx, it)
            }
        }
    }

    /**
     * 对多个 Trace 设置flag
     */
    fun setFlag(
        myCtx:List<UTraceContext>,
        spanId: Int,
        value: Long
    ) {
        // The same spanId and value go to every context, whatever its span type.
        myCtx.forEach {
            UTrace.setFlag(it, spanId, value)
        }
    }
}
