/*
 * Static dimension helpers. Three of the names return a view resource's pixel size, and dpToPx
 * converts through DisplayUtils using the application-wide context, so it needs no view.
 */
package com.coloros.accessibilityassistant.utils

import android.view.View
import com.coloros.accessibilityassistant.AccessibilityApplication

object DimenUtils {
    @JvmStatic
    fun dimenPixelSize(view: View, dimenResId: Int) = view.resources.getDimensionPixelSize(dimenResId)

    @JvmStatic
    fun dpToPx(dp: Int): Int = DisplayUtils.dp2px(AccessibilityApplication.sContext, dp.toFloat())

    @JvmStatic
    fun getDimenPx(view: View, dimenResId: Int) = dimenPixelSize(view, dimenResId)

    @JvmStatic
    fun dimenPx(view: View, dimenResId: Int) = dimenPixelSize(view, dimenResId)
}
