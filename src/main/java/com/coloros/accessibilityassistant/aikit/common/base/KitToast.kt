/*
 * Shows a short message, with an optional icon, as an overlay view added directly through
 * WindowManager near the bottom of the screen, and takes it down two seconds later. A shared
 * currentToast field lets each show call remove the previous toast first. The posted
 * dismissRunnable removes the view and clears that field. Add and remove calls sit in runCatching,
 * so failures are only logged.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.widgets.ToastViewBinder
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

class KitToast(private val context: Context) {
    private var windowManager: WindowManager? =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    companion object {
        private const val TAG = "KitToast"
        private const val TOAST_SHOW_DELAY_MILLIS = 2000L

        /**
         * 当前正在显示的 KitToast 实例。
         *
         * 调用 [show] 时会先移除上一个 Toast。
         */
        private var currentToast: KitToast? = null
    }

    /**
     * Toast 视图
     */
    private val view: ToastViewBinder by lazy {
        ToastViewBinder(context)
    }

    /**
     * 内部使用的移除方法，不重置 currentToast
     */
    private fun removeToast() {
        LogUtils.debug(TAG, "removeToast()")
        runCatching {
            // Only an attached view is removed, so repeated calls do nothing once it is detached;
            // the pending dismiss is cancelled first so it cannot fire against a view that is
            // shown again.
            if (view.rootView.isAttachedToWindow) {
                view.rootView.removeCallbacks(dismissRunnable)
                windowManager?.removeViewImmediate(view.rootView)
            }
        }.onFailure {
            LogUtils.debug(TAG, "removeToast(),error")
        }
    }

    private val dismissRunnable = Runnable {
        removeToast()
        currentToast = null
    }


    fun show(message: String, icon: Int? = null) {
        if (currentToast != null) {
            currentToast?.removeToast()
        }
        currentToast = this

        // Also detaches this instance's own view, so the same KitToast can be shown again and its
        // two-second timer restarts.
        removeToast()

        val params = WindowManager.LayoutParams()
        params.type = 2314
        params.format = PixelFormat.TRANSLUCENT
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        params.windowAnimations = R.style.Animation_Toast

        // 判断当前是否为竖屏，设置对应的 y 偏移
        val resources: Resources? = context.resources
        // Portrait lifts the toast 62dp above the bottom edge and landscape 38dp; a null
        // configuration counts as landscape.
        val isPortrait = resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT

        applyLayoutParams(
            params,
            Gravity.BOTTOM,
            0,
            if (isPortrait) DensityUtil.dpToPx(context, 62f) else DensityUtil.dpToPx(context, 38f),
            0f,
            0f
        )
        if (icon != null) {
            view.setIconResource(icon)
        }
        view.showMessage(message)

        runCatching {
            if (!view.rootView.isAttachedToWindow) {
                windowManager?.addView(view.rootView, params)
            }
        }.onFailure {
            LogUtils.error(TAG, "addView failed: $it")
        }

        // The timer is posted on the toast view itself, which lets removeToast's removeCallbacks
        // cancel it.
        view.rootView.postDelayed(dismissRunnable, TOAST_SHOW_DELAY_MILLIS)
    }

    /**
     * modify Layout Params
     */
    private fun applyLayoutParams(
        params: WindowManager.LayoutParams,
        gravity: Int,
        x: Int,
        y: Int,
        horizontalMargin: Float,
        verticalMargin: Float
    ) {
        val configuration: Configuration = context.resources.configuration
        val absoluteGravity: Int =
            Gravity.getAbsoluteGravity(gravity, configuration.layoutDirection)
        params.gravity = absoluteGravity
        // Full weight is set only when every bit of a mask is present in the resolved gravity, 7
        // for horizontal and 112 for vertical; Gravity.BOTTOM as passed by show sets neither.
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
}
