/*
 * Defers showing a menu over the summary web view, launching on the main scope so the caller
 * returns immediately.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.graphics.Rect
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun SummaryKitView.showMenuDelayed(
    menuItems: ArrayList<MenuItem2>,
    offsetX: Int,
    offsetY: Int
) {
    getMainScope().launch {
        //NOTE:延长至少100毫秒后再显示
        delay(100)
        LogUtils.d("SummaryKitView", "onLinkClick: showMenus")
        // The anchor is a zero-size Rect at the offset point, e.g. (40, 80) gives Rect(40, 80, 40,
        // 80).
        showMenus(
            binding.webView,
            menuItems,
            Rect(offsetX, offsetY, offsetX, offsetY)
        )
    }
}
