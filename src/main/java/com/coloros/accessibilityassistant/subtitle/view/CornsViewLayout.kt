package com.coloros.accessibilityassistant.subtitle.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce

/**
 * Subtitle corner layout (ViewGroup with two corners and animation/touch event handling inside)
 */
@SuppressLint("ClickableViewAccessibility")
class CornsViewLayout : ConstraintLayout {
    private var leftCorner: ImageView? = null
    private var rightCorner: ImageView? = null
    private var leftAnimator: CornAnimator? = null
    private var rightAnimator: CornAnimator? = null

    /**
     * Check if the specified view contains the touch coordinates.
     *
     * Determine by checking if the touch coordinates are within the view's hitRect.
     *
     * @param view Target view, can be null
     * @param ev Touch/screen event
     * @return If coordinates are within view bounds, it means [Rect].contains coordinates is true
     */
    private fun isTouchInside(view: ImageView?, ev: MotionEvent): Boolean {
        if (view == null) {
            return false
        }
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(ev.x.toInt(), ev.y.toInt())
    }

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Show both left and right corner animations.
     */
    private fun showCorns() {
        leftAnimator?.show()
        rightAnimator?.show()
    }

    /**
     * Hide both left and right corner animations.
     */
    private fun hideCorns() {
        leftAnimator?.hide()
        rightAnimator?.hide()
    }

    /**
     * Restore corners to default state (hidden, scale and alpha back to 1.0).
     */
    fun resetCorns() {
        leftCorner?.visibility = View.INVISIBLE
        leftAnimator?.resetScale()
        rightCorner?.visibility = View.INVISIBLE
        rightAnimator?.resetScale()
    }

    /**
     * Show corners and schedule the fade-out timer.
     */
    fun showAndScheduleFadeOut() {
        // Shows the normal images at full opacity with no fade-in. The timer is only started if
        // none is pending.
        updateImages(false)
        updateVisibility(isVisible = true, immediately = true)
        scheduleFadeOut()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupOnAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending fade-out so hideCorns never runs after the view has left the window.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        leftCorner = findViewById(R.id.round_corner_left)
        // Both ids must exist in the inflated layout; a missing one throws here rather than
        // failing later on every call.
        leftAnimator = CornAnimator(leftCorner!!)

        rightCorner = findViewById(R.id.round_corner_right)
        rightAnimator = CornAnimator(rightCorner!!)
    }

    /**
     * Touch entry point.
     * Handles press and release on the corners; a release outside the corners resets the visible corners.
     *
     * @param ev Touch/screen event
     * @return Whether the event has been consumed by a corner
     */
    fun handleTouch(ev: MotionEvent): Boolean {
        val isDown = ev.action == MotionEvent.ACTION_DOWN
        // ACTION_CANCEL is treated as a release, so a cancelled gesture still restores the
        // corners.
        val isUp = ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL
        val isTouchLeft = isTouchInside(leftCorner, ev)
        val isTouchRight = isTouchInside(rightCorner, ev)

        // determine initial press corner
        if (isDown && isTouchLeft) {
            setCornsState(isPressed = true, isLeft = true)
            return true
        }
        if (isDown && isTouchRight) {
            setCornsState(isPressed = true, isLeft = false)
            return true
        }

        // determine initial release corner
        if (isUp && isTouchLeft) {
            setCornsState(isPressed = false, isLeft = true)
            return true
        }
        if (isTouchRight && isUp) {
            setCornsState(isPressed = false, isLeft = false)
            return true
        }

        // reset touch corners
        if (isUp) {
            leftCorner?.let {
                if (it.visibility == View.VISIBLE) {
                    setCornsState(isPressed = false, isLeft = true, isAnimating = false)
                }
            }
            rightCorner?.let {
                if (it.visibility == View.VISIBLE) {
                    setCornsState(isPressed = false, isLeft = false, isAnimating = false)
                }
            }
        }


        // Moves, and downs outside the corners, fall through here unconsumed.
        return false
    }

    /**
     * Unified setting of corner pressed/normal state.
     *
     * Set the corner state (press/release/no animation) through the pressed parameter,
     * handle corner image updates, animation triggers, and timer resets.
     *
     * @param isPressed Expected status of the corners (true for press, false for normal)
     * @param isLeft If `isPressed` is true, true means the left corner is scaled, false means the right corner;
     * ignored when `isPressed` is false
     * @param isAnimating Whether to play scaling animation; on release, false means scale and alpha are reset
     * directly and the fade-out is scheduled
     */
    fun setCornsState(isPressed: Boolean, isLeft: Boolean = true, isAnimating: Boolean = true) {
        // A press cancels any pending fade-out so the corners stay up while held. A release with
        // animation leaves rescheduling to the scale end listeners, which fire once the scale
        // settles at 1.
        if (isPressed) {
            updateImages(pressed = true)
            updateVisibility(isVisible = true, immediately = false)
            if (isAnimating) {
                if (isLeft) {
                    leftAnimator?.animateScale(isPressed = true)
                } else {
                    rightAnimator?.animateScale(isPressed = true)
                }
            }

            // Remove the pending fade-out message while pressed
            handler.removeMessages(HANDLER_MSG_FADE_OUT)
        } else {
            updateImages(pressed = false)
            if (isAnimating) {
                leftAnimator?.animateScale(isPressed = false)
                rightAnimator?.animateScale(isPressed = false)
            } else {
                leftAnimator?.resetScale()
                rightAnimator?.resetScale()
                // re-notify fade-out
                scheduleFadeOut()
            }
        }
    }


