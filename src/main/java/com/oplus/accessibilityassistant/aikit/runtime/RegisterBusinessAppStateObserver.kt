/*
 * Registers a kit's window-state observers against the calling app's component. It uses the
 * foreground component when that belongs to the caller, and otherwise looks the component up by
 * package name. Nothing happens when no top component is found.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils

internal suspend fun registerBusinessAppStateObserver(
    context: Context,
    kitName: String,
    callPackage: String
) {
    val topComponentName = PackageUtils.getTopComponentName()
    topComponentName?.let {
        LogUtils.info(
            "KitRunningTimeManager",
            "getTopComponentName: $it, callPackage: $callPackage"
        )
        // For a caller that is not in front, only the app switch observer is attached, not the
        // task info listener.
        if (it.packageName != callPackage) {
            LogUtils.d("KitRunningTimeManager", "Current callPackage is not equal to top component name!!!")
            val topCoExport =
                PackageUtils.getTopComponentNameByPackageName(context, callPackage)
            // A null lookup registers nothing.
            topCoExport?.apply {
                KitWindowStateManager.registerAppSwitchObserver(context, kitName, this)
            }
        } else {
            KitWindowStateManager.registerAppSwitchObserver(context, kitName, it)
            KitWindowStateManager.registerTaskInfoChangeListener(context, it)
        }
    }
}
