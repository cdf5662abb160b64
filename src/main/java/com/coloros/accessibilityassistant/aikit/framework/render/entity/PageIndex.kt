/*
 * Immutable value holding a page number with start and end positions.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class PageIndex(val pageNum: Int, val startPos: Int, val endPos: Int)
