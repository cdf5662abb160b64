package app.share

import com.coloros.translate.engine.callsummary.data.ThemeInfo

/**
 * 主题栏
 */
data class ThemeBarInfo(
    val code: Long?,
    val info: ThemeInfo? = null,
    val type: Int? = null
)
