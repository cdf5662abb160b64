package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.SettingUtils

/**
 * Context predicate that delegates to SettingUtils.isBreathModeState and keeps no state.
 */
internal class BreathModeCheck : (Context) -> Boolean {
    override fun invoke(
        context: Context,
    ): Boolean = SettingUtils.isBreathModeState(context)
}
