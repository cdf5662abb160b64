package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.translate.engine.callsummary.data.ThemeInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import app.share.ThemeBarInfo

internal class SummaryViewModel : BaseSummaryKitViewModel() {
    /**
     * Title info and the theme bar are produced only when themeInfo is non-null; a null theme
     * leaves both untouched.
     */
    private suspend fun loadSummary(content: String, themeInfo: ThemeInfo?, summaryLanguage: String) {
        this.sequence.m(content)
        themeInfo?.let {
            createSummaryTitleInfo().apply {
                this.summaryLanguage = summaryLanguage
                summaryTitleInfo.k(this)
                // The parameter named content shadows the view model's property, so the qualifier
                // is needed to reach the property.
                this@SummaryViewModel.content.k(ThemeBarInfo(it.themeCode, it, summaryInfo?.themeType))
            }
        }
    }

    private suspend fun summaryFinished() {
        updateStatus(3)
        entity.k(summaryInfo?.entity)
        // Page refs are set only when the reference parses to a non-null result; otherwise they
        // keep their previous value.
        parseFinishData(summaryInfo?.reference)?.let {
            LogUtils.d("SummaryKitViewModel", "onFinished: setPageRefs")
            pageRefs.k(it)
        }
    }

    private suspend fun <T> awaitResult(deferred: CompletableDeferred<T>): T = coroutineScope {
        deferred.await()
    }

}
