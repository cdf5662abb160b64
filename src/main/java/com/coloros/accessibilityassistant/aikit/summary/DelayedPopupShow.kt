/*
 * Shows a popup list window over the summary web view after a pause, in a main-scope coroutine, so
 * the caller does not wait.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.garberex.appcompat.poplist.COUIPopupListWindow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun SummaryKitView.showPopupDelayed(
    midaLorPopWindow: COUIPopupListWindow,
    offsetX: Int,
    offsetY: Int
) {
    getMainScope().launch {
        //NOTE:延长至少100毫秒后再显示
        delay(100)
        LogUtils.d("SummaryKitView", "onLinkClick: showPopupWindow")
        // The offsets are passed through unchanged as the popup's position.
        showPopupWindow(
            binding.webView,
            midaLorPopWindow,
            offsetX,
            offsetY
        )
    }
}
