package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @param code result code
 * @param message result message
 * @param recordId request ID
 * @param lengthLimit 长度限制
 */
@Keep
data class TipResponse(
    val code: Int, val message: String,
    val recordId: String,
    @SerializedName("length_limit")
    val lengthLimit: Int // 长度限制
) {
    companion object {
        /**
         * Shared key name for this response. Whoever stores it and whoever reads it must use the
         * same string.
         */
        const val EXTRA_KEY = "tipResponse"
    }
}
