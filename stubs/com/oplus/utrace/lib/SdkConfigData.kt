/*
 * Stand-in for the trace service library class com.oplus.utrace.lib.SdkConfigData: the settings
 * the trace service hands the SDK (as a Bundle, kept as JSON), valid until expireTime.
 */
package com.oplus.utrace.lib

import android.os.Bundle
import org.json.JSONObject

data class SdkConfigData(
    val expireTime: Long = System.currentTimeMillis() + DEFAULT_VALID_MS,
    val isEnabled: Boolean = true,
    val logsDebuggable: Boolean = false,
    val bindWindow: Long = DEFAULT_BIND_WINDOW_MS,
    val traceLogCtrl: TraceLogCtrl = TraceLogCtrl(),
    val overflow: FlowCtrl = FlowCtrl(),
    val flowCtrlPt: Map<String, FlowCtrl> = emptyMap(),
    val hLogCtrl: HLogCtrl = HLogCtrl(),
    val traceCacheMetrics: TraceCacheMetrics = TraceCacheMetrics(),
) {
    /** Whether log lines of code spans and intent spans are written at info level. */
    data class TraceLogCtrl(val codeUseInfo: Boolean = false, val intentUseInfo: Boolean = true)

    /** At most maxFlow records per window milliseconds. */
    data class FlowCtrl(val window: Long = 60_000L, val maxFlow: Int = 600)

    /** Whether trace logs go to the system log collector. */
    data class HLogCtrl(val enabled: Boolean = false)

    /** How many records may wait, and how long a batch waits, before they go to the service. */
    data class TraceCacheMetrics(
        val maxPendingRecordsL1: Int = 500,
        val maxPendingRecordsL2: Int = 50,
        val delayAddTraceList: Long = 1_000L,
    )

    val isExpired: Boolean
        get() = System.currentTimeMillis() > expireTime

    fun toJSONString(): String = JSONObject()
        .put("expireTime", expireTime)
        .put("isEnabled", isEnabled)
        .put("logsDebuggable", logsDebuggable)
        .put("bindWindow", bindWindow)
        .put("codeUseInfo", traceLogCtrl.codeUseInfo)
        .put("intentUseInfo", traceLogCtrl.intentUseInfo)
        .put("flowWindow", overflow.window)
        .put("maxFlow", overflow.maxFlow)
        .put("flowCtrlPt", JSONObject().apply {
            flowCtrlPt.forEach { (k, v) -> put(k, JSONObject().put("window", v.window).put("maxFlow", v.maxFlow)) }
        })
        .put("hLogEnabled", hLogCtrl.enabled)
        .put("maxPendingRecordsL1", traceCacheMetrics.maxPendingRecordsL1)
        .put("maxPendingRecordsL2", traceCacheMetrics.maxPendingRecordsL2)
        .put("delayAddTraceList", traceCacheMetrics.delayAddTraceList)
        .toString()

    companion object {
        const val DEFAULT_VALID_MS = 24 * 60 * 60 * 1000L
        const val DEFAULT_BIND_WINDOW_MS = 30_000L

        @JvmStatic
        fun createFromJSONString(json: String): SdkConfigData {
            val o = JSONObject(json)
            val d = SdkConfigData()
            val pt = o.optJSONObject("flowCtrlPt")
            return SdkConfigData(
                expireTime = o.optLong("expireTime", d.expireTime),
                isEnabled = o.optBoolean("isEnabled", d.isEnabled),
                logsDebuggable = o.optBoolean("logsDebuggable", d.logsDebuggable),
                bindWindow = o.optLong("bindWindow", d.bindWindow),
                traceLogCtrl = TraceLogCtrl(
                    o.optBoolean("codeUseInfo", d.traceLogCtrl.codeUseInfo),
                    o.optBoolean("intentUseInfo", d.traceLogCtrl.intentUseInfo)
                ),
                overflow = FlowCtrl(o.optLong("flowWindow", d.overflow.window), o.optInt("maxFlow", d.overflow.maxFlow)),
                flowCtrlPt = pt?.keys()?.asSequence()?.associateWith { k ->
                    pt.getJSONObject(k).let { FlowCtrl(it.optLong("window", d.overflow.window), it.optInt("maxFlow", d.overflow.maxFlow)) }
                } ?: emptyMap(),
                hLogCtrl = HLogCtrl(o.optBoolean("hLogEnabled", d.hLogCtrl.enabled)),
                traceCacheMetrics = TraceCacheMetrics(
                    o.optInt("maxPendingRecordsL1", d.traceCacheMetrics.maxPendingRecordsL1),
                    o.optInt("maxPendingRecordsL2", d.traceCacheMetrics.maxPendingRecordsL2),
                    o.optLong("delayAddTraceList", d.traceCacheMetrics.delayAddTraceList)
                ),
            )
        }

        /** The service's answer: a bundle holding the same JSON under "sdk_config", or its keys. */
        @JvmStatic
        fun createFromBundle(bundle: Bundle): SdkConfigData {
            bundle.getString("sdk_config")?.let { return createFromJSONString(it) }
            val json = JSONObject()
            for (key in bundle.keySet()) {
                json.put(key, bundle.get(key))
            }
            return createFromJSONString(json.toString())
        }
    }
}
