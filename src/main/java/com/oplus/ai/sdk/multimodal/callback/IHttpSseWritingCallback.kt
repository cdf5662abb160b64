/*
 * Streaming writing callback like the chat one, except that onFinished delivers one nullable
 * content string instead of a list, plus a status and optional thinking text.
 */
package com.oplus.ai.sdk.multimodal.callback

import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

public interface IHttpSseWritingCallback: Callback {
    public fun onStop(requestId: String, extra: Map<String, Any>?)
    public fun onDataAvailable(
        requestId: String,
        content: LlmStreamContent?,
        extra: Map<String, Any>?
    )

    public fun onFinished(
        requestId: String,
        status: Int,
        content: String?,
        thinkContent: String?,
        extra: Map<String, Any>?
    )

    public fun onStart(requestId: String, extra: Map<String, Any>?)
}
