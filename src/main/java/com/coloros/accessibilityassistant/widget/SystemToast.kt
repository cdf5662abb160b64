/*
 * Shows a short message in a floating window at the bottom of the screen and removes it after a
 * fixed delay. A companion slot shared by all instances records which instance is showing. A new
 * showToast first removes the previous instance's toast, then its own, before adding the view
 * through FloatWindowHelper. Each instance lazily creates one toast view and reuses it.
 * removeToast cancels the pending hide and detaches the view, and the timeout clears the shared
 * slot.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.widgets.ToastViewBinder
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils
import floatwindow.FloatWindowHelper

class SystemToast {

    private val context = AccessibilityApplication.sContext

    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private val toastView by lazy {
        ToastViewBinder(context)
    }

    companion object {
        /**
         * Shared by all instances; it holds the instance whose toast was shown most recently until
         * that instance's timeout runs.
         */
        private var curSystemToast: SystemToast? = null
        private const val DEFAULT_DURATION = 2000L
    }

    fun showToast(content: String) {
        curSystemToast?.removeToast()
        curSystemToast = this
        // Also removes this instance's own view if it is still attached from an earlier call,
        // since the same view is reused.
        removeToast()

        val params = WindowManager.LayoutParams().apply {
            type = 2314
            format = PixelFormat.TRANSLUCENT
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            windowAnimations = R.style.Animation_Toast
        }
        val isPortraitMode = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
        // Bottom gravity, with a vertical offset of 62 dp in portrait and 38 dp in any other
        // orientation.
        applyLayoutParams(
            params,
            Gravity.BOTTOM,
            0,
            if (isPortraitMode) DisplayUtils.dp2px(context, 62f) else DisplayUtils.dp2px(context, 38f),
            0f,
            0f
        )


        toastView.showMessage(content)


        FloatWindowHelper.addView(context, toastView.rootView, params)


        // Hides after 2000 ms. removeToast cancels this callback, so an old timer cannot hide a
        // newer toast on this view.
        toastView.rootView.postDelayed(hideRunnable, DEFAULT_DURATION)
    }

    fun removeToast() {
        AppLog.debug("SystemUIToast", "removeToast()")
        runCatching {
            // Only an attached view is removed, so calling this twice or before any show does
            // nothing. Any exception is logged rather than thrown.
            val attachedToWindow = toastView.rootView.isAttachedToWindow
            AppLog.debug("SystemUIToast", "attachedToWindow: $attachedToWindow")
            if (attachedToWindow) {
                toastView.rootView.removeCallbacks(hideRunnable)
                windowManager.removeViewImmediate(toastView.rootView)
            }
        }.onFailure {
            AppLog.error("SystemUIToast", "removeToast(),error")
        }
    }

    private fun applyLayoutParams(
        params: WindowManager.LayoutParams,
        gravity: Int,
        x: Int,
        y: Int,
        horizontalMargin: Float,
        verticalMargin: Float
    ) {
        val layoutDirection = context.resources.configuration.layoutDirection
        val absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection)
        params.gravity = absoluteGravity
        // Each weight is set only when every bit of its mask is present in the resolved gravity.
        if ((absoluteGravity and 7) == 7) {
            params.horizontalWeight = 1.0f
        }
        if ((absoluteGravity and 112) == 112) {
            params.verticalWeight = 1.0f
        }
        params.x = x
        params.y = y
        params.horizontalMargin = horizontalMargin
        params.verticalMargin = verticalMargin
        params.packageName = context.packageName
    }
    private fun onHideTimeout(){
        removeToast()
        curSystemToast = null
    }
    /**
     * Held as a single instance, so removeCallbacks in removeToast can cancel exactly this pending
     * hide.
     */
    private val hideRunnable = Runnable {
        onHideTimeout()
    }

    fun showToastWithType(content: String, type: Int) {
                // The icon is set on the reused view before showToast displays the message.
                toastView.setIconResource(type)
        showToast(content)
    }
}
