/*
 * Tells a tap from a drag using one shared set of fields, so it can follow only one gesture at a
 * time, fed event by event. A DOWN records where the finger landed. Each MOVE sets moved by
 * whether the finger is at least the touch slop away, and an UP without movement returns true.
 */
package com.coloros.accessibilityassistant.utils

import android.view.MotionEvent
import android.view.ViewConfiguration
import com.coloros.accessibilityassistant.AccessibilityApplication

abstract class TouchUtils {
    companion object {
        private var downX = 0.0f
        private var downY = 0.0f
        private var moved = false
        private var touchSlop: Int = ViewConfiguration.get(AccessibilityApplication.sContext).scaledTouchSlop

        private fun isMovedBeyondSlop(motionEvent: MotionEvent): Boolean {
            return Math.abs(downX - motionEvent.rawX) >= touchSlop.toFloat() || Math.abs(downY - motionEvent.rawY) >= touchSlop.toFloat()
        }

        fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
            motionEvent?.let {
                when (it.action) {
                    0 -> {
                        downX = it.rawX
                        downY = it.rawY
                        moved = false
                    }
                    1 -> {
                        downX = 0.0f
                        downY = 0.0f
                        if (moved) {
                            moved = false
                        } else {
                            return true
                        }
                    }
                    // This is recomputed on every MOVE, so a finger that drifts out and comes back
                    // within the slop counts as not moved. With an 8px slop, going from (100,100)
                    // to (100,109) counts as moved.
                    2 -> moved = isMovedBeyondSlop(it)
                }
            }
            return moved
        }

        fun refreshTouchSlop() {
            touchSlop = ViewConfiguration.get(AccessibilityApplication.sContext).scaledTouchSlop
        }
    }
}
