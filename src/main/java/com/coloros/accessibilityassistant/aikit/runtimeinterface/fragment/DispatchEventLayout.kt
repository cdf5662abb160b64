/*
 * A FrameLayout that forwards each touch reaching its onTouchEvent to a single registered listener
 * and always consumes it.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class DispatchEventLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "DispatchEventLayout"
    }

    private var onDispatchEventListener: OnDispatchEventListener? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { onDispatchEventListener?.dispatchEvent(event) }
        // The event is consumed even when no listener is set, so views behind this layout don't
        // receive it.
        return true
    }

    /**
     * Holds only one listener; each call replaces the previous one.
     */
    fun setOnDispatchEvent(onDispatchEvent: OnDispatchEventListener) {
        onDispatchEventListener = onDispatchEvent
    }

    interface OnDispatchEventListener {
        fun dispatchEvent(event: MotionEvent)
    }
}
