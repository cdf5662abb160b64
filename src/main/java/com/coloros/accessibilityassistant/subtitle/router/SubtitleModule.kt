/*
 * Plugs the subtitle feature into the router's Module contract by returning two fixed objects. ui
 * is an ExitListener for starting, pausing and leaving the live-subtitle session. summary is a
 * ServiceCallback that also serves as the router's subtitle starter. Neither keeps state; both
 * forward calls to the SubtitleViewManager, GlobalSubtitleServiceProxy, SubtitleEnterProxyManager,
 * SubtitleService and preference singletons. Start requests, including summary.startDownload, go
 * through ui.startGlobalVoiceBusiness, which may wait for the global summary panel to close before
 * realStart runs.
 */
package com.coloros.accessibilityassistant.subtitle.router

import android.content.Context
import android.content.res.Configuration
import business.BusinessServiceLocator
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.SubtitleEnterProxyManager
import com.coloros.accessibilityassistant.SubtitleService
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.router.base.Module
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.view.SubtitleDisplay
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AppUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.summary.IGlobalSubtitleBinder
import router.SubtitleService as SubtitleStarter
import subtitle.ExitListener
import subtitle.ServiceCallback

class SubtitleModule : Module<ExitListener, ServiceCallback>() {

    companion object {

        const val TAG = "SubtitleModule"

        const val FROM_ROLL_BACK_PRIVATE_PAGE = "fromRollBackPrivate"

        /**
         * Wait for the global summary panel to close before a start; stopVoiceAndCheck waits 200
         * ms longer, 800 ms in all.
         */
        private const val DELAY_600MS = 600L
    }

    private val ui :ExitListener = object : ExitListener {
        override fun getBinder(): IGlobalSubtitleBinder.Stub {
            return GlobalSubtitleServiceProxy.instance.getBinder();
        }
        override fun onEmpty() {

        }

        // Calls pauseAllCards at once. After 800 ms on the main thread, it shows the
        // no-recognized-voice statement on the card view. It skips this when there is no card view
        // or the card is in selection mode.
        override fun stopVoiceAndCheck() {
            val instance =
                GlobalSubtitleServiceProxy.instance
            instance.pauseAllCards()
            ThreadUtils.postToMainDelayed(DELAY_600MS + 200) {
                val subtitleViewManager =
                    SubtitleViewManager.instance
                if (subtitleViewManager.getCardView() != null) {
                    val cardView: SubtitleDisplay = subtitleViewManager.getCardView()!!
                    if (!cardView.isSelectionMode()) {
                        subtitleViewManager.dispatchStatement(R.string.no_recognize_voice)
                    }
                }
            };
        }

        // Voice counts as active only while SubtitleViewManager reports an active call summary.
        override fun isVoiceActive(): Boolean {
            return SubtitleViewManager.instance.isCallSummaryActive()
        }

        // Does nothing unless the subtitle engine is marked open.
        override fun exitIfNeeded() {
            if (ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
                AppLog.debug(TAG, "realExitApp")
                SubtitleViewManager.instance.realExitApp();
            }
        }

        // The stored statement flag reads true while the statement is still to be agreed.
        override fun isAgreed(applicationContext: Context): Boolean =
            !SubtitlePrefDb.isSubtitleStatementAgreed()

        override fun isSupported(context: Context): Boolean = SubtitlePrefDb.isSupportedOnDevice()

        // A link opened from the floating window leaves the live subtitles first.
        override fun onExit() = exitIfNeeded()

        // Leaving the floating space from another interface takes the same guarded exit as onExit.
        override fun exitFloatSpaceByOtherInterface() = exitIfNeeded()

        override fun startGlobalVoiceBusiness(
            pkgName: String?,
            switchSender: Boolean,
            IsPlayInquireTipAudioDuration: Boolean,
            IsShowIntroductionInGuide: Boolean,
            IsExitSubtitleViewOnTalkBackOpen: Boolean,
            doOnResume: (() -> Unit)?
        ) {
            AppLog.debug(
                TAG, "startGlobalVoiceBusiness: ${
                    AppUtils.maskPackageName(pkgName)
                }"
            )

            // When the global summary panel is open, it is dismissed and closed, and the start is
            // delayed by 600 ms on the main thread. Otherwise the start runs at once. If
            // getBinderSet returns null, nothing is closed but the delay still applies.
            if (ApplicationMutualExclusionControl.isGlobalPanelOpen()) {
                AppLog.info(TAG, "has global summary panel show")
                BusinessServiceLocator.getInstance().getBinderSet()?.stopPanel()
                ThreadUtils.replaceOnMain(DELAY_600MS) {
                    realStart(
                        pkgName,
                        switchSender,
                        IsPlayInquireTipAudioDuration,
                        IsShowIntroductionInGuide,
                        IsExitSubtitleViewOnTalkBackOpen,
                        doOnResume
                    )
                }
            } else {
                realStart(
                    pkgName,
                    switchSender,
                    IsPlayInquireTipAudioDuration,
                    IsShowIntroductionInGuide,
                    IsExitSubtitleViewOnTalkBackOpen,
                    doOnResume
                )
            }
        }

        // Chooses between resuming the visible session, stopping because a session is already
        // active, or starting a new run. Example: while the subtitle view is really shown,
        // doOnResume runs first, then doBusinessOnResume, and startRunning is skipped.
        private fun realStart(
            pkgName: String?,
            switchSender: Boolean,
            IsPlayInquireTipAudioDuration: Boolean,
            IsShowIntroductionInGuide: Boolean,
            IsExitSubtitleViewOnTalkBackOpen: Boolean,
            doOnResume: (() -> Unit)?
        ) {
            AppLog.debug(
                TAG,
                "realstart GlobalVoiceBusiness: ${
                    AppUtils.maskPackageName(pkgName)
                }"
            )

