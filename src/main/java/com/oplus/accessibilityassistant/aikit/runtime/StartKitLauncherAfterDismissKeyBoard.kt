/*
 * Waits 350 ms, hides the current input method, then starts the kit launcher with the same
 * arguments.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.view.inputmethod.OplusInputMethodManager
import kotlinx.coroutines.delay

private suspend fun startKitLauncherAfterDismissKeyBoard(context: Context, callPackage: String, kitName: String, launchExtras: Bundle?) {
    // Cancellation during this wait skips both hiding and launching.
    delay(350)
    LogUtils.info("KitRunningTimeManager", "hideCurrentInputMethod")
    OplusInputMethodManager.getInstance().hideCurrentInputMethod()
    KitRunningTimeManager.startKitLauncher(context, callPackage, kitName, launchExtras)
}
