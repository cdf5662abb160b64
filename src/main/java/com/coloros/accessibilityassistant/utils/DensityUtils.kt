package com.coloros.accessibilityassistant.utils

import android.util.DisplayMetrics

/**
 * The display's initial (stable) density.
 */
object DensityUtils {
    /**
     * The density the display had out of the factory, before any user display-size change.
     */
    @JvmStatic
    fun getInitialDisplayDensity(displayId: Int): Int = DisplayMetrics.DENSITY_DEVICE_STABLE
}
