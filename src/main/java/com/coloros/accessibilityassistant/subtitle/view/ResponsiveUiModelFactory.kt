/*
 * Builds a responsive UI model for a window as wide as the current screen and selects the small
 * margin type on it.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Context
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.layoutgrid.MarginType
import com.garberex.component.responsiveui.window.LayoutGridWindowSize

private class ResponsiveUiModelFactory(private val context: Context) : () -> ResponsiveUIModel {
    override fun invoke(): ResponsiveUIModel {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        // Only the width comes from the screen, and the height argument is fixed at 1.
        return ResponsiveUIModel(context, LayoutGridWindowSize(screenWidth, 1))
            .chooseMargin(MarginType.MARGIN_SMALL)
    }
}
