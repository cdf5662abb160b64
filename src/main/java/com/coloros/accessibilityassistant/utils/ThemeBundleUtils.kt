/*
 * Sets an activity theme from the theme_type intent extra: 2 selects the call theme, 1 the record
 * theme, and any other or missing value leaves the manifest theme. It must run before views are
 * inflated.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Activity
import com.coloros.accessibilityassistant.common.R

object ThemeBundleUtils {
    @JvmStatic
    fun setActivityTheme(activity: Activity) {
        val themeType = activity.intent?.getIntExtra("theme_type", 0) ?: 0
        AppLog.debug("ThemeBundleUtils", "setActivityTheme: $themeType")
        when (themeType) {
            2 -> activity.setTheme(R.style.CallAppTheme)
            1 -> activity.setTheme(R.style.RecordAppTheme)
            else -> {}
        }
    }
}
