/*
 * Handles broadcasts about VoIP call recording state and turns them into subtitle start requests
 * or delayed stop work. onReceive takes system VoIP broadcasts through a series of early-return
 * checks: package, region, power-save, children mode, breath mode, then the app list and the
 * switches. When a call starts it records the package in CallEntranceData and launches the global
 * voice business. When a call ends, and whenever a translate broadcast arrives, it queues coded
 * messages on VoipCallDelayHandler through sendDelayedMessage, which will not queue a second
 * message with the same code and package.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.SubtitleState
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioDetailData
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.toPackageNames
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioRecordingHelper
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessRestartManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.BreathModeUtils
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.FreezeUtil
import com.coloros.accessibilityassistant.utils.SwitchApp
import com.coloros.accessibilityassistant.utils.ThreadUtils
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

/**
 * 接收VoIP通话录音的广播消息
 */
class VoipCallRecordReceiver : BroadcastReceiver() {

    /**
     * The extras are read before the action is checked, so "state" defaults to false (call ended)
     * for any broadcast that lacks the extra, including translate broadcasts. The order of the
     * checks below matters: each one returns early, so a later step runs only if every earlier
     * check passed.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // 当前通话状态（true：开始通话，false：结束通话）
        val state = intent.getBooleanExtra("VoiceCallState", false)
        val action = intent.action
        // 获取包名
        val callPackage = intent.getStringExtra("VoiceCallPackage")
        AppLog.info(
            TAG,
            "onReceive(), action : $action, state : $state, pkg = ${AppUtils.maskPackageName(callPackage)}"
        )
        // Translate broadcasts need no VoiceCallPackage; their package list is read in
        // receiveTranslate.
        if (intent.action == ACTION_AUDIO_TRANSLATE_RECORDING_STATE) {
            receiveTranslate(intent)
            return
        }
        // The top activity is read once and used both for the event report and for the ignore
        // check below.
        val topActivityName = VoipScenesManager.getTopActivityName()
        // Only system VoIP broadcasts are reported here; other actions are still logged.
        if (action == ACTION_AUDIO_SYSTEM_VOIP_CALL_RECORD_STATE) {
            SummaryDataTrackReporter.reportEventVoipReceiver(callPackage,
                state, topActivityName)
        }
        // 三方翻译正在录音时的通话结束处理
        if (!state && AudioRecordingHelper.isRecordingActiveNow()) {
            // This branch returns even when the package is not matched. An ended call that arrives
            // while AudioRecordingHelper reports active recording therefore never reaches the
            // normal end-of-call path below.
            AppLog.warn(TAG, "onReceive(),  isSupportTranslateRecording")
            if (!callPackage.isNullOrEmpty() && VoipReceiverHelper.isLarkPackage(callPackage)) {
                // 延迟发送控制与停止消息
                sendDelayedMessage(4, callPackage, 500L)
                sendDelayedMessage(1, callPackage, 1000L)
            }
            return
        }
        // Beyond this point callPackage is known to be non-null and non-empty.
        if (callPackage.isNullOrEmpty()) {
            AppLog.warn(TAG, "onReceive(),  callPackage is empty")
            return
        } else {
            // VoipReceiverHelper decides from the state, the package and the top activity whether
            // this event is dropped.
            if (VoipReceiverHelper.isIgnoredCall(state, callPackage, topActivityName)) {
                AppLog.warn(TAG, "onReceive(), checkCanInterceptVOIP return")
                return
            }
        }
        if (!SmartVoiceDataManger.isRegionSupportSmartVoice()) {
            AppLog.warn(TAG, "onReceive(), is UnSupportSmartVoice return")
            return
        }
        // 微信通话开始且字幕引擎开启时，关闭口袋模式
        if (state && VoipReceiverHelper.isWeChatPackage(callPackage)
            && ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
            AppLog.debug(TAG, "setPocketSensorOff")
            FreezeUtil.setPocketMode(false)
        }
        // The pocket-mode change above runs before this action check, so it also applies to
        // broadcasts with a different action.
        if (action != ACTION_AUDIO_SYSTEM_VOIP_CALL_RECORD_STATE) {
            AppLog.warn(TAG, "onReceive(), is not VOIP Call return")
            return
        }
        if (SettingUtils.isPowerSaveMode()) {
            AppLog.warn(TAG, "onReceive(), isPowerSaveMode")
            return
        }
        if (CommonUtil.isChildrenModeOn) {
            AppLog.warn(TAG, "onReceive(), isChildMode")
            return
        }
        if (BreathModeUtils.isBreathMode(AccessibilityApplication.getAppContext())) {
            AppLog.warn(TAG, "onReceive(), isBreathMode")
            return
        }
        // From here on only system VoIP broadcasts remain, and only when none of the device modes
        // above blocked them.
        if (state) {
            VoipReceiverHelper.onPackageEvent(callPackage)
            // The package must appear in the list from getSmartVoiceAppsAddTT(true); firstOrNull
            // returns the first entry whose pkgName matches.
            val appInWhiteList: SwitchApp? = SmartVoiceDataManger.getSmartVoiceAppsAddTT(true)
                .firstOrNull { switchApp -> switchApp.pkgName == callPackage }
            if (appInWhiteList == null) {
                AppLog.warn(TAG, "onReceive(), this app is not in white list")
                return
            }

            // The sidebar call state, the package record and the background global business are
            // all set before the agreement and switch checks. They therefore happen even when
            // automatic subtitles are not started.
            SettingUtils.setAppCallStateForSidebar(1)
            // 请求记录通话应用
            CallEntranceData.addVoipPackage(callPackage)
            // This runs on the thread pool, so onReceive does not wait for the global business
            // restart.
            postNewGlobalBusiness(callPackage, state)

            if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
                AppLog.warn(TAG, "onReceive(), statement is not agree")
                return
            }
            // 总开关
            if (!SmartVoiceDataManger.readAutoSmartVoiceSwitchStatus()) {
                AppLog.warn(TAG, "onReceive(),  autoSmartVoiceSwitchStatus = false")
                return
            }
            // 开启自动字幕
            if (!SmartVoiceDataManger.getAutoSmartVoiceEnableStatus()) {
                AppLog.warn(TAG, "onReceive(),  enableSmartVoice = false")
                return
            }
            if (!appInWhiteList.isChecked) {
                AppLog.warn(TAG, "onReceive(), this app is not checked")
                return
            }
            AppLog.info(
                TAG,
                "onReceive(), saved package = ${AppUtils.maskPackageNames(CallEntranceData.voipPackages)}"
            )
            // 取消线程中的任务
            VoipCallDelayHandler.instance
                .removeMessages(1, callPackage)
            VoipCallDelayHandler.instance
                .removeMessages(2, callPackage)
            VoipCallDelayHandler.instance
                .removeMessages(3, callPackage)
            VoipCallDelayHandler.instance
                .removeMessages(4, callPackage)
            // 启动字幕
            AppLog.debug(TAG, "start subtitle business")
            // The same cardExpanded value is passed to both boolean parameters of
            // startGlobalVoiceBusiness.
            val cardExpanded = SubtitlePrefDb.isCardExpanded()
            // If the UI interface is null, no business starts, but the source report below is
            // still sent.
            val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
            exitListener?.startGlobalVoiceBusiness(callPackage, cardExpanded, cardExpanded, true, true) {
                // This callback registers a recorder auto-start only when CallEntranceData says
                // the package supports auto record at that moment.
                if (CallEntranceData.isCurrentSupportAutoRecord(callPackage)){
                    CallEntranceData.setSummaryClickCallBack(
                        AutoStartFunctionInfo(
                            FluidCardType.RECORDER,
                            CallEntranceData.buildBundleForPackage(callPackage, true)
                        )
                    )
                }
            }
            // 上报字幕开启方式
            SubtitleReporterOs14.reportEventEnterSubtitleFromSource(
                "6",
                callPackage,
                false
            )
            // This return ends the call-start path; every other outcome of a started call has
            // already returned above.
            return
        } else {
            // 停止录音和识别
            SubtitleState.getInstance().isMuted = true
            // Code 4 is sent with the shorter 500 ms delay, so it fires before code 1 at 3000 ms.
            // Either message is skipped if one with the same code and package is already pending.
            sendDelayedMessage(1, callPackage, 3000)
            sendDelayedMessage(4, callPackage, 500)
        }
    }

    /**
     * The broadcast's parcelable list is compared with the VoIP packages recorded in
     * CallEntranceData. It uses the typed getParcelableArrayListExtra overload that takes a Class
     * argument.
     */
    private fun receiveTranslate(intent: Intent) {
        val pkgs = intent.getParcelableArrayListExtra("pkgs", AudioDetailData::class.java)
        val packageNames: List<String?>? = pkgs?.toPackageNames()
        val packagesStr = packageNames?.joinToString()
        val orderIds = GlobalBusinessCacheManager.listAsrUuids().joinToString()
        SummaryDataTrackReporter.reportEventAudioRecordingData(
            packagesStr, orderIds, true
        )
        AppLog.info(TAG, "receiveTranslate(), pkgs size = ${pkgs?.size}")
        // With no recorded VoIP package there is nothing to schedule, although the report above
        // has already been sent.
        if (CallEntranceData.voipPackages.isEmpty()) {
            AppLog.warn(TAG, "voipPackages empty, return")
            return
        }
        // When the list is null or empty, only the first recorded package gets messages: code 3 at
        // 500 ms, then code 2 at 1000 ms.
        if (pkgs.isNullOrEmpty()) {
            sendDelayedMessage(3,
                CallEntranceData.voipPackages.first(), 500)
            sendDelayedMessage(2,
                CallEntranceData.voipPackages.first(), 1000)
        } else {
            // Example: recorded [A, B] and pkgs holding only B. A gets code 3 at 500 ms and code 2
            // at 1000 ms, while any pending 2 and 3 for B are removed.
            for (item in CallEntranceData.voipPackages) {
                var recording = false
                for (audioDetailData in pkgs) {
                    if (item == audioDetailData.packageName) {
                        recording = true
                        break
                    }
                }
                AppLog.info(TAG, "pcks changed, recording = $recording, item = ${AppUtils.maskPackageName(item)}")
                if (recording) {
                    VoipCallDelayHandler.instance
                        .removeMessages(2, item)
                    VoipCallDelayHandler.instance
                        .removeMessages(3, item)
                } else {
                    sendDelayedMessage(3, item, 500)
                    sendDelayedMessage(2, item, 1000)
                }
            }
        }
    }

