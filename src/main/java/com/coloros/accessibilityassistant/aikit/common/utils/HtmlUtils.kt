package com.coloros.accessibilityassistant.aikit.common.utils

/**
 * Builds the HTML document that a kit page's content is exported from.
 */
object HtmlUtils {
    /**
     * The page's head part (its title block) followed by its content, in one UTF-8 document.
     */
    @JvmStatic
    fun buildHtml(content: String, headHTML: String): String =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$headHTML$content</body></html>"
}
