/*
 * Streaming chat callback in which every event carries an optional extra map; content arrives as
 * nullable LlmStreamContent chunks, and finishing reports a status, a list of strings and optional
 * thinking content.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

public interface IHttpSseChatAssistantCallback: Callback {
    public fun onStop(requestId: String, extra: Map<String, Any>?)
    public fun onDataAvailable(
        requestId: String,
        content: LlmStreamContent?,
        extra: Map<String, Any>?
    )

    public fun onFinished(
        requestId: String,
        status:Int,
        list: List<String> ,
        thinkContent: String?,
        extra: Map<String, Any>?
    )

    public fun onStart(requestId: String, extra: Map<String, Any>?)


}
