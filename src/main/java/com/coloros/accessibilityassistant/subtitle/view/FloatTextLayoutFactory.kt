package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.view.custom.FloatTextViewLayout

private class FloatTextLayoutFactory(
    private val context: Context,
    private val view: SubTitleFluidView
) : () -> FloatTextViewLayout {
    /**
     * Font size and background alpha are read from SubtitleStyle once, when the layout is built.
     */
    override fun invoke(): FloatTextViewLayout {
        val v = FloatTextViewLayout(context)
        v.setTextSizeSp(SubtitleStyle.getInstance().getFontSize2(), view.isVerticalNonPad)
        // If the alphaFlow value is null or not a Number, this cast throws.
        v.setFloatBgAlpha((SubtitleStyle.getInstance().alphaFlow.value as Number).toFloat())
        return v
    }
}
