/*
 * Holds one parsed SSE stream chunk with its optional choices, references, risk check, usage,
 * summary language and theme info. formatShowText builds the text shown to the user by joining the
 * delta contents of the choices in list order.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

/**
 * description: SSE流式数据实时展示
 */
@Keep
data class SSEData(

    /**
     * 回答
     */
    val choices: List<SSEChoices>?,

    /**
     * 引文
     */
    val references: String?,

    /**
     * 风控
     */
    val riskCheck: String?,

    /**
     * 用量数据
     */
    val usage: String?,

    /**
     * 摘要语言
     */
    val summaryLanguage: String?,

    /**
     * 主题信息
     */
    val themeInfo: ThemeInfo?) {

    /**
     * 格式化输出真正需要展示的信息内容
     */
    fun formatShowText(): String {
        // Null or empty choices give an empty string, and null or empty contents are skipped.
        if (choices.isNullOrEmpty()) return ""
        val sbr = StringBuffer(0)
        choices.forEach {
            // delta 可能在反序列化后为 null
            val tempText = it.delta?.content
            if (!tempText.isNullOrEmpty()) {
                sbr.append(tempText)
            }
        }
        val content = sbr.toString()
        sbr.setLength(0)
        return content
    }

    companion object {
        const val TAG = "SSEData"
    }
}