    /**
     * 发送消息
     */
    private fun sendDelayedMessage(what: Int, item: String?, delayTime: Long) {
        // If the handler already holds a message with this code and object, the new request is
        // dropped and the earlier delay is kept, not restarted.
        if (VoipCallDelayHandler.instance.hasMessages(what, item)) {
            AppLog.info(TAG, "sendMessage, hasMessages $what")
            return
        }
        VoipCallDelayHandler.instance.sendDelayedMessage(what, item, delayTime)
    }

    /**
     * isActive is passed through to buildBundleForPackage.
     */
    private fun postNewGlobalBusiness(packageName: String?, isActive: Boolean) {
        ThreadUtils.executeOnPool{
            startNewGlobalBusiness(packageName, isActive)
        }
    }

    companion object {
        private const val TAG = "VoipCallRecordReceiver"
        private const val ACTION_AUDIO_TRANSLATE_RECORDING_STATE =
            "com.oplus.translate.ACTION_AUDIO_VOIP_CALL_RECORD_STATE"
        private const val ACTION_AUDIO_SYSTEM_VOIP_CALL_RECORD_STATE =
            "android.media.ACTION_AUDIO_VOIP_CALL_RECORD_STATE"

        /**
         * If the cache manager reports no running business, nothing is restarted.
         */
        private fun startNewGlobalBusiness(packageName: String?, isActive: Boolean) {
            if (GlobalBusinessCacheManager.isEmpty()) {
                AppLog.warn(TAG, "startNewGlobalBusiness, no function is running")
                return
            }

            // The bundle is built with the same call as in the recorder callback, using the given
            // active flag.
            val bundle = CallEntranceData.buildBundleForPackage(packageName, isActive)
            GlobalBusinessRestartManager
                .startNewGlobalBusiness(bundle)
        }
    }
}
