/*
 * A text view that returns false from onTouchEvent without calling the parent, so it never handles
 * a touch itself and the events fall back to its parent view.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatTextView

/**
 * 重写了[onTouchEvent]以禁止所有触摸事件的响应
 */
class CustomContentText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
