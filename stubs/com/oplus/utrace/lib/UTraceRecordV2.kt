/*
 * Stand-in for the trace service library class com.oplus.utrace.lib.UTraceRecordV2: one record of
 * a span (start, end, tag, flag or error), sent to the trace service as JSON (or, to an older
 * service, as a Bundle).
 */
package com.oplus.utrace.lib

import android.os.Bundle
import org.json.JSONObject

data class UTraceRecordV2(
    val traceID: String,
    val current: NodeID,
    val parent: NodeID?,
    val spanName: String?,
    val startTime: Long,
    val endTime: Long,
    val status: Int,
    val info: String,
    val hasError: Int,
    val statusCode: Int,
    val type: Int,
    val spanType: Int,
    val tags: Map<String, String>,
) {
    enum class Status(val value: Int) { START(0), END_COMPLETE(1), END_RETURN(2), END_GO_AHEAD(3) }

    enum class RecordType(val value: Int) { START(0), END(1), ERROR(2), SPAN_TAG(3), TRACE_TAG(4), TRACE_FLAG(5) }

    enum class StatusError(val value: Int) { NO_ERROR(0), ERROR(1) }

    fun toJsonString(): String = JSONObject()
        .put("traceID", traceID)
        .put("current", current.getSpanID(true))
        .put("parent", parent?.getSpanID(true))
        .put("spanName", spanName)
        .put("startTime", startTime)
        .put("endTime", endTime)
        .put("status", status)
        .put("info", info)
        .put("hasError", hasError)
        .put("statusCode", statusCode)
        .put("type", type)
        .put("spanType", spanType)
        .put("tags", JSONObject(tags))
        .toString()

    /** The record as the first service version takes it. */
    fun toLegacyObj(): Bundle = Bundle().apply {
        putString("traceID", traceID)
        putString("spanID", current.getSpanID(true))
        putString("parentSpanID", parent?.getSpanID(true))
        putString("spanName", spanName)
        putLong("startTime", startTime)
        putLong("endTime", endTime)
        putInt("status", status)
        putString("info", info)
        putInt("hasError", hasError)
        putInt("statusCode", statusCode)
    }
}
