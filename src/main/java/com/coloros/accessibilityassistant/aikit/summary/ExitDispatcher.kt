/*
 * Routes a close request either to an exit dialog or straight to the exit observer.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener

internal fun SummaryKitView.dispatchExit(
    isShowDialogWhenClose: Boolean,
    eventObserver: PanelActionListener,
    exitEventObserver: ExitEventObserver,
    callback: (Boolean) -> Unit
) {
    if (isShowDialogWhenClose) {
        // Only this branch receives callback; the direct close never invokes it.
        showExitDialogDelegate(eventObserver, exitEventObserver, callback)
    } else {
        exitEventObserver.onCloseClick()
    }
}
