/*
 * Holds paired HTML and Markdown text for a page's head, content and finish sections, each mutable
 * and defaulting to an empty string.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class H5PageContentBean(var headHTML: String = "", var headMarkdown: String = "", var contentHTML: String = "", var contentMarkdown: String = "", var finishHTML: String = "", var finishMarkdown: String = "")