            val subtitleEnterProxyManager = SubtitleEnterProxyManager.instance
            // The proxy is set up before either early return, so it stays set up even when no new
            // start happens.
            subtitleEnterProxyManager.onCreate()
            val subtitleViewManager = SubtitleViewManager.instance
            if (subtitleViewManager.isRealShow()) {
                AppLog.debug(TAG, "getRealShow()")
                doOnResume?.invoke()
                subtitleViewManager.doBusinessOnResume()
                return
            } else if (SubtitleEnterProxyManager.instance.hasActiveSession()) {
                AppLog.debug(TAG, "showOpenOverlaySwitchDialog()")
                return
            }
            // The first argument is fixed to false here. The order differs from this method's
            // parameters: pkgName goes fifth and the talk-back exit flag sixth.
            subtitleEnterProxyManager.startRunning(
                false, switchSender,
                IsPlayInquireTipAudioDuration,
                IsShowIntroductionInGuide,
                pkgName,
                IsExitSubtitleViewOnTalkBackOpen,
                doOnResume
            )
        }

    }

    /**
     * Implements both ServiceCallback and the router's SubtitleService, imported as
     * SubtitleStarter, so one object fills both roles.
     */
    private  val  summary :ServiceCallback = object : ServiceCallback, SubtitleStarter {
        override fun stopService() {
            SubtitleService.stopService(AccessibilityApplication.getInstance())
        }

        // Resets the not-save flag and the tile service state, then scrolls the proxy view to its
        // end. Without a proxy view it scrolls the card view instead; with neither, only the two
        // states change.
        override fun hideCard() {
            GlobalRecordManager.setNotSaveFlag(false)
            SubtitleCardManager.instance.setSubtitleTileServiceState(false)
            val subtitleViewManager = SubtitleViewManager.instance
            val proxyView =
                subtitleViewManager.remoteViewHolder.mProxyView
            if (proxyView != null) {
                proxyView.scrollToEnd()
            } else {
                val subCardView = subtitleViewManager.getCardView()
                subCardView?.scrollToEnd()
            }
        }

        override fun closeSubtitle(context: Context) {
            // The exit runs later on the main thread, not on the caller's thread.
            ThreadUtils.postToMainDelayed {
                SubtitleViewManager.instance.realExitApp()
            }
        }

        // immediately and closeResult pass unchanged to exitAppLater; context is not used.
        override fun closeSubtitleSelf(
            context: Context,
            immediately: Boolean,
            closeResult: ((Boolean) -> Unit)?
        ) {
            AppLog.info(
                TAG,
                "closeSubtitleSelf exitApp"
            )
            ThreadUtils.postToMainDelayed {
                SubtitleViewManager.instance.exitAppLater(immediately, closeResult)
            }
        }

        override fun isShowing(): Boolean {
            return SubtitleViewManager.instance.isRealShow()
        }

        // A null configuration is ignored.
        override fun onConfigurationChanged(cfg: Configuration?) {
            cfg?.let {
                SubtitleViewManager.instance.onConfigurationChanged(it)
            }
        }

        // Same check as isShowing, with the result logged.
        override fun isShowOnDestroy(): Boolean {
            val isShow = SubtitleViewManager.instance.isRealShow()
            AppLog.info(
                TAG,
                "onDestroy SplitActivity.isShow = $isShow"
            )
            return isShow
        }

        override fun startService(applicationContext: Context) {
            SubtitleService.startForegroundService(applicationContext)
        }

        // The card view is removed at once, while the proxy clears its view through its delayed
        // path.
        override fun destroy() {
            SubtitleViewManager.instance.removeCardView()
            GlobalSubtitleServiceProxy.instance.clearViewDelayed()
        }

        override fun setFullScreen(isFullScreen: Boolean) {

            SubtitleViewManager.instance.saveAndExit(isFullScreen)

        }

        // When the subtitles are really shown, the exit dialog is shown first; the card removal is
        // scheduled in both cases.
        override fun onResolutionChange() {
            val subtitleViewManager = SubtitleViewManager.instance
            AppLog.info(
                TAG,
                "resolutionChange：isShow = " + subtitleViewManager.isRealShow()
            )
            if (subtitleViewManager.isRealShow()) {
                subtitleViewManager.showExitDialog()
            }
            val instance = GlobalSubtitleServiceProxy.instance
            instance.removeCardDelayed()
        }

        // Restarts the service, which asks for the statement again once it has been reset.
        override fun serviceCallbackOnStart() = startService(AccessibilityApplication.getInstance())

        // The subtitle windows are added with the application context, so a service context
        // handed over by the summary services changes nothing.
        override fun attachContext(context: Context) {
        }

        // attachContext keeps nothing, so there is nothing to release.
        override fun detachContext() {
        }

        // Starts the normal voice business with the guide introduction and talk-back exit turned
        // off and no resume action.
        override fun startDownload(pkgName: String?, switchSender: Boolean, isPlayInquireTipAudioDuration: Boolean) =
            ui.startGlobalVoiceBusiness(pkgName, switchSender, isPlayInquireTipAudioDuration, false, false, null)
    }

    /**
     * Both getters return the objects created with this module, so callers share one instance per
     * module.
     */
    override fun getUiInterface(): ExitListener {
        return ui
    }

    override fun getServiceInterface(): ServiceCallback {
        return summary
    }

}
