/*
 * Keeps the subtitle rows in the inherited items list and tracks the user's touches and scroll
 * state, so that new rows given while the list is held wait until it settles. setText replaces the
 * rows and marks them stale. The touch listener records each gesture. When scrolling goes idle,
 * resumeTask is posted for 500 ms later. When it runs, it calls refreshItems only if setText
 * marked the rows stale in the meantime.
 */
package com.coloros.accessibilityassistant.subtitle.splitscreen

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.utils.TouchUtils

open class AutoActivityTextView : SubTitleSplitListView {
    private var lineHeight = 0
    private var textSize = 0
    private var pendingUpdate = false
    private var touchY = 0
    private var touchActive = false
    private var holdingTouch = false
    /**
     * A single Runnable instance, so that removeCallbacks can find and cancel the one that
     * postDelayed queued.
     */
    private val resumeTask = Runnable { onResumeTimeout() }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun setText(text: List<SubtitleItem>) {
        setTextInternal(text)
    }

    private fun setTextInternal(text: List<SubtitleItem>) {
        // Kept also while the user is holding the list: marks that the shown rows are stale, so
        // the resume timeout calls update() once the hold ends.
        pendingUpdate = true
        items.clear()
        items.addAll(text)
    }

    /**
     * Replaces the rows the same way setText does but leaves pendingUpdate alone, so the new rows
     * show only at the next refresh.
     */
    fun appendText(text: List<SubtitleItem>) {
        items.clear()
        items.addAll(text)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        // Reads the pixel sizes once and copies them into the inherited mLineHeight and mTextSize
        // fields.
        lineHeight = this.resources.getDimensionPixelSize(R.dimen.dp_23)
        this.mLineHeight = lineHeight
        textSize = this.resources.getDimensionPixelSize(R.dimen.dp_16)
        this.mTextSize = textSize
        this.setOnTouchListener { _, event ->
            var isTouch = false
            // Only events that TouchUtils accepts as touches release the hold on UP or CANCEL.
            // Otherwise the hold lasts until the resume timeout.
            if (TouchUtils.onTouchEvent(event)) {
                isTouch = true
            }
            val y = event?.rawY
            // A null event gives 0.
            val currentY: Int = y?.toInt() ?: 0
            when (event?.action) {
                MotionEvent.ACTION_DOWN ->{
                    touchY = currentY
                    touchActive = true
                    // A new touch cancels any queued resume, so no refresh runs while the finger
                    // is down.
                    this.removeCallbacks(resumeTask)
                    holdingTouch = true
                }
                MotionEvent.ACTION_MOVE ->
                    setSmoothScrollUpdate(false)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->{
                    if (isTouch) {
                        holdingTouch = false
                    }
                    touchActive = false
                }else -> {
                }
            }
            // Returning false lets the list still handle the event and scroll.
            false
        }
        this.addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Each idle state restarts the 500 ms delay. For example, idle states 200 ms apart
                // refresh 500 ms after the second one, not the first.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    updateSmoothScrollState()
                    this@AutoActivityTextView.removeCallbacks(resumeTask)
                    this@AutoActivityTextView.postDelayed(resumeTask, 500)
                }

                // touchActive is cleared here, so a gesture is reported at most once, on its first
                // drag.
                if(touchActive&&newState==RecyclerView.SCROLL_STATE_DRAGGING){
                    touchActive = false
                    SubtitleReporter.reportScrollSubtitle()
                }
            }
        })
    }
    private fun onResumeTimeout() {
        holdingTouch = false
        if (pendingUpdate) {
            refreshItems()
            pendingUpdate = false
        }
    }
}
