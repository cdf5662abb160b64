/*
 * Callback run when the download flow's status updates with a Boolean. It logs the status, then
 * asks the router to show the download guide with the AI voice plugin message. The status is
 * passed through unchanged, along with a success action built from the launch details and a
 * failure action.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtime.R
import router.Router

/** Download/flow status changed */
internal class HandleDownloadFlowStatus(
    private val router: Router,
    private val callPackage: String,
    private val kitName: String,
    private val context: Context,
    private val bundle: Bundle
) : (Boolean) -> Unit {
    override fun invoke(status: Boolean) {
        LogUtils.d(
            "KitRunningTimeManager",
            "handleDownloadFlow: checkAiUnitPrivacyGuide update status= $status"
        )
        router.showDownloadGuide(
            R.string.export_download_ai_voice_plugin_message,
            status,
            DownloadSuccessAction(
                callPackage,
                kitName,
                context,
                bundle,
                router
            ),
            DownloadFailAction(
                context, kitName, callPackage
            )
        )
    }
}
