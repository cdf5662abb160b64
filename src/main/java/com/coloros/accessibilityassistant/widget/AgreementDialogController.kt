/*
 * Coordinates an agreement request with other features that cannot run at the same time.
 * requestAgreement builds a mutual-exclusion state and, when nothing conflicting is open, runs the
 * agree action at once. Otherwise showMutexDialog asks the user through a MutexPopupManager and,
 * on consent, closes each open feature before running the agree action. Dialog flags, extras and a
 * callback are held as shared state set by setFlags and setExtrasAndCallback, and every completed
 * request path ends in resetState so they return to their defaults.
 */
package com.coloros.accessibilityassistant.widget

import android.os.Bundle
import app.summary.SummaryPanel
import app.summary.SummaryPanelHolder
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.utils.AppLog
import business.BusinessBinderSet
import business.BusinessServiceLocator
import speech.PanelCallbacks
import speech.SpeechImplRouter

class AgreementDialogController {
    /**
     * Most recent popup manager, replaced on each showMutexDialog call and dismissed before a new
     * request or on reset.
     */
    private var controller: MutexPopupManager? = null

    /** 控制协议弹窗是否展示状态*/
    var isVisible = true
        private set

    /** 协议选中状态*/
    var isChecked = false
        private set

    /** 弹窗额外传递的参数*/
    var extras: Bundle? = null
        private set

    /** 弹窗回调*/
    var callback: ((Any) -> Unit)? = null
        private set

    /**
     * 请求协议的统一入口
     * @param agreeMethod 协议同意后调用的方法
     * @param disAgreeMethod 协议不同意时调用的方法
     */
    fun requestAgreement(excludeSubtitle: Boolean, agreeMethod: () -> Unit, disAgreeMethod: (() -> Unit)? = null) {
        if (controller?.isDialogShowing() != true) return

        controller?.dismissDialog()
        // The caller's excludeSubtitle flag is forwarded unchanged to build the state that is
        // checked just below.
        val mutexCtrlStatus = ApplicationMutualExclusionControl.buildStateExcludingSubtitle(excludeSubtitle)
        if (mutexCtrlStatus.isAnyOpen()) {
            // Both wrappers call resetState after the caller's action, so flags, extras and
            // callback are cleared whether the user agrees or declines, and a null disAgreeMethod
            // still resets.
            showMutexDialog(mutexCtrlStatus,
                agreeMethod = {
                agreeMethod()
                resetState()
            }, disAgreeMethod = {
                disAgreeMethod?.invoke()
                resetState()
            })
        } else {
            // No conflicting feature is open, so no dialog is shown and the agree action runs
            // synchronously before the reset.
            agreeMethod()
            resetState()
        }
    }

    /**
     * 重置控制器
     */
    fun resetController() {
        // Closes any open popup first, then restores the default flags, extras and callback.
        controller?.dismissDialog()
        resetState()
    }

    /**
     * 重置所有状态
     */
    fun resetState() {
        // Defaults are visible, unchecked, no extras and no callback; every finished request path
        // ends here.
        isVisible = true
        isChecked = false
        extras = null
        callback = null
    }

    /**
     * 设置基础状态
     * @param visible 是否可见
     * @param checked 是否已勾选
     */
    fun setFlags(visible: Boolean, checked: Boolean) {
        isVisible = visible
        isChecked = checked
    }

    /**
     * 设置弹窗扩展参数和回调
     * @param extras 弹窗传递的额外参数
     * @param callback 弹窗回调方法
     */
    fun setExtrasAndCallback(extras: Bundle?, callback: (Any) -> Unit) {
        this.extras = extras
        this.callback = callback
    }

    /**
     * 显示互斥弹窗
     */
    fun showMutexDialog(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState,
        agreeMethod: () -> Unit,
        disAgreeMethod: (() -> Unit)? = null
    ) {
        // Any earlier popup is dismissed before a new manager replaces it in controller.
        controller?.dismissDialog()
        val callback = object : MutexPopupManager.MutexResultListener {
            override fun onResult(authorized: Boolean) {
                // On refusal only disAgreeMethod runs and no feature is closed.
                if (!authorized) {
                    disAgreeMethod?.invoke()
                    AppLog.debug("SubtitleMutexDialogManager", "showDialog  not Agree")
                    return
                }
                // On consent each open feature in the state is closed in this fixed order; the
                // checks are independent, so several can be closed in one pass, and agreeMethod
                // runs last, after all of them.
                if (mutexStatus.rtAsrOpen) { // 语音识别
                    AppLog.info("SubtitleMutexDialogManager", "speechOpen close")
                    val speechPanel: PanelCallbacks? =
                        SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?
                    speechPanel?.onPanelHidden()
                }
                if (mutexStatus.summaryOpen) {
                    AppLog.info("SubtitleMutexDialogManager", "callSummaryOpen close")
                    // 通话摘要
                    // Closed as not ended and without saving.
                    val businessBinder: BusinessBinderSet? =
                        BusinessServiceLocator.getInstance().getBinderSet()
                    businessBinder?.closeSummaryApplication(false, false)
                }
                if (mutexStatus.summaryArticleOpen || mutexStatus.summaryWriterOpen) {
                    AppLog.info("SubtitleMutexDialogManager", "panelSummaryOpen close")
                    //总结面板
                    val summaryPanel: SummaryPanel? =
                        SummaryPanelHolder.getInstance().panel
                    summaryPanel?.stopSummaryPanel()
                }
                // speechOpen leads here to closing the retry summary, which is separate from the
                // speech panel hidden above.
                if (mutexStatus.speechOpen) {
                    AppLog.info("SubtitleMutexDialogManager", "retrySummaryOpen close")
                    val businessBinder: BusinessBinderSet? =
                        BusinessServiceLocator.getInstance().getBinderSet()
                    businessBinder?.closeRetrySummary(isEnd = false, isAllEnd = false)
                }
                agreeMethod()
            }
        }
        // The manager is built on the application context, so showing it does not need an
        // Activity.
        controller = MutexPopupManager(AccessibilityApplication.sContext, listener = callback)
        controller?.showOpenSummaryDialog(mutexStatus)
    }

    companion object
}
