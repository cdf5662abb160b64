/*
 * A TextView subclass that TransFollowTextViewLayout accepts as its text child; measuring simply
 * delegates to AppCompatTextView.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TransMeasureTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface MeasureCallback

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setOnMeasureCallBackListener(callback: MeasureCallback) {}
}
