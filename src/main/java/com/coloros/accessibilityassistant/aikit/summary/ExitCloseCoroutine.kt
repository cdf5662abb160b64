/*
 * Suspend wrapper that passes a close click to the given observer.
 */
package com.coloros.accessibilityassistant.aikit.summary

internal suspend fun ExitCloseCoroutine(exitEventObserver: ExitEventObserver) {
    exitEventObserver.onCloseClick()
}
