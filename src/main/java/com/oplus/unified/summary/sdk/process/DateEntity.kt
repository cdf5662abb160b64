/*
 * Holds date data mapped by Gson: byte and plain offsets and lengths as Doubles, plus timex, type,
 * value and original value, all nullable.
 */
package com.oplus.unified.summary.sdk.process

import com.google.gson.annotations.SerializedName

data class DateEntity(
    @SerializedName("byte_length")
    val byteLength: Double? = null,
    @SerializedName("byte_offset")
    val byteOffset: Double? = null,
    val length: Double? = null,
    val offset: Double? = null,
    val timex: String? = null,
    val type: String? = null,
    val value: String? = null,
    @SerializedName("value_ori")
    val valueOri: String? = null,
)
