/*
 * Decides what this split-screen subtitle entry screen shows on each launch. handleIntent records
 * the launch source for reporting, then checks overlay permission, then the subtitle flags.
 * Otherwise it asks the mutual-exclusion control whether other voice features are open and offers
 * to close them. Subclasses get onVoiceStateChanged(true) when a dialog or subtitle mode starts
 * and onPanelDismissed when a dialog ends without closing features, and they can override
 * unregisterFoldReceiver. A local fold-state receiver is registered in onCreate and released after
 * the panel closes features, when nothing needs showing, and in onDestroy.
 */
package com.coloros.accessibilityassistant.subtitle.splitscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.SubtitleService
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.base.BaseActivity
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ZoomWindowUtils
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog

import app.summary.SummaryPanelHolder

import speech.PanelCallbacks
import speech.SpeechImplRouter

import business.BusinessServiceLocator


open class BaseSplitScreenActivity : BaseActivity<BaseViewModel>() {
    private var noNeedConnectAsr: Boolean = false
    /**
     * Kept so that showPanel can avoid stacking a second dialog and onDestroy can dismiss it.
     */
    private var panelDialog: MutexPopupManager? = null

    /**
     * Listens for the local fold-state action registered in onCreate; each broadcast logs the fold
     * state and reruns isSubtitleEnabled.
     */
    private val foldStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug(TAG, "onReceive:${FoldModeUtils.getFoldState()}")
            isSubtitleEnabled()
        }
    }

    companion object {
        private const val TAG = "BaseSplitScreenActivity"
    }

    private var deviceState: FoldModeUtils.FoldState = FoldModeUtils.getFoldState()

    private var lastOrientation = Configuration.ORIENTATION_PORTRAIT

    private var needRefresh = true

    /**
     * Starts from ScreenUtils, is replaced by the configuration width in handleIntent, and serves
     * as the baseline that onConfigurationChanged compares against.
     */
    private var screenWidthDp = ScreenUtils.getScreenWidth(AccessibilityApplication.getContext())

    private fun handleIntent(intent: Intent?) {
        screenWidthDp = resources.configuration.screenWidthDp
        intent?.run {
            val isFromFluidCloud = getBooleanExtra("key_from_fluid_cloud", false)
            val isFromControlCenter = getBooleanExtra("key_from_control_center", false)
            // The platform sends this action when the user long-presses a quick settings tile.
            val isFromControlCenterAction = action == "android.service.quicksettings.action.QS_TILE_PREFERENCES"
            AppLog.debug(
                TAG,
                "isFromFluidCloud:$isFromFluidCloud" + "isFromControlCenter:$isFromControlCenter" + "isFromControlCenterAction:$isFromControlCenterAction"
            )
            if (isFromControlCenterAction) {
                SubtitleReporterOs14.reportEventWithFlag("2", false)
            }
            // The sidebar report fires only for the subtitle action when none of the three other
            // sources is set.
            if ("action.oplus.accessibilityassistant.subtitle.activity" == action && (!isFromFluidCloud) && (!isFromControlCenter) && (!isFromControlCenterAction)) {
                // Reported once, then the action is cleared so that handling the same intent
                // object again does not repeat the report.
                SubtitleReporter.reportLongClickSidebarEnterSplitMode()
                //清除action
                this.action = null
                SubtitleReporterOs14.reportEventWithFlag("1", false)
            }
        }
        // Overlay permission comes first; while its dialog is pending, nothing else in this method
        // runs.
        if (tryShowAgreement()) {
            return
        }
        // Example: with the statement agreed and the state set, this is false, so the
        // mutual-exclusion branch runs.
        if (isSubtitleEnabled()) {
            enterSubtitleMode()
        } else {
            (SpeechImplRouter.instance.getServiceInterface() as? PanelCallbacks)?.isInteractive()
            val mutualExclusionState = ApplicationMutualExclusionControl.buildStateExcludingSubtitle(false)
            val isShowPanel = mutualExclusionState.isAnyOpen()
            if (isShowPanel) {
                showPanel(mutualExclusionState)
                return
            }
            // There is nothing to show, so the fold receiver is no longer needed.
            unregisterFoldReceiver()
        }
    }

    open fun unregisterFoldReceiver() {
        // runCatching swallows any failure, so repeated calls from handleIntent, the delayed post
        // and onDestroy do not throw.
        runCatching {
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(foldStateReceiver)
        }
    }

    private fun judgeAsrNeed() {
        // Must read the action before handleIntent can clear it; see the order in onCreate.
        noNeedConnectAsr = ("action.oplus.accessibilityassistant.subtitle.activity" == intent.action)
        AppLog.debug(TAG, "judgeIsNoNeedConnectAsr:$noNeedConnectAsr")
    }

    /**
     * 查询实时字幕开关
     *
     * @return 是否开起
     */
    private fun isSubtitleEnabled(): Boolean {
        // True when the statement is not agreed or the state is unset; only an agreed statement
        // plus a set state gives false.
        return !SubtitlePrefDb.isSubtitleStatementAgreed() || SubtitlePrefDb.isSubtitleStateUnset()
    }


    /**
     * Hook for subclasses, called when the overlay dialog returns either answer or the
     * mutual-exclusion dialog is declined.
     */
    open fun onPanelDismissed() {

    }

    /**
     * Hook for subclasses; this class only ever passes true, just before showing a dialog or
     * entering subtitle mode.
     */
    open fun onVoiceStateChanged(enable: Boolean) {

    }

    /**
     * Acts only when the width changed. Example: width 411 to 891 with rotation 0 to 1 sets
     * needRefresh to true, then back to false if isSubtitleEnabled. With an unchanged rotation,
     * needRefresh is untouched unless that reset applies.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val mCurrentOrientation = ZoomWindowUtils.getDisplayRotation(this)
        val currentScreenWithDp = newConfig.screenWidthDp
        AppLog.debug(
            TAG,
            "onConfigurationChanged(),mCurrentOrientation:$mCurrentOrientation - mLastOrientation:$lastOrientation"
        )
        AppLog.debug(
            TAG,
            "onConfigurationChanged(),mLastScreenWithDp:$screenWidthDp- currentScreenWithDp:$currentScreenWithDp"
        )
        if (screenWidthDp != currentScreenWithDp) {
            if (lastOrientation != mCurrentOrientation) {
                //横竖屏转换
                needRefresh = true
            }
            screenWidthDp = currentScreenWithDp
            lastOrientation = mCurrentOrientation
            if (isSubtitleEnabled()) {
                needRefresh = false
            }
        }
    }

    private fun showPanel(state: ApplicationMutualExclusionControl.MutualExclusionState) {
        val panelDialogTmp = panelDialog
        // A dialog that is still showing is left in place rather than stacked.
        if (null != panelDialogTmp && panelDialogTmp.isDialogShowing()) {
            //panelDialog已经在显示中，不再重复创建
            return
        }
        onVoiceStateChanged(true)
        panelDialog = MutexPopupManager(this,
            object : MutexPopupManager.MutexResultListener {
                override fun onResult(agree: Boolean) {
                    // On agreement, each feature flagged open in state is shut down; a null
                    // service from the locator silently skips that step.
                    if (agree) {
                        if (state.summaryOpen) {
                            //执行逻辑，关闭通话辅助
                            BusinessServiceLocator.getInstance().getService()
                                ?.setCallSummarySwitch(needStart = false)
                        }
                        if (state.recordOpen) {
                            //执行逻辑，关闭录音卡片
                            BusinessServiceLocator.getInstance().getService()
                                ?.setRecordSummarySwitch(enable = false)
                        }
                        //执行逻辑，关闭语音转写
                        if (state.rtAsrOpen) {
                            val speechPanel = (SpeechImplRouter.instance.getServiceInterface() as? PanelCallbacks)
                            speechPanel?.onPanelHidden()
                        }
                        if (state.speechOpen) {
                            //执行逻辑，关闭智能语音
                            AppLog.error(TAG, "retrySummaryOpen close")
                            BusinessServiceLocator.getInstance().getService()
                                ?.setSmartSpeechSwitch(enable = false)
                        }
                        if (state.summaryArticleOpen || state.summaryWriterOpen) {
                            //执行逻辑，关闭文章/写作
                            AppLog.error(TAG, "panelSummaryOpen close")
                            SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
                        }
                        // The receiver is dropped 500 ms later, on the main thread, after the
                        // close requests have been issued.
                        ThreadUtils.postToMainDelayed(500) {
                            unregisterFoldReceiver()
                        }
                    } else {
                        // Declining leaves every feature as it is and only notifies the subclass.
                        onPanelDismissed()
                    }
                }
            })
        panelDialog!!.showOpenSummaryDialog(state)
    }

    private fun tryShowAgreement(): Boolean {
        val helper = OverlayPermissionDialog
        // Both answers end in onPanelDismissed, and returning true stops handleIntent.
        if (helper.needsOverlayPermission(applicationContext)) {
            onVoiceStateChanged(true)
            helper.postShowPermissionDialog(object : OverlayPermissionDialog.OverlayResultCallback {
                override fun onResult(agree: Boolean) {
                    onPanelDismissed()
                }
            }, this@BaseSplitScreenActivity)
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debug(TAG, "onCreate()")
        TrackBase.trackServiceUse(applicationContext)
        // Order matters: judgeAsrNeed must see the intent's action before handleIntent may clear
        // it.
        judgeAsrNeed()
        handleIntent(intent)
        SubtitleService.startForegroundService(applicationContext)
        //注册折叠屏幕状态广播
        val localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        // Registered on the local manager, so only in-process broadcasts of this action reach it.
        localBroadcastManager.registerReceiver(
            foldStateReceiver, IntentFilter(
                "com.coloros.accessibilityassistant.subtitle.fold.state.change"
            )
        )
    }

    private fun enterSubtitleMode() {
        onVoiceStateChanged(true)
    }

    override fun onDestroy() {
        // The dialogs are released before super.onDestroy so that none outlives the window.
        panelDialog?.dismissDialog()
        OverlayPermissionDialog.releaseDialog()
        runCatching {
            LocalBroadcastManager.getInstance(applicationContext)
                .unregisterReceiver(foldStateReceiver)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reruns the launch decision for the new intent. setIntent is not called, so getIntent and
        // noNeedConnectAsr still reflect the first intent.
        handleIntent(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_subtitle_splitscreen
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }
}
