/*
 * Reads three device modes (breath mode, child mode and super power save) from system settings and
 * reports each as true only when the stored integer is exactly 1. Each check catches any
 * Throwable, logs it and returns false, so callers never get an exception.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context
import com.oplus.wrapper.provider.Settings

object DeviceModeChecker {
    private const val TAG = "SettingUtils"

    // 读取 op_breath_mode_status 判断是否处于呼吸模式
    @JvmStatic
    fun isBreathModeState(context: Context): Boolean {
        // Passing 0 as the default means a missing key reads as 0 and gives false.
        return try {
            val uri =
                Settings.Secure.getIntForUser(context.getContentResolver(), "op_breath_mode_status", 0)
            uri == 1
        } catch (th: Throwable) {
            LogUtils.e(TAG, "isBreathModeState error:$th")
            false
        }.let {
            LogUtils.e(TAG, "isBreathModeState :$it")
            return it
        }
    }

    @JvmStatic
    fun isChildMode(context: Context): Boolean {
        return try {
            // This getInt overload has no default and throws when the key is absent; the catch
            // turns that into false.
            val status =
                android.provider.Settings.System.getInt(context.getContentResolver(), "children_mode_on")
            LogUtils.i(TAG, "isChildMode: $status")
            status == 1
        } catch (throwable: Throwable) {
            LogUtils.i(TAG, "isChildMode: error " + throwable.message)
            false
        }
    }

    @JvmStatic
    fun isPowerSaveMode(context: Context): Boolean {
        return try {
            val powerSaveModeState =
                android.provider.Settings.System.getInt(context.getContentResolver(), "super_powersave_mode_state")
            LogUtils.i(TAG, "isPowerSaveMode: $powerSaveModeState")
            powerSaveModeState == 1
        } catch (throwable: Throwable) {
            LogUtils.i(TAG, "isPowerSaveMode: error " + throwable.message)
            false
        }
    }
}
