/*
 * Prepares the global recording entry. initProxy records the current configuration and marks the
 * subtitle service as running. addPlaceView attaches a 1x1 transparent overlay window, then
 * attaches the application context to the subtitle service and calls back. The overlay view is
 * created once and reused, its parent shows whether it is attached, and removePlaceView detaches
 * it. dismissSlideBarIfShown asks for the overlay permission dialog only when that permission is
 * missing.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackBase
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.OverlayPermissionDialog
import floatwindow.FloatWindowHelper
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter

class GlobalRecordEnterProxyManager {
    private val context: Context = AccessibilityApplication.getContext()
    /**
     * initProxy fills this with a copy of the resources configuration at that moment, so later
     * rotations do not change it.
     */
    private val configuration = Configuration()
    /**
     * Built on first use and kept for the manager's lifetime, so repeated add and remove calls
     * work on the same view instance.
     */
    private val placeView: FrameLayout by lazy {
        val appContext = AccessibilityApplication.getContext()
        FrameLayout(appContext).apply {
            setBackgroundResource(android.R.color.transparent)
            addView(View(appContext))
        }
    }

    fun initProxy(requestSr: Boolean = false) {
        AppLog.debug(TAG, "onCreate")
        context.setTheme(R.style.AppTheme)
        TrackBase.trackServiceUse(context)
        // 当前横竖屏状态
        configuration.setTo(context.resources.configuration)
        SubtitlePrefDb.notifyRunningStatusChanged(context, true, requestSr)
        GlobalRecordCardProxyView.removeProtection()
    }

    /**
     * 添加空白视图、授予slidebar权限
     */
    fun addPlaceView(context: Context, callBack: () -> Unit) {
        // A null parent means the view is not in a window yet. Otherwise only the grant step runs,
        // and no second window is added.
        if (placeView.parent == null) {
            val params = WindowManager.LayoutParams().apply {
                title = "oplus_accessibilityassistant_window"
                width = 1
                height = 1
                gravity = Gravity.NO_GRAVITY
                format = PixelFormat.TRANSLUCENT
                type = 2300
                // Toggles FLAG_NOT_FOCUSABLE on the params' existing flags.
                flags = flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            }
            try {
                FloatWindowHelper.addView(context, placeView, params)
                AppLog.debug(TAG, "grantSlideBarType addView")
                // The grant step runs 100 ms later on the main thread, not directly after addView.
                ThreadUtils.postToMainDelayed(100) {
                    grantSlideBarAfterAdd(callBack)
                }
            } catch (e: Throwable) {
                AppLog.error(TAG, "grantSlideBarType onFailure error")
                callBack.invoke()
            }
        } else {
            ThreadUtils.postToMainDelayed(100) {
                grantSlideBarIfAdded(callBack)
            }
        }
    }

    /**
     * slidebar 已添加场景下的权限授予
     */
    private fun grantSlideBarIfAdded(callBack: () -> Unit) {
        AppLog.info(TAG, "grantSlideBarType added view ")
        // If the router has no service interface, attachContext is skipped but the callback still
        // runs.
        val subtitleImplRouter =
            SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
        subtitleImplRouter?.attachContext(AccessibilityApplication.getContext())
        callBack.invoke()
    }

    /**
     * slidebar 添加方式下的权限授予
     */
    private fun grantSlideBarAfterAdd(callBack: () -> Unit) {
        AppLog.info(TAG, "grantSlideBarType addView ")
        // If the router has no service interface, attachContext is skipped but the callback still
        // runs.
        val subtitleImplRouter =
            SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
        subtitleImplRouter?.attachContext(AccessibilityApplication.getContext())
        callBack.invoke()
    }

    fun removePlaceView() {
        // Failures, such as removing a view that is not attached, are logged and ignored.
        try {
            val windowManager: WindowManager by lazy {
                AccessibilityApplication.getContext()
                    .getSystemService(Context.WINDOW_SERVICE) as WindowManager
            }
            windowManager.removeViewImmediate(placeView)
            AppLog.info(TAG, "removePlaceView")
        } catch (e: Throwable) {
            AppLog.debug(TAG, "removePlaceView,error")
        }
    }

    fun dismissSlideBarIfShown(): Boolean {
        val shouldShowPermission =
            OverlayPermissionDialog.needsOverlayPermission(context)
        // Returns true only when the overlay permission is missing, after posting the permission
        // dialog. Otherwise it returns false and shows nothing.
        if (shouldShowPermission) {
            OverlayPermissionDialog.postShowPermissionDialog()
            return true
        }
        return false
    }

    companion object {
        private const val TAG: String = "GlobalRecordEnterProxyManager"
    }
}
