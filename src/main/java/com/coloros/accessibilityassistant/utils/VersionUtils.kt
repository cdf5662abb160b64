/*
 * Gives cached answers about the device's manufacturer, OS version thresholds and build variant.
 * OplusBuild.getOplusOSVERSION is read once into the shared osVersion field, and isAboveOS132,
 * osIsAbove141 and isAboveOS152 then compare that one cached number against 29, 33 and 36. The
 * manufacturer, company feature and isRealMe answers are computed on first call and kept in their
 * own fields.
 */
package com.coloros.accessibilityassistant.utils

import android.os.Build
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.oplus.os.OplusBuild
import com.oplus.wrapper.os.SystemProperties

object VersionUtils {

    private var realMeCache: Boolean? = null
    private var osVersion: Int? = null
    private var manufacturer: String? = null
    private var companyFeatureCache: Boolean? = null

    /**
     * OPLUS制造商：使用系统标识 + 公司名特性校验，兼容 OnePlus 特例
     */
    @JvmStatic
    fun getManufacturer(): String {
        // The manufacturer string is resolved once. A Build.MANUFACTURER containing the checked
        // name, in any case, is replaced by the fixed fallback string unless
        // hasOnePlusCompanyFeature returns true.
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER
            if (manufacturer?.contains("oneplus", ignoreCase = true) == true && !hasOnePlusCompanyFeature()) {
                manufacturer = "oppo"
            }
        }
        return manufacturer ?: ""
    }

    @JvmStatic
    private fun hasOnePlusCompanyFeature(): Boolean {
        // Unlike the ScreenUtils caches, a failed lookup is cached as false, so the query is not
        // retried.
        if (companyFeatureCache == null) {
            try {
                companyFeatureCache = AccessibilityApplication.sContext
                    .packageManager
                    .hasSystemFeature("oplus.companyname.not.support")
            } catch (e: Throwable) {
                AppLog.error("VersionUtils", "hasOnePlusCompanyFeature: error ${e.message}")
                companyFeatureCache = false
            }
        }
        AppLog.debug("VersionUtils", "hasOnePlusCompanyFeature: $companyFeatureCache")
        return companyFeatureCache == true
    }

    /**
     * 判断OS版本是否大于oppo_os_13.2
     */
    @JvmStatic
    fun isAboveOS132(): Boolean {
        // The version is shared by every threshold method, so whichever method runs first fills it
        // for the others; e.g. a value of 33 makes this return true, osIsAbove141 true and
        // isAboveOS152 false.
        if (osVersion != null) {
            return (osVersion ?: 0) >= 29
        }
        try {
            osVersion = OplusBuild.getOplusOSVERSION()
            AppLog.debug("VersionUtils", "isAboveOS132: $osVersion")
            return (osVersion ?: 0) >= 29
        } catch (e: Throwable) {
            AppLog.error("VersionUtils", "isAboveOS132: error ${e.message}")
            return false
        }
    }

    /**
     * 判断OS版本是否大于oppo_os_15.2
     */
    @JvmStatic
    fun isAboveOS152(): Boolean {
        AppLog.debug("VersionUtils", "isAboveOS152: $osVersion")
        if (osVersion != null) {
            return (osVersion ?: 0) >= 36
        }
        try {
            osVersion = OplusBuild.getOplusOSVERSION()
            AppLog.info("VersionUtils", "isAboveOS152: $osVersion")
            return (osVersion ?: 0) >= 36
        } catch (e: Throwable) {
            AppLog.error("VersionUtils", "isAboveOS132: error ${e.message}")
            return false
        }
    }

    /**
     * 判断系统版本是否大于OS14.1
     */
    @JvmStatic
    fun osIsAbove141(): Boolean {
        if (osVersion != null) {
            return (osVersion ?: 0) >= 33
        }
        try {
            osVersion = OplusBuild.getOplusOSVERSION()
            AppLog.debug("VersionUtils", "osIsAbove141: $osVersion")
            return (osVersion ?: 0) >= 33
        } catch (e: Throwable) {
            AppLog.error("VersionUtils", "osIsAbove141: error ${e.message}")
            return false
        }
    }

    /**
     * 判断当前设备是否为RealMe 品牌
     */
    @JvmStatic
    fun isRealMe(): Boolean {
        if (realMeCache != null) {
            return realMeCache ?: false
        }

        // If the property is absent, it defaults to false, so the cached result becomes true; only
        // a true property makes isRealMe return false.
        val configPropertyByBoolean = SystemProperties.getBoolean("ro.oplus.cfg_fun_flag", false)
        realMeCache = !configPropertyByBoolean
        AppLog.debug("VersionUtils", "isRealMe = $realMeCache")
        return realMeCache ?: false
    }

    /** 外销版本：设备区域不是中国大陆 */
    @JvmStatic
    fun isExportVersion(): Boolean = !app.util2.AsrConfig.isDomesticVersion()

    @JvmStatic
    fun isFeatureDisabled(): Boolean {
        // This always returns false, whatever the device state.
        return false
    }
}
