/*
 * Asks for permission to draw over other apps and sends the user to the system settings when they
 * agree. The companion object is the entry point: postShowPermissionDialog defers to the main
 * thread, and showPermissionDialogNow checks Settings.canDrawOverlays and replaces any current
 * dialog instance. It then shows the new dialog either on a given Activity or through a temporary
 * window view added by addOverlayView. Each instance wraps the caller's callback so that agreeing
 * opens the overlay settings screen before the result is forwarded. currentInstance and
 * currentCallback are shared state cleared by releaseDialog, and onConfigChange reshows a dialog
 * that was showing, using the stored callback.
 */
package com.coloros.accessibilityassistant.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import floatwindow.FloatWindowHelper
import java.lang.ref.WeakReference

class OverlayPermissionDialog(
    private val callback: OverlayResultCallback?
) {

    /**
     * Set to null by the dismiss listener passed below, so isDialogShowing reports false once the
     * dialog is gone.
     */
    private var dialog: AlertDialog? = null

    /**
     * The callback is held weakly; the enclosing dialog keeps the strong reference through its
     * callback property.
     */
    private class DialogClickListener(callback: OverlayResultCallback?) : android.content.DialogInterface.OnClickListener {
        private val callbackRef = WeakReference(callback)
        override fun onClick(dialog: android.content.DialogInterface, which: Int) {
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                callbackRef.get()?.onResult(true)
            } else if (which == android.content.DialogInterface.BUTTON_NEGATIVE) {
                callbackRef.get()?.onResult(false)
            }
        }
    }

    /**
     * Builds on the given Activity context and sets no window type, unlike showOverlayDialog.
     */
    private fun showDialog(context: Context) {
        val jumpAppName = context.getString(R.string.global_aigc_settings_title)
        val theDialog = COUIAlertDialogBuilder(context)
            .setTitle(R.string.dialog_overlay_permission_title2)
            .setMessage(context.getString(R.string.dialog_overlay_permission_desc_os15, jumpAppName))
            .setPositiveButton(R.string.global_cd_subtitle_set, DialogClickListener(callback))
            .setNegativeButton(R.string.action_cancel, DialogClickListener(callback))
            .setCancelable(false)
            .create()
            .apply {
                // The listener drops the dialog field, and the back callback dismisses the dialog
                // and reports false.
                setBackInvokedCallbackAndDismissListener(
                    listener = { this@OverlayPermissionDialog.dialog = null },
                    backInvokedCallback = {
                        dismiss()
                        this@OverlayPermissionDialog.callback?.onResult(false)
                    })
            }
        dialog = theDialog
        dialog?.show()
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Logs the current dialog and its state; a null dialog yields false.
     */
    fun isDialogShowing() = dialog?.isShowing.also {
        AppLog.debug("OverlayPermissionDialog", "isShow(), $dialog, $it")
    } ?: false

    private fun showOverlayDialog() {
        // Uses the application context with the dialog theme and overlays, because this path is
        // taken when no Activity is supplied.
        val contextWrapper = ContextThemeWrapper(AccessibilityApplication.sContext, R.style.ThemeDialogAlert).apply {
            setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
        val jumpAppName = contextWrapper.getString(R.string.global_aigc_settings_title)
        dialog = COUIAlertDialogBuilder(contextWrapper)
            .setTitle(R.string.dialog_overlay_permission_title2)
            .setMessage(contextWrapper.getString(R.string.dialog_overlay_permission_desc_os15, jumpAppName))
            .setPositiveButton(R.string.global_cd_subtitle_set, DialogClickListener(callback))
            .setNegativeButton(R.string.action_cancel, DialogClickListener(callback))
            .setCancelable(false)
            .create()
            .apply {
                setBackInvokedCallbackAndDismissListener(
                    listener = { this@OverlayPermissionDialog.dialog = null },
                    backInvokedCallback = {
                        dismiss()
                        this@OverlayPermissionDialog.callback?.onResult(false)
                    })
            }
            .apply {
                window?.setType(2314)
            }
        dialog?.show()
    }

    interface OverlayResultCallback {
        fun onResult(authorized: Boolean)
    }

    companion object OverlayPermissionHelper {
        /**
         * Returns the companion itself, so helper.x and a direct companion call reach the same
         * shared state.
         */
        val helper: OverlayPermissionHelper get() = this

        /**
         * True while the app cannot draw overlays.
         */
        fun needsOverlayPermission(context: Context) = !Settings.canDrawOverlays(context)

        /**
         * Instance most recently created by showPermissionDialogNow; it is replaced on each show
         * and cleared by releaseDialog.
         */
        private var currentInstance: OverlayPermissionDialog? = null
        /**
         * Read when a result arrives, so the latest caller's callback receives it even for a
         * dialog created earlier.
         */
        private var currentCallback: OverlayResultCallback? = null

        private fun addOverlayView(action: () -> Unit) {
            val context: Context = AccessibilityApplication.sContext
            val overlayView = View(context)
            // Zero-sized, so the view takes no visible area; it uses the same window type as the
            // overlay dialog.
            val params = WindowManager.LayoutParams().apply {
                width = 0
                height = 0
                type = 2314
            }

            FloatWindowHelper.addView(context, overlayView, params)
            // action runs synchronously between adding and removing the view, so the view exists
            // only while the dialog is being created and shown.
            action()
            // The lazy delegate resolves on first use at the next line, after action has returned.
            val windowManager: WindowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
            windowManager.removeViewImmediate(overlayView)
        }

        fun jumpOverlaySetting(context: Context) {
            // Tries the vendor overlay-permission screen first; any throwable falls back to the
            // app details screen.
            try {
                val overlayIntent = Intent("oplus.intent.action.settings.MANAGE_APP_OVERLAY_PERMISSION").apply {
                    data = Uri.parse("package:${context.packageName}")
                    // NEW_TASK is needed because the context may be the application context rather
                    // than an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                ContextCompat.startActivity(context, overlayIntent, null)
            } catch (e: Throwable) {
                val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }

                // An exception from this fallback start is not caught here and reaches the caller.
                ContextCompat.startActivity(context, detailIntent, null)
                AppLog.debug("OverlayPermissionDialog", "jumpOverlaySetting(), error ${e.message}")
            }
        }


        fun onConfigChange() {
            AppLog.debug("OverlayPermissionDialog", "onConfigChange: ${currentInstance?.isDialogShowing()}")
            // Only a dialog still showing is rebuilt; the new one is posted with the stored
            // callback and no context, so it takes the window-view path.
            if (currentInstance?.isDialogShowing() == true) {
                postShowPermissionDialog(this.currentCallback)
            }
        }

        fun releaseDialog() {
            currentInstance?.dismissDialog()
            currentInstance = null
            currentCallback = null
        }

        fun postShowPermissionDialog(callback: OverlayResultCallback? = null, context: android.content.Context? = null) {
            // Deferred through ThreadUtils.postToMainDelayed, so the dialog is built later on the
            // main thread rather than within this call.
            ThreadUtils.postToMainDelayed {
                showPermissionDialogNow(callback, context)
            }
        }

        private fun showPermissionDialogNow(callback: OverlayResultCallback?, context: android.content.Context?) {
            // Stored before the permission check, so when permission is already granted the
            // callback is set and then cleared again by releaseDialog.
            currentCallback = callback
            val appContext: Context = AccessibilityApplication.sContext
            // Permission is checked on the application context whatever the context argument is.
            if (needsOverlayPermission(appContext)) {
                currentInstance?.dismissDialog()
                currentInstance = OverlayPermissionDialog(object : OverlayResultCallback {
                    override fun onResult(authorized: Boolean) {
                        // Agreeing opens settings first and then forwards true; declining only
                        // forwards false.
                        if (authorized) {
                            jumpOverlaySetting(appContext)
                        }
                        currentCallback?.onResult(authorized)
                    }
                })
                // An Activity context shows the dialog directly; any other context, including
                // null, shows the overlay dialog inside addOverlayView.
                if (context is Activity) {
                    currentInstance?.showDialog(context)
                } else {
                    addOverlayView {
                        currentInstance?.showOverlayDialog()
                    }
                }
            } else {
                // Permission is already granted, so any dialog is dismissed and the shared state
                // cleared without calling the callback.
                releaseDialog()
            }
        }
    }
}
