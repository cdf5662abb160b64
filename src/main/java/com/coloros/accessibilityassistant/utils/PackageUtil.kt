package com.coloros.accessibilityassistant.utils

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils

/** Package checks of the summary service's start. */
object PackageUtil {

    /** Whether the device state restricts the app's features (see [DeviceStateUtil.isRestricted]). */
    fun isRestricted(context: Context): Boolean = DeviceStateUtil.isRestricted()

    /** Whether the package is installed. */
    fun hasPackage(context: Context, packageName: String): Boolean =
        PackageUtils.isPackageInstalled(context, packageName)
}
