/*
 * Extends AutoTextView so that on every onDraw, after the parent has drawn the text, it
 * invalidates the root view and so schedules another redraw of the whole window.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import com.coloros.accessibilityassistant.subtitle.view.AutoTextView

class CustomAutoTextView : AutoTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rootView?.invalidate()
    }
}
