/*
 * A scroll view that refuses all touch input and only scrolls to its bottom when code asks it to.
 * After inflation it remembers its first ParagraphBgTextView child, and scheduleScrollToBottom
 * posts a full downward scroll onto that child's queue, so the scroll runs later on the UI thread
 * rather than inside the caller.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

/**
 * 重写了[ScrollView]以处理滑动逻辑
 */
class CustomScrollView : ScrollView {
    private var bgTextView: ParagraphBgTextView? = null
    private val scrollToBottomTask = Runnable { fullScroll(View.FOCUS_DOWN) }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun scheduleScrollToBottom() {
        // This does nothing until onFinishInflate has found such a child, and it always does
        // nothing if no such child exists.
        bgTextView?.post(scrollToBottomTask)
    }

    /**
     * Returning false without dispatching means no child receives touches and the user cannot
     * scroll by finger.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0..<childCount) {
            val child = getChildAt(i)
            if (child is ParagraphBgTextView) {
                bgTextView = child
                break
            }
        }
    }
}
