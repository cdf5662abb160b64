/*
 * Wraps its constructor arguments as a no-argument action that, when invoked, passes them
 * unchanged to KitRunningTimeManager.createKitInner, so kit creation can be deferred.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context

internal class CreateKitAction(
    private val context: Context,
    private val callPackage: String,
    private val sceneName: String,
    private val callback: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        KitRunningTimeManager.createKitInner(
            this.context,
            this.callPackage,
            this.sceneName,
            this.callback,
        )
    }
}
