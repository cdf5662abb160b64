/*
 * Callback for the kit-summary support check that starts a kit when allowed. An unsupported result
 * stops after logging. Otherwise the kit may be intercepted, and only a non-intercepted result
 * starts at once through startKitInner.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

/** After check supportKitSummary */
internal class StartKitCheckCallback(
    private val context: Context,
    private val kitName: String,
    private val callPackage: String,
    private val bundle: Bundle,
) : (Boolean) -> Unit {
    override fun invoke(supportKitSummary: Boolean) {
        LogUtils.d(
            "KitRunningTimeManager",
            "startKit, isSupportKitSummary = $supportKitSummary"
        )
        // A false check ends here, so nothing starts and the intercept check never runs.
        if (!supportKitSummary) {
            return
        }
        val checkResult = KitRunningTimeManager.checkInterceptKit(
            context,
            kitName,
            true,
            {
                KitRunningTimeManager.startKitInner(context, callPackage, kitName, bundle)
            }
        )
        // When the intercept check returns true, the kit is not started here; the lambda handed to
        // checkInterceptKit is the only other start path.
        if (checkResult) {
            LogUtils.d("KitRunningTimeManager", "startKit, checkKit not Valid")
            return
        }
        KitRunningTimeManager.startKitInner(context, callPackage, kitName, bundle)
    }
}
