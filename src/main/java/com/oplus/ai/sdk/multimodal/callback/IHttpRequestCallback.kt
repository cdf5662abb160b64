/*
 * Generic HTTP callback: success brings a BaseHttpResult, and failures use onError.
 */
package com.oplus.ai.sdk.multimodal.callback

public interface IHttpRequestCallback: Callback {
    public fun onSuccess(requestId: String, result: BaseHttpResult)
}
