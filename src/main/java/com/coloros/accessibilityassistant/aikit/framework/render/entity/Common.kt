/*
 * Holds the label text for the copy, refresh, dislike, like and share buttons.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

@Keep
data class Common(
    // 拷贝按钮文案
    val copyBtn: String,
    // 刷新按钮文案
    val refreshBtn: String,
    // 点踩按钮文案
    val dislikeBtn: String,
    // 点赞按钮文案
    val likeBtn: String,
    // 分享按钮文案
    val shareBtn: String
)
