/*
 * Stops a kit by backgrounding it, dismissing its view if a window controller exists, then
 * reporting STOPPED for the caller.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.sdk.ComponentState

suspend fun stopKit(kitName: String, callPackage: String) {
    KitRunningTimeManager.backgroundKit()
    KitRunningTimeManager.windowController?.dismissKitView()
    KitRunningTimeManager.onKitStateChange(
        kitName,
        ComponentState.STOPPED.value,
        callPackage
    )
}
