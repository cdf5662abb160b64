/*
 * Carries one markdown reply's session, request, generation status, current content and
 * conclusion.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

/**
 * All fields are vars so they can be updated in place; only content may be null.
 */
@Keep
data class AiKitMarkDown(
    // 会话ID
    var sessionId: String,
    // 请求ID
    var requestId: String,
    // 生成状态
    var generateStatus: Int,
    // 当前内容
    var content: String?,
    // 结论内容
    var conclusion: String
)
