package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.retrymanager.RetryClient
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.SummaryListener
import business.BusinessBinderSet
import business.BusinessServiceLocator
import business.PanelCallback

class SummaryPanelCallback(
    private val view: GlobalSummaryCardProxyView
) : PanelCallback {

    override fun getCacheData(themeCode: Long?, noUseCode: Int?): Boolean {
        AppLog.debug(
            "GlobalSummaryCardProxyView", "getCacheData: themeCode = ${themeCode}, $noUseCode"
        )
        // Reports no cache when there is no summary worker.
        return view.callDataManager?.asrWorkManager?.getSummaryWorker()?.haveCacheData(themeCode, noUseCode) ?: false
    }

    override fun formatCallNameTime(): String {
        return view.formatCallNameTime()
    }

    override fun updateBasicInfo(info: Bundle?) {
        view.updateBasicInfoFromPanel(info)
    }

    override fun changeLatestSuccessSummaryData() {
        view.callDataManager?.asrWorkManager?.getSummaryWorker()?.changeLatestSuccessSummaryData()
    }

    override fun reStartSummary(localData: Bundle?) {
        // A non-null bundle signals a theme change. A null one is replaced by a fresh Bundle so
        // theme data is still written into it.
        val changeTheme = localData != null
        AppLog.info("GlobalSummaryCardProxyView", "reStartSummary, hasChangedTheme: $changeTheme")
        val bundle = localData ?: Bundle()
        view.callDataManager?.asrWorkManager?.getSummaryWorker()?.getSummaryData()?.updateThemeDataToBundle(bundle)
        view.retryCall.set(false)
        // The RetryClient is created on first use and reused after that.
        if (view.retryClient == null) {
            view.retryClient = RetryClient()
        }
        view.retryClient?.startRetry(view.currentSummaryInfo?.callId, view, bundle)
    }

    override fun setEngineCallBack(callback: Any?) {
        view.callDataManager?.asrWorkManager?.getSummaryWorker()
            ?.setEngineCallBack(callback as? SummaryListener)
    }

    override fun requestLinkAddress(content: String, linkDataCallback: Any) {
        // A callback that is not a ShareLinkListener is dropped without requesting a link.
        val listener = linkDataCallback as? ShareLinkListener ?: return
        view.callDataManager?.asrWorkManager?.getSummaryWorker()?.requestManager
            ?.getShareLink(content, listener)
    }

    override fun isInitModelType(): Boolean {
        return view.callDataManager?.asrWorkManager?.getSummaryWorker()?.isInitModelType() ?: false
    }

    override fun handleAsrFinish2(bundle: Bundle?) {
        view.callDataManager?.asrWorkManager?.let { manager ->
            manager.getSummaryWorker()?.stopAsrTask(manager.asrUuid)
        }
    }

    override fun onCreate() {
        AppLog.info("GlobalSummaryCardProxyView", "onSummaryPanelCreate")
        // Opening the panel resets the closed flag and hides the global status view.
        view.isSummaryPanelShow.set(true)
        view.isApplicationClosed.set(false)
        view.globalUIStatus.setHide(true)
    }

    override suspend fun retrySummary(): Pair<Int, String?>? {
        return view.callDataManager?.asrWorkManager?.getSummaryWorker()?.retrySummary()
    }

    override fun onPause(stopSummarySuccess: Boolean, stopSummary: Boolean, clickOverView: Boolean, requestStatus: Int) {
        AppLog.info(
            "GlobalSummaryCardProxyView", "isPanelOnStop isOnStop : $stopSummarySuccess, hasAbstract: $stopSummary, hasFinished: $clickOverView, code: $requestStatus"
        )
        // When the panel belongs to another scene, the stop flag and the global status view are
        // left untouched.
        if (view.isFromOtherScene.get()) {
            return
        }
        view.isSummaryIsOnStop.set(stopSummarySuccess)
        // A failed stop hides the status view whatever the request status is.
        if (!stopSummarySuccess) {
            AppLog.info("GlobalSummaryCardProxyView", "isPanelOnStop hide = true")
            view.globalUIStatus.setHide(true)
            return
        }
        // Only request status 0 can show the status view. Any other code hides it.
        if (requestStatus == 0) {
            // When the user clicked past the panel, the status stays visible without text only
            // while the binder reports a voice summary still generating.
            if (clickOverView) {
                val state = BusinessServiceLocator.getInstance().getBusinessBinder() as BusinessBinderSet?
                if (state != null && state.voiceSummaryGeneratingWhenStopPanel) {
                    view.globalUIStatus.setHide(false)
                    view.globalUIStatus.setStateVisible(false)
                } else {
                    view.globalUIStatus.setHide(true)
                }
            } else {
                view.globalUIStatus.setHide(false)
                view.globalUIStatus.setStateText(R.string.summary_state_geneating)
            }
        } else {
            view.globalUIStatus.setHide(true)
        }
    }

    override fun handleHide(stopped: Boolean, hideByOtherScene: Boolean, isPendantShow: Boolean) {
        view.summaryPanelDestroy(hideByOtherScene, stopped, isPendantShow)
    }

    override fun getSummaryFinishData(): Any? {
        return view.callDataManager?.asrWorkManager?.getSummaryWorker()?.getSummaryFinishData()
    }

    override fun resetErrorCode() {
        view.callDataManager?.asrWorkManager?.getSummaryWorker()?.resetErrorCode2()
    }

    override fun clearSummary() {
        view.callDataManager?.asrWorkManager?.getSummaryWorker()?.clearSummary()
    }
}
