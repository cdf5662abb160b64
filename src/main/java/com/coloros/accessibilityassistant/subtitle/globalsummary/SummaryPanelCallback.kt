/*
 * Implements the panel callback interface mostly by forwarding each request to the summary worker,
 * which it reaches through the view's call data manager and ASR work manager, or to the view
 * itself. Every chain is null-safe: if a link is missing, queries return false or null and actions
 * do nothing. The retry path adds theme data to a bundle and starts a global retry through a
 * RetryClient kept on the view. onPanelStop turns the panel's stop flags into card visibility and
 * status messages sent through globalUIStatus.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.retrymanager.RetryClient
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.SummaryListener
import business.BusinessServiceLocator
import business.PanelCallback

class SummaryPanelCallback(
    private val view: GlobalSummaryCardProxyView
) : PanelCallback {

    override fun hasCacheData(themeCode: Long?, noUseCode: Int?): Boolean {
        AppLog.debug(
            "GlobalSummaryCardProxyView", "getCacheData: themeCode = ${themeCode}, $noUseCode"
        )
        // Returns false when the worker cannot be reached.
        return view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.haveCacheData(themeCode, noUseCode) ?: false
    }

    override fun getFallbackTitle(): String? {
        return view.formatCallNameTime()
    }

    override fun updateLikeStatus(info: Bundle?) {
        view.updateBasicInfoFromPanel(info)
    }

    override fun onContentRisk() {
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.summaryData?.clearSummaryMessage()
    }

    override fun retry(localData: Bundle?) {
        // Non-null local data means the panel changed theme; otherwise an empty Bundle is filled
        // with the worker's theme data.
        val changeTheme = localData != null
        AppLog.info("GlobalSummaryCardProxyView", "reStartSummary, hasChangedTheme: $changeTheme")
        val bundle = localData ?: Bundle()
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.summaryData?.updateThemeDataToBundle(bundle)
        view.retryCall.set(false)
        // The client is created once and reused on later retries.
        if (view.retryClient == null) {
            view.retryClient = RetryClient()
        }
        // callId is null when currentSummaryInfo is null.
        view.retryClient?.startGlobalRetry(view.currentSummaryInfo?.callId, view, bundle)
    }

    override fun setCallback(callback: Any?) {
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()
            ?.combineModel?.setListener(callback as? SummaryListener)
    }

    override fun summarize(content: String, linkDataCallback: Any) {
        // Returns without requesting a link if the callback is not a ShareLinkListener.
        val listener = linkDataCallback as? ShareLinkListener ?: return
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.combineModel
            ?.getShareLink(content, listener)
    }

    override fun isOfflineModel(): Boolean {
        return view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.getModelTypeFlag() ?: false
    }

    override fun stopSummary(bundle: Bundle?) {
        view.callDataManager?.getAsrWorkManager()?.let { manager ->
            manager.getSummaryWorker()?.stopSummaryExit(manager.getAsrUuid(), true)
        }
    }

    override fun onInitPanel() {
        AppLog.info("GlobalSummaryCardProxyView", "onSummaryPanelCreate")
        // Marks the panel shown and the application not closed, then passes true to
        // showOrHideCard.
        view.isSummaryPanelShow = true
        view.isApplicationClosed.set(false)
        view.globalUIStatus.showOrHideCard(true)
    }

    override fun saveNote(): Any? {
        return view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.loadSummaryData()
    }

    /**
     * Not part of the interface; suspends until the worker's retry finishes, or returns null if
     * the worker is missing.
     */
    suspend fun retrySummary(): Pair<Int, String?>? {
        return view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.retrySummary()
    }

    override fun onPanelStop(stopSummarySuccess: Boolean, stopSummary: Boolean, clickOverView: Boolean, requestStatus: Int) {
        AppLog.info(
            "GlobalSummaryCardProxyView", "isPanelOnStop isOnStop : $stopSummarySuccess, hasAbstract: $stopSummary, hasFinished: $clickOverView, code: $requestStatus"
        )
        // Calls from another scene are ignored, so isSummaryIsOnStop keeps its old value.
        if (view.isFromOtherScene.get()) {
            return
        }
        view.isSummaryIsOnStop.set(stopSummarySuccess)
        if (!stopSummarySuccess) {
            AppLog.info("GlobalSummaryCardProxyView", "isPanelOnStop hide = true")
            view.globalUIStatus.showOrHideCard(true)
            return
        }
        // With a successful stop and status 0: clickOverView false passes false to showOrHideCard
        // and sends the generating string. If clickOverView is true and the binder reports
        // generating, it passes false and sends sendSummaryGenerateSuccess(false). Any other
        // non-zero status passes true.
        if (requestStatus == 0) {
            if (clickOverView) {
                val state = BusinessServiceLocator.getInstance().binderSet
                if (state != null && state.getVoiceSummaryGeneratingWhenStopPanel()) {
                    view.globalUIStatus.showOrHideCard(false)
                    view.globalUIStatus.sendSummaryGenerateSuccess(false)
                } else {
                    view.globalUIStatus.showOrHideCard(true)
                }
            } else {
                view.globalUIStatus.showOrHideCard(false)
                view.globalUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
            }
        } else {
            view.globalUIStatus.showOrHideCard(true)
        }
    }

    override fun onDestroyPanel(stopped: Boolean, hideByOtherScene: Boolean, isPendantShow: Boolean) {
        // The arguments are reordered to match summaryPanelDestroy's order: hideByOtherScene
        // first, then stopped.
        view.summaryPanelDestroy(hideByOtherScene, stopped, isPendantShow)
    }

    override fun getSummaryBean(): Any? {
        // Returns the last finished summary data, or null.
        return view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.summaryData?.lastFinishData
    }

    override fun resetSummary() {
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.resetErrorCode()
    }

    override fun onThemeNotSupported() {
        // Clears all summary data, whereas onContentRisk clears only the summary message.
        view.callDataManager?.getAsrWorkManager()?.getSummaryWorker()?.summaryData?.clear()
    }
}
