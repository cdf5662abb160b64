/*
 * Holds a response read through Gson: a list of choices, each with an index, an optional finish
 * reason and a delta whose content text may be null.
 */
package com.oplus.unified.summary.sdk.model

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @SerializedName("choices")
    val choices: List<Choice>,
    @SerializedName("references")
    val references: Any?,
    @SerializedName("riskCheck")
    val riskCheck: Any?,
    @SerializedName("usage")
    val usage: Any?,
) {
    data class Choice(
        @SerializedName("delta")
        val delta: Delta,
        @SerializedName("finish_reason")
        val finishReason: String?,
        @SerializedName("index")
        val index: Int,
    ) {
        data class Delta(
            @SerializedName("content")
            val content: String?,
        )
    }
}
