/*
 * Turns the default locale into short language codes, tests whether a given Locale is Simplified
 * Chinese, and detects when the system locale list changes. getFormatLanguage reads the default
 * locale on every call and hands Chinese to getFormatChinese for script- and region-based
 * refinement. hasLocaleChanged keeps the last seen locale tags in this singleton, so its answer
 * depends on earlier calls anywhere in the process.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import java.util.Locale

object LanguageUtils {

    /**
     * Last locale-list tags seen by hasLocaleChanged; null until its first call.
     */
    private var lastLocaleTags: String? = null

    /**
     * 获取格式化后的语言标识
     *
     * 中文：根据 script / languageTag 输出 zh-CN、zh-TW 或 zh-HK
     * 葡萄牙语：pt-PT、pt-BR，其他地区输出 pt
     * 西班牙语：es-ES、es-MX，其他地区输出 es
     * 其他语言：直接输出 language
     */
    @JvmStatic
    fun getFormatLanguage(): String {
        var language = Locale.getDefault().language
        val country = Locale.getDefault().country
        val languageTag = Locale.getDefault().toLanguageTag()
        AppLog.info(TAG, "[getFormatLanguageCountry] language=$language, country=$country, languageTag=$languageTag")
        // Languages other than zh, pt and es pass through unchanged, e.g. fr-CA returns "fr";
        // pt-AO returns "pt" and es-AR returns "es".
        when (language) {
            "zh" -> language = getFormatChinese(country, languageTag)
            "pt" -> language = when (country) {
                "PT" -> "pt-PT"
                "BR" -> "pt-BR"
                else -> "pt"
            }
            "es" -> language = when (country) {
                "ES" -> "es-ES"
                "MX" -> "es-MX"
                else -> "es"
            }
        }
        return language
    }

    private fun getFormatChinese(country: String, languageTag: String): String {
        // 优先基于 Locale script 判断，兼容无 region 的简繁场景
        val script = Locale.getDefault().script
        AppLog.info(TAG, "[getFormatChinese] script=$script")
        // Script is checked before the tag, so zh-Hant with no region (country "") and zh-Hant-MO
        // both give zh-TW. The languageTag cases only apply when the script is empty, e.g. a
        // Locale built as zh/TW. Plain "zh" and zh-SG fall to zh-CN.
        return when {
            // 中文繁体（可兼容 zh-Hant 这种无 region 写法）
            script == "Hant" -> if (country == "TW") "zh-TW" else if (country == "HK") "zh-HK" else "zh-TW"
            // 简体
            script == "Hans" -> "zh-CN"
            // 兜底：根据已知 languageTag 做显式映射
            languageTag == "zh-TW" -> "zh-TW"
            languageTag == "zh-HK" -> "zh-HK"
            else -> "zh-CN"
        }
    }

    fun isChineseLocale(locale: Locale): Boolean {
        val langTag = locale.toLanguageTag()
        // startsWith is case-sensitive while the region checks ignore case; zh-Hans-HK counts as
        // Chinese here, but a bare "zh" with no region does not.
        return langTag.startsWith("zh-Hans") ||
                langTag.equals("zh-CN", ignoreCase = true) ||
                langTag.equals("zh-SG", ignoreCase = true) ||
                langTag.equals("zh-MY", ignoreCase = true)
    }

    /**
     * 判断系统语言环境是否发生变化
     */
    fun hasLocaleChanged(context: Context): Boolean {
        // 首次记录，避免误判
        if (lastLocaleTags == null) {
            // Seeding on the first call makes that call return false.
            lastLocaleTags = context.resources.configuration.locales.toLanguageTags()
        }

        val currentLocaleTags = context.resources.configuration.locales.toLanguageTags()

        // 判断与上一次是否不同
        val changed = currentLocaleTags != lastLocaleTags

        // 更新记录
        lastLocaleTags = currentLocaleTags

        // Each call overwrites the stored tags, so after a change only the first caller sees true.
        return changed
    }

    private const val TAG = "LanguageUtils"
}
