package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.SettingUtils

/**
 * Context predicate that delegates to SettingUtils.isPowerSaveMode and keeps no state.
 */
internal class PowerSaveModeCheck : (Context) -> Boolean {
    override fun invoke(
        context: Context,
    ): Boolean = SettingUtils.isPowerSaveMode(context)
}
