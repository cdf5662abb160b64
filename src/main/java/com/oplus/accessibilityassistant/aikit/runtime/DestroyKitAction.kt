/*
 * Tears down the active kit. It optionally stops the panel, closes the kit view, reports DESTROYED
 * for the kit and caller, then recycles the kit app.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState

internal suspend fun destroyKitAction(
    needToStopPanel: Boolean,
    kitName: String,
    callPackage: String,
) {
    try {
        if (needToStopPanel) {
            KitRunningTimeManager.toStopPanel()
        }
        KitRunningTimeManager.closeKitView()
        KitRunningTimeManager.onKitStateChange(
            kitName,
            ComponentState.DESTROYED.value,
            callPackage
        )
        KitRunningTimeManager.recycleKitApp(ContextProvider.appContext)
    } finally {
        // Runs even if a step above throws, so the isDestroyingKit flag is always cleared.
        KitRunningTimeManager.isDestroyingKit.set(false)
    }
}
