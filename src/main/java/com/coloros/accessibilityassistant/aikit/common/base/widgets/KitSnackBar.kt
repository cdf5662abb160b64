/*
 * Shows a COUISnackBar with one action button. If the Context is an Activity, the snackbar goes
 * inside that Activity's content view; for any other Context it goes inside a FrameLayout that is
 * added to the WindowManager as an application overlay window. show() moves its work onto the main
 * thread through a shared main-looper Handler. All overlay removal goes through
 * dismissOnMainThread, so it also runs on the main thread. The overlay path removes itself after
 * 4000 ms, and its action button dismisses before forwarding to the listener set by
 * setActionListener.
 */
package com.coloros.accessibilityassistant.aikit.common.base.widgets

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ScreenUtils
import com.garberex.appcompat.snackbar.COUISnackBar
import com.support.snackbar.R

class KitSnackBar(
    private val context: Context,
    private var message: String,
    private var actionText: String
) {
    private var snackBar: COUISnackBar? = null
    private var clickListener: View.OnClickListener? = null

    /**
     * Used only by the overlay path, and the same FrameLayout is reused on every show, so it has
     * to be removed from the window before it is added again.
     */
    private var containerView: View = FrameLayout(context)
    private var bottomMargin = ContextProvider.appContext
        .resources.getDimensionPixelOffset(R.dimen.coui_snack_bar_margin_bottom)
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Delayed auto-dismiss for the overlay; each overlay show removes and re-posts it, so a
     * repeated show restarts the 4000 ms countdown instead of queuing a second one.
     */
    private val dismissRunnable = Runnable { dismissTask() }
    private var layoutParams: WindowManager.LayoutParams = createLayoutParams()
    private var windowManager: WindowManager? =
        ContextProvider.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    private fun createLayoutParams(): WindowManager.LayoutParams {
        return WindowManager.LayoutParams().apply {
            // This overlay window type lets the snackbar appear from a Service or other
            // non-Activity context; if addView fails, showNow catches the failure and logs it.
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            format = PixelFormat.RGBA_8888
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // Not focusable and not touch-modal, so keys and touches outside the snackbar reach
            // the windows underneath.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            gravity = android.view.Gravity.BOTTOM or android.view.Gravity.CENTER_HORIZONTAL
        }
    }

    // 允许在子线程中调用,保证在主线程中执行
    private fun dismissOnMainThread() {
        // Off the main thread, removal is posted rather than run, so it happens later and not
        // before this call returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { dismissNow() }
            return
        }
        dismissNow()
    }

    private fun showNow() {
        // 判断 context 是否为 Activity,是：直接在 Activity 中展示 Snackbar
        if (context is Activity) {
            showOnActivity(context)
        } else {
            // 否：创建独立浮层展示 Snackbar, 比如在 Service 中使用
            dismissOnMainThread()

            val normalPadding = DensityUtil.dpToPx(containerView.context, 16f)
            // The snackbar is built inside containerView before that view is attached; addView
            // below then puts the whole container on screen.
            snackBar = COUISnackBar.make(containerView,
                message, 0, bottomMargin)

            // 非手机,增加两侧缩进
            if (!ScreenUtils.isPhoneScreen(containerView.context)) {
                snackBar?.setPadding(normalPadding, 0, normalPadding, 0)
            }
            containerView.elevation = DensityUtil.dpToPx(containerView.context, 12f).toFloat()

            // Tears down the overlay first, then passes the snackbar to the listener as the
            // clicked view; the listener is read at click time, so one set after show() still
            // applies.
            snackBar?.setOnAction(actionText) {
                dismissOnMainThread()
                clickListener?.onClick(snackBar)
            }
            snackBar?.show()

            try {
                windowManager?.addView(containerView, layoutParams)
            } catch (e: Exception) {
                LogUtils.e(TAG, "addView failed: $e")
            }
            handler.removeCallbacks(dismissRunnable)
            // The overlay path relies on this Handler timer for removal.
            handler.postDelayed(dismissRunnable, 4000)
        }
    }

    /**
     * Run by dismissRunnable; an exception during removal is logged rather than thrown out of the
     * Handler callback.
     */
    private val dismissTask: () -> Unit = {
        try {
            dismissOnMainThread()
        } catch (e: Exception) {
            LogUtils.e(TAG, "removeView failed: $e")
        }
    }

    private fun dismissNow() {
        // Only the overlay window is torn down here, and the attached check makes extra calls do
        // nothing.
        if (containerView.isAttachedToWindow) {
            snackBar?.visibility = View.GONE
            snackBar?.dismiss()

            windowManager?.removeView(containerView)
        }
    }

    private fun showOnActivity(context: Activity) {
        LogUtils.d(TAG, "showOriginal")
        dismissOnMainThread()
        // Anchored to the Activity's android.R.id.content view with a 4000 duration argument; no
        // Handler timer is posted on this path.
        snackBar = COUISnackBar.make(
            context.findViewById(android.R.id.content),
            message,
            4000,
            bottomMargin
        )
        snackBar?.setOnAction(actionText) {
            dismissOnMainThread()
            clickListener?.onClick(snackBar)
        }
        snackBar?.show()
        LogUtils.d(TAG, "goToSnackBar snackBar:$snackBar")
    }

    fun isShowing(): Boolean {
        // Reads the snackbar's visibility, so it turns false once dismissNow has set it to GONE.
        return snackBar != null && snackBar!!.visibility == View.VISIBLE
    }

    fun setActionListener(listener: View.OnClickListener): KitSnackBar {
        clickListener = listener
        // Returns this so calls can be chained, e.g. KitSnackBar(ctx, msg,
        // action).setActionListener(l).show().
        return this
    }

    fun show() {
        // 调用show()方法的线程，确保它在主线程中调用,否则移动到主线程中执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { showNow() }
        } else {
            showNow()
        }
    }

    companion object {
        private const val TAG = "KitSnackBar"
    }
}
