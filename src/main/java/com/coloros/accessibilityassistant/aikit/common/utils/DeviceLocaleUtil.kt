/*
 * Turns the default Locale into a language-country tag string. Chinese is resolved from the
 * locale's script, country and full tag. Other languages use a per-language country table whose
 * defaults cover unknown countries. Languages outside that table fall back to a further mapping,
 * and then to en-US.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import java.util.Locale

object DeviceLocaleUtil {
    /**
     * Each inner map carries a default, so getValue never throws for a listed language; for
     * example, en with country IN yields en-US, and he yields iw-IL for every country.
     */
    private val languageCountryMap: Map<String, Map<String, String>> by lazy {
        mapOf<String, Map<String, String>>(
            "en" to mapOf<String, String>(
                "US" to "en-US",
                "GB" to "en-GB",
                "AU" to "en-AU",
                "NZ" to "en-NZ"
            ).withDefault { "en-US" },
            "es" to mapOf(
                "ES" to "es-ES",
                "MX" to "es-MX"
            ).withDefault { "es-ES" },

            "pt" to mapOf<String, String>(
                "PT" to "pt-PT",
                "BR" to "pt-BR"
            ).withDefault { "pt-PT" },

            "de" to mapOf<String, String>(
                "DE" to "de-DE",
                "CH" to "de-CH"
            ).withDefault { "de-DE" },

            "he" to emptyMap<String, String>().withDefault { "iw-IL" }
        )
    }

    @JvmStatic
    private fun resolveChineseTag(
        country: String,
        languageTag: String
    ): String {
        // The script decides first: zh-Hant-MO gives zh-TW and zh-Hans-HK gives zh-CN; a locale
        // without a script falls back to matching the whole tag, so zh-HK stays zh-HK and zh-SG
        // becomes zh-CN.
        return when (Locale.getDefault().script) {
            "Hant" -> when (country) {
                "TW" -> "zh-TW"
                "HK" -> "zh-HK"
                else -> "zh-TW"
            }

            "Hans" -> "zh-CN"
            else -> when (languageTag) {
                "zh-TW" -> "zh-TW"
                "zh-HK" -> "zh-HK"
                else -> "zh-CN"
            }
        }
    }

    @JvmStatic
    fun getFormatLanguageCountry(): String {
        val language = defaultLanguage
        val country = defaultCountry
        val languageTag: String = Locale.getDefault().toLanguageTag()
        LogUtils.i(
            "DeviceInfoUtil",
            "[getFormatLanguageCountry] localLanguage: $language, country : $country,tag: $languageTag"
        )
        val format = when (language) {
            "zh" -> {
                LogUtils.i("DeviceInfoUtil", "[getFormatLanguageCountry] getFormatChinese")
                resolveChineseTag(country, languageTag)
            }

            else -> {
                LogUtils.i("DeviceInfoUtil", "[getFormatLanguageCountry] languageCountryMap")
                // This is null only when the language has no entry in the table, which then routes
                // to the second mapping.
                languageCountryMap[language]?.getValue(country)
                    ?: LocaleMappings.languageToTag.getOrDefault(
                        language,
                        "en-US"
                    ) // 作为兜底
            }
        }

        LogUtils.i("DeviceInfoUtil", "[getFormatLanguageCountry] format: $format")
        return format
    }

    val defaultCountry: String
        get() {
            return Locale.getDefault().country
        }


    val defaultLanguage: String
        get() {
            return Locale.getDefault().language
        }

}
