package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logDebug
import android.app.Activity
import android.app.StatusBarManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.version.COUIVersionUtil

object StatusBarUtil {
    @JvmStatic
    fun collapsePanels(context: Context) = runCatching { context.getSystemService(StatusBarManager::class.java)?.collapsePanels() }

    @JvmStatic
    fun setStatusBarTransparent(activity: Activity) {
        val window = activity.window
        val decorView: View = activity.window.decorView
        // This assignment replaces every earlier visibility flag rather than adding to them.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        var vis = decorView.systemUiVisibility
        val osVersionCode = COUIVersionUtil.getOSVersionCode()

        // A version code of 0 takes the same path as 6 and above.
        if (osVersionCode >= 6 || (osVersionCode == 0)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            vis = if (COUIDarkModeUtil.isNightMode(activity)) {
                logDebug(TAG, "setStatusBarTransparentAndBlackFont: isNightMode")
                // Night mode clears both light flags. Light mode sets only the status bar flag and
                // leaves the navigation flag as it was.
                vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            } else {
                logDebug(TAG, "setStatusBarTransparentAndBlackFont: isLightMode")
                vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            decorView.systemUiVisibility = vis
        }

    }

    private const val TAG = "StatusBarUtil"
}
