/*
 * Builds themed contexts and reads colors from them: it wraps a context in one of two themes with
 * theme overlays applied, resolves the container theme color attribute to an int, and turns an
 * ARGB int into rgba() text.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logInfo
import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.support.appcompat.R

object ColorUtils {
    @JvmStatic
    fun createThemedContext(context: Context, useYellowTheme: Boolean): Context {
        val themeStyle = if (useYellowTheme) R.style.Theme_COUI_Yellow
        else com.coloros.accessibilityassistant.aikit.common.resources.R.style.FlexibleContainerTheme
        return ContextThemeWrapper(context, themeStyle).also {
            COUIThemeOverlay.getInstance().applyThemeOverlays(it)
        }
    }

    @JvmStatic
    fun getThemeBackgroundColor(context: Context): Int {
        val bgColor = COUIContextUtil.getAttrString(wrapWithMainTheme(context), R.attr.couiColorContainerTheme)
        logInfo("ColorUtils", "getThemeBackgroundColor bgColor:$bgColor")
        // A missing attribute falls back to the fixed value 0x66FF; a string that Color.parseColor
        // cannot read makes it throw.
        return bgColor?.let { Color.parseColor(it) } ?: 0x66FF
    }

    @JvmStatic
    private fun wrapWithMainTheme(context: Context): Context {
        // Any ContextThemeWrapper is returned as is, so its own theme answers the attribute lookup
        // instead of Theme_COUI_Main.
        if (context is ContextThemeWrapper) {
            return context
        }
        return ContextThemeWrapper(context, R.style.Theme_COUI_Main).also {
            COUIThemeOverlay.getInstance().applyThemeOverlays(it)
        }
    }

    @JvmStatic
    fun colorToRgbaString(color: Int): String {
        val alpha = (color shr 24) and 0xFF
        val red = (color shr 16) and 0xFF
        val green = (color shr 8) and 0xFF
        val blue = color and 0xFF
        // Example: 0x80FF0000 gives alpha 128, red 255, green 0 and blue 0, producing rgba(255, 0,
        // 0,128); alpha stays in 0..255 rather than a fraction.
        return "rgba($red, $green, $blue,$alpha)"
    }
}
