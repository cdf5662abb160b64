/*
 * Forwards a service's lifecycle and commands to the shared RetrySummaryCardProxy instance.
 * onCreate applies the theme, records service use, takes a configuration snapshot, marks the
 * running status and registers a power-save watcher. onDestroy unregisters the watcher and closes
 * dialogs on the main thread. The start, save and stop-listening commands go straight to the
 * proxy, and every configuration change is passed on to it as well.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.RetrySummaryService
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.support.PowerSaveModeWatcher
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog

class RetryServiceEnterProxyManager {

    /**
     * Last known configuration; onCreate sets it, and afterwards it changes only on a UI-mode
     * change.
     */
    private var configuration = Configuration()

    private var enterHelper = PowerSaveModeWatcher()

    private var isActive = false

    private var context: Context = AccessibilityApplication.getContext()

    fun onConfigurationChanged(newConfig: Configuration) {
        // diff returns a bitmask of the fields that differ; only a UI-mode change, such as
        // switching night mode, refreshes the snapshot, so other changes keep being compared with
        // the older one.
        val diff = newConfig.diff(configuration)
        if (isScreenConfigChanged(diff)) {
            configuration.setTo(newConfig)
        }
        RetrySummaryCardProxy.instance.onConfigurationChanged(newConfig)
    }

    fun onCreate(force: Boolean = false) {
        AppLog.debug(TAG, "onCreate")

        context.setTheme(R.style.AppTheme)
        TrackBase.trackServiceUse(context)
        // Gives onConfigurationChanged a baseline to diff against.
        configuration.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, force)
        // When power-save mode is reported, the summary is stopped, and so saved as by
        // saveSummary, 2500 ms later on the main thread.
        enterHelper.register {
            ThreadUtils.postToMainDelayed(
                2500
            ) {
                AppLog.warn(TAG, "powerSaveMode save summary")
                RetrySummaryCardProxy.instance.stopSummary()
            }
        }
        RetrySummaryCardProxy.instance.selfProtect()
    }

    fun onDestroy() {
        isActive = false
        enterHelper.unregister()
        // Dialog cleanup touches UI, so it is posted to the main thread.
        ThreadUtils.postToMain {
            OverlayPermissionDialog.releaseDialog()
            RetrySummaryCardProxy.instance.closeMutexDialog()
        }
    }

    fun setCallback(callback: RetrySummaryService.SummaryCallback?) {
        RetrySummaryCardProxy.instance.registerCallSummaryListener(callback)
    }

    fun showOverlayIfNeeded(): Boolean {
        val dlg = OverlayPermissionDialog
        // True means the permission dialog was posted, telling the caller that overlay permission
        // is still missing.
        if (dlg.needsOverlayPermission(context)) {
            dlg.postShowPermissionDialog()
            return true
        }
        return false
    }

    fun startSummary(info: RetrySummaryInfo?) {
        isActive = false
        RetrySummaryCardProxy.instance.startAudioRecordAndAsr(info)
    }

    fun saveSummary() {
        RetrySummaryCardProxy.instance.stopSummary()
    }

    fun stopProcess() {
        RetrySummaryCardProxy.instance.unRegisterCallSummaryListener()
    }

    /**
     * Read from settings on every access, never cached.
     */
    val isSupported: Boolean
        get() = SettingUtils.getCallSummaryRealSwitchStatus()

    private fun isScreenConfigChanged(configNatureChangedMask: Int): Boolean {
        return (configNatureChangedMask and ActivityInfo.CONFIG_UI_MODE) != 0
    }

    companion object {
        private const val TAG = "RetryServiceEnterProxyManager"
    }
}
