package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Picture of the preview pages that zooms with two fingers, between its fitted size and
 * MAX_SCALE times that.
 */
class ScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    companion object {
        private const val MIN_SCALE = 1f
        private const val MAX_SCALE = 4f
    }

    /** Told whenever the zoom changes */
    interface OnStateChangedListener {
        fun onStateChanged()
    }

    private var listener: OnStateChangedListener? = null

    private var currentScale = MIN_SCALE

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = (currentScale * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
            if (scale != currentScale) {
                currentScale = scale
                pivotX = detector.focusX
                pivotY = detector.focusY
                scaleX = scale
                scaleY = scale
                listener?.onStateChanged()
            }
            return true
        }
    })

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        this.listener = listener
    }

    /** Back to the fitted size */
    fun resetScale() {
        currentScale = MIN_SCALE
        scaleX = MIN_SCALE
        scaleY = MIN_SCALE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Two-finger gestures are the zoom; a single tap still reaches the click listener.
        return if (event.pointerCount > 1 || scaleDetector.isInProgress) true else super.onTouchEvent(event)
    }
}
