/*
 * Inflates the floating ball layout into this ConstraintLayout and drives the two Lottie views
 * (ballBtnLav, ballLavIng) and a subtitle bubble beside the ball. Its shared state is isPaused
 * plus flags read from the FloatViewManager singleton (mIsNetConnection, mIsSwitching, isInBall).
 * setPaused, setVisibilityTextView, showSubtitle and setSubtitleText read that state to choose
 * between playing the animation, freezing the button at a fixed progress, or clearing or hiding
 * the subtitle. Showing or hiding the subtitle runs a 100 ms fade that blocks dragging of an
 * enclosing FloatRootView until the fade ends. Configuration changes go through postInvalidate,
 * which recomputes the subtitle's max width.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.PathInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R.string
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.TouchUtils

import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class FloatBallView : ConstraintLayout {
    /**
     * With attachToRoot set to true, inflate returns the root, which is this view itself, so the
     * lazy lookups below search this view's own children.
     */
    private val ballView: ViewGroup
    private val maxSubtitleWidthPortrait: Int
    private val maxSubtitleWidthLandscape: Int
    /**
     * Time in milliseconds of the last accepted tap, used for the 500 ms debounce.
     */
    private var lastTouchTime = 0L
    private var isPaused = false

    /**
     * Each lookup is resolved on first access, and requireViewById throws if the id is absent, so
     * these must not be touched before inflation in the constructor.
     */
    private val ballBtnLav: LottieAnimationView by lazy { ballView.requireViewById<LottieAnimationView>(R.id.ball_btn_lav) }
    private val ballBtn: ViewGroup by lazy { ballView.requireViewById<ViewGroup>(R.id.ball_btn) }
    private val ballLavIng: LottieAnimationView by lazy { ballView.requireViewById<LottieAnimationView>(R.id.ball_lav_ing) }
    private val ballSubtitle: TextView by lazy { ballView.requireViewById<TextView>(R.id.ball_subtitle) }
    private val ballSubtitleContainer: ViewGroup by lazy { ballView.requireViewById<ViewGroup>(R.id.ball_subtitle_container) }
    private val ballSubtitleRootContainer: ViewGroup by lazy { ballView.requireViewById<ViewGroup>(R.id.ball_subtitle_root_container) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        ballView = LayoutInflater.from(context).inflate(R.layout.float_ball_view, this, true) as ViewGroup

        // Both widths must be assigned before refreshSubtitle runs below, because
        // updateMaxSubtitleWidth reads them.
        maxSubtitleWidthPortrait =
            resources.getDimension(R.dimen.accessibility_subtitle_max_width_portrait).toInt()
        maxSubtitleWidthLandscape =
            resources.getDimension(R.dimen.accessibility_subtitle_max_width_landscape).toInt()

        ballBtnLav.setAnimation("data_dark.json")
        ballBtnLav.imageAssetsFolder = "images_dark/"
        ballLavIng.setAnimation("three_point_dark.json")

        refreshSubtitle()
        ballBtnLav.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            AppLog.debug(TAG, "mAnimationView, setOnTouchListener")
            // The listener acts only on ACTION_UP while visible and accepted by TouchUtils, but it
            // returns true for every event, so the whole gesture is consumed here.
            if (visibility == VISIBLE && TouchUtils.onTouchEvent(motionEvent) && motionEvent.action == MotionEvent.ACTION_UP) {
                // Ignore repeated clicks within 500 ms
                if (abs(System.currentTimeMillis() - lastTouchTime) > 500) {
                    FloatViewManager.getInstance().animateBallDismiss(true)
                    lastTouchTime = System.currentTimeMillis()
                }
            }
            return@setOnTouchListener true
        }
        // Consumes touches on the subtitle bubble so they do not reach whatever lies beneath it.
        ballSubtitleContainer.setOnTouchListener { view: View, motionEvent: MotionEvent -> return@setOnTouchListener true }
        // Initial state: when connected, the animation plays unless a switch is in progress; when
        // offline, the no-network message shows at once.
        if (FloatViewManager.getInstance().mIsNetConnection) {
            if (!FloatViewManager.getInstance().mIsSwitching) {
                playBallAnimation()
            }
        } else {
            this.showNoNetwork()
        }
    }

    private fun isInside(x: Int, y: Int, view: View): Boolean {
        val point = IntArray(2)
        view.getLocationOnScreen(point)
        // Strict comparisons exclude the edges: a view at screen x 100 with measured width 50
        // matches only x from 101 to 149.
        return x > point[0] && x < point[0] + view.measuredWidth &&
                y > point[1] && y < point[1] + view.measuredHeight
    }

    private fun setBtnProgress(progress: Float) {
        // playBallAnimation narrows the range to 0.2–0.8, so the range is widened back to 0–1
        // before a progress such as 0f or 0.3f is set.
        ballBtnLav.setMinAndMaxProgress(0f, 1f)
        ballBtnLav.cancelAnimation()
        ballBtnLav.progress = progress
        ballLavIng.cancelAnimation()
        ballLavIng.visibility = GONE
    }

    private fun playBallAnimation() {
        ballBtnLav.setMinAndMaxProgress(0.2f, 0.8f)
        ballBtnLav.playAnimation()
        ballLavIng.playAnimation()
        ballLavIng.visibility = VISIBLE
    }

    /**
     * Chooses the subtitle max width from the screen shape. On a supported fold device, landscape
     * still gets the portrait width when isFoldFeatureReady is true. Otherwise portrait requires
     * width below height, so a square screen counts as landscape.
     */
    private fun updateMaxSubtitleWidth() {
        val screenHeight = ScreenUtils.getScreenHeight(context)
        val screenWidth = ScreenUtils.getScreenWidth(context)
        if (ScreenUtils.isFeatureSupported()) {
            AppLog.debug(TAG, "setPanel, isFoldDevice")
            if (screenWidth < screenHeight) {
                AppLog.debug(TAG, "resetMaxLength, Portrait")
                ballSubtitle.maxWidth = maxSubtitleWidthPortrait
            } else if (ScreenUtils.isFoldFeatureReady()) {
                AppLog.debug(TAG, "resetMaxLength, Portrait")
                ballSubtitle.maxWidth = maxSubtitleWidthPortrait
            } else {
                AppLog.debug(TAG, "resetMaxLength, Landscape")
                ballSubtitle.maxWidth = maxSubtitleWidthLandscape
            }
        } else {
            AppLog.debug(TAG_PANEL, "setPanel, isFoldDevice: ${false}")
            if (screenWidth < screenHeight) {
                AppLog.debug(TAG, "resetMaxLength, Portrait")
                ballSubtitle.maxWidth = maxSubtitleWidthPortrait
            } else {
                AppLog.debug(TAG, "resetMaxLength, Landscape")
                ballSubtitle.maxWidth = maxSubtitleWidthLandscape
            }
        }
    }

    private fun refreshSubtitle() {
        // Resets the text size to 12 sp on every refresh, including after configuration changes.
        ballSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
        updateMaxSubtitleWidth()
    }

    private fun animateSubtitle(visibility: Int) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, produces a fade-out.
        val animation = if (visibility == VISIBLE) AlphaAnimation(0f, 1.0f)
        else AlphaAnimation(1.0f, 0f)
        updateSubtitleLayout(visibility == VISIBLE)
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animation)
        animationSet.interpolator = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)
        animationSet.duration = 100
        // fillAfter keeps the final alpha once the fade ends.
        animationSet.fillAfter = true
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // A hide always ends as GONE, even when INVISIBLE was requested; either way
                // dragging is allowed again.
                if (visibility != VISIBLE) {
                    ballSubtitleContainer.visibility = GONE
                } else {
                    ballSubtitleContainer.visibility = visibility
                }
                val rootView = rootView
                if (rootView is FloatRootView) {
                    rootView.mCanMove = true
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {
                // The float window must not be dragged while the subtitle animates
                val rootView = rootView
                if (rootView is FloatRootView) {
                    rootView.mCanMove = false
                }
            }
        })
        // Cancels any fade still running before the new one starts.
        ballSubtitleContainer?.clearAnimation()
        ballSubtitleContainer?.startAnimation(animationSet)
    }

    private fun updateSubtitleLayout(show: Boolean) {
        // Pins the root container's current height so that changing its width does not resize it
        // vertically. Before the first layout the height is 0, and the height is then left
        // unchanged.
        val height = ballSubtitleRootContainer.height
        if (height > 0) {
            val layoutParams = ballSubtitleRootContainer.layoutParams
            layoutParams.height = height
            ballSubtitleRootContainer.layoutParams = layoutParams
        }

        if (show) {
            ballSubtitleContainer.alpha = 1f
            ballSubtitleContainer.visibility = VISIBLE
            ballSubtitleRootContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            ballSubtitleContainer.clearAnimation()
            ballSubtitleContainer.alpha = 0.0f
            ballSubtitleContainer.visibility = INVISIBLE
            // When hidden, the root container is narrowed to the dp_1 dimension instead of zero.
            ballSubtitleRootContainer.layoutParams.width = AccessibilityApplication.getInstance().resources.getDimension(R.dimen.dp_1).toInt()
        }
    }

    /**
     * setPaused(true) always leaves isPaused true, so the clear below always runs. The result is a
     * button frozen at progress 0 with empty, hidden subtitle text. The log line shows the paused
     * flag as it was before the change.
     */
    fun onNetworkReconnect() {
        AppLog.debug(TAG, "dealNetWorkReconnect() mIsPause: ${isPaused}")
        ballSubtitle.text = null
        setPaused(true)
        if (isPaused) {
            ballSubtitleContainer?.clearAnimation()
        }
        updateSubtitleLayout(!isPaused)
    }

    /**
     * Shows the message directly, with no fade, and stops both animations.
     */
    fun showNoNetwork() {
        AppLog.debug(TAG, "dealNoNetWork()")
        setBtnProgress(0f)
        ballSubtitle.text = ResourceUtils.helper.getString(string.no_network)
        ballSubtitle.visibility = VISIBLE
        ballSubtitleContainer.alpha = 1.0f
        ballSubtitleContainer.visibility = VISIBLE
        ballSubtitleRootContainer.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * x and y are screen coordinates, matching getLocationOnScreen in isInside.
     */
    fun isTouchInBallBtn(x: Int, y: Int): Boolean {
        return isInside(x, y, ballBtn)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        AppLog.debug(TAG, "onConfigurationChanged ${newConfig}")
        postInvalidate()
    }

    /**
     * Every postInvalidate call, not only configuration changes, also recomputes the subtitle text
     * size and width.
     */
    override fun postInvalidate() {
        super.postInvalidate()
        AppLog.debug(TAG, "postInvalidate")
        refreshSubtitle()
    }

    /**
     * Skips requests that match the current visibility. After a fade-out the container is GONE, so
     * a later INVISIBLE request still proceeds. Paused, connected and asked to show: freeze at 0
     * and stay hidden. Asked to hide: freeze at 0.3, or at 0 if paused or offline, then fade out.
     * Asked to show while offline: playBallAnimation runs, then setBtnProgress(0f) stops it, then
     * the subtitle fades in.
     */
    fun setVisibilityTextView(visibility: Int) {
        if (ballSubtitleContainer.visibility == visibility) {
            return
        }
        if (visibility == VISIBLE && isPaused && FloatViewManager.getInstance().mIsNetConnection) {
            setBtnProgress(0f)
            ballSubtitleContainer.visibility = INVISIBLE
            return
        }
        if (visibility == INVISIBLE) {
            setBtnProgress(0.3f)
        } else {
            playBallAnimation()
        }

        if (isPaused || !FloatViewManager.getInstance().mIsNetConnection) {
            setBtnProgress(0f)
        }
        animateSubtitle(visibility)
    }

    fun setPaused(value: Boolean?) {
        // A null value leaves the current state untouched.
        if (value == null) {
            return
        }
        isPaused = value
        ballBtnLav
        if (isPaused) {
            setBtnProgress(0f)
        } else {
            playBallAnimation()
        }
        updateSubtitleLayout(!isPaused)
    }

    fun showSubtitle() {
        // While paused and connected, the subtitle is kept hidden without a fade.
        if (isPaused && FloatViewManager.getInstance().mIsNetConnection) {
            ballSubtitleContainer.clearAnimation()
            ballSubtitleContainer?.visibility = INVISIBLE
        } else {
            animateSubtitle(VISIBLE)
        }
    }

    fun setSubtitleText(text: String?) {
        // While offline, the text is left unchanged, so the no-network message set by
        // showNoNetwork stays visible.
        if (!FloatViewManager.getInstance().mIsNetConnection) {
            return
        }

        // Empty text, or the view not being in ball mode, clears the subtitle.
        if (TextUtils.isEmpty(text) || !FloatViewManager.getInstance().isInBall) {
            ballSubtitle.text = null
        } else {
            ballSubtitle.text = text
        }
    }

    companion object {
        /**
         * TAG_PANEL is used only for the non-fold branch of updateMaxSubtitleWidth.
         */
        private const val TAG = "FloatBallView"
        private const val TAG_PANEL = "FloatPanelView"
    }
}
