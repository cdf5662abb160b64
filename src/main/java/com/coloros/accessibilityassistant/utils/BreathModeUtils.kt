/*
 * Reads two secure settings through a platform settings wrapper and returns false whenever a read
 * throws.
 */
package com.coloros.accessibilityassistant.utils

import android.content.Context
import com.oplus.wrapper.provider.Settings

object BreathModeUtils {

    private const val TAG = "BreathModeUtils"

    @JvmStatic
    fun isBreathMode(context: Context): Boolean {
        var flag = false
        try {
            // Only a stored value of exactly 1 counts as on.
            flag = Settings.Secure.getIntForUser(context.getContentResolver(), "op_breath_mode_status", 0) == 1
        } catch (e: Throwable) {
            AppLog.error(TAG, "isBreathMode error")
        }
        AppLog.error(TAG, "isBreathMode :$flag")
        return flag
    }

    @JvmStatic
    fun isWhiteContain(context: Context, packName: String): Boolean  {
        var flag = false
        try {
            // This is a plain substring test on the stored string, so a packName found inside a
            // longer entry also matches; a null setting gives false.
            flag = Settings.Secure.getStringForUser(context.contentResolver, "light_zen_white_string", 0)?.contains(packName) ?: false
        } catch (e: Throwable) {
            AppLog.error(TAG, "isWhiteContain error")
        }
        AppLog.error(TAG, "isWhiteContain :$flag")
        return flag
    }

}
