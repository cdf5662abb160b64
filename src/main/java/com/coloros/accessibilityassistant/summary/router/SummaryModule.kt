/*
 * Exposes summary features to the router through two objects. The first is a service-side
 * BusinessBinderSet that mostly forwards queries and close requests to the summary, record,
 * subtitle and third-party singletons and to the shared summary panel. The second is a UI-side
 * CallServiceListener that forwards call and summary events to the fluid card callbacks and the
 * status store. Several binder methods are aliases of others, so one close or query path is
 * reached under more than one name. The panel is fetched from SummaryPanelHolder on each call and
 * may be absent; panel actions are then skipped and panel queries return false. When the
 * mutual-exclusion dialog is accepted, conflicting summaries are closed at once, and the requested
 * action runs on the main thread 500 ms later.
 */
package com.coloros.accessibilityassistant.summary.router

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl.MutualExclusionState
import com.coloros.accessibilityassistant.GlobalRecordServiceProxy
import com.coloros.accessibilityassistant.GlobalSummaryServiceProxy
import com.coloros.accessibilityassistant.router.base.Module
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUIStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUiCallBack
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.oplus.summary.IGlobalRecordBinder
import com.oplus.summary.IGlobalSummaryBinder

import app.summary.SummaryPanelHolder

import business.BusinessBinderSet
import business.BusinessServiceLocator
import business.CallServiceListener
import business.PanelCallback

/**
 * 摘要模块。
 *
 * 同时提供服务接口和 UI 接口。
 */
class SummaryModule : Module<CallServiceListener, BusinessBinderSet>() {

