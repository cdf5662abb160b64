/*
 * Mutable record pairing Markdown content, which may be null, with its session and request ids,
 * like status, conclusion and completion flag.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class MarkDownCache(
    var sessionId: String,
    var requestId: String,
    var content: String?,
    var likeStatus: String,
    var conclusion: String,
    var isComplete: Boolean
)
