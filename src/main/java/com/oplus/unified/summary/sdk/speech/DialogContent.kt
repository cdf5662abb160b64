package com.oplus.unified.summary.sdk.speech

/**
 * 对话数据
 * @param[id] 顺序标识
 * @param[speakerType] 说话人类型
 * @param[content] 内容
 * @param[contentType] 内容类型
 * @param[contentDetailType] 内容详细类型
 * @param[language] 内容所属哪种语言
 * @param[timestamp] 上报时间戳
 */
data class DialogContent(
    var id: Int = 1,
    val content: String,
    val timestamp: Long,
    val contentType: String? = null,
    val contentDetailType: String? = null,
    val speakerType: String,
    val language: String? = null
)
