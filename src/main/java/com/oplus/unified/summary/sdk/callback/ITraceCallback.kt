/*
 * Success delivers a trace id together with its list of trace strings.
 */
package com.oplus.unified.summary.sdk.callback

interface ITraceCallback : Callback {
    fun onSuccess(sessionId: String, traceId: String, traces: List<String>, extras: Map<String, Any>? = null)
}
