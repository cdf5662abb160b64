package com.oplus.unified.summary.sdk.local.bean

import com.google.gson.annotations.SerializedName

/**
 * 对本地实体结果的解析
 */
internal data class LocalEntityResponse(
    val code: String,
    val message: String,
    @SerializedName("entityCombination")
    val entityCombination: RawEntityCombination? = null
)
