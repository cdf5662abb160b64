package com.oplus.ai.sdk.multimodal.model

/**
 * 抽取出的图片
 */
data class ExtractedImage(
    // 图片数据
    val data: String,

    // 图片类型
    val type: String
)
