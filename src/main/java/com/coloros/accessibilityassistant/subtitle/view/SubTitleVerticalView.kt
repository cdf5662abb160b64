/*
 * Fluid subtitle view that puts itself in the vertical state by calling setVerticalState(true)
 * during construction.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context

class SubTitleVerticalView(
    context: Context,
    isFirst: Boolean = true,
    isImmersive: Boolean = false
) : SubTitleFluidView(context, isFirst, isImmersive) {
    init {
        setVerticalState(true)
    }
}
