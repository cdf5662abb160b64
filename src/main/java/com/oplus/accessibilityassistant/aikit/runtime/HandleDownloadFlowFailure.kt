/*
 * Callback taking a String argument, which it ignores, to handle a failed download flow. It logs
 * the failure, shows the download-failed toast, then reports the kit as DESTROYED for the calling
 * package.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtime.R
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState

/** Download/flow failed */
internal class HandleDownloadFlowFailure(
    private val context: Context,
    private val kitName: String,
    private val callPackage: String
) : (String) -> Unit {
    override fun invoke(it: String) {
        LogUtils.d(
            "KitRunningTimeManager",
            "handleDownloadFlow: checkAiUnitPrivacyGuide fail"
        )
        KitRunningTimeManager.showToast(context, R.string.download_failed)
        // The state change runs after the toast and marks this kit destroyed only for the calling
        // package.
        KitRunningTimeManager.onKitStateChange(
            kitName, ComponentState.DESTROYED.value, callPackage
        )
    }
}
