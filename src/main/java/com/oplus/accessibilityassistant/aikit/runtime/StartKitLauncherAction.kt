/*
 * Launches a kit's panel or view once its data source passes a check. It lazily creates the shared
 * window controller and looks up the kit's application. Inside the async check callback, it
 * records pending panel info and tries a fragment launch before falling back to KitView.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import app.check.DataCheckResult
import com.coloros.accessibilityassistant.aikit.runtimeinterface.KitApplication
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.WindowController

/** Launch KitPanel/KitView */
internal class StartKitLauncherAction(
    private val context: Context,
    private val kitName: String,
    private val bundle: Bundle,
    private val callPackage: String
) : () -> Unit {
    override fun invoke() {
        // The controller is created only when missing and is kept in the manager, so later
        // launches reuse it.
        if (KitRunningTimeManager.windowController == null) {
            KitRunningTimeManager.windowController = WindowController(context)
        }
        // Returns without launching if no application is registered under kitName.
        val application = KitRunningTimeManager.kitApplicationMap[kitName] as KitApplication? ?: return
        application.checkDataSource(kitName, context, bundle) { checkResult ->
            if (KitRunningTimeManager.handleDataSourceCheckFailure(checkResult as DataCheckResult, context, kitName, callPackage)) {
                return@checkDataSource
            }
            // Runs before either launch attempt, so it happens whichever path ends up launching.
            KitRunningTimeManager.updatePendingKitPanelInfo(context, kitName, callPackage, bundle)
            // A true result means the fragment launch handled it, and only a false result falls
            // back to KitView.
            if (KitRunningTimeManager.tryLaunchWithFragment(application, context, kitName, callPackage, bundle)) {
                return@checkDataSource
            }
            KitRunningTimeManager.launchWithKitView(application, context, kitName, callPackage, bundle)
        }
    }
}
