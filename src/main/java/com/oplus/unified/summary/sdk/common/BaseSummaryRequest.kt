package com.oplus.unified.summary.sdk.common

/**
 * @param summaryType 可选，总结类型，默认为 0
 * @param outputLanguage 输出语言
 * @param inputLanguage 可选，输入语言，默认为 "zh"
 * @param isRetry 可选，当前请求是否重试，默认为false
 * @param rejectRareInputLanguage 可选，是否拒绝冷门输入语言，默认为false
 * @param extends 可选，扩展参数
 */
abstract class BaseSummaryRequest(
    bizTag: String, // 必填，业务tag
    sessionId: String, // 必填，用户当前请求唯一标识
    timeout: Long, // 必填，请求超时时间
    val summaryType: Int? = 0, // 可选，总结类型, 默认为 0
    val outputType: Int? = 0, // 可选，输出类型, 默认为 0
    val outputContentType: Int? = 0, // 可选，输出内容类型, 默认为 0
    val inputLanguage: String? = "zh",  // 可选，输入语言，默认为 ZH
    val outputLanguage: String?, // 输出语言
    val enableTheme: Boolean? = false, // 可选，是否开启画像，默认为false
    val themeVersion: String? = null, // 可选，画像版本，默认null
    val themeCode: Int? = null, // 可选，场景Code
    val enableEntityCombination: Boolean? = false, // 可选，是否开启实体组合，默认为false
    val entityCombinationList: List<String>? = null, // 可选，实体组合列表
    val securityBizId: String ? = null, // 可选，安全校验 bizId
    val isRetry: Boolean? = false, // 可选，当前请求是否重试
    val rejectRareInputLanguage: Boolean? = false, // 可选，是否拒绝冷门输入语言
    var extends: Map<String, Any>? = null // 可选，扩展参数
) : BaseRequest(bizTag, sessionId, timeout) {
}
