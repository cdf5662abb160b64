/*
 * One theme icon tagged light or dark by ThemeItem, serialized by Gson as type and thumbnail.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Thumbnail(
    @SerializedName("type")
    val type: String,
    @SerializedName("thumbnail")
    val thumbnail: String?
)
