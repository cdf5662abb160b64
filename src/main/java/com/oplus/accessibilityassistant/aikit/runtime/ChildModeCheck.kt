package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.SettingUtils

/**
 * Context predicate that delegates to SettingUtils.isChildMode and keeps no state.
 */
internal class ChildModeCheck : (Context) -> Boolean {
    override fun invoke(
        context: Context,
    ): Boolean = SettingUtils.isChildMode(context)
}
