/*
 * Streaming outline callbacks with their own error signature; only onToast carries a code and
 * outline data without a request id.
 */
package com.oplus.ai.sdk.multimodal.callback

public interface GetPPTOutlineCallback{
    public fun onDataAvailable(requestId: String, data: GetPPTOutlineMessageData)
    public fun onStop(requestId: String)
    public fun onError(requestId: String, code: Int, error: String)
    public fun onFinished(requestId: String, result: String)
    public fun onStart(requestId: String)
    public fun onToast(code:Int,data: GetPPTOutlineMessageData)
}
