/*
 * Throttles trace records per configured key, so that no key passes more than its allowed count in
 * each time window, and remembers the trace IDs that were throttled. checkIfOverflow derives up to
 * three keys from a record: the text inside the span name's parentheses, the error code and a
 * configured substring of the error info. It counts each key against SdkConfig.overflowPt in
 * flowPtMap. Once any count goes over its limit, the trace ID goes into overflowTraceIds, and from
 * then on every later record of that trace is dropped. Neither map has locking, and UTraceManager
 * calls this class only from its single executor thread.
 */
package com.oplus.utrace.sdk.internal

import android.util.LruCache
import com.oplus.utrace.lib.UTraceRecordV2
import com.oplus.utrace.utils.Logs

internal class Overflow {
    /**
     * Counters are keyed as "ordinal:key", so the same string taken from the span name and from
     * the error info is counted separately.
     */
    private val flowPtMap = HashMap<String?, FlowPt>()
    /**
     * Holds up to 100 of the most recently throttled trace IDs; an ID evicted from here is judged
     * afresh on its next record.
     */
    private val overflowTraceIds = LruCache<String, Boolean>(100)

    fun checkIfOverflow(record: UTraceRecordV2): Boolean {
        overflowTraceIds[record.traceID]?.let {
            Logs.d(TAG, "checkIfOverflow() traceId=${record.traceID} is marked as overflow")
            return true
        }
        // Trace flag records pass unless their trace was already marked above, and they never
        // touch the counters.
        if (UTraceRecordV2.RecordType.TRACE_FLAG.value == record.type) {
            return false
        }
        // All three checks run before the result is tested, so every applicable counter advances
        // even when an earlier check has already failed.
        val checkFlowPtSpanName = updateAndCheckFlowPt(record, FlowKeyFrom.SPAN_NAME)
        val checkFlowPtErrorCode = updateAndCheckFlowPt(record, FlowKeyFrom.ERROR_CODE)
        val checkFlowPtErrorInfo = updateAndCheckFlowPt(record, FlowKeyFrom.ERROR_INFO)

        // A true result means the key is unconfigured or still within its limit; a single false
        // marks the whole trace.
        if (checkFlowPtSpanName && checkFlowPtErrorCode && checkFlowPtErrorInfo) {
            return false
        }
        Logs.d(TAG, "checkIfOverflow() overflow: " +
                "record=$record overflow ( " +
                "checkFlowPtSpanName=$checkFlowPtSpanName " +
                "checkFlowPtErrorCode=$checkFlowPtErrorCode " +
                "checkFlowPtErrorInfo=$checkFlowPtErrorInfo)")
        overflowTraceIds.put(record.traceID, true)
        return true
    }

    /**
     * Returns false when the record pushes its key past maxFlow in the current window. The window
     * index is the wall clock divided by flowCtrl.window, so windows are aligned buckets, not
     * sliding intervals. Example with maxFlow=2: the first record in a bucket resets flow to 1 and
     * passes, and the second raises it to 2 and passes. The third raises it to 3, which exceeds 2,
     * so it fails, and every later record fails too until the bucket changes.
     */
    private fun updateAndCheckFlowPt(record: UTraceRecordV2, from: FlowKeyFrom): Boolean {
        if (SdkConfig.overflowPt.isEmpty()) return true
        val flowKey: String? = when (from) {
            FlowKeyFrom.SPAN_NAME -> getFlowKeyFromSpanName(record)
            FlowKeyFrom.ERROR_CODE -> getFlowKeyFromErrorCode(record)
            // Error info is matched by substring: the key is the first configured key it contains,
            // in the map's iteration order.
            FlowKeyFrom.ERROR_INFO -> getFlowKeyFromErrorInfo(record)
                ?.let { errInfo ->
                    SdkConfig.overflowPt.keys.firstOrNull { k -> errInfo.contains(k) }
                }
        }
        val idx = from.ordinal
        // Keys with no FlowCtrl entry are never throttled.
        val flowCtrl = flowKey?.let { SdkConfig.overflowPt[flowKey] } ?: return true
        val flowPt = flowPtMap.getOrPut("$idx:$flowKey") { FlowPt(0L, 0, idx = idx) }
        val now = System.currentTimeMillis() / flowCtrl.window
        Logs.d(TAG, "updateAndCheckFlowPt() from=$from flowKey=$flowKey currentFlow=$flowPt now=$now recordType=${record.type} flowCtrl=$flowCtrl")
        if (now != flowPt.window) {
            flowPt.apply {
                window = now
                flow = 1L
                isOverflow = false
            }
            return true
        }
        if (flowPt.flow > flowCtrl.maxFlow) {
            flowPt.isOverflow = true
            return false
        }
        return !flowPt.flow.also { flowPt.flow++ }.let {
            if (flowPt.flow > flowCtrl.maxFlow) {
                flowPt.isOverflow = true
                true
            } else {
                false
            }
        }
    }

    /**
     * Per-key counter: window is the bucket index it counts in and flow is the number of records
     * seen there; isOverflow and idx appear only in the log line.
     */
    private data class FlowPt(
        var window: Long,
        var flow: Long,

        var isOverflow: Boolean = false,
        var idx: Int = 0,
    )

    private enum class FlowKeyFrom {
        SPAN_NAME,
        ERROR_CODE,
        ERROR_INFO,
    }

    /**
     * Takes the text between the first '(' and the next ')', which is the pkg(name) form that
     * genSpanName produces, so "com.app(login)" gives "login". A name with no '(', with '(' at
     * index 0 or as the last character, or with no closing ')' is used whole.
     */
    private fun getFlowKeyFromSpanName(record: UTraceRecordV2): String {
        val spanName = record.spanName
        val start = spanName.indexOf('(')
        val end = spanName.indexOf(')', start)
        return if (start <= 0 || start >= spanName.length - 1 || end <= 0 || end >= spanName.length) {
            spanName
        } else {
            spanName.substring(start + 1, end)
        }
    }

    /**
     * Error code and error info keys exist only for ERROR records; other types yield null and pass
     * unchecked.
     */
    private fun getFlowKeyFromErrorCode(record: UTraceRecordV2) =
        when (record.type) {
            UTraceRecordV2.RecordType.ERROR.value -> record.statusCode.toString()
            else -> null
        }

    private fun getFlowKeyFromErrorInfo(record: UTraceRecordV2) =
        when (record.type) {
            UTraceRecordV2.RecordType.ERROR.value -> record.info
            else -> null
        }

    companion object {
        private const val TAG = "UTrace.Sdk.Overflow"
    }
}
