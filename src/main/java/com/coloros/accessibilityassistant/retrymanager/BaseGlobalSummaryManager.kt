package com.coloros.accessibilityassistant.retrymanager

import com.coloros.accessibilityassistant.GlobalSummaryServiceProxy
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Routes the outcome of a global summary's ASR retry to the card of that summary, looked up by id
 * among the running global summary cards. An id with no card is dropped.
 */
object BaseGlobalSummaryManager {
    private const val TAG = "BaseGlobalSummaryManager"

    private fun findCard(id: String?): GlobalSummaryCardProxyView? =
        GlobalSummaryServiceProxy.getInstance().findSummaryCardByCallId(id)

    /**
     * The retried transcript goes to the card, which then generates the summary again.
     */
    fun onRetryAsrResult(id: String?, result: String) {
        AppLog.debug(TAG, "onRetryAsrResult id:$id")
        findCard(id)?.retryAsrListener?.onRetryAsrResult(result)
    }

    /**
     * The card's retry client is dropped, so the next retry builds a fresh one.
     */
    fun removeCardProxyView(id: String?) {
        AppLog.debug(TAG, "removeCardProxyView id:$id")
        findCard(id)?.retryClient = null
    }

    /**
     * The retry stops with [code]: the card is told the count changed and leaves the generating
     * state.
     */
    fun retryStopRunning(id: String?, code: Int) {
        AppLog.debug(TAG, "retryStopRunning id:$id code:$code")
        val card = findCard(id) ?: return
        card.retryAsrListener.onRetryCountChanged(code)
        card.onSaveSummaryFail()
    }
}
