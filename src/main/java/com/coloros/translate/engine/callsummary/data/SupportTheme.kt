/*
 * Holds one theme entry read by Gson, keeping localized names and tips as raw JSON so a language
 * is chosen only when they are read. Text lookups parse each map on demand and fall back to the
 * English key. convertToThemeItem packs the raw JSON strings and both thumbnail variants into a
 * ThemeItem. Every method catches any Throwable, logs it and returns null instead of throwing.
 */
package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

import app.util2.LogUtils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Keep
data class SupportTheme(
    @SerializedName("themeCode")
    val themeCode: Long,
    @SerializedName("names")
    val names: JsonElement,
    @SerializedName("tips")
    val tips: List<JsonElement>,
    @SerializedName("thumbnails")
    val thumbnails: List<Thumbnail>,
) {
    fun convertToThemeItem(
        themeVersion: String?,
    ): ThemeItem? {
        try {
            val gson = Gson()
            // Names and tips are stored back as JSON text rather than resolved to one language,
            // and both the light and dark thumbnails are looked up.
            return ThemeItem(
                themeCode = themeCode,
                themeName = gson.toJson(names),
                themeIcon = getThumbnail(false),
                themeIconDark = getThumbnail(true),
                themeTipsList = gson.toJson(tips),
                version = themeVersion
            )
        } catch (e: Throwable) {
            LogUtils.error(TAG, e.stackTraceToString())
            return null
        }
    }

    fun getTipListByLanguage(language: String?): List<String?>? {
        try {
            LogUtils.info(TAG, "getTipListByLanguage, language = $language")
            val gson = Gson()
            if (language.isNullOrEmpty() || tips.isEmpty()) {
                return null
            }

            val tipList = mutableListOf<String?>()
            tips.forEach {
                val type = object : TypeToken<Map<String, String>>() {}.type
                val tipMap: Map<String, String>? = gson.fromJson(it, type)
                // A language missing from a tip falls back to "en"; for example, {"en":"Hi"} asked
                // for "fr" gives "Hi". A tip with neither key adds null, so the result keeps one
                // slot per tip.
                val tipString = tipMap?.get(language) ?: tipMap?.get(DEFAULT_LANGUAGE)
                tipList.add(tipString)
            }
            return tipList
        } catch (e: Throwable) {
            LogUtils.error(TAG, e.stackTraceToString())
            return null
        }
    }

    fun getTitleByLanguage(language: String?): String? {
        try {
            LogUtils.info(TAG, "getTitleByLanguage, language = $language")
            val gson = Gson()
            if (language.isNullOrEmpty()) {
                return null
            }
            val type = object : TypeToken<Map<String, String>>() {}.type
            val nameMap: Map<String, String>? = gson.fromJson(names, type)
            // This uses the same lookup as for tips: the exact language first, then "en", else
            // null.
            return nameMap?.get(language) ?: nameMap?.get(DEFAULT_LANGUAGE)
        } catch (e: Throwable) {
            LogUtils.error(TAG, e.stackTraceToString())
            return null
        }
    }

    fun getThumbnail(isNightModel: Boolean): String? {
        try {
            if (isNightModel) {
                // Only the first thumbnail whose type equals "dark" is used; if none matches, the
                // result is null.
                return thumbnails.find { it.type == ICON_DARK_MODE }?.thumbnail
            } else {
                return thumbnails.find { it.type == ICON_LIGHT_MODE }?.thumbnail
            }
        } catch (e: Throwable) {
            LogUtils.error(TAG, e.stackTraceToString())
            return null
        }
    }

    companion object {
        const val TAG = "SupportTheme"
        const val DEFAULT_LANGUAGE = "en"
        const val ICON_LIGHT_MODE = "light"
        const val ICON_DARK_MODE = "dark"
    }
}
