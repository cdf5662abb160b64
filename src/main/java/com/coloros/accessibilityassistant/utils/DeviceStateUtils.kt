package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils

typealias DeviceStateUtil = DeviceStateUtils

class DeviceStateUtils private constructor() {
    companion object {
        private var defaultValue: String = ""

        /**
         * 获取当前设备状态的值。
         *
         * @return 设备状态的整型值，默认为 -1
         */
        private fun getDeviceState(): Int {
            // Non-foldable devices report -1 without reading the setting. -1 is also the fallback
            // when the setting is absent, so isFolded is false in both cases.
            if (!FoldModeUtils.isFoldScreen()) {
                return -1
            }
            return Settings.Global.getInt(
                AccessibilityApplication.sContext.contentResolver,
                "oplus_system_device_state",
                -1
            )
        }

        /**
         * Always returns false; the context is not used.
         */
        fun isSupported(context: Context? = null): Boolean {
            return false
        }

        /**
         * A device state that restricts the subtitle switch or hides the user experience plan;
         * like isSupported, none does in this version.
         */
        fun isRestricted(): Boolean = isSupported()

        fun isUserPlanHidden(): Boolean = isSupported()

        /**
         * Checks whether the current device state value equals 2.
         */
        fun isFolded(): Boolean {
            return getDeviceState() == 2
        }

        /**
         * Registers the provided ContentObserver to be notified of changes to the oplus_system_device_state setting.
         *
         * @param context The application context.
         * @param observer The observer to register.
         */
        fun registerDeviceStateObserver(context: Context, observer: ContentObserver) {
            // On non-foldable devices no observer is registered, so it never fires. Passing false
            // watches only this exact setting URI, not its descendants.
            if (!FoldModeUtils.isFoldScreen()) {
                return
            }
            val oplusSystemDeviceStateUri = Settings.Global.getUriFor(
                "oplus_system_device_state"
            )
            context.contentResolver.registerContentObserver(oplusSystemDeviceStateUri, false, observer)
        }
    }
}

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
