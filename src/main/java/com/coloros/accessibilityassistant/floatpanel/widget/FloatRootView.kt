/*
 * Root container of a floating panel window that moves the window with a drag and dismisses the
 * panel on Back or on an outside touch. Each press passes through onInterceptTouchEvent, which
 * records where it started and takes the gesture from child views only when mIsNeedTouchAndClick
 * is set and the finger has moved past the touch slop. onTouchEvent then moves the window by
 * changing mWindowLayoutParams through mWindowManager. Both methods report presses and releases to
 * the registered FloatPanelCallback listeners.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.coloros.accessibilityassistant.floatpanel.FloatPanelCallback
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import kotlin.math.abs

class FloatRootView : FrameLayout {
    private var topInset = 0

    /**
     * Raw position of the previous event, truncated to whole pixels. moveWindow adds only the
     * change since then, then replaces it.
     */
    private var lastTouchX = 0
    private var lastTouchY = 0

    private var screenWidth = 0
    private var screenHeight = ScreenUtils.getScreenHeight(context)

    var mWindowManager: WindowManager? = null
    var mWindowLayoutParams: WindowManager.LayoutParams? = null
    /**
     * When false, ACTION_MOVE in onTouchEvent neither notifies listeners nor moves the window.
     */
    var mCanMove = true

    private var downRawX = 0f
    private var downRawY = 0f

    private var isScrolling = false
    /**
     * When true, a drag past the touch slop is taken from the child views and handled by
     * onTouchEvent. When false, interception is left to FrameLayout.
     */
    var mIsNeedTouchAndClick = false

    private val listeners = ArrayList<FloatPanelCallback>()
    private var touchLimitRect = Rect()
    private val touchSlop: Int

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        screenWidth = ScreenUtils.getScreenWidth(context)
        touchLimitRect.left = 0
        touchLimitRect.top = 0 + topInset
        touchLimitRect.right = screenWidth
        mWindowLayoutParams?.let {
            x = 0f
            y = touchLimitRect.top.toFloat()
            mWindowManager!!.updateViewLayout(this@FloatRootView, it)
        }
        // Lets the view take focus from a touch, so key events such as Back can reach
        // dispatchKeyEvent.
        this.isFocusableInTouchMode = true
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    /**
     * Either axis alone is enough. With a slop of 8 px, a press at (100, 200) that reaches (103,
     * 208) counts as moved because dy is 8.
     */
    private fun hasMoved(event: MotionEvent): Boolean {
        return abs(downRawX - event.rawX) >= touchSlop
                || abs(downRawY - event.rawY) >= touchSlop
    }

    /**
     * Only y is bounded, to FloatViewManager's contentViewMinHeight..contentViewMaxHeight, and the
     * max is checked last, so it wins if min exceeds max. Example: y = 300, last raw y = 500,
     * event raw y = 450 gives y = 250, raised to 280 if the min is 280. Nothing happens while the
     * manager or the params are null.
     */
    private fun moveWindow(event: MotionEvent) {
        mWindowManager?.apply manager@{
            mWindowLayoutParams?.apply {
                x = (x + (event.rawX - lastTouchX)).toInt()
                y = (y + (event.rawY - lastTouchY)).toInt()
                val floatViewManager = FloatViewManager.getInstance()
                val minH = floatViewManager.contentViewMinHeight
                val maxH = floatViewManager.contentViewMaxHeight
                if (y <= minH) {
                    y = minH
                }
                if (y >= maxH) {
                    y = maxH
                }
                this@manager.updateViewLayout(this@FloatRootView, this)
                lastTouchX = event.rawX.toInt()
                lastTouchY = event.rawY.toInt()
            }
        }
    }

    /**
     * Recomputes the screen size and limits. The rect's bottom is set here and refreshed by
     * onMeasure.
     */
    private fun updateLayoutBounds() {
        screenHeight = ScreenUtils.getScreenHeight(context)
        screenWidth = ScreenUtils.getScreenWidth(context)
        val navigationBarHeight = DisplayUtils.getNavigationBarHeight(context)
        var limitRight = screenWidth
        val limitBottom: Int
        // Portrait example: a 1080x2400 screen, a 100 px bar and a 500 px tall panel give bottom
        // 2400 - 100 - 500 - 100 = 1700. Landscape example: 2400x1080 gives right 2300 and bottom
        // 1080 - 500 - 100 = 480. With the fold feature ready, the bar is not subtracted at all.
        if (ScreenUtils.isFoldFeatureReady()) {
            limitBottom = screenHeight - measuredHeight - TOUCH_LIMIT_BOTTOM_MARGIN
        } else if (screenHeight > screenWidth) {
            limitBottom = screenHeight - navigationBarHeight - topInset - measuredHeight - TOUCH_LIMIT_BOTTOM_MARGIN
        } else {
            limitRight -= navigationBarHeight
            limitBottom = screenHeight - topInset - measuredHeight - TOUCH_LIMIT_BOTTOM_MARGIN
        }
        touchLimitRect = Rect(0, TOUCH_LIMIT_TOP_MARGIN + topInset, limitRight, limitBottom)
    }

    fun addOnMovedListener(listener: FloatPanelCallback) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
            AppLog.debug("FloatRootView", "addOnMovedListener, $listener")
        }
    }

    fun removeOnMovedListener(listener: FloatPanelCallback) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
            AppLog.debug("FloatRootView", "removeOnMovedListener, $listener")
        }
    }

    /**
     * Acts on every Back event except the release. A showing keyboard is hidden and the panel
     * stays; otherwise the panel is dismissed with animation. Nothing happens when the root insets
     * are null. The event always goes on to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action != KeyEvent.ACTION_UP) {
            AppLog.debug("FloatRootView", "dispatchKeyEvent, BACK")
            val rootWindowInsets = ViewCompat.getRootWindowInsets(this)
            rootWindowInsets?.run {
                if (toWindowInsets()?.isVisible(WindowInsets.Type.ime()) == true) {
                    AppLog.debug("FloatRootView", "dispatchKeyEvent hide keyboard")
                    windowInsetsController?.hide(WindowInsets.Type.ime())
                    return@run
                }

                FloatViewManager.getInstance().animatePanelDismiss(true)
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The bounds depend on measured height and screen size, so they are recomputed on attach
        // and again on each configuration change.
        updateLayoutBounds()
        AppLog.debug("FloatRootView", "onAttachedToWindow")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayoutBounds()
        AppLog.debug("FloatRootView", "onConfigurationChanged, mTouchLimitRect: $touchLimitRect")
    }

    /**
     * Returns true only when mIsNeedTouchAndClick is set and the current gesture has passed the
     * slop. The rest of that gesture then goes to onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.run {
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    AppLog.debug("FloatRootView", "onInterceptTouchEvent, ACTION_DOWN, isScrolling = $isScrolling")
                    downRawX = rawX
                    downRawY = rawY
                    lastTouchX = rawX.toInt()
                    lastTouchY = rawY.toInt()
                    isScrolling = false
                    // onTouchEvent sends the same listener call when a press reaches it directly.
                    listeners.forEach { it.onSizeChanged(lastTouchX, lastTouchY) }
                }
                MotionEvent.ACTION_MOVE -> {
                    // This is re-evaluated on every move. A finger that comes back within the slop
                    // of the press point clears it again.
                    isScrolling = hasMoved(this)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    listeners.forEach { it.onDismiss() }
                    downRawX = 0f
                    downRawY = 0f
                    isScrolling = false
                }
            }
        }

        return if (mIsNeedTouchAndClick && isScrolling) {
            isScrolling
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * This runs after every measure pass and overwrites the bottom set by updateLayoutBounds, with
     * no navigation bar term. A 2400 px tall screen and a 500 px tall panel give 2400 + 0 - 0 -
     * 500 - 100 = 1800.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        touchLimitRect.bottom =
            screenHeight + TOUCH_LIMIT_TOP_MARGIN - topInset - measuredHeight - TOUCH_LIMIT_BOTTOM_MARGIN
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only a height change calls FloatViewManager. Changes to the width alone skip it.
        if (oldh != h) {
            FloatViewManager.getInstance().adjustViewMinMaxHeight()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // ACTION_OUTSIDE arrives for touches outside this window when the window asks for them; it
        // dismisses the panel with animation.
        if (event?.action == MotionEvent.ACTION_OUTSIDE) {
            AppLog.debug("FloatRootView", "setOnTouchListener, outside")
            FloatViewManager.getInstance().animatePanelDismiss(true)
        }

        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = event.rawX.toInt()
                    lastTouchY = event.rawY.toInt()
                    listeners.forEach { it.onSizeChanged(lastTouchX, lastTouchY) }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (mCanMove) {
                        listeners.forEach {
                            it.onStateChanged(0)
                        }
                        moveWindow(event)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    listeners.forEach { it.onDismiss() }
                    lastTouchX = 0
                    lastTouchY = 0
                }
                else -> {
                    // do nothing.
                }
            }
        }
        // Always consumes the event, so this view keeps getting the rest of any gesture that
        // reaches it.
        return true
    }

    companion object {
        private const val TOUCH_LIMIT_TOP_MARGIN = 0
        private const val TOUCH_LIMIT_BOTTOM_MARGIN = 100
    }
}
