/*
 * Callback set for streaming PPT generation: start, per-slide data, stop, error, and a final
 * result string.
 */
package com.oplus.ai.sdk.multimodal.callback

public interface GeneratePPTCallback{
    public fun onDataAvailable(requestId: String, data: GeneratePPTMessageData)
    public fun onStop(requestId: String)
    public fun onError(requestId: String, errorCode: Int, errorMsg: String?)
    public fun onFinished(requestId: String, result: String)
    public fun onStart(requestId: String)
}
