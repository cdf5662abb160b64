/*
 * Finishes a kit on its own request. It closes the kit view, waits, dismisses the window, runs the
 * callback, reports DESTROYED and recycles the kit app.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import kotlinx.coroutines.delay

internal suspend fun finishSelf(
    kitName: String,
    isErrorExit: Boolean,
    callback: (() -> Unit)?,
) {
    LogUtils.i("KitRunningTimeManager", "finishSelf, kitName: $kitName, isErrorExit: $isErrorExit")
    KitRunningTimeManager.closeKitView()
    // An error exit waits 1200 ms instead of 100 ms before the view is dismissed.
    val delayMillis = if (isErrorExit) 1200L else 100L
    delay(delayMillis)
    KitRunningTimeManager.windowController?.dismissKitView()
    if (callback != null) {
        callback.invoke()
    }
    KitRunningTimeManager.onKitStateChange(kitName, ComponentState.DESTROYED.value)
    KitRunningTimeManager.recycleKitApp(ContextProvider.appContext)
}
