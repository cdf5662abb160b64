package com.oplus.unified.summary.sdk.process

/**
 * 支持语言数据
 * @param[supportLanguage]支持语言名称列表
 */
data class SupportLanguageData(
    val supportLanguage: Map<String, String>
)
