/*
 * Holds one piece of outline text as streamed to GetPPTOutlineCallback.
 */
package com.oplus.ai.sdk.multimodal.callback

public data class GetPPTOutlineMessageData(
    var content: String,
)
