/*
 * Runs the given start callback after suspending for 500 ms.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import kotlinx.coroutines.delay

private suspend fun stopPanelAndDelayStart(startMethod: (() -> Unit)) {
    delay(500)
    startMethod()
}
