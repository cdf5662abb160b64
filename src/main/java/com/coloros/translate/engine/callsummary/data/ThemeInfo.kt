/*
 * Gson-mapped description of one theme, read from the serialized keys shown. The style text from
 * abstractStyle is kept in tips, and getSummaryType and setSummaryType translate between that text
 * and a numeric summary type. themeCode is private and reached through its explicit getter and
 * setter.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 一个主题的信息
 *
 * @param themeCode 主题id
 * @param title 主题名字
 * @param tips 主题类型（default，mini，detail）
 * @param themeVersion 主题版本号
 * @param supportThemes 主题支持的绘本模板
 */
@Keep
data class ThemeInfo(
    @SerializedName("themeCode")
    private var themeCode: Long?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("abstractStyle")
    var tips: String?,
    @SerializedName("themeVersion")
    val themeVersion: String?,
    @SerializedName("supportThemes")
    val supportThemes: List<SupportTheme>?
) {
    companion object {
        // 主题类型
        // 默认
        private const val THEME_TYPE_DEFAULT = "default"

        // 迷你
        private const val THEME_TYPE_MINI = "mini"

        // 详细
        private const val THEME_TYPE_DETAIL = "detail"
    }

    /**
     * 主题编号
     */
    fun getThemeCode(): Long? {
        return themeCode
    }

    /**
     * 主题编号
     */
    fun setThemeCode(themeCode: Long?) {
        this.themeCode = themeCode
    }


    /**
     * 主题类型
     */
    fun getSummaryType(): Int? {
        // Maps default to 0, mini to 1 and detail to 2, and any other text, including null, gives
        // null. The match is case-sensitive, so tips of "Mini" gives null.
        return when (tips) {
            THEME_TYPE_DEFAULT -> 0
            THEME_TYPE_MINI -> 1
            THEME_TYPE_DETAIL -> 2
            else -> null
        }
    }

    /**
     * 主题类型
     */
    fun setSummaryType(summaryType: Int) {
        // Inverse of getSummaryType: setSummaryType(2) stores detail, while any value outside 0 to
        // 2 clears tips to null.
        tips = when(summaryType) {
            0 ->  THEME_TYPE_DEFAULT
            1 ->  THEME_TYPE_MINI
            2 ->  THEME_TYPE_DETAIL
            else -> null
        }
    }
}
