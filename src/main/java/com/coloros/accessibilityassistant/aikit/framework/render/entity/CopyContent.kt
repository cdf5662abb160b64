/*
 * Pairs raw markdown with its HTML, for both the current content and the finished content.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class CopyContent(
    // 内容原始markdown
    val contentMarkdown: String,
    // 内容HTML
    val contentHTML: String,
    // 完成内容HTML
    val finishHTML: String,
    // 完成内容原始markdown
    val finishMarkdown: String
)
