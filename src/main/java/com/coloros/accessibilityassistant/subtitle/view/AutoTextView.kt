/*
 * Shows live speech subtitles as a list on top of SubTitleListView, taking segment lists and
 * holding back updates while the user touches or scrolls, or while a zoom animation runs. A touch
 * listener and a scroll listener share textChanging, needsLayout and touchDown. When expanded,
 * pressing down blocks addText. When scrolling goes idle, hideRunnable runs 500 ms later to
 * unblock it and, if new text had been set, jump to the latest line. initialize must be called
 * once the view sits in a parent ViewGroup, and invalidations are forwarded to the root view.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.repository.SpeechSegment
import com.coloros.accessibilityassistant.subtitle.R
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.view.custom.SubTitleListView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DimenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.TouchUtils

/**
 * 输出文字的列表布局
 *
 */
open class AutoTextView(
    context: Context, attrs: AttributeSet? = null
) : SubTitleListView(context, attrs) {
    companion object

    /**
     * isZoomAnimating treats any value strictly between 0 and 1 as a running zoom, so 0.5 blocks
     * changeText while 0 or 1 let it through.
     */
    private var animationFraction: Float = 0F
    private var animator: ValueAnimator? = null
    private val interpolator by lazy {
        PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }
    private var needsLayout = false
    private var touchStartY = 0
    /**
     * Posted by the scroll listener 500 ms after scrolling goes idle. It clears textChanging so
     * addText accepts text again, and only scrolls to the latest line when text was set before the
     * block.
     */
    private val hideRunnable = Runnable {
        this.textChanging = false
        if (needsLayout) {
            scrollToLatest()
            postInvalidateOnAnimation()
            needsLayout = false
        }
    }
    private var textChanging = false
    //字幕更新任务
    private val notifyTask: () -> Unit = {
        getMAdapter().notifyDataSetChanged()
    }
    private val dp3 = DimenUtils.dimenPixelSize(this, R.dimen.dp_3)
    private val dp5 = DimenUtils.dimenPixelSize(this, R.dimen.dp_5)
    private val dp16 = DimenUtils.dimenPixelSize(this, R.dimen.dp_16)
    private var touchScroll: Boolean = false
    private var textLines: Int = 2
    private var expanded: Boolean = false
    private var parentView: ViewGroup? = null
    private var hostRootView: View? = null
    /**
     * Lazy, so it uses the value of expanded at the first read. A read before initialize uses
     * false and gives fluid_float_panl_height.
     */
    private val maxHeight: Int by lazy {
        if (expanded) DimenUtils.dimenPixelSize(this, R.dimen.dp_220)
        else DimenUtils.dimenPixelSize(this, R.dimen.fluid_float_panl_height)
    }
    private var lineHeight = 0
    private var touchDown: Boolean = false

    interface Callback {}

    fun setCallback(callback: Callback) {
    }

    fun setText(text: List<SpeechSegment>) = addText(text)


    private fun addText(item: List<SpeechSegment>) {
        // While blocked, the incoming list is dropped, not queued, and needsLayout keeps its
        // previous value.
        if (textChanging) {
            AppLog.info("AutoTextView", "addText: textChangeAnim return")
            return
        }
        needsLayout = true
        setItems(item)
        if (isAttachedToWindow) {
            requestLayout()
        }
    }

    /**
     * 修正字幕设置
     */
    fun changeText(item: List<SpeechSegment>) {
        // Unlike addText, this sets items without marking needsLayout or requesting a layout.
        if (isZoomAnimating()){
            AppLog.info("AutoTextView", "changeText: isToggleExpendAnim return")
            return
        }
        setItems(item)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun initialize(expanded: Boolean, root: View) {
        // Precondition: the view must already be attached to a ViewGroup parent.
        this.parentView = parent as ViewGroup
        this.hostRootView = root
        this.expanded = expanded
        this.lineHeight = resources.getDimensionPixelSize(R.dimen.dp_23)
        // Hands the dp_23 line height to the base list.
        mLineHeight = lineHeight
        setOnTouchListener { _, event ->
            var isTouchMove = TouchUtils.onTouchEvent(event)
            // A null event gives y = 0.
            val y = event?.rawY?.toInt() ?: 0
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = y
                    touchScroll = true
                    removeCallbacks(hideRunnable)
                    // Blocks addText only when expanded; the block lasts until hideRunnable runs
                    // or the finger lifts after a move.
                    textChanging = mIsExpand
                    touchDown = true
                }

                MotionEvent.ACTION_MOVE -> {
                    // When collapsed, move events are consumed, so dragging does not scroll the
                    // list.
                    if (!mIsExpand) return@setOnTouchListener true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touchDown = false
                    // After a move gesture, both flags are cleared, so the next addText is
                    // accepted at once and any pending catch-up scroll is dropped.
                    if (isTouchMove) {
                        textChanging = false
                        needsLayout = false
                        if (mIsExpand) {
                        }
                    }
                    touchScroll = false
                }
            }
            // Returning false lets RecyclerView still handle the event.
            false
        }
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Each return to idle restarts the 500 ms delay.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    removeCallbacks(hideRunnable)
                    postDelayed(hideRunnable, 500)
                }
                // touchScroll is set on press and cleared at the first drag, so the scroll is
                // reported once per gesture.
                if (isTouchScroll() && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    setTouchScroll(false)
                    SubtitleReporter.reportScrollSubtitle()
                }
            }
        })

    }

    fun isTouchScroll(): Boolean {
        return touchScroll
    }

    fun setTouchScroll(touchScroll: Boolean) {
        this.touchScroll = touchScroll
    }

    /**
     * zoom动画过程中屏蔽recyclerview
     */
    private fun isZoomAnimating(): Boolean = animationFraction != 0F && animationFraction != 1F


    fun updateErrorView(isFailed: Boolean) {
        // The fail dot shows only when loading failed and some text exists; in that case the error
        // layout is hidden.
        val show = isFailed && !isAllTextEmpty()
        if (show) mErrorView.mErrorLay.visibility = View.GONE
        mErrorView.mFailLoadingDot.visibility = if (show) View.VISIBLE else View.GONE
    }


    fun updatePicturePreview(width: Int, height: Int) {
        picturePreviewDialog?.resize(width, height)
    }

    override fun invalidate() {
        super.invalidate()
        rootView?.invalidate()
    }

    override fun onDetachedFromWindow() {
        runCatching {
            ThreadUtils.removeFromMain(notifyTask)
            animator?.cancel()
        }.onFailure {
            AppLog.error("AutoTextView", "onDetachedFromWindow error:${it.message}")
        }
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Goes through the override below, so the root view is also redrawn after every measure.
        postInvalidate()
    }


    override fun postInvalidate() {
        super.postInvalidate()
        rootView?.postInvalidateOnAnimation()
    }
    fun getMCurrentMax() : Int {
        return maxHeight
    }
    fun getMCurrentMin(): Int {
        return DimenUtils.dimenPixelSize(this, R.dimen.subtitle_panel_tool_min_height)
    }


    override fun isPreviewBlocked(): Boolean {
        // A collapsed panel reports the preview as blocked; an expanded one does not.
        if(!mIsExpand) {
            postDelayed({ }, 0)
            return true
        }
        return false
    }

    override fun scrollToLatest() {
        // While a finger is down, auto-scroll is skipped so the list does not jump under the user.
        if(touchDown){
            return
        }
        super.scrollToLatest()
    }
}
