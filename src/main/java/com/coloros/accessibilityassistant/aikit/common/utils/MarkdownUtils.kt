/*
 * Converts Markdown to HTML or to plain text with the CommonMark parser and renderers. Each call
 * builds a fresh parser and renderer, and any failure is logged and turned into a null result.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer
import org.commonmark.renderer.text.TextContentRenderer

/**
 * Markdown 处理工具（基于 CommonMark）
 */
object MarkdownUtils {
    private const val TAG = "MarkdownUtils"

    /**
     * Markdown 转 HTML
     */
    @JvmStatic
    fun markdownToHtml(markdown: String, title: String?): String? {
        try {
            // A non-null title is added as a level-one heading line before the body, so title
            // "Notes" with body "x" is parsed as "# Notes\nx".
            val content = if (title != null) {
                "# $title\n$markdown"
            } else {
                markdown
            }
            val parser = Parser.builder().build()
            val document = parser.parse(content)
            val htmlRenderer = HtmlRenderer.builder().build()
            return htmlRenderer.render(document)
        } catch (th: Throwable) {
            LogUtils.logError(TAG, th.localizedMessage)
            return null
        }
    }

    /**
     * Markdown 转纯文本
     */
    @JvmStatic
    fun sanitizeMarkdown(markdown: String?): String? {
        try {
            val actualMarkdown = Parser.builder().build().parse(markdown)
            // 创建渲染器并渲染内容
            val textRenderer = TextContentRenderer.builder().build()
            // After rendering to text, every plus and minus sign is dropped, including those
            // inside words, so "a-b +c" becomes "ab c".
            return textRenderer.render(actualMarkdown)
                .replace("+", "")
                .replace("-", "")
        } catch (th: Throwable) {
            LogUtils.logError(TAG, th.localizedMessage)
            return null
        }
    }
}
