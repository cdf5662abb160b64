/*
 * Forwards service lifecycle and summary commands to a CallingSummaryCardProxyView and adds
 * service-level setup and teardown around them. onCreate applies the theme, records service use
 * and snapshots the current configuration. It also marks the subtitle running status in
 * preferences and registers a power-save watcher whose callback hands runOnMain the value 2500L
 * with a PowerSaveSummaryAction, which asks the card to generate a summary. onDestroy unregisters
 * that watcher and posts dialog cleanup to the main thread. Between them, most methods are
 * one-line delegations to the card view.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.CallSummaryService
import com.coloros.accessibilityassistant.aikit.common.utils.runOnMain
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.support.PowerSaveModeWatcher
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog

/**
 * 视图代理类，封装视图操作，统一修改方法
 */
class CallServiceEnterProxyManager(private val cardProxyView: CallingSummaryCardProxyView) {

    companion object {
        private const val TAG = "CallServiceEnterProxyManager"
    }

    /**
     * Application context, not an activity one; onCreate sets its theme and reads its
     * configuration.
     */
    private var context: Context = AccessibilityApplication.getContext()
    /**
     * Copy of the last configuration seen. onCreate fills it, and onConfigChanged replaces it only
     * when the UI mode differs.
     */
    private var configuration: Configuration = Configuration()
    private val supportHelper = PowerSaveModeWatcher()

    private var isSummaryStopped = false

    fun changeLanguage(language: String?) {
        cardProxyView.changeLanguage(language)
    }

    fun startMixEndPrompt() {
        cardProxyView.startMixEndPromptAudio()
    }

    fun onCreate(isRestart: Boolean = false) {
        AppLog.debug(TAG, "onCreate")
        context.setTheme(R.style.AppTheme)
        TrackBase.trackServiceUse(context)
        // setTo copies the values, so later changes to the live configuration leave this snapshot
        // alone until onConfigChanged updates it.
        configuration.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, isRestart)
        // The watcher's callback is bound to this manager through PowerSaveSummaryAction, which
        // ends in generateSummary.
        supportHelper.register {
            runOnMain(
                2500L,
                PowerSaveSummaryAction(this)
            )
        }
        cardProxyView.selfProtect()
    }

    /**
     * Checks only the overlay permission. It returns true after posting the permission dialog when
     * the permission is needed, and false when no dialog is needed.
     */
    fun showPowerSaveDialogIfNeeded(): Boolean {
        val overlayDialogHelper = OverlayPermissionDialog.helper
        if (overlayDialogHelper.needsOverlayPermission(context)) {
            OverlayPermissionDialog.helper.postShowPermissionDialog()
            return true
        }
        return false
    }

    fun startRecordAndAsr(callSummaryInfo: CallSummaryInfo?) {
        isSummaryStopped = false
        cardProxyView.startAudioRecordAndAsr(callSummaryInfo)
    }

    fun isCallSummaryRunning(): Boolean {
        return cardProxyView.isCallSummaryRunning()
    }

    fun isPreparing(): Boolean {
        return cardProxyView.isPreparingState()
    }

    fun isPanelShowAndFinished(): Boolean {
        return cardProxyView.isCallingPanelShowAndSummaryFinish()
    }

    fun onConfigChanged(newConfig: Configuration) {
        // diff sets one bit for each field that differs. Example: switching night mode sets
        // CONFIG_UI_MODE, so the snapshot is replaced; a rotation alone leaves it as is.
        val diff = newConfig.diff(configuration)
        if (hasScreenChanged(diff)) {
            configuration.setTo(newConfig)
        }
        // The card is told about every change, whether or not the snapshot was updated.
        cardProxyView.onConfigurationChanged(newConfig)
    }

    fun stopPrompt() {
        cardProxyView.stopPlayPrompt()
    }

    fun closeNowPanel() {
        cardProxyView.closeNowPanelTask()
    }

    fun isSummaryProcessing(): Boolean {
        return cardProxyView.isSummaryProcessRunning()
    }

    fun generateSummary() {
        cardProxyView.startGenerateSummary()
    }

    private fun hasScreenChanged(changes: Int): Boolean {
        // Only the UI mode bit counts; any other set of differences returns false.
        return (changes and ActivityInfo.CONFIG_UI_MODE) != 0
    }

    fun registerSummaryListener(summaryCallback: CallSummaryService.SummaryCallback?) {
        cardProxyView.registerCallSummaryListener(summaryCallback)
    }

    fun unregisterListener() {
        cardProxyView.unRegisterCallSummaryListener()
    }

    fun onDestroy() {
        isSummaryStopped = false
        supportHelper.unregister()
        // Dialog release and closing are deferred through runOnMain rather than done inline.
        runOnMain {
            OverlayPermissionDialog.helper.releaseDialog()
            cardProxyView.closeMutexDialog()
        }
    }
}
