/*
 * Flashes a half-transparent white overlay over the screen region that HalfScreenshotManager last
 * cropped. showAnimation sizes overlay window params to lastSourceCrop, adds this view as a
 * floating window and starts the inflated crop_splash animator on it. When the animator ends,
 * removing the window is posted to the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.HalfScreenshotManager
import com.coloros.accessibilityassistant.utils.ThreadUtils
import floatwindow.FloatWindowHelper

class CropScreenView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private val windowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * One animator instance per view, so listeners added on each showAnimation call build up on
     * it.
     */
    private val splashAnimator by lazy {
        AnimatorInflater.loadAnimator(context, R.animator.crop_splash)
    }

    /**
     * The full-screen size here is a default that showAnimation overwrites with the crop bounds.
     */
    private fun createLayoutParams(): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG
        params.format = PixelFormat.TRANSLUCENT
        params.gravity = Gravity.TOP or Gravity.LEFT
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        // Non-interactive overlay that may extend over the system bars
        params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        return params
    }

    fun showAnimation() {
        AppLog.debug(TAG, "showAnimation()")
        // The view starts fully transparent, so the new window stays invisible until the animator
        // changes it.
        alpha = 0f
        // In ARGB form, 7F gives alpha 127 of 255, about half-transparent white.
        setBackgroundColor(Color.parseColor("#7FFFFFFF"))
        val ctx = context
        val params = createLayoutParams()
        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner. For
        // example, a crop rect of (100, 200, 500, 600) gives a 400x400 window at x=100, y=200.
        params.width = HalfScreenshotManager.lastSourceCrop.width()
        params.height = HalfScreenshotManager.lastSourceCrop.height()
        params.x = HalfScreenshotManager.lastSourceCrop.left
        params.y = HalfScreenshotManager.lastSourceCrop.top
        AppLog.debug(TAG, "X = ${params.x} y = ${params.y}")
        FloatWindowHelper.addView(ctx, this, params)
        splashAnimator.setTarget(this)
        splashAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Removal is posted rather than done inside the callback. If the view is already
                // detached or removal throws, the error is only logged.
                ThreadUtils.postToMainDelayed {
                    try {
                        windowManager.removeViewImmediate(this@CropScreenView)
                        AppLog.debug(TAG, "onAnimationEnd()")
                    } catch (t: Throwable) {
                        AppLog.debug(TAG, "onAnimationEnd() error")
                    }
                }
            }

            // Android calls onAnimationEnd after a cancel too, so removal still happens there.
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        splashAnimator.start()
    }

    companion object {
        private const val TAG = "CropScreenView"
    }
}
