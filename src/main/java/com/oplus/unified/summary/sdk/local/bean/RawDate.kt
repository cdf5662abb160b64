/*
 * Gson data holder for one date span; JSON key value_ori fills valueOri, other keys match property
 * names.
 */
package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

data class RawDate(
    val byte_length: Int,
    val byte_offset: Int,
    val length: Int,
    val offset: Int,
    val timex: String,
    val type: String,
    val value: String,
    @SerializedName("value_ori") val valueOri: String
)
