/*
 * Decides from a call's package name and foreground activity whether a VoIP call is ignored or may
 * really end, and reads or resets a notification nickname through the translate engine. The object
 * keeps no state. Only canRealEnd asks the platform anything: it checks which apps are recording.
 * The other helpers compare against fixed package strings.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.SimpleAudioSceneInfo
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * VoIP 接收器事件处理
 * @ClassName [VoipReceiverHelper]
 */
object VoipReceiverHelper {

    fun onPackageEvent(pkgName: String?) {
    }

    /**
     * 判断是否忽略本次通话：微信小程序在运行，或 TT 当前不在会议界面
     */
    fun isIgnoredCall(llmRealEnable: Boolean, callPkgName: String?, currentActivityName: String?): Boolean {
        // For this package the call is ignored whenever the activity name contains the mini-app UI
        // class, whatever llmRealEnable is.
        if ("com.tencent.mm" == callPkgName && currentActivityName != null
            && currentActivityName.contains("com.tencent.mm.plugin.appbrand.ui.AppBrandUI")) {
            AppLog.warn("VoipReceiverHelper", "onReceive(), is wx mini app run")
            return true
        }
        // This case applies only when llmRealEnable is true. The call is ignored unless the
        // activity is exactly the in-meeting one, so a null activity name is also ignored.
        if (llmRealEnable && "com.teamtalk.im" == callPkgName
            && "com.tencent.wemeet.sdk.meeting.inmeeting.InMeetingActivity" != currentActivityName) {
            AppLog.warn("VoipReceiverHelper", "onReceive(), is tt but is not meet")
            return true
        }
        return false
    }

    /**
     * 检查是否可以真正结束
     */
    fun canRealEnd(pkg: String?): Boolean {
        // 飞书、电报、snapchat、华为：仅当该应用已不在使用麦克风时才可结束
        if ("com.ss.android.lark" == pkg || "org.telegram.messenger" == pkg
            || "com.snapchat.android" == pkg || "com.huawei.CloudLink" == pkg) {
            // For the four listed packages the result is true when no recorder reports this
            // package or when nothing records at all. For example, recorders [a, pkg] give false
            // and [a] gives true.
            var preRunningApp: SimpleAudioSceneInfo? = null
            val runningMic = VoipScenesManager.getActiveAudioAppName(VoipScenesManager.getAudioManager(), "get_record_pid")
            if (!runningMic.isEmpty()) {
                for (microphone in runningMic) {
                    if (microphone.packageName == pkg) {
                        preRunningApp = microphone
                        break
                    }
                }
            } else {
                AppLog.warn("VoipReceiverHelper", "checkCanRealEnd running mic is empty")
                return true
            }
            return preRunningApp == null
        } else if (!pkg.isNullOrBlank()) {
            return true
        }
        return false
    }

    /**
     * 根据包名获取昵称（仅微信）
     */
    @JvmStatic
    fun getNicknameByPackage(pkg: String?): String? {
        if ("com.tencent.mm" == pkg) {
            // The value comes straight from the engine and may be null. Every other package gets
            // null without calling the engine.
            return TranslateClients.getTranslateEngine().getNotificationName(pkg).also {
                AppLog.debug("VoipReceiverHelper", "getNicknameByPackage from auto recommend $it")
            }
        }
        return null
    }

    fun isLarkPackage(pkg: String?): Boolean {
        return "com.ss.android.lark" == pkg
    }

    @JvmStatic
    fun isWeChatPackage(pkg: String?): Boolean {
        return "com.tencent.mm" == pkg
    }

    @JvmStatic
    fun dismissPackageCall(pkg: String?) {
        // A null package leaves the engine untouched.
        pkg?.let {
            TranslateClients.getTranslateEngine().resetNotificationName(it)
        }
    }

}
