package subtitle

import android.content.Context
import app.proxy.ModuleUiInterface
import com.oplus.summary.IGlobalSubtitleBinder

/**
 * The subtitle module's UI side: its binder, voice state, exit and the start of the global voice
 * business.
 */
interface ExitListener : ModuleUiInterface {
    fun getBinder(): IGlobalSubtitleBinder.Stub
    fun onEmpty()
    fun stopVoiceAndCheck()
    fun isVoiceActive(): Boolean
    fun exitIfNeeded()
    fun isAgreed(applicationContext: Context): Boolean
    fun isSupported(context: Context): Boolean
    fun onExit()
    fun exitFloatSpaceByOtherInterface()
    fun startGlobalVoiceBusiness(
        pkgName: String?,
        switchSender: Boolean,
        IsPlayInquireTipAudioDuration: Boolean,
        IsShowIntroductionInGuide: Boolean,
        IsExitSubtitleViewOnTalkBackOpen: Boolean,
        doOnResume: (() -> Unit)?
    )
}
