package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.DeviceModeChecker

/**
 * Context predicate that delegates to DeviceModeChecker.isChildMode and keeps no state.
 */
internal class ChildModeCheck : (Context) -> Boolean {
    override fun invoke(
        context: Context,
    ): Boolean = DeviceModeChecker.isChildMode(context)
}
