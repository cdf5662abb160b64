/*
 * Handles delayed end-of-call messages for VoIP packages on the main looper through the single
 * shared instance. Messages carry the package name as their obj, so a null package makes the
 * handler ignore the message. Codes 1 and 2 finish a call: they check that it can really end,
 * remove the package from CallEntranceData's set, and only if it was present start summary
 * processing on a worker pool. Processing reports the start, removes the global business and, in
 * its callback, closes cards or exits the UI before resetting subtitle state and releasing
 * combined sessions. Codes 3 and 4 only stop VoIP audio mixing, and code 3 first checks that the
 * call can really end.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.subtitle.SubtitleState
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessRestartManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

class VoipCallDelayHandler : Handler(Looper.getMainLooper()) {
    fun sendDelayedMessage(what: Int, packageName: String?, delayMillis: Long) {
        val message = obtainMessage(what)
        message.obj = packageName
        sendMessageDelayed(message, delayMillis)
    }

    override fun handleMessage(msg: Message) {
        AppLog.warn("VoipCallDelayHandler", "handleMessage(), ${msg.what}")
        when (msg.what) {
            1, 2 -> {
                val packageName = msg.obj as? String ?: return
                // Messages that arrive while the call cannot really end are dropped and not
                // rescheduled.
                if (!VoipReceiverHelper.canRealEnd(packageName)) {
                    AppLog.warn(
                        "VoipCallDelayHandler",
                        "handleMessage(), return by checkCanRealEnd false"
                    )
                    return
                }
                val removeResult = CallEntranceData.voipPackages.remove(packageName)
                AppLog.info(
                    "VoipCallDelayHandler",
                    "handleMessage, size = ${CallEntranceData.voipPackages.size}" + ",removeResult=$removeResult"
                )
                // The removal result guards against starting a second summary when another message
                // for the same package has already removed it.
                if (removeResult) {
                    scheduleSummary(packageName, true)
                }
            }

            3 -> {
                val packageName = msg.obj as? String ?: return
                if (!VoipReceiverHelper.canRealEnd(packageName)) {
                    AppLog.warn(
                        "VoipCallDelayHandler",
                        "handleMessage(),EVENT_REMOVE_VOIP_PACKAGE_EARLIER, return by checkCanRealEnd false"
                    )
                    return
                }
                updateMixAudio(packageName)
            }

            // Unlike code 3, this stops mixing without checking whether the call can really end.
            4 -> {
                val packageName = msg.obj as? String ?: return
                updateMixAudio(packageName)
            }
        }
    }

    /**
     * Does nothing unless mixing is needed. The package name is resolved to a uid, because mixing
     * is stopped per uid.
     */
    private fun updateMixAudio(packageName: String) {
        if (MixPromptAudioManager.isNeedMixAudio()) {
            val uid = AppUtils.getUidFromPackage(
                AccessibilityApplication.getInstance(), packageName
            )
            MixPromptAudioManager.stopVoipMix(uid)
        }
    }

    private fun handleVoipEnd(packageName: String) {
        SubtitleState.getInstance().isReady = true
        SubtitleState.getInstance().lastCallId = packageName
        // 清除通话状态
        SettingUtils.setAppCallStateForSidebar(0)
        AppLog.warn("VoipCallDelayHandler", "handleMessage(), combine card")
        // 释放所有资源
        CombineGlobalUIControl.instance.releaseSessions()
        // This clears pending messages on the shared handler that carry this package.
        removeCallbacksAndMessages(packageName)
    }

    /**
     * Reporting, bundle building and the removal request run on a worker thread. handleVoipEnd
     * runs inside the removal callback after either branch, so subtitle state is reset whether all
     * cards are closed or only the UI exits. dismissPackageCall is issued right after the removal
     * request on the pool thread and does not wait for the callback.
     */
    private fun scheduleSummary(packageName: String, checkCallState: Boolean) {
        ThreadUtils.executeOnPool {
            SummaryDataTrackReporter.reportEventStartSummary(
                1, packageName
            )
            val bundle = CallEntranceData.buildBundleForPackage(packageName, checkCallState)
            GlobalBusinessRestartManager.removeGlobalBusiness(bundle) { needEnd ->
                if (needEnd) {
                    CombineGlobalUIControl.instance.addCloseAllTask()
                } else {
                    val exitListener: ExitListener? = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                    exitListener?.exitIfNeeded()
                }
                AppLog.info("VoipCallDelayHandler", "removeGlobalBusiness, need end application")
                handleVoipEnd(packageName)
            }
            VoipReceiverHelper.dismissPackageCall(packageName)
        }
    }

    companion object {
        /**
         * The handler is created eagerly when the companion object loads, so later calls reach the
         * main looper and share one message queue.
         */
        val instance: VoipCallDelayHandler = VoipCallDelayHandler()
    }
}
