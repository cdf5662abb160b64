/*
 * Holds one optional Int that Gson writes under the key is_firstword_onscreen.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.track

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AdditionalInfoBean(
    @SerializedName("is_firstword_onscreen")
    var isFirstOnscreen: Int? = null
)
