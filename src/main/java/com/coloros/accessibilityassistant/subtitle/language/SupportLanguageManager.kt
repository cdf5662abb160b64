/*
 * Decides which subtitle languages are offered and in what order, from the device locale and the
 * map returned by SupportLanguageRequest.getSupportLanguage(). getLocaleLanguage turns the locale
 * into a code, getDefaultLanguage falls back when that code is unsupported, and
 * getSupportLanguageWithAutoLanguage builds an ordered map whose first keys are placed by
 * addImportItemToTop before the rest are added.
 */
package com.coloros.accessibilityassistant.subtitle.language

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils
import java.util.Locale

object SupportLanguageManager : BaseSupportLanguageManager() {

    /**
     * Countries for which a "zh" locale is reported as "zh-TW".
     */
    private val traditionalChineseRegions = mutableListOf("TW", "HK", "MO")

    /**
     * Puts the locale language first, then "en" when VersionUtils.isFeatureDisabled() is true or
     * "zh" otherwise, each only if supported with a non-empty list. The caller's loop then
     * rewrites these keys with the key at index 0, and a LinkedHashMap keeps a key's first
     * position on re-put, so this fixes the order: locale "ja" with en, zh, ja, fr gives ja, zh,
     * en, fr.
     */
    private fun addImportItemToTop(
        sortedSupportLanguages: LinkedHashMap<String, List<String>>,
        supportLanguages: java.util.LinkedHashMap<String, MutableList<String>>,
        supportAutoLanguage: Boolean
    ) {
        var index = 0
        val curLanguage = getLocaleLanguage(supportAutoLanguage)
        supportLanguages[curLanguage]?.let {
            if (it.isNotEmpty()) {
                AppLog.error("SupportLanguageManager", "addImportItemToTop, curLanguage = $curLanguage, add item $index")
                val curSupportList = it.toMutableList()
                curSupportList.add(index++, curLanguage)
                sortedSupportLanguages[curLanguage] = curSupportList
            }
        }

        val secondLanguage = if (VersionUtils.isFeatureDisabled()) {
            "en"
        } else {
            "zh"
        }

        // Skipped when the locale already is the second language, so it is not seeded twice.
        if (curLanguage != secondLanguage) {
            supportLanguages[secondLanguage]?.let {
                if (it.isNotEmpty()) {
                    AppLog.error(
                        "SupportLanguageManager",
                        "addImportItemToTop, secondLanguage = $secondLanguage, add item $index"
                    )
                    val secondSupportList = it.toMutableList()
                    secondSupportList.add(index++, secondLanguage)
                    sortedSupportLanguages[secondLanguage] = secondSupportList
                }
            }
        }
    }

    fun getDefaultLanguage(support: java.util.LinkedHashMap<String, MutableList<String>> = SupportLanguageRequest.getSupportLanguage()): String {

        val curLanguage = getLocaleLanguage()
        // Map.contains tests keys, so this asks whether the locale code is itself a supported key.
        val contains = support.contains(curLanguage)
        AppLog.error("SupportLanguageManager", "getDefaultLanguage, curLanguage = $curLanguage, contains = $contains, size = ${support.size}")
        return if (contains) {
            curLanguage
        } else {
            if (VersionUtils.isFeatureDisabled()) "en" else "zh"
        }
    }

    fun getLocaleLanguage(supportAutoLanguage: Boolean = true): String {
        val curLanguage = Locale.getDefault().language

        // Only a "zh" language in TW, HK or MO becomes "zh-TW", and only when supportAutoLanguage
        // is true; zh_CN, or zh_HK with the flag false, stays "zh".
        val country = Locale.getDefault().country
        AppLog.debug("SupportLanguageManager", "getLocaleLanguage, curLanguage = $curLanguage, country = $country")
        // 针对繁体中文的兼容
        return if (supportAutoLanguage && curLanguage == "zh" && traditionalChineseRegions.contains(country)) {
            "zh-TW"
        } else {
            curLanguage
        }
    }

    /**
     * Maps each supported key to a new list holding the key followed by its original entries; the
     * source lists are copied.
     */
    @JvmStatic
    fun getSupportLanguageWithAutoLanguage(supportAutoLanguage: Boolean = false): LinkedHashMap<String, List<String>> {
        val sortedSupportLanguages = linkedMapOf<String, List<String>>()
        val supportLanguages = SupportLanguageRequest.getSupportLanguage()
        AppLog.error("SupportLanguageManager", "getSupportLanguageWithAutoLanguage, size = ${supportLanguages.size}")

        addImportItemToTop(sortedSupportLanguages, supportLanguages, supportAutoLanguage)

        // 支持 zh 时，zh- 开头的语言仅在支持自动语言时加入
        val zhEnable = supportLanguages.containsKey("zh")
        // When "zh" is supported, "zh-" keys are kept only if supportAutoLanguage is true: keys
        // zh, zh-TW, en with the flag false drop zh-TW. Without "zh", they are always kept.
        supportLanguages.forEach {
            if (zhEnable && it.key.startsWith("zh-")) {
                if (supportAutoLanguage) {
                    val curSupportList = it.value.toMutableList()
                    curSupportList.add(0, it.key)
                    sortedSupportLanguages[it.key] = curSupportList
                } else {
                    AppLog.debug("SupportLanguageManager", "getSupportLanguageWithAutoLanguage, ignore ${it.key}")
                }
            } else {
                val curSupportList = it.value.toMutableList()
                curSupportList.add(0, it.key)
                sortedSupportLanguages[it.key] = curSupportList
            }
        }

        return sortedSupportLanguages
    }

}
