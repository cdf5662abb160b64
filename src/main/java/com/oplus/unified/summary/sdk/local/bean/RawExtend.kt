/*
 * Pairs a query with its semantic frames, read from the JSON key semantic-frames.
 */
package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

data class RawExtend(
    val query: String,
    @SerializedName("semantic-frames")val semanticFrames: RawSemanticFrames?
)
