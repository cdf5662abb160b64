/*
 * Holds the launch details. When executed with a caller-supplied coroutine scope, it asks
 * KitRunningTimeManager to start the kit launcher after the keyboard is dismissed.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope

/** Start KitLauncher after dismiss KeyBoard */
internal class StartJobAction(
    private val context: Context,
    private val callPackage: String,
    private val kitName: String,
    private val bundle: Bundle
) {
    fun execute(ioScope: CoroutineScope) {
        KitRunningTimeManager.startKitLauncherAfterDismissKeyBoard(
            context, ioScope, callPackage, kitName, bundle
        )
    }
}
