/*
 * Opens, rebuilds and tears down the floating global subtitle view, along with the dialogs that
 * can stand in front of it. openSubtitle either shows the view at once or first routes through a
 * PrivacySecurityPolicyManager language dialog. In the dialog case, LanguageDialogCallback calls
 * showSubtitle once the user permits. showSubtitle runs removeView before addView, and addView
 * registers business with the service proxy. rebuildSubtitleView compares the current rotation and
 * fold state with the values stored in SubtitleViewManager and replaces the view when anything
 * changed, carrying over its text or error type. The current view, the policy manager, the tip
 * dialog and the pendingRebuild flag are shared across all these calls.
 */
package com.coloros.accessibilityassistant

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.base.statement.PrivacySecurityPolicyManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.OfflineModelRepository
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy.SubtitleCallback
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleWorkManager
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.view.SubTitleFluidView
import com.coloros.accessibilityassistant.subtitle.view.SubTitleHorizontalView
import com.coloros.accessibilityassistant.subtitle.view.SubTitleVerticalView
import com.coloros.accessibilityassistant.subtitle.view.SubtitleDisplay
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DarkModeHelper
import com.coloros.accessibilityassistant.utils.SurfaceConfigurationUtil
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.PermissionCompat
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ZoomWindowUtils
import com.coloros.accessibilityassistant.widget.AudioPermissionDialog
import com.garberex.appcompat.theme.COUIThemeOverlay
import subtitle.ExitListener
import subtitle.SubtitleImplRouter

/**
 * Uses the given service proxy to register business when a view is added, unregister it on
 * removal, and close its work during rebuilds.
 */
class GlobalSubtitleEnterManager(private val serviceProxy: GlobalSubtitleServiceProxy) {
    /**
     * Reads the application-wide context on every access instead of holding one of its own.
     */
    val context: Context get() = AccessibilityApplication.sContext
    /**
     * Created by showLanguageDialog and cleared by release. While it is null, configuration
     * changes and rebuilds have no policy dialogs to forward to or re-present.
     */
    private var policyManager: PrivacySecurityPolicyManager? = null
    /**
     * Set by postRebuild so that the next rebuildSubtitleView takes the rebuild branch even when
     * rotation and fold state are unchanged. That branch clears it again.
     */
    private var pendingRebuild = false
    /**
     * Created lazily by showTipDialog and reused while non-null. release and dismissTipDialog drop
     * it.
     */
    private var tipDialog: AudioPermissionDialog? = null
    /**
     * Assigned only by addView and rebuildView, and set back to null by removeView.
     * hasSubtitleView reports whether it is set.
     */
    var subtitleView: SubtitleDisplay? = null
        private set

    /**
     * Stores the rotation in SubtitleViewManager first, so a later rebuildSubtitleView has a value
     * to compare against. The start x comes from the saved inner position, but the horizontal
     * layout replaces it with 0. The text size uses the bundle's callType, which is null when
     * there is no bundle. The view is put into its error display before business is registered
     * with the proxy.
     */
    private fun addView(bundle: Bundle?) {
        val rotation = ZoomWindowUtils.getDisplayRotation(context)
        AppLog.error("GlobalSubtitleEnterManager", "addView mCurrentOrientation:$rotation")
        SubtitleViewManager.instance.setOrientation(rotation)
        val previewStartX = SubTitleFluidView.savedInnerPosition
        val created = createSubtitleView(context, rotation, previewStartX)
        val startX = created.second
        subtitleView = created.first
        subtitleView?.show(startX, 80, true, false)
        subtitleView?.setTextSize(bundle?.getInt("callType"))
        subtitleView?.showError()
        serviceProxy.handleRegisterBusiness()
    }

