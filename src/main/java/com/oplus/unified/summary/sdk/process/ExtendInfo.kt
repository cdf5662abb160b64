/*
 * Holds optional query, status and SemanticFrames, the latter read from JSON key
 * "semantic-frames".
 */
package com.oplus.unified.summary.sdk.process

import com.google.gson.annotations.SerializedName

data class ExtendInfo(
    val query: String? = null,
    @SerializedName("semantic-frames")
    val semanticFrames: SemanticFrames? = null,
    val status: String? = null,
)
