/*
 * Holds small device compatibility helpers: one clears feedback privacy without letting failures
 * spread, and one picks a brand label from the manufacturer.
 */
package com.coloros.accessibilityassistant.common

import android.os.Build
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import feedback.FeedbackHelper

object CompatHelper {
    @JvmStatic
    fun clearFeedbackPrivacy() {
        // Any exception thrown while clearing is caught and logged with its message, so callers
        // are never interrupted.
        kotlin.runCatching {
               FeedbackHelper.clearPrivacy(AccessibilityApplication.sContext)
        }.onFailure {
            AppLog.error("CompatConstant", "clearFeedbackPrivacy: error ${it.message}")
        }
    }

    private fun getBrand() = Build.MANUFACTURER

    /**
     * Computed once, on first access. A manufacturer containing the checked name, in any letter
     * case, selects the first label; any other manufacturer selects the second.
     */
    val brandName by lazy {
        val manufacturer = getBrand()
        if(manufacturer.contains("realme", true)) {
            "NEXT AI"
        } else {
            "OPPO AI"
        }
    }
}