    /**
     * Returns the new view together with the x position it should be shown at. Example: on a
     * device without a ready fold feature, orientation 0 with previewStartX 120 gives a horizontal
     * view at x 0, while orientation 1 gives a vertical view at x 120.
     */
    private fun createSubtitleView(
        context: Context,
        orientation: Int,
        previewStartX: Float,
        loadHover: Boolean = true,
        showAnim: Boolean = false,
    ): Pair<SubTitleFluidView, Float> {
        val wrapper = ContextThemeWrapper(context, R.style.AppThemeDark)
        val config = wrapper.resources.configuration
        // The default display density replaces the user's chosen display size, so the view keeps
        // the same pixel metrics whatever the user's density setting.
        val systemDensity = SurfaceConfigurationUtil.getDefaultDisplayDensity()

        AppLog.debug(
            "GlobalSubtitleEnterManager",
            "createNormalView(), realDensityDpi = ${config.densityDpi}, realFontScale = ${config.fontScale}, defaultDisplayDensity = $systemDensity"
        )

        // Render the subtitle view independent of the user's font scale and display size
        config.fontScale = 1.0f
        config.densityDpi = systemDensity

        // The configuration context carries the modified metrics. It is wrapped again in the dark
        // theme with the overlays applied, so the views built from it get both the theme and the
        // fixed scale.
        val configContext = wrapper.createConfigurationContext(config)
        val builtContext = ContextThemeWrapper(configContext, R.style.AppThemeDark)
        COUIThemeOverlay.getInstance().applyThemeOverlays(builtContext)

        val selectedView: SubTitleFluidView
        val selectedStartX: Float

        // A ready fold feature wins over orientation, so a vertical view is used even when
        // orientation is not 1.
        if (ScreenUtils.isFoldFeatureReady()) {
            AppLog.debug("GlobalSubtitleEnterManager", "init vertical view unfold")
            selectedStartX = previewStartX
            selectedView = SubTitleVerticalView(builtContext, loadHover, showAnim)
        } else if (orientation == 1) {
            AppLog.debug("GlobalSubtitleEnterManager", "init vertical view")
            selectedStartX = previewStartX
            selectedView = SubTitleVerticalView(builtContext, loadHover, showAnim)
        } else {
            AppLog.debug("GlobalSubtitleEnterManager", "init horizontal view")
            selectedStartX = 0.0f
            selectedView = SubTitleHorizontalView(builtContext, loadHover, showAnim)
        }

        return Pair(selectedView, selectedStartX)
    }

    /**
     * Removal runs first, so release() dismisses open dialogs and business is unregistered before
     * addView registers again. successCallback is called only after the new view has been shown.
     */
    private fun showSubtitle(
        bundle: Bundle?,
        successCallback: (Bundle?) -> Unit,
    ) {
        removeView()
        addView(bundle)
        successCallback(bundle)
    }

    /**
     * When the fold state changed, the saved position is reset to 0 so the replacement starts at
     * the left edge. The view is created but not shown here. The caller passes the returned x to
     * show.
     */
    private fun rebuildView(
        foldChanged: Boolean,
        orientation: Int,
        loadHover: Boolean,
        callType: Int?,
    ): Float {
        if (foldChanged) {
            SubTitleFluidView.savedInnerPosition = 0.0f
        }

        val startX = SubTitleFluidView.savedInnerPosition
        val created = createSubtitleView(context, orientation, startX, false, loadHover)
        val nextStartX = created.second
        subtitleView = created.first
        subtitleView?.setTextSize(callType)
        return nextStartX
    }

    /**
     * Any earlier policy manager is replaced. The callback holds this manager, the bundle and
     * successCallback, so showSubtitle runs only from its onPermitChecked.
     */
    private fun showLanguageDialog(
        subtitleCallback: SubtitleCallback?,
        callId: String?,
        bundle: Bundle?,
        successCallback: (Bundle?) -> Unit,
    ) {
        policyManager = PrivacySecurityPolicyManager(
            context,
            LanguageDialogCallback(subtitleCallback, callId, this, bundle, successCallback),
        )
        policyManager?.scheduleLanguageSelect()
    }

    // Recreates the tip dialog when it is currently showing
    private fun dismissTipDialog() {
        val dialog = tipDialog
        if (dialog != null && dialog.isDialogShowing()) {
            tipDialog?.dismissDialog()
            tipDialog = null
            showTipDialog()
        }
    }

