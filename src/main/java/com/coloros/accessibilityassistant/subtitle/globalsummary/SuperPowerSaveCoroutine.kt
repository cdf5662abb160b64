/*
 * Handles summary in super power save mode with the same steps as RetrySummaryCoroutine: close at
 * once if a note exists; otherwise retry the summary, log the result pair and close.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 超级省电模式生成摘要的协程
 * @param view 浮窗数据
 */
internal class SuperPowerSaveCoroutine(private val view: GlobalSummaryCardProxyView) {
    suspend operator fun invoke() {
        // Any null link in this chain yields false; in the retry branch a missing worker then
        // makes the safe call skip retrySummary, so null is logged.
        val hasNoteId = view.callDataManager?.getAsrWorkManager()?.summaryWorker?.isNoteCreated() ?: false
        if (hasNoteId) {
            view.closeApplication()
        } else {
            val result = view.callDataManager?.getAsrWorkManager()?.summaryWorker?.retrySummary()
            AppLog.info(
                "GlobalSummaryCardProxyView",
                "handleSuperPowerSaveMode: result.first= ${result?.first}  result.second= ${result?.second}"
            )
            view.closeApplication()
        }
    }
}
