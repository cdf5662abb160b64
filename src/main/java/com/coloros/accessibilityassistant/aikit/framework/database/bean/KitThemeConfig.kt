package com.coloros.accessibilityassistant.aikit.framework.database.bean

import androidx.annotation.Keep

/**
 * Summary主题数据
 */
@Keep
data class KitThemeConfig(
    val id: Long = 0,
    val themeCode: Long,
    var themeName: String? = null, // 主题名称
    val themeIcon: String? = null, // 主题图标
    val themeIconDark: String? = null, // 暗黑显示
    val themeTipsList: String? = null, // 示例list
    val version: String? = null,
    val ext: String? = null
)
