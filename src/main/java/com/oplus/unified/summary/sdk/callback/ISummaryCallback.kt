/*
 * Summary lifecycle callback: onStart, onDataAvailable with string data, onStop and onFinished
 * with the result string, plus upload and cloud-state notices, the latter carrying an optional
 * file id.
 */
package com.oplus.unified.summary.sdk.callback

interface ISummaryCallback : Callback {
    fun onStart(sessionId: String, extras: Map<String, Any>? = null)
    fun onDataAvailable(sessionId: String, data: String, extras: Map<String, Any>? = null)
    fun onStop(sessionId: String, extras: Map<String, Any>? = null)
    fun onFinished(sessionId: String, result: String, extras: Map<String, Any>? = null)
    fun onUploading(sessionId: String, extras: Map<String, Any>? = null)
    fun onCloudState(sessionId: String, state: Int, fileId: String?, extras: Map<String, Any>? = null)
}
