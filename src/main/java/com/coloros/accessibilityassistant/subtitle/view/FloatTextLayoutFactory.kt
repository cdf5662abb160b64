/*
 * Creates a FloatTextViewLayout styled from the shared SubtitleStyle. Its font size also depends
 * on whether the view is vertical non-pad. Its background alpha is the flow's value at creation
 * time, read once.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import com.coloros.accessibilityassistant.repository.SubtitleStyle
import com.coloros.accessibilityassistant.subtitle.view.custom.FloatTextViewLayout

private class FloatTextLayoutFactory(
    private val context: Context,
    private val view: SubTitleFluidView
) : () -> FloatTextViewLayout {
    override fun invoke(): FloatTextViewLayout {
        val v = FloatTextViewLayout(context)
        v.setTextSizeSp(SubtitleStyle.instance.fontSize, view.isVerticalNonPad())
        v.setFloatBgAlpha(SubtitleStyle.instance.alphaFlow.value)
        return v
    }
}
