package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.DeviceModeChecker

/**
 * Context predicate that delegates to DeviceModeChecker.isPowerSaveMode and keeps no state.
 */
internal class PowerSaveModeCheck : (Context) -> Boolean {
    override fun invoke(
        context: Context,
    ): Boolean = DeviceModeChecker.isPowerSaveMode(context)
}