    /**
     * Every member reads singletons or the panel holder at call time, so this object keeps no
     * fields of its own.
     */
    private val binderSet: BusinessBinderSet = object : BusinessBinderSet {
        override fun isAnySummaryFluidShowing(): Boolean =
            GlobalSummaryServiceProxy.getInstance().isAnySummaryFluidShowing()

        override fun isCallSummaryFinish(): Boolean =
            CallingSummaryCardProxyView.getInstance().isCallSummaryFinish

        override fun isAllSummaryFinish(): Boolean =
            GlobalSummaryServiceProxy.getInstance().isAllSummaryFinish()

        override fun isAllSummaryProcessRunning(): Boolean =
            GlobalSummaryServiceProxy.getInstance().isAllSummaryProcessRunning()

        // A null key checks the global click throttle; any other key checks that key's own
        // throttle.
        override fun isClickBlocked(key: String?): Boolean {
            return if (key == null) {
                ClickThrottle.isBlocked()
            } else {
                ClickThrottle.isKeyBlocked(key)
            }
        }

        override fun isFluidCardShowing(): Boolean =
            CallingSummaryCardProxyView.getInstance().isCallSummaryFluidCardShowing()

        override fun showPanelMutexDialog(
            sceneName: String,
            mutualExclusionState: Any?,
            startMethod: () -> Unit
        ): AlertDialog? {
            // A null state, or any object that is not a MutualExclusionState, returns null and
            // shows no dialog.
            val state = mutualExclusionState as? MutualExclusionState ?: return null
            val popupManager = MutexPopupManager(
                AccessibilityApplication.sContext,
                object : MutexPopupManager.MutexResultListener {
                    override fun onResult(agree: Boolean) {
                        // The user's choice goes to onPanelMutexDialogClick with the captured
                        // state and startMethod, so startMethod can run only after the user
                        // agrees.
                        onPanelMutexDialogClick(state, agree, startMethod)
                    }
                }
            )
            popupManager.showAiSummaryOpenDialog(state, sceneName)
            AppLog.e(TAG, "showPanelMutexDialog")
            // The dialog is read from MutexPopupManager's companion-level field, not from the
            // popupManager instance created above.
            return MutexPopupManager.dialog
        }

        override fun isCallSummaryRunning(): Boolean =
            CallingSummaryCardProxyView.getInstance().isCallSummaryRunning()

        override fun isThirdSummaryRunning(): Boolean =
            ThirdSummaryCardProxyView.getInstance().isCallSummaryRunning()

        override fun isSummaryPending(): Boolean = false

        override fun getStatusText(summaryId: String?): String =
            FluidSummaryCardUIStatus.getStatusText(summaryId)

        override fun getMutexState(): Any? {
            val buildSummaryOnlyState = ApplicationMutualExclusionControl.buildStateWithGlobalSummary()
            AppLog.e(TAG, "checkMutexDialogFromPanel, isShowingResult = ${buildSummaryOnlyState.isAnyOpen}")
            // A null result means nothing in the global-summary exclusion state is open. Otherwise
            // the whole state is returned, and hasOpenSummary or showPanelMutexDialog can take it
            // as their Any? argument.
            return if (!buildSummaryOnlyState.isAnyOpen) null else buildSummaryOnlyState
        }

        override fun hasOpenSummary(mutualExclusionState: Any?): Boolean {
            val state = mutualExclusionState as? MutualExclusionState
            // Only writer or article summaries count here. A null or foreign state gives false,
            // because the cast yields null and null == true is false.
            return state?.summaryWriterOpen == true || state?.summaryArticleOpen == true
        }

        override fun hasStoppedFinishedPanel(): Boolean =
            GlobalSummaryServiceProxy.getInstance().hasStoppedFinishedPanel()

        override fun setSummaryPanelOnStop(onStop: Boolean) {
            // With no panel this is a no-op.
            val panel = SummaryPanelHolder.getInstance().panel ?: return
            panel.setSummaryPanelOnStop(onStop)
        }

        override fun checkSummaryPanelOnStop(): Boolean {
            // With no panel this reports false.
            val panel = SummaryPanelHolder.getInstance().panel ?: return false
            return panel.checkSummaryPanelOnStop()
        }

        override fun setDoNotNoticeSaveNoteSuccess() {
            GlobalSummaryServiceProxy.getInstance().setDoNotNoticeSaveNoteSuccess()
        }

        override fun setIsNeedNoticeSaveNoteSuccess() {
            CallingSummaryCardProxyView.getInstance().setIsNeedNoticeSaveNoteSuccess()
        }

        override fun getSummaryBinder(): IGlobalSummaryBinder.Stub =
            GlobalSummaryServiceProxy.getInstance().getBinder()

        override fun getRecordBinder(): IGlobalRecordBinder.Stub =
            GlobalRecordServiceProxy.getInstance().getBinderStub()

        override fun getSummaryCardView(key: String?): PanelCallback? =
            FluidSummaryCardUiCallBack.getGlobalSummaryCardView(key)

        override fun closeRetrySummary(isEnd: Boolean, isAllEnd: Boolean) {
        }

        // The shared panel is stopped first, then the global summary cards are closed through
        // closeAllCards(false).
        override fun closeGlobalSummary() {
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.stopSummaryPanel()
            GlobalSummaryServiceProxy.getInstance().closeAllCards(false)
        }

        override fun closeRecordApplication() {
            GlobalRecordServiceProxy.getInstance().closeApplication(false)
        }

        override fun closeThirdSummary(isEnd: Boolean) {
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.stopSummaryPanel()
            ThirdSummaryCardProxyView.getInstance().closeApplication(isEnd)
        }

        // isEnd and isRockSaveData are passed through unchanged. Within this object, rollBack uses
        // (true, false), closeCallSummaryAndSave uses (false, true) and
        // setCallSummarySwitch(false) uses (false, false).
        override fun closeSummaryApplication(isEnd: Boolean, isRockSaveData: Boolean) {
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.stopSummaryPanel()
            CallingSummaryCardProxyView.getInstance().closeApplication(isEnd, isRockSaveData)
        }

        override fun stopPanel() {
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.stopSummaryPanel()
        }

        override fun closeLanguageDialog() {
            GlobalSummaryServiceProxy.getInstance().closeLanguageDialog()
        }

        override fun getVoiceSummaryGeneratingWhenStopPanel(): Boolean {
            // With no panel this reports false and leaves the flag unread.
            val summaryPanel = SummaryPanelHolder.getInstance().panel ?: return false
            return summaryPanel.getVoiceSummaryGeneratingWhenStopPanel()
        }

        override fun setVoiceSummaryGeneratingWhenStopPanel(isGenerating: Boolean) {
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.setVoiceSummaryGeneratingWhenStopPanel(isGenerating)
        }

        override fun isCallingPanelShowAndSummaryFinish(): Boolean =
            CallingSummaryCardProxyView.getInstance().isCallingPanelShowAndSummaryFinish()

        override fun markCardFromOtherScene() {
            CallingSummaryCardProxyView.getInstance().setIsFromOtherScene()
        }

        override fun markFromOtherScene() {
            GlobalSummaryServiceProxy.getInstance().markFromOtherScene()
        }

        override fun rockSaveData() {
            CallingSummaryCardProxyView.getInstance().rockSaveData()
        }

        override fun attachContext(context: Context) {
        }

        override fun notifyLanguageChanged() {
            // Recognition restarts with the newly chosen languages.
            GlobalSubtitleServiceProxy.instance.changeLanguage()
        }

        override fun onConfigurationChanged(config: Configuration?) {
            // A null configuration is ignored.
            config?.let { GlobalSummaryServiceProxy.getInstance().onConfigurationChanged(it) }
        }

        override fun clearCombineCards() {
            SubtitleCardManager.instance.sendEndCombineCardService()
        }

        override fun updateCombineCard() {
            val manager = SubtitleCardManager.instance
            manager.updateCombineCardContent(1, 0, 0, 0, null)
        }

        // This is the same lookup as getSummaryCardView, keyed by the call id.
        override fun getPanelCallback(callId: String?): PanelCallback? = getSummaryCardView(callId)

        // Consent withdrawn: every running summary closes.
        override fun rollBack() {
            // The order is call summary, third-party summary, global summary, then recording.
            // Three of these steps each call stopSummaryPanel on the panel again.
            closeSummaryApplication(true, false)
            closeThirdSummary(true)
            closeGlobalSummary()
            closeRecordApplication()
        }

        // The methods from here down delegate to the methods above, so changing a target method
        // also changes its alias.
        override fun getWriterOrArticleSummary(): Any? = getMutexState()

        override fun isWriterOrArticleSummaryExist(summary: Any?): Boolean = hasOpenSummary(summary)

        override fun isCallSummaryOpen(): Boolean = isCallSummaryRunning()

        override fun isCallSummaryFluidOpen(): Boolean = isFluidCardShowing()

        // Unlike the other open checks, this one asks the mutual-exclusion control directly,
        // passing false and null.
        override fun isGlobalSummaryOpen(): Boolean =
            ApplicationMutualExclusionControl.isGlobalSummaryRunning(false, null)

        override fun isGlobalSummaryFluidOpen(): Boolean = isAnySummaryFluidShowing()

        override fun closeCallSummaryAndSave() = closeSummaryApplication(false, true)

        // This is identical to closeGlobalSummary; no separate save step happens here.
        override fun closeGlobalSummaryAndSave() = closeGlobalSummary()

        override fun isDoubleCheckFail(method: String): Boolean = isClickBlocked(method)

        override fun createAlertDialog(sceneName: String, data: Any?, startMethod: () -> Unit): Dialog? =
            showPanelMutexDialog(sceneName, data, startMethod)

        // The app's process ends, as after a consent withdrawal.
        override fun stopSelf(context: Context) = AppUtils.stopSelf()

        // Switching a summary off closes it; nothing is started from here.
        override fun setCallSummarySwitch(needStart: Boolean) {
            if (!needStart) closeSummaryApplication(false, false)
        }

        override fun setRecordSummarySwitch(enable: Boolean) {
            if (!enable) closeRecordApplication()
        }

        override fun setSmartSpeechSwitch(enable: Boolean) {
            if (!enable) closeRetrySummary(false, false)
        }
    }

