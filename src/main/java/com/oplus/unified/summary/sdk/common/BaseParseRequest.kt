package com.oplus.unified.summary.sdk.common

/**
 * 基础解析请求类，用于处理文件解析请求的参数封装
 */
abstract class BaseParseRequest(
    bizTag: String, // 业务标签
    sessionId: String, // 会话ID，用于唯一标识一次请求
    timeout: Long, // 请求超时时间
    val businessGroup: String, // 业务分组标识
    val content: String, // 待解析的内容数据
    val contentType: String, // 内容类型
    val contentDetailType: String?, // 内容细节类型
    val inputLanguage: String?, // 输入内容的语言
    val outputLanguage: String?, // 输出结果期望的语言
    val securityBizId: String? = null, // 安全业务ID（可选）
    var extends: Map<String, Any>? = null // 扩展参数（可选）
) : BaseRequest(bizTag, sessionId, timeout) {
}
