/*
 * A max-height scroll view that claims touch gestures from enclosing scrolling containers.
 * onMeasure records how far the content can scroll. dispatchTouchEvent uses that range to decide
 * which ancestor may not intercept before normal dispatch.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.garberex.appcompat.statement.COUIMaxHeightScrollView

class CustomCOUIScrollView : COUIMaxHeightScrollView {
    private var scrollRange = 0

    constructor(context: Context) : super(context, null as AttributeSet?) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        val action : Int? = event?.action
        // On DOWN the grandparent stops intercepting, and UP releases it. MOVE asks the direct
        // parent only. A null event skips all of this.
        if (action == null || action != MotionEvent.ACTION_DOWN) {
            if (action == null || action != MotionEvent.ACTION_MOVE) {
                if (action != null && action == MotionEvent.ACTION_UP) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(false)
                }
            } else {
                // Keep the touch while the content can still scroll
                val range = scrollRange
                val scrollY = scrollY
                // Example: content 1200 px in an 800 px view gives a range of 400. Scroll
                // positions 0 to 399 keep the touch, and 400 does not. Content that fits gives a
                // range of zero or less, so a MOVE never claims the touch.
                if (scrollY >= 0 && scrollY < range) {
                    getParent().requestDisallowInterceptTouchEvent(true)
                }
            }
        } else {
            getParent().getParent().requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The view needs a first child, or this line throws.
        scrollRange = getChildAt(0).measuredHeight - getMeasuredHeight()
    }
}
