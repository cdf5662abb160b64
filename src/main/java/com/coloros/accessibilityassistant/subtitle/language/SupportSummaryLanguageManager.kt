/*
 * Orders and answers queries about summary languages held by a lazily created
 * SupportSummaryLanguageRequest store. getSupportSummaryLanguage copies the stored list and moves
 * the locale language, then "en" or "zh", to the front through swapItemIndex, which tracks the
 * next free slot.
 */
package com.coloros.accessibilityassistant.subtitle.language

import com.coloros.accessibilityassistant.language.SupportSummaryLanguageRequest
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils

object SupportSummaryLanguageManager : BaseSupportLanguageManager() {

    // 摘要语言列表的存储
    private val store: SupportSummaryLanguageRequest by lazy { SupportSummaryLanguageRequest() }

    /**
     * List en, fr, zh, ja with locale "ja" and VersionUtils.isFeatureDisabled() false: ja moves to
     * slot 0 (ja, en, fr, zh), then zh to slot 1 (ja, zh, en, fr).
     */
    @JvmStatic
    fun getSupportSummaryLanguage(): List<String> {
        val summaryLanguages = store.getSupportLanguage().toMutableList()
        var index = 0

        val curLanguage = SupportLanguageManager.getLocaleLanguage()
        index = swapItemIndex(curLanguage, summaryLanguages, index)

        if (VersionUtils.isFeatureDisabled()) {
            val englishLanguage = "en"
            if (curLanguage != englishLanguage) {
                swapItemIndex(englishLanguage, summaryLanguages, index)
            }
        } else {
            val chineseLanguage = "zh"
            if (curLanguage != chineseLanguage) {
                swapItemIndex(chineseLanguage, summaryLanguages, index)
            }
        }

        return summaryLanguages
    }

    /**
     * Moves language to curIndex and returns the next slot. Already at curIndex, only the index
     * advances; absent (-1), or at 0 while curIndex is 1, nothing changes.
     */
    private fun swapItemIndex(language: String, summaryLanguages: MutableList<String>, curIndex: Int): Int {
        var index = curIndex
        val i = summaryLanguages.indexOf(language)
        AppLog.error("SupportSummaryLanguageManager", "swapItemIndex, $i to $index")
        if (i == index) {
            index++
        } else if (i > 0) {
            kotlin.runCatching {
                // 0优先展示系统语言，1优先展示其他语言（与系统语言不一致的情况下）
                summaryLanguages.add(index++, summaryLanguages.removeAt(i))
            }.onFailure {
                AppLog.warn("SupportSummaryLanguageManager", "getSupportSummaryLanguage error: $it")
            }
        }
        return index
    }

    @JvmStatic
    fun isSupported(currentTargetLanguage: String): Boolean {
        return store.isSummaryLanguage(currentTargetLanguage)
    }

    /**
     * Hands force, updateTime and summaryRes unchanged to the store's request.
     */
    @JvmStatic
    fun updateSummaryLanguage(force: Boolean = false, updateTime: Long = 0, summaryRes: Int?) {
        store.requestSupportLanguage(force, updateTime, summaryRes)
    }
}
