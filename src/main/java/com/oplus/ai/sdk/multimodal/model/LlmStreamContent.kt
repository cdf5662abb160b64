/*
 * Models one streamed LLM chunk as an optional title plus a nullable list of answer parts, each
 * with nullable fields.
 */
package com.oplus.ai.sdk.multimodal.model

class LlmStreamContent {
    var title: String? = null
    var choices: ArrayList<SseParts>? =null

    class SseParts {
        // 第几个回答
        var index: Int? = null
        // 内容
        var content: String? = null
        // 结束原因
        var finish_reason: String? = null
    }
}
