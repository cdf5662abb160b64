/*
 * Manages the window side of the global summary entry. It attaches a 1x1 transparent placeholder
 * view as a floating window, then hands the application context to the subtitle service and
 * reports the outcome through a callback. It also records the configuration when created and
 * tracks UI-mode changes. Call onCreate first, because it seeds the stored configuration that
 * onConfigurationChanged compares against. removePlaceView detaches the placeholder, and
 * closeWidget asks for overlay permission when it is missing.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnMain
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import floatwindow.FloatWindowHelper
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter

class GlobalSummaryEnterProxyManager {
    private val context: Context = AccessibilityApplication.context
    private var configuration: Configuration = Configuration()
    /**
     * Created on first use and reused, so grantSlideBar can test its parent to tell whether it is
     * already attached.
     */
    private val placeView: FrameLayout by lazy {
        val context = AccessibilityApplication.context
        FrameLayout(context).apply {
            val view = View(context)
            this.setBackgroundResource(android.R.color.transparent)
            addView(view)
        }
    }

    /**
     * Read again from settings on every access, never cached.
     */
    val isSupported: Boolean
        get() =
            SettingUtils.getCallSummaryRealSwitchStatus()

    /**
     * If adding the view throws, runCatching catches it and the callback gets false. If the view
     * is already attached, nothing is added and the callback gets true. Exceptions thrown later
     * inside the runOnMain block are outside runCatching.
     */
    fun grantSlideBar(context: Context, callBack: (Boolean) -> Unit) {
        if (placeView.parent == null) {
            val wp =
                WindowManager.LayoutParams().apply {
                    title = "oplus_accessibilityassistant_window"
                    width = 1
                    height = 1
                    gravity = 0
                    format = PixelFormat.TRANSLUCENT
                    type = 2300
                    // xor toggles FLAG_NOT_FOCUSABLE against the default flags of new
                    // LayoutParams.
                    flags = flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                }
            kotlin.runCatching {
                FloatWindowHelper.addView(context, placeView, wp)
                AppLog.debug(TAG, "grantSlideBarType addView")
                // The service gets the context and the callback fires only after the view was
                // added without throwing.
                runOnMain(100) {
                    AppLog.info(TAG, "grantSlideBarType addView ")
                    (SubtitleImplRouter.instance
                        .getServiceInterface() as ServiceCallback?)?.attachContext(AccessibilityApplication.context)
                    callBack.invoke(true)
                }
            }.onFailure {
                AppLog.error(TAG, "grantSlideBarType onFailure error")
                callBack.invoke(false)
            }
        } else {
            runOnMain(100) {
                AppLog.info(TAG, "grantSlideBarType added view ")
                (SubtitleImplRouter.instance
                    .getServiceInterface() as ServiceCallback?)?.attachContext(AccessibilityApplication.context)
                callBack.invoke(true)
            }
        }
    }

    /**
     * Only UI-mode differences update the stored configuration; other fields stay as they were at
     * onCreate until a UI-mode change copies the whole configuration.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        val diff = newConfig.diff(configuration)
        if (isRelevantConfigChange(diff)) {
            configuration.setTo(newConfig)
        }
    }

    private fun isRelevantConfigChange(mask: Int): Boolean {
        return mask and ActivityInfo.CONFIG_UI_MODE != 0
    }

    fun onCreate(bootOfStart: Boolean = false) {
        AppLog.debug(TAG, "onCreate")
        context.setTheme(R.style.AppTheme)
        TrackBase.trackServiceUse(context)
        configuration.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, bootOfStart)
    }

    /**
     * Removes the view through the system WindowManager; if it is not attached, the error is
     * caught and logged as a warning.
     */
    fun removePlaceView() {
        val windowManager by lazy {
            AccessibilityApplication.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        kotlin.runCatching {
            windowManager.removeViewImmediate(placeView)
            AppLog.info(TAG, "removePlaceView")
        }.onFailure { AppLog.warn(TAG, "removePlaceView,error") }
    }

    /**
     * Returns true when overlay permission is missing and the permission dialog was posted, false
     * otherwise.
     */
    fun closeWidget(): Boolean {
        if (OverlayPermissionDialog.needsOverlayPermission(context)) {
            OverlayPermissionDialog.postShowPermissionDialog()
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "GlobalSummaryEnterProxyManager"
    }
}
