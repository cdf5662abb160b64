package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

/**
 * 笔记额外数据，包括标题、内容等。
 *
 */
@Keep
data class WVExtraNoteData(
    // 原始标题
    val rawTitle: String? = null,
    // HTML 内容
    val htmlContent: String? = null,
    /*
     * 纯文本内容。
     */
    val plainText: String? = null,
    // 页面结果链接列表
    val pageResultUrl: List<String>? = null,
    // 附件根路径
    val attachmentRootPath: String,
    // 采集数据
    val captureData: Map<String, String>,
    // 组合卡片数据
    val combinedCardData: Map<String, String>
)