    /**
     * Schedule the auto fade-out message unless one is already pending.
     */
    private fun scheduleFadeOut() {
        // The guard means repeated calls never push the deadline back. A pending message keeps its
        // original time, and only a press, which removes it, restarts the full 3500 ms.
        if (!handler.hasMessages(HANDLER_MSG_FADE_OUT)) {
            AppLog.debug(TAG, " sendFadeOutMessage end")
            handler.sendEmptyMessageDelayed(HANDLER_MSG_FADE_OUT, FADE_OUT_DELAY)
        }
    }

    fun setupOnAttach() {
        updateImages(false)
        updateVisibility(true, true)
        // Listen for layout completion and start auto-hide timing after ready,
        // and then remove the listener.
        val observer = viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on the first callback, so each attach schedules the fade-out at most
                // once. The view's current observer is asked: the one taken before attaching is
                // merged into the window's and no longer alive.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                scheduleFadeOut()
            }
        })
    }

    /**
     * Update the image resources for the left and right corner views, displayed according to the pressed/normal state.
     *
     * Load the corresponding icon resources based on the current touch status, skipping views that do not exist.
     *
     * @param pressed true means to display the pressed state corner, false means to display the normal state corner
     */
    private fun updateImages(pressed: Boolean) {
        if (pressed) {
            leftCorner?.setImageResource(R.drawable.round_rectangle_left_corner_press)
            rightCorner?.setImageResource(R.drawable.round_rectangle_right_corner_press)
        } else {
            leftCorner?.setImageResource(R.drawable.round_rectangle_left_corner_normal)
            rightCorner?.setImageResource(R.drawable.round_rectangle_right_corner_normal)
        }
    }

    /**
     * Set the visibility of the corners based on the input parameters.
     *
     * When visible, the corners either become fully opaque right away or fade in with an animation.
     *
     * @param isVisible Expected corner visibility state
     * @param immediately When visible, true sets the corners opaque directly, false plays the fade-in animation
     */
    private fun updateVisibility(isVisible: Boolean, immediately: Boolean) {
        val flag = if (isVisible) View.VISIBLE else View.INVISIBLE
        // Visibility is set before the animators run. setAlphaOrVisible(true) only touches alpha
        // and relies on this for the view to be shown.
        leftCorner?.visibility = flag
        rightCorner?.visibility = flag

        if (isVisible) {
            if (immediately) {
                leftAnimator?.setAlphaOrVisible(true)
                rightAnimator?.setAlphaOrVisible(true)
            } else {
                // Display animation
                showCorns()
            }
        }
    }

    /**
     * internal message handler: responsible for handling automatic fade-out timing and fired messages
     * after the delay expires.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Posted on the main looper, so hideCorns runs on the main thread.
        override fun handleMessage(msg: Message) {
            if (msg.what == HANDLER_MSG_FADE_OUT) {
                hideCorns()
            }
        }
    }

    /**
     * Single corner animation wrapper class, responsible for controlling the display and pressed scaling of the corner
     * through spring animation.
     */
    inner class CornAnimator(private val view: ImageView) {

        private val hideForce by lazy {
            COUISpringForce().apply {
                setBounce(0f)
                setResponse(0.45f)
            }
        }
        private val showForce by lazy {
            COUISpringForce().apply {
                setBounce(0.6F)
                setResponse(0.4f)
                // invertAlpha(0.6f) gives 0.4 for damping and invertAlpha(0.4f) gives 0.6 for
                // stiffness.
                setDampingRatio(invertAlpha(0.6f))
                setStiffness(invertAlpha(0.4f))
            }
        }

        // alpha animation: used to show/hide the corner.
        private val alphaAnim by lazy {
            // The end listener syncs visibility with the settled value, INVISIBLE at 0 and VISIBLE
            // at 1. Any other end value leaves visibility unchanged.
            COUISpringAnimation(view, DynamicAnimation.ALPHA, FLOAT_ALPHA_SHOW).apply {
                setStartVelocity(0f)
                setSpring(hideForce)
                addEndListener { _, _, value, _ ->
                    when (value) {
                        FLOAT_ALPHA_HIDE -> view.visibility = View.INVISIBLE
                        FLOAT_ALPHA_SHOW -> view.visibility = View.VISIBLE
                        else -> {}
                    }
                }
            }
        }

        // scaling animation along the X axis: used when the corner is pressed or released.
        private val scaleXAnim by lazy {
            createSpringAnimation(view, DynamicAnimation.SCALE_X, showForce, end = 0f).apply {
                addEndListener { _, _, value, _ ->
                    if (value == 1f) {
                        // Both scale animations call this when they settle at 1. The
                        // pending-message guard keeps it to one fade-out.
                        scheduleFadeOut()
                    }
                }
            }
        }

        // scaling animation along the Y axis: used to coordinate with the X axis scaling animation.
        private val scaleYAnim by lazy {
            createSpringAnimation(view, DynamicAnimation.SCALE_Y, showForce, end = 0f).apply {
                addEndListener { _, _, value, _ ->
                    if (value == 1f) {
                        scheduleFadeOut()
                    }
                }
            }
        }

        private fun isVisibleState(): Boolean = view.visibility == View.VISIBLE

        /**
         * Exact float comparison: a corner mid-fade at, say, alpha 0.99 is not shown, so show()
         * still animates it.
         */
        private fun isShown(): Boolean = view.visibility == View.VISIBLE && view.alpha == FLOAT_ALPHA_SHOW

        private fun isHidden(): Boolean = view.visibility == View.INVISIBLE && view.alpha == FLOAT_ALPHA_HIDE

        private fun isAnimating(): Boolean = alphaAnim.isRunning

        /**
         * Trigger or return to the zoom state based on press status.
         *
         * [isPressed] Whether triggered by press
         */
        fun animateScale(isPressed: Boolean) {
            // Only allowed when the View is displayed.
            if (!isVisibleState()) return

            // Set the center point of the animation
            view.pivotX = view.width / 2f
            view.pivotY = view.height / 2f

            // The press enlarges the corner by 20 percent. Release returns it to its natural size.
            val scale = if (isPressed) 1.2f else 1.0f

            // A running spring is retargeted so it keeps its current velocity. An idle one gets a
            // new final position and is started from its current value.
            if (scaleXAnim.isRunning) {
                scaleXAnim.animateToFinalPosition(scale)
            } else {
                scaleXAnim.spring.setFinalPosition(scale)
                scaleXAnim.start()
            }

            if (scaleYAnim.isRunning) {
                scaleYAnim.animateToFinalPosition(scale)
            } else {
                scaleYAnim.spring.setFinalPosition(scale)
                scaleYAnim.start()
            }
        }

        fun show() {
            if (!isShown()) animateTo(FLOAT_ALPHA_SHOW)
        }

        fun hide() {
            if (!isHidden()) animateTo(FLOAT_ALPHA_HIDE)
        }

        private fun animateTo(alpha: Float) {
            // While the alpha spring runs, only the target changes. Reversing mid-fade continues
            // smoothly instead of restarting.
            if (isAnimating()) {
                alphaAnim.animateToFinalPosition(alpha)
                return
            }

            // An idle view already at the target needs no animation and no visibility change.
            if (alpha == view.alpha) return

            if (alpha == FLOAT_ALPHA_SHOW) {
                // Reset to transparent state first before displaying animation.
                view.alpha = FLOAT_ALPHA_HIDE
                // Without this, an INVISIBLE corner would animate toward 1 while staying hidden.
                view.visibility = View.VISIBLE
            }

            // The alpha spring uses hideForce, so setting its final position sets the animation
            // target.
            hideForce.setFinalPosition(alpha)
            alphaAnim.start()
        }

        fun setAlphaOrVisible(withAlpha: Boolean) {
            if (withAlpha) {
                alphaAnim.cancel()
                view.alpha = FLOAT_ALPHA_SHOW
            } else {
                view.visibility = View.VISIBLE
            }
        }

        fun resetScale() {
            // Alpha is also restored to 1, but visibility is left as is. resetCorns hides the
            // views separately.
            scaleXAnim.cancel()
            scaleYAnim.cancel()
            view.scaleX = 1f
            view.scaleY = 1f
            view.alpha = FLOAT_ALPHA_SHOW
        }
    }

    /**
     * Companion object holding constants and shared helper functions (such as creating spring animations).
     */
    companion object Helper {
        const val HANDLER_MSG_FADE_OUT = 1
        /**
         * Auto-hide delay in milliseconds, 3.5 s.
         */
        const val FADE_OUT_DELAY = 3500L
        const val FLOAT_ALPHA_HIDE = 0f
        const val FLOAT_ALPHA_SHOW = 1f
        const val TAG = "CornsViewLayout"

        /**
         * Returns 1 - value, or 1 when the result is not positive.
         */
        private fun invertAlpha(alpha: Float): Float =
            (1f - alpha).run { if (this <= 0F) 1F else this }

        /**
         * Creates a spring animation on the given view property with the given spring,
         * final position and start velocity.
         */
        internal fun createSpringAnimation(
            view: ImageView,
            property: DynamicAnimation.ViewProperty,
            spring: COUISpringForce,
            start: Float = 1.2f,
            end: Float
        ): COUISpringAnimation {
            return COUISpringAnimation(view, property, start).apply {
                setStartVelocity(end)
                setSpring(spring)
            }
        }
    }
}
