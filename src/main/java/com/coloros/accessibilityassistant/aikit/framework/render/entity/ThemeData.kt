package com.coloros.accessibilityassistant.aikit.framework.render.entity

import androidx.annotation.Keep

/**
 * 主题信息。
 *
 */
@Keep
data class ThemeData(
    // 是否夜间模式
    val isNightModel: Boolean,
    // 主题颜色
    val themeColor: String,
    // 字体缩放比例
    val fontScale: Float
)
