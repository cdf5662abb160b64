/*
 * Reads the default display density from a persistent system property. When the property is 0 it
 * falls back to DensityUtils' initial density, and on any error it returns 480.
 * getDefaultDisplayDensity caches the first successful value, getCachedDensity is an alias for it,
 * and the NoCache variant rereads every time; both readers lock on the companion.
 */
package com.coloros.accessibilityassistant.utils

import com.oplus.wrapper.os.SystemProperties

abstract class SurfaceConfigurationUtil {

    companion object {
        private const val TAG = "SurfaceConfigurationUtil"
        private const val DEFAULT_DENSITY_DPI = 480
        /**
         * Stays null until a read succeeds; errors are never cached, so the next call retries.
         */
        private var cachedDensity: Int? = null

        @Synchronized
        fun getDefaultDisplayDensity(): Int {
            if (cachedDensity != null) {
                return cachedDensity!!
            }
            return try {
                // A non-numeric property makes toInt throw, which ends in the 480 fallback.
                var density = SystemProperties.get("persist.sys.display.density", "0").toInt()
                if (density == 0) {
                    density = DensityUtils.getInitialDisplayDensity(0)
                    AppLog.verbose(TAG, "sys density init is: $density")
                }
                AppLog.verbose(TAG, "sys density is: $density")
                cachedDensity = density
                cachedDensity!!
            } catch (e: Throwable) {
                AppLog.errorThrowable(TAG, "getDefaultDisplayDensity", e)
                DEFAULT_DENSITY_DPI
            }
        }

        fun getCachedDensity(): Int = getDefaultDisplayDensity()

        @Synchronized
        fun getDefaultDisplayDensityNoCache(): Int {
            var density = DEFAULT_DENSITY_DPI
            return try {
                density = SystemProperties.get("persist.sys.display.density", "0").toInt()
                if (density == 0) {
                    density = DensityUtils.getInitialDisplayDensity(0)
                    AppLog.verbose(TAG, "getDefaultDisplayDensityNoCache(), density init is: $density")
                }
                AppLog.verbose(TAG, "getDefaultDisplayDensityNoCache(), density is: $density")
                density
            } catch (e: Throwable) {
                AppLog.error(TAG, "getDefaultDisplayDensityNoCache() error " + e.message)
                DEFAULT_DENSITY_DPI
            }
        }
    }
}
