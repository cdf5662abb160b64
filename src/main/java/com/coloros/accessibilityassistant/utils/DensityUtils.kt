package com.coloros.accessibilityassistant.utils

import android.util.DisplayMetrics

/**
 * Display density helpers: the display's initial (stable) density and px to dp conversion.
 */
object DensityUtils {
    /**
     * The density the display had out of the factory, before any user display-size change.
     */
    @JvmStatic
    fun getInitialDisplayDensity(displayId: Int): Int = DisplayMetrics.DENSITY_DEVICE_STABLE

    /**
     * For example 1080 px at 480 dpi is 360 dp.
     */
    @JvmStatic
    fun pxToDp(px: Int, densityDpi: Int): Float = px * DisplayMetrics.DENSITY_DEFAULT.toFloat() / densityDpi
}
