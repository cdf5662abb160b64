/*
 * Retries summary generation unless a note already exists, and closes the application in both
 * branches.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 摘要信息重试的协程
 * @param view 浮窗视图
 */
internal class RetrySummaryCoroutine(private val view: GlobalSummaryCardProxyView) {
    suspend operator fun invoke() {
        // A null manager, work manager or summary worker counts as no note, so control falls to
        // the retry branch; there the safe calls produce a null result, which is logged as null.
        val hasNoteId = view.callDataManager?.getAsrWorkManager()?.summaryWorker?.isNoteCreated() ?: false
        if (hasNoteId) {
            view.closeApplication()
        } else {
            val result = view.callDataManager?.getAsrWorkManager()?.summaryWorker?.retrySummary()
            AppLog.info(
                "GlobalSummaryCardProxyView",
                "clickRetrySummary: result.first= ${result?.first}  result.second= ${result?.second}"
            )
            // Runs only after retrySummary has returned and the result has been logged, so the
            // application stays open while the retry runs.
            view.closeApplication()
        }
    }
}
