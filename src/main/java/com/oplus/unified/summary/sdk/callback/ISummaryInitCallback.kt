/*
 * Signals successful initialisation for a session with no payload; failures use onError.
 */
package com.oplus.unified.summary.sdk.callback

interface ISummaryInitCallback : Callback {
    fun onSuccess(sessionId: String, extras: Map<String, Any>? = null)
}