    /**
     * Event callbacks are forwarded to FluidSummaryCardUiCallBack or FluidSummaryCardUIStatus;
     * this object holds no state.
     */
    private val callServiceListener: CallServiceListener = object : CallServiceListener {
        override fun onCallRemoved(callId: String?) {
            // On call removal, the retry-summary handler runs first, then the install message
            // stored for that call id is removed.
            FluidSummaryCardUiCallBack.clickRetrySummary(callId)
            FluidSummaryCardUIStatus.removeInstallMessage(callId)
        }

        override fun onMessageRemove(messageId: String?) {
            FluidSummaryCardUIStatus.removeMessage(messageId)
        }

        override fun onVoiceSummaryReady(success: Boolean, summaryId: String?) {
            FluidSummaryCardUiCallBack.jumpToSummarySuccessCardByHasVoiceCard(success, summaryId)
        }

        override fun onSummarySuccess(success: Boolean, summaryId: String?) {
            FluidSummaryCardUiCallBack.jumpToSummarySuccessCard(success, summaryId)
        }

        override fun onStopSummary(summaryId: String?) {
            FluidSummaryCardUiCallBack.stopSummary(summaryId)
        }

        override fun closeMutexDialogs() {
            CallingSummaryCardProxyView.getInstance().closeMutexDialog()
            // The mutex dialogs of both the call card view and the third-party card view are
            // dismissed.
            ThirdSummaryCardProxyView.getInstance().closeMutexDialog()
        }

        // This query goes to FluidSummaryCardUiCallBack, whereas binderSet.isCallSummaryRunning
        // asks CallingSummaryCardProxyView.
        override fun isCallSummaryRunning(): Boolean =
            FluidSummaryCardUiCallBack.isCallSummaryRunning()
    }

