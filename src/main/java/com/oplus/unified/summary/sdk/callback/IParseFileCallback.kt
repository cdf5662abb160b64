/*
 * Parse callback: onSuccess carries an optional task id and JSON result, while onUploading and
 * onCloudState report upload and integer cloud state.
 */
package com.oplus.unified.summary.sdk.callback

interface IParseFileCallback: Callback{
    fun onSuccess(sessionId: String, taskId: String?, jsonResult: String?, extras: Map<String, Any>?)

    fun onUploading(sessionId: String, extras: Map<String, Any>?)

    fun onCloudState(sessionId: String, state: Int, extras: Map<String, Any>? = null)
}
