/*
 * A ViewPager that wraps hover interception and touch handling in try-catch, so anything thrown by
 * the parent's logic is swallowed and the event is reported as not handled.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewPager(context, attrs) {

    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        return try {
            super.onInterceptHoverEvent(event)
        } catch (e: Throwable) {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: Throwable) {
            false
        }
    }
}
