package com.coloros.accessibilityassistant.utils

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils

/**
 * Package checks for the summary services: whether a package is installed, and whether the
 * device state restricts the features.
 */
object PackageUtil {
    @JvmStatic
    fun hasPackage(context: Context, packageName: String): Boolean = PackageUtils.isPackageInstalled(context, packageName)

    @JvmStatic
    fun isRestricted(context: Context): Boolean = DeviceStateUtil.isRestricted()
}
