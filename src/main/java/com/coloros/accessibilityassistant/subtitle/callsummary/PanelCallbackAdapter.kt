/*
 * Implements PanelCallback for the summary panel by routing each panel request to a
 * CallingSummaryCardProxyView and, through its CallDataManager, to the AsrWorkManager's summary
 * manager. Queries such as getSummaryBean, saveNote, hasCacheData and isOfflineModel give null or
 * false when any link in that chain is missing, and commands then do nothing. retry rebuilds a
 * theme bundle and restarts summarization through a RetryClient. onInitPanel and onPanelStop keep
 * the view's panel flags and status card in step with the panel's visibility, and onContentRisk
 * and onThemeNotSupported wipe held summary data.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.retrymanager.RetryClient
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.SummaryListener
import business.BusinessServiceLocator
import business.PanelCallback

internal class PanelCallbackAdapter(
    private val view: CallingSummaryCardProxyView,
) : PanelCallback {

    override fun getFallbackTitle(): String? = view.formatCallNameTime()

    override fun retry(bundle: Bundle?) {
        // A non-null bundle is read as a theme change; the flag is only logged.
        val isThemeChanged: Boolean = bundle != null
        AppLog.info("CallingSummaryCardProxyView", "reStartSummary, hasChangedTheme: $isThemeChanged")
        // Clears summaryHasSaveToNote here and retryCall below before the new run starts.
        view.summaryHasSaveToNote.set(false)
        // With no bundle an empty one is used, and the current summary's theme data is then
        // written into it. The retry therefore always gets a bundle, even when no summary data
        // exists.
        val resultBundle = bundle ?: Bundle()
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.summaryData?.updateThemeDataToBundle(resultBundle)
        // The RetryClient is created on first use and reused by later retries.
        if (view.retryClient == null) {
            view.retryClient = RetryClient()
        }
        view.retryCall.set(false)
        // The call id comes from getCurrentSummaryInfo, while the language comes from
        // mCurrentCallSummaryInfo; either may be null.
        view.retryClient?.startCallSummaryRetry(
            view.getCurrentSummaryInfo()?.callId,
            view,
            resultBundle,
            view.mCurrentCallSummaryInfo?.language
        )
    }

    override fun onDestroyPanel(isClosed: Boolean, isSaved: Boolean, isFinished: Boolean) {
        view.summaryPanelDestroy(isSaved, isClosed, isFinished)
    }

    override fun resetSummary() {
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.resetErrorCode()
    }

    override fun getSummaryBean(): Any? = view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.summaryData?.lastFinishData

    override fun summarize(content: String, linkDataCallback: Any) {
        // Only a ShareLinkListener is accepted; any other object means no share link is requested.
        val shareLinkListener = linkDataCallback as? ShareLinkListener
        if (shareLinkListener != null) {
            view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.combineModel?.getShareLink(content, shareLinkListener)
        }
    }

    override fun hasCacheData(themeCode: Long?, type: Int?): Boolean {
        AppLog.debug("CallingSummaryCardProxyView", "getCacheData: themeCode = $themeCode, $type")
        return view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.haveCacheData(themeCode, type) ?: false
    }

    override fun saveNote(): Any? = view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.loadSummaryData()

    override fun onInitPanel() {
        AppLog.info("CallingSummaryCardProxyView", "onSummaryPanelCreate")
        // Marks the panel as shown and hides the status card while it is up.
        view.isSummaryPanelShow.set(true)
        view.callUIStatus.setHiddenStatusCard(true)
    }

    override fun setCallback(obj: Any?) {
        // A callback that is not a SummaryListener is passed on as null.
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.combineModel?.setListener(obj as? SummaryListener)
    }

    override fun stopSummary(bundle: Bundle?) {
        // The bundle is ignored. The stop uses the work manager's own callId and stops as the card.
        view.callDataManager?.getAsrWorkManager()?.let { callDataManager ->
            callDataManager.getSummaryManager().stopSummaryExit(callDataManager.callId, true)
        }
    }

    override fun updateLikeStatus(bundle: Bundle?) {
        view.updateBasicInfoFromPanel(bundle)
    }

    override fun onPanelStop(isOnStop: Boolean, status: Boolean, hasFinished: Boolean, code: Int) {
        AppLog.info(
            "CallingSummaryCardProxyView",
            "isPanelOnStop: isOnStop= $isOnStop, hasAbstract=  $status, hasFinished=  $hasFinished, code=  $code"
        )
        // Outcomes: when the panel is not stopped, or stopped with a nonzero code, the card is
        // hidden. Stopped with code 0 and not finished shows the generating text. Finished shows a
        // success message only when binderSet reports a summary still generating on stop, and
        // otherwise hides the card.
        view.isSummaryPanelOnStop.set(isOnStop)
        if (isOnStop) {
            if (code == 0) {
                if (hasFinished) {
                    // A null binderSet counts as false, so the card is hidden.
                    val isFastSummary = BusinessServiceLocator.getInstance().binderSet
                        ?.getVoiceSummaryGeneratingWhenStopPanel() == true
                    if (isFastSummary) {
                        view.callUIStatus.setHiddenStatusCard(false)
                        AppLog.info("CallingSummaryCardProxyView", "sendSummaryGenerateSuccess isPanelOnStop")
                        view.callUIStatus.sendSummaryGenerateSuccess(false)
                    } else {
                        view.callUIStatus.setHiddenStatusCard(true)
                    }
                } else {
                    view.callUIStatus.setHiddenStatusCard(false)
                    view.callUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
                }
            } else {
                view.callUIStatus.setHiddenStatusCard(true)
            }
        } else {
            view.callUIStatus.setHiddenStatusCard(true)
        }
    }

    override fun onContentRisk() {
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.summaryData?.clearSummaryMessage()
    }

    override fun isOfflineModel(): Boolean =
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.getModelTypeFlag() ?: false

    override fun onThemeNotSupported() {
        // Unlike onContentRisk, which clears only the summary message, this clears all held
        // summary data.
        view.callDataManager?.getAsrWorkManager()?.getSummaryManager()?.summaryData?.clear()
    }
}
