/*
 * Answers whether this app's accessibility entry points are switched on. It reads the
 * enabled-service list from AccessibilityManager and the button and shortcut target strings from
 * secure settings. isAccessibilityButtonEnabled is the entry point that chooses between the two
 * checks, based on whether PanelService reports its panel showing. Every check fails closed: an
 * unreadable setting counts as an empty string, and so as not enabled.
 */
package com.coloros.accessibilityassistant.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import com.coloros.accessibilityassistant.PanelService

/**
 * 无障碍工具类
 */
abstract class AccessibilityUtils {
    companion object {
        /**是否开启无障碍服务*/
        fun hasEnabledAccessibilityService(context: Context): Boolean {
            val am = (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as
                    AccessibilityManager)
            val infoList =
                am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
            for (info in infoList) {
                AppLog.debug("AccessibilityUtils", "info.id: ${info.id}")
                // The match is by substring, so any enabled service whose id contains the package
                // name counts. It also returns true for an enabled service of any package that
                // requests the accessibility button flag.
                if (info.id.contains(context.packageName) ||
                    ((info.flags and AccessibilityServiceInfo.FLAG_REQUEST_ACCESSIBILITY_BUTTON)
                            != 0)
                ) {
                    return true
                }
            }
            return false
        }

        /**获取无障碍开关是否开启**/
        fun isAccessibilityButtonEnabled(context: Context): Boolean {
            return if (PanelService.isPanelShowing()) {
                isAccessibilityShortcutEnabled(context)
            } else {
                hasEnabledAccessibilityService(context)
            }
        }

        /**获取快捷方式开关是否是打开状态**/
        fun isAccessibilityShortcutEnabled(context: Context): Boolean {
            val service =
                "com.coloros.accessibilityassistant/com.coloros.accessibilityassistant.ColorAccessibilityService"
            // A missing setting makes getString return null, and the !! then throws. The catch
            // turns that into an empty string that contains neither target.
            val targets = try {
                Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    "accessibility_button_targets"
                )!!
            } catch (e: Exception) {
                AppLog.debug(
                    "AccessibilityUtils",
                    "Error finding setting, default accessibility to not found: ${e.message}"
                )
                ""
            }
            // The setting holds component names as text, so both the full service component and
            // the bare package name are accepted as a substring hit.
            if (targets.contains(service) || targets.contains(context.packageName)) {
                AppLog.debug("AccessibilityUtils", "navbar switch ui show")
                return true
            }
            var shortcutTargets = ""
            try {
                shortcutTargets = Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    "accessibility_shortcut_target_service"
                )!!
            } catch (e: Exception) {
                AppLog.debug(
                    "AccessibilityUtils",
                    "Error finding setting, accessibility_shortcut_target_service : ${e.message}"
                )
            }
            if (shortcutTargets.contains(service) || shortcutTargets.contains(context.packageName)) {
                AppLog.debug("AccessibilityUtils", "voice+ switch ui show")
                return true
            }
            return false
        }
    }
}
