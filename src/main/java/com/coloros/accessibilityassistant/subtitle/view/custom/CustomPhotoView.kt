/*
 * A zoomable photo view that, once the parent has drawn, requests a root-view redraw on the next
 * animation frame, keeping the whole window repainting frame after frame.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.github.chrisbanes.photoview.PhotoView

/**
 * 重写[onDraw]方法以在重绘生效
 */
class CustomPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : PhotoView(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rootView?.postInvalidateOnAnimation()
    }
}
