/*
 * Manages a one-pixel overlay whose focusability follows the kit panel. Every public call is
 * launched on ContextProvider.mainScope rather than run in place. The single layoutParams object
 * is edited in place and pushed to the window manager on each change. isPaused keeps resume and
 * pause from repeating their listener calls, and resume has no effect until keepAlive has added
 * the point.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.accessibilityassistant.aikit.runtime.listener.KitPanelPageStateListener
import kotlinx.coroutines.launch

/**
 * Keeps the flexible kit window alive while it is shown: a one-pixel overlay [PointView] that
 * watches outside touches and, while resumed, takes key focus so that back reaches the kit.
 * keepAlive adds the point, releaseAlive removes it; pause and resume only change its focus and
 * tell the page-state listener.
 */
class FlexibleKeepAliveHelper(
    private val context: Context,
    private val backEventListener: BackEventListener,
) {
    interface BackEventListener {
        fun onBackEvent()
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var pointView: PointView? = null
    private var pageStateListener: KitPanelPageStateListener? = null
    /**
     * Starts true, so the first resumeInner after keepAlive goes through.
     */
    private var isPaused = true
    /**
     * FLAG_WATCH_OUTSIDE_TOUCH delivers outside touches to the point as ACTION_OUTSIDE, and
     * FLAG_NOT_TOUCH_MODAL lets those touches still reach the windows beneath.
     */
    private val layoutParams = WindowManager.LayoutParams(
        1, 1,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT
    ).apply { gravity = Gravity.START or Gravity.TOP }

    fun setKitPanelPageStateListener(listener: KitPanelPageStateListener?) {
        pageStateListener = listener
    }

    fun keepAlive() = onMain {
        // A second keepAlive while a point exists does nothing.
        if (pointView != null) return@onMain
        val view = PointView(this, context)
        // Needed so that key events reach the view once NOT_FOCUSABLE is cleared; back is reported
        // only on ACTION_UP, so one press gives one onBackEvent.
        view.isFocusableInTouchMode = true
        view.setOnKeyListener { _, keyCode, event ->
            val isBack = keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            if (isBack) backEventListener.onBackEvent()
            isBack
        }
        // If addView fails, pointView stays null and resumeInner returns early, so the listener
        // hears no resume.
        runCatching { windowManager.addView(view, layoutParams) }
            .onSuccess { pointView = view }
            .onFailure { LogUtils.e(TAG, "keepAlive, add point view failed", it) }
        resumeInner()
    }

    fun releaseAlive() = onMain {
        // Pausing first means the listener gets onPanelPause before the view is gone; a failing
        // removal is ignored and pointView is cleared anyway.
        pauseInner()
        pointView?.let { view -> runCatching { windowManager.removeViewImmediate(view) } }
        pointView = null
    }

    fun resume() = onMain { resumeInner() }

    fun pause() = onMain { pauseInner() }

    fun keepScreenOn() = onMain { updateFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, true) }

    fun keepScreenOff() = onMain { updateFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, false) }

    private fun resumeInner() {
        // For example, calling resume twice notifies the listener once, because the second call
        // finds isPaused false.
        if (pointView == null || !isPaused) return
        isPaused = false
        updateFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, false)
        pageStateListener?.onPanelResume()
    }

    private fun pauseInner() {
        if (isPaused) return
        isPaused = true
        updateFlag(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, true)
        pageStateListener?.onPanelPause()
    }

    private fun updateFlag(flag: Int, set: Boolean) {
        // Flags stay in layoutParams even with no view, so keepScreenOn called before keepAlive
        // takes effect when the point is added.
        layoutParams.flags = if (set) layoutParams.flags or flag else layoutParams.flags and flag.inv()
        pointView?.let { view -> runCatching { windowManager.updateViewLayout(view, layoutParams) } }
    }

    private fun onMain(block: () -> Unit) {
        // The block runs later, so callers return before the change is applied.
        ContextProvider.mainScope.launch { block() }
    }

    companion object {
        private const val TAG = "FlexibleKeepAliveHelper"
    }
}
