/*
 * Handles a retry click: if the summary worker reports a note already created, the app closes at
 * once; otherwise it awaits a summary retry, logs the result pair and then closes. Either way the
 * application closes.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.utils.AppLog

/**
 * description: 点击重试时, 如果已有笔记就直接关闭应用, 否则重新请求摘要后再关闭应用
 */
internal class ClickRetrySummaryCoroutine(
    private val view: GlobalSummaryCardProxyView
) {
    suspend fun run() {
        val hasData = view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.isNoteCreated()
        // A null result means the call chain broke, so it falls through to the retry.
        if (hasData != null && hasData) {
            view.closeApplication()
            return
        }
        val result = view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.retrySummary()
        AppLog.info("GlobalSummaryCardProxyView", "clickRetrySummary: result.first= " + result?.first + "  result.second= " + result?.second)
        view.closeApplication()
    }
}
