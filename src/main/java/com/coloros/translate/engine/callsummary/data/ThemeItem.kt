/*
 * Locally stored theme record that convertToSupportTheme turns into a SupportTheme. It parses
 * themeTipsList as a JSON array and themeName as a single JSON value, and turns the two icon
 * fields into a light and a dark Thumbnail.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep
import app.util2.LogUtils
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * 客户端内部自己记录的主题数据
 *
 * @param themeCode 主题编号
 * @param themeName 主题名称
 * @param themeIcon 主题图标
 * @param themeIconDark 暗黑主题图标
 * @param themeTipsList 主题类型
 * @param version 主题版本号
 */
@Keep
data class ThemeItem(
    val themeCode: Long,
    var themeName: String?,
    val themeIcon: String?,
    val themeIconDark: String?,
    val themeTipsList: String?,
    val version: String?
) {
    companion object {
        const val TAG: String = "ThemeItem"

        /**
         * 主题图标：亮色模式
         */
        const val ICON_LIGHT_MODE: String = "light"

        /**
         * 主题图标：暗黑模式
         */
        const val ICON_DARK_MODE: String = "dark"
    }
    fun convertToSupportTheme(): SupportTheme? {
        // Any failure, such as malformed JSON, is logged with its stack trace and yields null
        // instead of propagating.
        return try {
            val gson = Gson()
            val type = object : TypeToken<List<JsonElement>>() {}.type
            val transferTipsList = gson.fromJson<List<JsonElement>>(themeTipsList, type)
            val thumbnails: List<Thumbnail> =
                listOf(Thumbnail(ICON_LIGHT_MODE, themeIcon), Thumbnail(ICON_DARK_MODE, themeIconDark))
            // A null themeTipsList makes Gson return null, so the !! throws and the catch returns
            // null.
            SupportTheme(themeCode, gson.fromJson(themeName, JsonElement::class.java), transferTipsList!!, thumbnails)
        } catch (e: Throwable) {
            LogUtils.error(SupportTheme.TAG, e.stackTraceToString())
            null
        }
    }
}
