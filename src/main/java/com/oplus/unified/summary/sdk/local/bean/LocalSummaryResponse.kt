/*
 * Gson model of a local summary status reply; code maps to errorCode, and msg and finish_reason
 * may be absent and stay null.
 */
package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

internal data class LocalSummaryResponse(
    @SerializedName("code")
    val errorCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("msg")
    val errorMsg: String? = null,
    @SerializedName("finish_reason")
    val finishReason: String? = null
)
