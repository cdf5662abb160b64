/*
 * A text view that measures exactly as its animated parent does; the listener setter ignores its
 * argument, and the listener interface declares no methods.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import com.coloros.accessibilityassistant.subtitle.view.custom.COUIAnimateTextView

/**
 * 测量文本
 *
 */
class MeasureTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : COUIAnimateTextView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }
    fun setOnMeasureCallBackListener(listener: OnMeasureCallBackListener?){

    }

    interface OnMeasureCallBackListener{

    }
}