    /**
     * Returns early when RECORD_AUDIO is already granted or when the dialog is already showing.
     * Whatever the user chooses, the callback removes the view and schedules the app exit;
     * choosing allow also opens the app's permission screen.
     */
    fun showTipDialog() {
        if (ContextCompat.checkSelfPermission(AccessibilityApplication.sContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return
        }

        val dialog = tipDialog
        if (dialog != null && dialog.isDialogShowing()) {
            return
        }

        if (tipDialog == null) {
            tipDialog = AudioPermissionDialog(
                context,
                object : AudioPermissionDialog.AudioPermissionCallback {
                    override fun onResult(allowed: Boolean) {
                        if (allowed) {
                            PermissionCompat.openAppPermissions(context)
                        }
                        removeView()
                        SubtitleViewManager.instance.exitAppLater(false)
                    }
                },
            )
        }

        tipDialog?.showDialog(true)
    }

    fun hasSubtitleView(): Boolean = subtitleView != null

    /**
     * True only when the router supplies a UI interface and that interface reports support for the
     * application context.
     */
    fun isSubtitleAvailable(): Boolean {
        val exitListener = SubtitleImplRouter.instance.getUiInterface() as ExitListener?
        return exitListener != null && exitListener.isSupported(
            AccessibilityApplication.sContext
        )
    }

    /**
     * Forwards the change to any policy dialogs, and to the view only when it is a
     * SubTitleFluidView.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        AppLog.debug("GlobalSubtitleEnterManager", "GlobalSubtitleEnterManager: onConfigurationChanged")
        policyManager?.onConfigurationChanged(newConfig)
        (subtitleView as? SubTitleFluidView)?.onConfigurationUpdated(newConfig)
    }

    /**
     * Dismisses the tip dialog and all policy dialogs and drops both references. The subtitle view
     * itself is not touched.
     */
    fun release() {
        tipDialog?.dismissDialog()
        tipDialog = null
        policyManager?.dismissAllDialogs()
        policyManager = null
    }

    /**
     * A second call while a policy dialog is up is ignored. callId is null when there is no
     * bundle. On the direct path, onSubtitleStart fires before the view is shown. On the dialog
     * path it fires from LanguageDialogCallback.onPermitChecked instead.
     */
    fun openSubtitle(bundle: Bundle?, subtitleCallback: SubtitleCallback?, successCallback: (Bundle?) -> Unit) {
        AppLog.debug("GlobalSubtitleEnterManager", "openSubtitle()")
        if (policyManager?.isPolicyDialogShowing() == true) {
            AppLog.warn("GlobalSubtitleEnterManager", "checkShowLanguage is showing")
            return
        }

        val callId = bundle?.getString("callId")
        if (SubtitlePrefDb.isLanguageSelectTipShown() || OfflineModelRepository.hasOfflineModel()) {
            subtitleCallback?.onSubtitleStart(callId)
            showSubtitle(bundle, successCallback)
        } else {
            AppLog.debug("GlobalSubtitleEnterManager", "openSubtitle(), show language dialog")
            showLanguageDialog(subtitleCallback, callId, bundle, successCallback)
        }
    }

    /**
     * foldChanged compares the stored speech config against the ordinal of the current fold state.
     * Example: stored orientation 0 and current rotation 1 take the rebuild branch even when the
     * fold state matches.
     */
    fun rebuildSubtitleView(workManager: GlobalSubtitleWorkManager?, forceRebuild: Boolean) {
        val rotation = ZoomWindowUtils.getDisplayRotation(context)
        val foldState = FoldModeUtils.getFoldState().ordinal
        val instance = SubtitleViewManager.instance
        val foldChanged = instance.getSpeechConfig() != foldState

        AppLog.debug(
            "GlobalSubtitleEnterManager",
            "reBuildSubtitleView(),mCurrentOrientation:$rotation - mLastOrientation:${instance.getOrientation()}"
        )
        AppLog.debug(
            "GlobalSubtitleEnterManager",
            "reBuildSubtitleView(),currentFoldState:$foldState- mLastFoldState:${instance.getSpeechConfig()}"
        )
        AppLog.debug(
            "GlobalSubtitleEnterManager",
            "reBuildSubtitleView(),width:${ScreenUtils.getScreenWidth(context)}- height:${ScreenUtils.getScreenHeight(context)}"
        )

        // The no-rebuild branch runs only when all six conditions hold. It closes the proxy's work
        // if a view exists, refreshes the tip dialog while the view is scrolling, and re-presents
        // whichever policy dialog is showing.
        if (instance.getOrientation() == rotation &&
            !foldChanged &&
            !forceRebuild &&
            !instance.getWasHoverMode() &&
            !DarkModeHelper.getInstance().uiModeChangedSinceLast(context) &&
            !pendingRebuild
        ) {
            if (subtitleView != null) {
                serviceProxy.closeAll()
            }

            val view = subtitleView
            if (view != null && view.isScrolling()) {
                dismissTipDialog()
            }

            if (foldChanged) {
                AppLog.debug("GlobalSubtitleEnterManager", "fold state change")
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.coloros.accessibilityassistant.subtitle.fold.state.change")
                        .setPackage("com.coloros.accessibilityassistant")
                )
            }

            if (policyManager?.isSummaryStartDialogShowing() == true) {
                policyManager?.showSummaryStartDialog()
            } else if (policyManager?.isLanguageDialogShowing() == true) {
                policyManager?.scheduleLanguageSelect()
            }
        } else {
            // The new rotation and fold state are recorded before rebuilding, so the next call
            // compares against them.
            pendingRebuild = false
            instance.setOrientation(rotation)
            instance.setSpeechConfig(foldState)

            val oldView = subtitleView
            // With no current view there is nothing to carry over. Only the dialog refresh steps
            // run, and the method returns.
            if (oldView == null) {
                if (subtitleView != null) {
                    serviceProxy.closeAll()
                }

                val view = subtitleView
                if (view != null && view.isScrolling()) {
                    dismissTipDialog()
                }

                if (foldChanged) {
                    AppLog.debug("GlobalSubtitleEnterManager", "fold state change")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("com.coloros.accessibilityassistant.subtitle.fold.state.change")
                            .setPackage("com.coloros.accessibilityassistant")
                    )
                }

                if (policyManager?.isSummaryStartDialogShowing() == true) {
                    policyManager?.showSummaryStartDialog()
                } else if (policyManager?.isLanguageDialogShowing() == true) {
                    policyManager?.scheduleLanguageSelect()
                }
                return
            }

            // The old view's content, error mode, hover state and the work manager's error type
            // are read before hide(), so the replacement can be restored from them.
            val oldStartX = oldView.content
            val isCurrentErrorMode = oldView.isSelectionMode()
            // Example: a work manager in error with runningType 2 yields 2. No work manager, or
            // one not in error, yields 0.
            val oldError = workManager?.takeIf { it.isError }?.runningType ?: 0
            val oldHover = oldView.isExpanded()

            AppLog.error("GlobalSubtitleEnterManager", "is error: $isCurrentErrorMode;")
            oldView.hide()

            val callType = workManager?.callBundle?.getInt("callType")
            // The new view is built first and then shown at the x returned for its layout.
            val newStartX = rebuildView(foldChanged, rotation, oldHover, callType)

            subtitleView?.setUserOfflineModel(workManager?.isOfflineModel ?: false)
            subtitleView?.show(newStartX, 80, true, false)

            // When the old view had no content and no error type, the new view is left without
            // content. The proxy's work is closed, the tip dialog is refreshed, and the method
            // returns.
            if (oldStartX.isEmpty() && oldError == 0) {
                serviceProxy.closeAll()
                dismissTipDialog()
                return
            }

            // Normal mode restores the old text, and error mode restores the old error type.
            if (!isCurrentErrorMode) {
                subtitleView?.updateContent(oldStartX, false)
            } else {
                subtitleView?.updateErrorContent(oldError, false)
            }

            // The old view is destroyed only after its replacement holds its content.
            oldView.onDestroy()

            if (subtitleView != null) {
                serviceProxy.closeAll()
            }

            val view = subtitleView
            if (view != null && view.isScrolling()) {
                dismissTipDialog()
            }

            if (foldChanged) {
                AppLog.debug("GlobalSubtitleEnterManager", "fold state change")
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    Intent("com.coloros.accessibilityassistant.subtitle.fold.state.change")
                        .setPackage("com.coloros.accessibilityassistant")
                )
            }

