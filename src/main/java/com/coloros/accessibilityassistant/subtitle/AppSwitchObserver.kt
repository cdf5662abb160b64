/*
 * Watches app and activity switches and, when one specific package or activity comes to the front,
 * asks a module to stand down. The subtitle UI's exit listener hears of it when mIsSubtitle is
 * true; otherwise the speech UI's ready callback does. Exit events are ignored. The UI interface
 * is looked up through the module routers at each event, so nothing is cached between events.
 */
package com.coloros.accessibilityassistant.subtitle

import androidx.annotation.Keep
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchManager
import speech.ReadyCallbacks
import speech.SpeechImplRouter
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

@Keep
class AppSwitchObserver(val mIsSubtitle: Boolean) :
    OplusAppSwitchManager.OnAppSwitchObserver {
    override fun onAppEnter(colorAppEnterInfo: OplusAppEnterInfo) {
        // Only an exact match on the entering package name reacts; every other app entry does
        // nothing.
        if (colorAppEnterInfo.targetName == "com.coloros.logkit") {
            if (mIsSubtitle) {
                // The nullable cast lets a missing UI interface pass as null, which skips the
                // call, but a UI interface of another non-null type would throw
                // ClassCastException.
                val mExitListener: ExitListener? = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                if (mExitListener != null) {
                    mExitListener.exitIfNeeded()
                }
            } else {
                val mListener: ReadyCallbacks? = SpeechImplRouter.instance.getUiInterface() as ReadyCallbacks?
                if (mListener != null) {
                    mListener.onReady()
                }
            }
        }
    }

    override fun onAppExit(colorAppExitInfo: OplusAppExitInfo) {
    }

    /**
     * Like onAppEnter: only the matched activity counts, and mIsSubtitle picks whether the subtitle
     * exit listener or the speech ready callback hears of it.
     */
    override fun onActivityEnter(info: OplusAppEnterInfo?) {
        if (info != null) {
            val targetName = info.targetName
            // Logged for every activity entry with a non-null info, before the target name is
            // compared.
            AppLog.debug(
                "SubtitleSysStatusManager",
                "stopTranslationService..." + info.targetName
            )
            if (targetName == "com.coloros.directui.ui.recognizeMusic.RecognizeMusicPermissionActivity") {
                if (mIsSubtitle) {
                    val mExitListener: ExitListener? = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
                    if (mExitListener != null) {
                        mExitListener.exitIfNeeded()
                    }
                } else {
                    val mListener: ReadyCallbacks? = SpeechImplRouter.instance.getUiInterface() as ReadyCallbacks?
                    if (mListener != null) {
                        mListener.onReady()
                    }
                }
            }
        }
    }

    override fun onActivityExit(colorAppExitInfo: OplusAppExitInfo) {
    }
}
