/*
 * Gates the opening of the subtitle card behind device, mode, statement and smart-voice checks.
 * startRunning rejects unsupported devices and breath, power-save or children mode, then asks
 * asynchronously whether voice summary is supported and, if so, calls openSubtitleCard.
 * openSubtitleCard either starts the card at once, shows a toast offering to enable smart voice,
 * or opens the statement screen. The statement screen gets a binder listener, which is kept in
 * pendingPrivacyListener until it answers; a finished answer starts the card, after the call
 * summary plugin is downloaded if needed. One lazily created instance holds this state, and
 * onCreate seeds lastConfig, which onConfigurationChanged then keeps in step.
 */
package com.coloros.accessibilityassistant

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.audio.AudioRecordingHelper
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.language.SupportSummaryLanguageManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.BreathModeUtils
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.widget.CustomSnakeToast
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import com.oplus.summary.ISummaryPrivacyListener
import floatwindow.FloatWindowHelper

/**
 * 字幕服务入口代理类：检查隐私政策与智能语音开关后打开字幕卡片
 */
class SubtitleEnterProxyManager {

    companion object {
        private const val TAG = "SubtitleServiceEnterProxyManager"

        /**
         * Created on first access under a lock, so every thread sees the same single instance.
         */
        val instance: SubtitleEnterProxyManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SubtitleEnterProxyManager()
        }
    }

    /**
     * Baseline that onConfigurationChanged diffs against; it stays an empty Configuration until
     * onCreate copies in the current resources configuration.
     */
    private var lastConfig = Configuration()

    /**
     * Read from the application on every access rather than cached.
     */
    private val context: Context
        get() = AccessibilityApplication.getAppContext()

    /** The listener handed to the statement screen, until it answers. */
    @Volatile
    private var pendingPrivacyListener: ISummaryPrivacyListener? = null

    /** True while the statement screen opened for a start has not answered yet. */
    fun hasActiveSession(): Boolean = pendingPrivacyListener != null

    /**
     * Builds the binder the statement activity calls back on. Only a Bundle with isFinished true
     * goes further: if call summary is already supported the card starts, otherwise the privacy
     * guide check and plugin download run first. A null Bundle or isFinished false only clears the
     * pending listener and logs.
     */
    private fun createPrivacyListener(onFinished: () -> Unit): ISummaryPrivacyListener.Stub =
        object : ISummaryPrivacyListener.Stub() {
            override fun onRecordSummaryState(configuration: Bundle?) {
                // Cleared before anything else, so hasActiveSession turns false on any answer,
                // finished or not.
                pendingPrivacyListener = null
                val needPrivacy = isPrivacyPolicyNeeded()
                AppLog.debug(
                    TAG,
                    "startRunning, onRecordSummaryState = $needPrivacy"
                )
                if (configuration != null && configuration.getBoolean("isFinished")) {
                    if (DownloadAiManager.isCallSummarySupported()) {
                        onFinished()
                        // The card start runs before the agreement is recorded, both here and in
                        // the download success path.
                        SettingUtils.markPrivacyAgreed()
                    } else {
                        DownloadAiManager.checkPrivacyGuide({ checkUpdate->
                            AppLog.info(TAG, "startRunning: checkAiUnitPrivacyGuide checkUpdate = $checkUpdate")
                            DownloadAiManager.download(R.string.export_download_ai_voice_plugin_message, checkUpdate, { // success
                                onFinished()
                                SettingUtils.markPrivacyAgreed()
                            }, { msg->
                                if ("download_aiunit_cancel" != msg) {
                                    ViewAnimUtils.showMessageByIdWithDuration(R.string.download_failed, R.drawable.global_logo)
                                }
                            })
                        }, {  // failed
                            ViewAnimUtils.showMessageByIdWithDuration(R.string.download_failed, R.drawable.global_logo)
                        })
                    }
                }
            }
        }

    /**
     * Builds a zero-sized view and posts the add, callback and remove to the main thread with a
     * delay of 1, so the callback runs while that window is attached.
     */
    private fun runWithOverlay(callback: () -> Unit) {
        val view = View(context)
        val params = WindowManager.LayoutParams().apply {
            width = 0
            height = 0
            type = 2314
        }
        ThreadUtils.postToMainDelayed(1) {
            addAndRemoveOverlay(view, params, callback)
        }
    }

    /**
     * The view is added, the callback runs, and then the view is removed. runCatching logs any
     * exception from these steps and does not rethrow it, and a throw stops the steps that follow
     * it.
     */
    private fun addAndRemoveOverlay(
        view: View,
        params: WindowManager.LayoutParams,
        callback: () -> Unit
    ) = runCatching {
        FloatWindowHelper.addView(context, view, params)
        callback()
        // removeViewImmediate detaches the view synchronously, before this call returns.
        lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }.value.removeViewImmediate(view)
    }.onFailure {
        AppLog.error(TAG, "grantSlideBarType error: $it")
    }

    /**
     * Sends a local broadcast, then, inside the overlay window, registers a listener and launches
     * the statement activity with that listener as a binder extra.
     */
    private fun showPrivacyPolicy(
        startCardMethod: () -> Unit,
        delayStartStatement: Boolean
    ) {
        val openAction = {
            LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
                .sendBroadcast(Intent("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity").setPackage("com.coloros.accessibilityassistant"))
            runWithOverlay {
                val listener = createPrivacyListener(startCardMethod)
                // Stored before the activity start is posted, so hasActiveSession is already true
                // while the launch waits out its delay.
                pendingPrivacyListener = listener
                AppLog.info(TAG, "startRunning, handlePrivacyPolicyPath delayStartStatement= $delayStartStatement")
                // The launch waits 100 when delayStartStatement is set, otherwise 0.
                ThreadUtils.postToMainDelayed(if (delayStartStatement) 100 else 0) {
                    val bundle = Bundle().apply {
                        putBinder("binder", listener)
                        putInt("from", 6)
                    }
                    context.startActivity(
                        Intent("action.oplus.accessibilityassistant.record.usernotice").apply {
                            addFlags(268533760)
                            setPackage("com.coloros.accessibilityassistant")
                            putExtras(bundle)
                        }
                    )
                }
            }
        }

        openAction()
    }

    /**
     * 512 is Configuration.CONFIG_UI_MODE. A diff of 516 gives true, and a diff of 4 gives false.
     */
    private fun isUiModeChanged(diff: Int): Boolean = (diff and 512) != 0

    /**
     * Any one of the four conditions sends the start through the statement screen. For example,
     * with the real call summary switch off, the statement shows even if every stored flag is
     * false.
     */
    private fun isPrivacyPolicyNeeded(): Boolean =
        SubtitlePrefDb.isSubtitleStatementAgreed() || SubtitlePrefDb.isSubtitleStateUnset()
                || SubtitlePrefDb.isExpFirstShowFluidCardTip() || !SettingUtils.getCallSummaryRealSwitchStatus()

    /**
     * With autoRecord set, nothing is shown. Otherwise a toast offers an action that persists the
     * switch as on, reports the event, publishes true to the live switch value and shows a success
     * message.
     */
    private fun showEnableSmartVoiceTip(autoRecord: Boolean) {
        if (autoRecord) {     // 自动录音时不弹窗提示
            AppLog.info(TAG, "showEnableSmartVoiceTipUnless: autoRecord is true")
            return
        }
        CustomSnakeToast.show(ResourceUtils.getString(R.string.smart_voice_disable_toast), ResourceUtils.getString(R.string.action_open)) {
            SubtitlePrefDb.setEnableSmartVoiceSwitch(true)
            SummaryDataTrackReporter.reportEventDisableSmartVoice(true)
            SmartVoiceDataManger.enableSmartVoiceSwitchStatus.setValue(true)
            val str = AccessibilityApplication.getAppContext().getString(R.string.enable_smart_voice_success)
            ViewAnimUtils.showMessageWithDuration(str, R.drawable.global_logo)
        }
    }

    /**
     * Chooses among starting the card now, showing the smart-voice tip, or going through the
     * statement screen first.
     */
    private fun openSubtitleCard(
        autoRecord: Boolean,
        delayStartStatement: Boolean,
        isForceExpandCard: Boolean,
        needChangeExpandStatus: Boolean,
        showSuccessCallback: (() -> Unit)?
    ) {
        // The smart-voice switch is checked again here because this may run much later, from the
        // statement listener. When enabled, it runs the success callback, audio initialisation,
        // card init and then the language update, in that order.
        val startCardMethod: () -> Unit = {
            AppLog.debug(TAG, "startRunning, openSubtitleCard method invoke")
            if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
                showEnableSmartVoiceTip(autoRecord)
            } else {
                showSuccessCallback?.invoke()
                AudioRecordingHelper.startInitialization()
                SubtitleViewManager.instance.startInit(isForceExpandCard, needChangeExpandStatus)
                SupportSummaryLanguageManager.updateSummaryLanguage(true, 1000, 8)
            }
        }
        // The statement check comes before the smart-voice check, so with both pending the user
        // sees the statement first and the tip only after answering.
        if (isPrivacyPolicyNeeded()) {
            AppLog.debug(TAG, "startRunning, showPrivacyPolicy, $isForceExpandCard, $needChangeExpandStatus")
            showPrivacyPolicy(startCardMethod, delayStartStatement)
        } else if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            showEnableSmartVoiceTip(autoRecord)
        } else {
            AppLog.info(TAG, "startRunning, no need showPrivacyPolicy, $isForceExpandCard, $needChangeExpandStatus")
            startCardMethod()
        }
    }

    /**
     * lastConfig is updated only when the ui-mode bit differs. Other changes leave it as it was,
     * and later diffs ignore them anyway.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (isUiModeChanged(newConfig.diff(lastConfig))) {
            lastConfig.setTo(newConfig)
        }
    }

    /**
     * Applies the theme, starts tracking, seeds lastConfig from current resources and reports the
     * running status as true, passing isRestart along.
     */
    fun onCreate(isRestart: Boolean = false) {
        AppLog.debug(TAG, "onCreate")
        context.setTheme(R.style.AppTheme)
        TrackBase.initTrack(context)
        lastConfig.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, isRestart)
    }

    fun releaseOverlayDialog() {
        OverlayPermissionDialog.releaseDialog()
        // A statement screen left without an answer no longer holds later starts back.
        pendingPrivacyListener = null
    }

    /**
     * Every path returns START_NOT_STICKY. The card opens later, inside the isSupportVoiceSummary
     * callback, so the return value does not show whether it opened.
     */
    fun startRunning(
        delayStartStatement: Boolean = false,
        isForceExpandCard: Boolean,
        needChangeExpandStatus: Boolean,
        backgroundCheckUpdate: Boolean = false,
        extra: String? = null,
        autoRecord: Boolean = false,
        showSuccessCallback: (() -> Unit)? = null
    ): Int {
        // With no smart-voice support, the scene is saved as unsupported and nothing is shown.
        if (!SmartVoiceDataManger.checkIsSupportSmartVoice()) {
            SettingUtils.saveSceneSupportAsync(false)
            return Service.START_NOT_STICKY
        }
        // Only outside breath, power-save and children mode does the support check run, refreshing
        // in the background when backgroundCheckUpdate is set.
        if (!BreathModeUtils.isBreathMode(AccessibilityApplication.getAppContext()) && !SettingUtils.isPowerSaveMode() && !CommonUtil.isChildrenModeOn) {
            SettingUtils.isSupportVoiceSummary(isUpdate = backgroundCheckUpdate) { isSupport->
                AppLog.info(TAG, "onStartCommand: isSupportVoiceSummary isSupport = $isSupport, backgroundCheckUpdate = $backgroundCheckUpdate")
                if (isSupport) {
                    openSubtitleCard(autoRecord, delayStartStatement, isForceExpandCard, needChangeExpandStatus, showSuccessCallback)
                }
            }
            return Service.START_NOT_STICKY
        }
        // Reached when any of the three modes is on: the user is told the function is unavailable,
        // and the scene is saved as unsupported.
        ViewAnimUtils.showMessageByIdWithDuration(R.string.function_not_available_in_current_mode, R.drawable.global_logo)
        SettingUtils.saveSceneSupportAsync(false)
        return Service.START_NOT_STICKY
    }

    /**
     * Returns true only when overlay permission is missing and the permission dialog was posted.
     * Otherwise it returns false and shows nothing.
     */
    fun showOverlayPermissionIfNeeded(): Boolean {
        val helper = OverlayPermissionDialog
        if (helper.needsOverlayPermission(context)) {
            helper.postShowPermissionDialog()
            return true
        }
        return false
    }
}
