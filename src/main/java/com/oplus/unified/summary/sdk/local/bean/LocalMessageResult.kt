/*
 * Gson model of one streamed reply chunk, with its id, model, creation time and object type, plus
 * a list of choices that each carry a delta.
 */
package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

internal data class LocalMessageResult(
    @SerializedName("choices")
    val choices: List<Choice>,
    @SerializedName("created")
    val created: Long,
    @SerializedName("id")
    val id: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("object")
    val objectType: String
) {
    data class Choice(
        @SerializedName("delta")
        val delta: Delta,
        @SerializedName("index")
        val index: Int
    ) {
        /**
         * Both fields are nullable, so readers must handle a missing content or role.
         */
        data class Delta(
            @SerializedName("content")
            val content: String?,
            @SerializedName("role")
            val role: String?
        )
    }
}
