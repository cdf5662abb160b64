/*
 * Records the physical screen size in portrait terms and overrides a context's display density
 * from a system property. init must run before getScreenWidth, which otherwise returns 0.
 */
package com.coloros.accessibilityassistant.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.oplus.wrapper.os.SystemProperties

object SystemUtils {
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0

    @JvmStatic
    @SuppressLint("NewApi")
    fun init(context: Context) {
        with(context.getSystemService(Context.WINDOW_SERVICE) as WindowManager) {
            val display = defaultDisplay
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            // Real metrics include the system bars. The smaller side is always stored as width, so
            // a landscape reading of 2400 by 1080 stores width 1080 and height 2400 whatever the
            // rotation.
            val tempScreenWidth = displayMetrics.heightPixels
            val tempScreenHeight = displayMetrics.widthPixels
            if (tempScreenWidth > tempScreenHeight) {
                screenWidth = tempScreenHeight
                screenHeight = tempScreenWidth
            } else {
                screenWidth = tempScreenWidth
                screenHeight = tempScreenHeight
            }
        }
        AppLog.debug("SystemUtils", "init sScreenWidth:$screenWidth sScreenHeight:$screenHeight")
    }

    @JvmStatic
    fun applyDisplayDensity(context: Context): Context {
        val configuration = context.resources.configuration
        var useDensity = DisplayMetrics.DENSITY_XXHIGH
        var exception: Throwable? = null
        // The property defaults to "0" when unset. A value that fails to parse leaves useDensity
        // at DENSITY_XXHIGH, and the exception is logged below.
        try {
            useDensity = Integer.parseInt(
                SystemProperties.get(
                    "persist.sys.display.density",
                    "0"
                )
            )
            AppLog.debug("SystemUtils", "sys density is: $useDensity")
            val original = configuration.densityDpi
            // no density set by the property: fall back to the initial display density
            if (useDensity == 0) {
                val displayType = 0
                val defDensity = DensityUtils.getInitialDisplayDensity(displayType)
                AppLog.info(
                    "SystemUtils",
                    "getInitialDisplayDensity = $defDensity and orig is: $original"
                )
                // The initial density is used when it is not above the current density or not
                // above XXHIGH. For example, initial 560 against current 480 keeps 480, while
                // initial 440 is used.
                useDensity = if (defDensity <= original || defDensity <= DisplayMetrics.DENSITY_XXHIGH) {
                    defDensity
                } else {
                    original
                }
            }
        } catch (t: Throwable) {
            exception = t
        }
        if (exception != null) {
            AppLog.error("SystemUtils", "getInitialDisplayDensity exception: ${exception.message}")
        }
        AppLog.debug("SystemUtils", "use display density is: $useDensity")
        // Changes the context's own resources in place, and the same context is returned for
        // chaining.
        configuration.densityDpi = useDensity
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context
    }

    fun getScreenWidth(): Int {
        return screenWidth
    }

}
