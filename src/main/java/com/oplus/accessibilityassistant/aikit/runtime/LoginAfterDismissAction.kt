/*
 * Captures context, scope, caller, kit name and bundle, and when invoked passes them unchanged to
 * KitRunningTimeManager.startKitLauncherAfterDismissKeyBoard. The job field is a CoroutineScope.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope

internal class LoginAfterDismissAction(
    private val context: Context,
    private val job: CoroutineScope,
    private val callPackage: String,
    private val kitName: String,
    private val bundle: Bundle,
) : () -> Unit {
    override fun invoke() {
        KitRunningTimeManager.startKitLauncherAfterDismissKeyBoard(
            this.context,
            this.job,
            this.callPackage,
            this.kitName,
            this.bundle,
        )
    }
}
