package com.coloros.accessibilityassistant.floatpanel

import android.view.animation.Animation
import business.BusinessServiceLocator
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.MutualExclusionManager
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.AppSwitchObserver
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.widget.MutualExclusionDialog
import service.ServiceLocator

/**
 * <b>Description:</b> 悬浮窗管理类
 */
class FloatViewManager private constructor() {
    companion object {
        private const val TAG = "FloatViewManager"

        /**
         * Kotlin lazy defaults to synchronized, so only one FloatViewManager is ever created.
         */
        private val instance: FloatViewManager by lazy {
            FloatViewManager()
        }

        // 获取单例实例
        fun getInstance(): FloatViewManager {
            return instance
        }
    }

    // 应用切换监听，首次使用时创建
    private val appSwitchObserver by lazy { AppSwitchObserver(false) }

    /**
     * 启用智能语音
     */
    private fun enableSmartVoice() {
        SubtitlePrefDb.setEnableSmartVoice(true)
        SummaryDataTrackReporter.reportSmartVoiceSwitch(true)
        SmartVoiceDataManger.getEnableSmartVoiceSwitchStatus().k(true)
        ViewAnimUtils.displayTextWithDuration(
            AccessibilityApplication.sContext.getString(R.string.enable_smart_voice_success),
            R.drawable.global_logo
        )
    }

    /**
     * When the show animation ends, true switches to the second panel and false schedules release.
     */
    class PanelShowListener(
        private val animShow :Boolean,
        private val manager: FloatViewManager
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // 动画开始，无需处理
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (animShow){
                manager.switch2Panel2()
            } else {
                manager.scheduleRelease()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // 动画重复，无需处理
        }
    }

    /**
     * When the dismiss animation ends, true shows the panel again and false schedules release.
     */
    class PanelDismissListener(
        private val animShow :Boolean,
        private val manager: FloatViewManager
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // 动画开始，无需处理
        }

        override fun onAnimationEnd(animation: Animation?) {
            AppLog.debug(TAG, "panelAnimationDismiss onAnimationEnd:" + animShow)
            if (animShow) {
                manager.showPanel()
            } else {
                manager.scheduleRelease()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // 动画重复，无需处理
        }
    }

    /**
     * 互斥确认后关闭正在进行的业务，300ms后执行回调或重新初始化
     */
    class SummaryCloseListener(
        private val state: MutualExclusionManager.MutualExclusionState,
        private val manager: FloatViewManager,
        private val dismiss: Boolean,
        private val onClosed: (() -> Unit)?
    ) : MutualExclusionDialog.MutexResultListener {
        /**
         * A declined mutex dialog changes nothing. Each open business is closed independently, so
         * one result can close several.
         */
        override fun onResult(success: Boolean) {
            if (!success) return
            if (state.isCallSummaryOpen) {
                AppLog.debug(TAG, "callSummaryOpen close")
                BusinessServiceLocator.getInstance().getBusiness()?.stopCallAnalysis()
                BusinessServiceLocator.getInstance().getBusiness()
                    ?.hideCallSummary(false)
            }
            if (state.isSummaryArticleOpen) {
                AppLog.debug(TAG, "thirdPartSummaryOpen close")
                BusinessServiceLocator.getInstance().getBusiness()?.showThirdPartSummary(false)
            }
            if (state.isSubtitleOpen) {
                AppLog.debug(TAG, "subtitleOpen close")
                BusinessServiceLocator.getInstance().getBusiness()
                    ?.stopSubtitle()
                GlobalSummaryManager.closeGlobalSummary()
                ServiceLocator.getInstance().getObserverRegistry()?.removeObserver(manager.appSwitchObserver)
            }
            if (state.isRetrySummaryOpen) {
                AppLog.info(TAG, "retrySummaryOpen close")
                BusinessServiceLocator.getInstance().getBusiness()?.hideRetrySummary(false)
            }
            // The 300 ms delay gives the closed businesses time before continuing. With dismiss
            // true, onClosed runs, and a null callback does nothing. With dismiss false, work is
            // reinitialised.
            val dismissClick = dismiss
            ThreadUtils.postToMainDelayed(300L) {
                if (dismissClick) {
                    onClosed?.invoke()
                } else {
                    manager.initWorkFor()
                }
            }
        }
    }

    class PluginLoadErrorHandler(
        private val manager: FloatViewManager
    ) : (String) -> Unit {
        /**
         * The error message is ignored. Any load error releases the manager.
         */
        override fun invoke(message: String) {
            manager.scheduleRelease()
        }
    }

    class PluginReadyHandler(
        private val manager: FloatViewManager
    ) : () -> Unit {
        override fun invoke() {
            AppLog.info(TAG, "initView(), download aiunit plugin success")
            // This is moved to the main thread before touching views. The order is: init work,
            // register the app watcher, then show the privacy guide, whose load error releases the
            // manager.
            ThreadUtils.runOnMainThread {
                manager.initWorkFor()
                manager.registerAppWatcherFor()
                manager.speechHelper.showPrivacyGuide(PluginLoadErrorHandler(manager), true)
            }
        }
    }

    /**
     * A download failure is only logged. No release or retry follows.
     */
    class PluginDownloadFailedHandler : (String) -> Unit {
        override fun invoke(reason: String) {
            AppLog.warn(TAG, "initView(), download aiunit plugin failed, reason = $reason")
        }
    }

    class PrivacyGuideFailedHandler : (String) -> Unit {
        override fun invoke(reason: String) {
            AppLog.warn(TAG, "initView(), aiunit privacy guide failed, reason = $reason")
        }
    }
}