    /**
     * Each getter returns the same instance on every call, created with this module.
     */
    override fun getServiceInterface(): BusinessBinderSet = binderSet

    override fun getUiInterface(): CallServiceListener = callServiceListener

    /**
     * 全局互斥弹窗点击回调。
     *
     * 用户同意后关闭全局摘要等冲突功能，然后延迟后启动目标面板。
     */
    private fun onPanelMutexDialogClick(state: MutualExclusionState, isAgree: Boolean, onConfirm: () -> Unit) {
        // Declining only logs; nothing is closed and onConfirm never runs.
        if (!isAgree) {
            AppLog.e(TAG, "onPanelMutexDialogClick  not Agree")
            return
        }
        // needInit becomes true if the call summary, the global subtitle, or the article/writer
        // panel was closed. Closing the speech feature alone leaves it false, so the panel is not
        // reinitialised in that case.
        var needInit = false

        if (state.summaryOpen) {
            needInit = true
            AppLog.e(TAG, "callSummaryOpen close")
            // Closes go through the binder set registered with BusinessServiceLocator. If none is
            // registered, the call is skipped but needInit stays true.
            BusinessServiceLocator.getInstance().getBinderSet()?.closeSummaryApplication(false, false)
        }
        if (state.subtitleOpen) {
            needInit = true
            AppLog.e(TAG, "globalSummary close")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeGlobalSummary()
        }
        if (state.summaryArticleOpen || state.summaryWriterOpen) {
            needInit = true
            AppLog.e(TAG, "panelSummaryOpen close")
            val summaryPanel = SummaryPanelHolder.getInstance().panel
            summaryPanel?.stopSummaryPanel()
        }
        if (state.speechOpen) {
            AppLog.e(TAG, "retrySummaryOpen close")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeRetrySummary(false, false)
        }

        // Everything in the block runs 500 ms later on the main thread, after the closes above
        // have been issued. For example, with only speechOpen true, onConfirm runs after 500 ms
        // and initSummaryPanel is not called.
        ThreadUtils.postToMainDelayed(DELAY_500) {
            if (needInit) {
                val summaryPanel = SummaryPanelHolder.getInstance().panel
                val application = AccessibilityApplication.sContext
                // The panel is reinitialised with the application context; a missing panel skips
                // this, but onConfirm still runs.
                summaryPanel?.initSummaryPanel(application)
            }
            onConfirm.invoke()
        }
    }

    companion object {
        private const val TAG = "SummaryModule"
        private const val DELAY_500 = 500L
    }
}
