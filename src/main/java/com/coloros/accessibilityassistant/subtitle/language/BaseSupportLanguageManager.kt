/*
 * Turns language codes into display strings by looking each code up in a shared, ordered table of
 * string resource pairs and resolving the resource through the application context. Every subclass
 * inherits the table and the lookup methods. The single, batch and translation-target lookups
 * share one rule: a code missing from the table yields an empty string, so callers get arrays
 * aligned index by index with their input.
 */
package com.coloros.accessibilityassistant.subtitle.language

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog

abstract class BaseSupportLanguageManager {

    /**
     * Pairs the string resource id of a language's full display name with the id of its short
     * label.
     */
    data class LanguageName(val languageRes: Int, val languageShortRes: Int)

    companion object {
        /**
         * Keys are matched exactly, so a region-qualified code resolves only if it is listed here,
         * as "zh-TW" and "es-MX" are; "zh-HK" finds nothing. Being in the companion, this one
         * table is read by every subclass.
         */
        val languageMap = linkedMapOf(
            "zh" to LanguageName(R.string.language_chinese_simple,
                R.string.language_chinese_simple_short),
            "zh-TW" to LanguageName(R.string.language_chinese_tradition,
                R.string.language_chinese_tradition_short),
            "en" to LanguageName(R.string.language_english,
                R.string.language_english_short),
            "ja" to LanguageName(R.string.language_japanese,
                R.string.language_japanese_short),
            "ko" to LanguageName(R.string.language_korean,
                R.string.language_korean_short),
            "it" to LanguageName(R.string.language_italian,
                R.string.language_italian_short),
            "fr" to LanguageName(R.string.language_french,
                R.string.language_french_short),
            "es" to LanguageName(R.string.language_spanish_spain,
                R.string.language_spanish_spain_short),
            "es-MX" to LanguageName(R.string.language_spanish_mexico,
                R.string.language_spanish_mexico_short),
            "pt" to LanguageName(R.string.language_portuguese,
                R.string.language_portuguese_short),
            "vi" to LanguageName(R.string.language_vietnamese,
                R.string.language_vietnamese_short),
            "th" to LanguageName(R.string.language_thai,
                R.string.language_thai_short),
            "ms" to LanguageName(R.string.language_malay,
                R.string.language_malay_short),
            "id" to LanguageName(R.string.language_indonesian,
                R.string.language_indonesian_short),
            "hi" to LanguageName(R.string.language_hi_IN,
                R.string.language_hi_IN_short),
            "ru" to LanguageName(R.string.language_russian,
                R.string.language_russian_short),
            "tl" to LanguageName(R.string.language_filipino,
                R.string.language_filipino_short),
            "de" to LanguageName(R.string.language_german,
                R.string.language_german_short),
            "ur" to LanguageName(R.string.language_urdu,
                R.string.language_urdu_short),
            "ar" to LanguageName(R.string.language_arabic,
                R.string.language_arabic_short),
            "km" to LanguageName(R.string.language_khmer_new,
                R.string.language_khmer_short),
            "bn" to LanguageName(R.string.language_bengali,
                R.string.language_bengali_short),
            "tr" to LanguageName(R.string.language_turkish,
                R.string.language_turkish_short),
            "pl" to LanguageName(R.string.language_polish,
                R.string.language_polish_short),
            "kn" to LanguageName(R.string.language_kanada,
                R.string.language_kanada_short),
            "mr" to LanguageName(R.string.language_marathi,
                R.string.language_marathi_short),
            "gu" to LanguageName(R.string.language_gujrati,
                R.string.language_gujrati_short),
            "ta" to LanguageName(R.string.language_tamil,
                R.string.language_tamil_short),
            "ml" to LanguageName(R.string.language_malayalam,
                R.string.language_malayalam_short),
            "te" to LanguageName(R.string.language_telugu,
                R.string.language_telugu_short),
            "pa" to LanguageName(R.string.language_punjabi,
                R.string.language_punjabi_short),
        )
    }

    /**
     * 根据语言代码，获取展示的语言名
     */
    fun getLanguageName(language: String, enableVoiceRecorder: Boolean = true): String {
        AppLog.debug("BaseSupportLanguageManager", "getLanguageName, language = $language")
        // With enableVoiceRecorder false, any code starting with "zh" collapses to one generic
        // Chinese label: getLanguageName("zh-TW", false) gives the
        // speech_recorder_language_chinese text, while getLanguageName("zh-TW") gives the
        // traditional Chinese name.
        val defaultLanguageRes = if (!enableVoiceRecorder && language.startsWith("zh")) {
            R.string.speech_recorder_language_chinese
        } else {
            languageMap[language]?.languageRes
        }
        // A code absent from the table leaves the resource null, which the elvis turns into an
        // empty string.
        return defaultLanguageRes?.let {
            AccessibilityApplication.getAppContext().getString(it)
        } ?: ""
    }


    /**
     * 批量获取展示的语言名
     */
    fun getLanguageNames(languageList: Array<String>, enableVoiceRecorder: Boolean): Array<String> {
        val list = mutableListOf<String>()
        AppLog.debug(
            "BaseSupportLanguageManager",
            "getLanguageName, languageList = ${languageList.joinToString()}"
        )
        // Applies the same rule as getLanguageName once per input code, so result[i] describes
        // languageList[i] and an empty string marks an unknown code; unlike there,
        // enableVoiceRecorder has no default.
        languageList.forEach { language ->
            val defaultLanguageRes = if (!enableVoiceRecorder && language.startsWith("zh")) {
                R.string.speech_recorder_language_chinese
            } else {
                languageMap[language]?.languageRes
            }
            list.add(
                defaultLanguageRes?.let {
                    AccessibilityApplication.getAppContext().getString(it)
                } ?: ""
            )
        }
        return list.toTypedArray()
    }

    /**
     * 不支持/未识别时的展示为空
     */
    fun getLanguageShortName(languageCode: String, supportAutoLanguage: Boolean = true): String {
        // With supportAutoLanguage true, "auto" returns before any lookup; with it false, "auto"
        // reaches the table, which has no such key, and also ends as an empty string.
        if (supportAutoLanguage && "auto" == languageCode) {
            return ""
        }
        val shortRes = languageMap[languageCode]?.languageShortRes
        // A resource id of -1 is handled like a missing entry.
        return if (shortRes != null && shortRes != -1) {
            AccessibilityApplication.getAppContext().getString(shortRes!!)
        } else {
            ""
        }
    }

    /**
     * A target equal to the source language is labelled with subtitles_no_translation instead of
     * its own name: source "en" with targets ["en", "ja"] gives the no-translation text, then the
     * Japanese name. A null source matches no target, and unknown targets become empty strings in
     * their slots.
     */
    fun getTargetLanguageNames(sourceLanguage: String?, targetList: Array<String>): Array<String> {
        val list = mutableListOf<String>()
        targetList.forEach {
            val languageRes = if (sourceLanguage == it) {
                R.string.subtitles_no_translation
            } else {
                languageMap[it]?.languageRes
            }
            list.add(
                languageRes?.let { AccessibilityApplication.getAppContext().getString(it) } ?: ""
            )
        }
        return list.toTypedArray()
    }
}
