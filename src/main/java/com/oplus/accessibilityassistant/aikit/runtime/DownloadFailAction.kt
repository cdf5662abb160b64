/*
 * Handles a failed download. It logs the message, shows a download-failed toast, and reports the
 * kit as DESTROYED for the calling package.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtime.R
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState

internal class DownloadFailAction(
    private val context: Context,
    private val kitName: String,
    private val callPackage: String,
) : (String) -> Unit {
    override fun invoke(message: String) {
        LogUtils.d("KitRunningTimeManager", "handleDownloadFlow: download fail, message= $message")
        // A message equal to "download_aiunit_cancel" skips the toast, but the DESTROYED report
        // below still happens.
        if (message != "download_aiunit_cancel") {
            KitRunningTimeManager.showToast(context, R.string.download_failed)
        }
        KitRunningTimeManager.onKitStateChange(
            kitName,
            ComponentState.DESTROYED.value,
            callPackage
        )
    }
}
