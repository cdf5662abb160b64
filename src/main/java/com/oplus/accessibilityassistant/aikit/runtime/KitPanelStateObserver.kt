/*
 * Waits 400 ms, then sends the current kit view info as a "kit_panel_info" call to the pending
 * kit. Without pending info, empty package and kit names are sent.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.delay

internal suspend fun onKitPanelStateChanged(isChanged: Boolean) {
    delay(400L)
    LogUtils.i("KitRunningTimeManager", "Kit Panel is changed: $isChanged")
    KitRunningTimeManager.onKitCall(
        KitRunningTimeManager.pendingKitPanelInfo?.packageName.orEmpty(),
        KitRunningTimeManager.pendingKitPanelInfo?.kitName.orEmpty(),
        "kit_panel_info",
        KitRunningTimeManager.windowController?.getKitViewInfo()
    )
}
