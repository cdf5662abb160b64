/*
 * Wraps a reply-generation response's code and message, with an optional chat reply payload.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class GenerateReplyWithTextResult(code: Int, message: String) : BaseHttpResult(code, message) {

    /**
     * Only this class can assign it, so outside callers read it and must handle null.
     */
    var data: ChatReply? = null
        private set
}
