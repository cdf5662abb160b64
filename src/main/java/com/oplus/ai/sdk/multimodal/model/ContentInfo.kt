package com.oplus.ai.sdk.multimodal.model

/**
 * 创作素材内容
 */
data class ContentInfo(
    // 素材角色名称
    val roleName: String? = null,
    // 素材标题
    val title: String? = null,
    // 素材文案
    val text: String? = null,

    // 预设类型
    val preSet: String? = null
)
