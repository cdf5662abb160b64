/*
 * An image view that, after its normal draw, posts a root-view invalidate for the next animation
 * frame, so each draw leads to another and the window keeps refreshing.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 重写[onDraw]方法以使界面随时保持刷新
 */
class CustomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rootView?.postInvalidateOnAnimation()
    }
}
