package com.coloros.accessibilityassistant.subtitle.recordsummary

import android.content.Context
import android.content.res.Configuration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.SummaryService
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog

/**
 * [SummaryService]'s side of the record summary: the gates before a start (overlay permission,
 * statement) and the hand-over to [RecordSummaryHolder].
 */
class RecordSummaryManager {

    private val context: Context = AccessibilityApplication.getContext()

    private val configuration = Configuration()

    /**
     * Without the overlay permission the permission dialog is shown, and true tells the caller not
     * to go on.
     */
    val isOverlayShowing: Boolean
        get() {
            if (OverlayPermissionDialog.needsOverlayPermission(context)) {
                OverlayPermissionDialog.postShowPermissionDialog()
                return true
            }
            return false
        }

    /**
     * The statement is agreed and the device's AI Unit can summarise.
     */
    val isStatementAccepted: Boolean
        get() = SettingUtils.getCallSummaryRealSwitchStatus()

    /**
     * The stored statement flag is true while the statement is still to be shown.
     */
    val isAgreed: Boolean
        get() = !SubtitlePrefDb.isSubtitleStatementAgreed()

    fun initialize() {
        AppLog.debug(TAG, "initialize")
        configuration.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, false)
    }

    fun onConfigChanged(newConfig: Configuration) {
        AppLog.debug(TAG, "onConfigChanged diff:${newConfig.diff(configuration)}")
        configuration.setTo(newConfig)
    }

    fun registerCallback(callback: SummaryService.SummaryCallback?) {
        RecordSummaryHolder.instance.registerCallback(callback)
    }

    fun unregisterCallback() {
        RecordSummaryHolder.instance.unregisterCallback()
    }

    /**
     * Starts the summary of [info]'s recording.
     */
    fun updateSummary(info: RecordSummaryInfo?) {
        RecordSummaryHolder.instance.start(info)
    }

    fun release() {
        AppLog.debug(TAG, "release")
        SubtitlePrefDb.notifyRunningStatusChanged(context, false, false)
        ThreadUtils.postToMain {
            OverlayPermissionDialog.releaseDialog()
        }
    }

    companion object {
        private const val TAG = "RecordSummaryManager"
    }
}