            // The summary start dialog takes precedence over the language dialog when both report
            // showing.
            if (policyManager?.isSummaryStartDialogShowing() == true) {
                policyManager?.showSummaryStartDialog()
            } else if (policyManager?.isLanguageDialogShowing() == true) {
                policyManager?.scheduleLanguageSelect()
            }
        }
    }

    /**
     * Blanks the view's content while leaving the view in place.
     */
    fun pauseView() {
        subtitleView?.showEmpty()
    }

    /**
     * release() always runs first. The view is hidden and cleared only when isScrolling() returns
     * true. Business is unregistered in every case.
     */
    fun removeView() {
        AppLog.debug("GlobalSubtitleEnterManager", "removeView")
        release()

        val view = subtitleView
        if (view != null && view.isScrolling()) {
            AppLog.debug("GlobalSubtitleEnterManager", "mAddedView not null")
            view.hideLoading()
            view.hide()
            subtitleView = null
        } else {
            AppLog.debug("GlobalSubtitleEnterManager", "mAddedView==null")
        }

        serviceProxy.handleUnRegisterBusiness()
    }

    /**
     * Waits 300 ms on the main thread and does nothing if the view is gone by then. The flag
     * forces the rebuild branch even when rotation and fold state are unchanged.
     */
    fun postRebuild(workManager: GlobalSubtitleWorkManager?) {
        ThreadUtils.postToMainDelayed(300L) {
            if (hasSubtitleView()) {
                pendingRebuild = true
                rebuildSubtitleView(workManager, false)
            }
        }
    }

    /**
     * Applies the error type to the view, if one exists, and always dispatches it through
     * SubtitleViewManager.
     */
    fun updateStyle(errorType: Int, dueToConfigChange: Boolean) {
        subtitleView?.updateErrorContent(errorType, dueToConfigChange)
        SubtitleViewManager.instance.dispatchStatement(errorType, dueToConfigChange)
    }

    /**
     * Maps the language dialog's three outcomes onto the caller's start and stop callbacks.
     * Declining and dismissing both report a stop for the same callId.
     */
    private class LanguageDialogCallback(
        private val subtitleCallback: SubtitleCallback?,
        private val callId: String?,
        private val manager: GlobalSubtitleEnterManager,
        private val bundle: Bundle?,
        private val successCallback: (Bundle?) -> Unit,
    ) : PrivacySecurityPolicyManager.PolicyCallback {
        override fun onDeclined() {
            AppLog.debug("GlobalSubtitleEnterManager", "doDismissDialog")
            subtitleCallback?.onSubtitleStop(callId)
        }

        /**
         * The language change broadcast goes out before showSubtitle, so listeners see the new
         * setting before the view is built.
         */
        override fun onPermitChecked() {
            AppLog.debug("GlobalSubtitleEnterManager", "doAfterPermitted")
            subtitleCallback?.onSubtitleStart(callId)
            LocalBroadcastManager.getInstance(manager.context)
                .sendBroadcast(Intent("action_setting_language_changed"))
            manager.showSubtitle(bundle, successCallback)
        }

        override fun onDismissed() {
            AppLog.debug("GlobalSubtitleEnterManager", "doDismissDialogOnly callback reject")
            subtitleCallback?.onSubtitleStop(callId)
        }
    }

    companion object
}
