/*
 * Handles a successful download. It logs the caller, the kit and the job flag, then may start the
 * kit job with the stored context and bundle.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import router.Router

internal class DownloadSuccessAction(
    private val callPackage: String,
    private val kitName: String,
    private val context: Context,
    private val bundle: Bundle,
    private val router: Router,
) : () -> Unit {
    override fun invoke() {
        LogUtils.d(
            "KitRunningTimeManager",
            "handleDownloadFlow: download success. callPackage= $callPackage kitName= $kitName " +
                    "downLoadStartKitJob= ${KitRunningTimeManager.downLoadStartKitJob}"
        )
        // The job is started and the router finished, in that order, only while the
        // downLoadStartKitJob flag is set. Otherwise the callback only logs.
        if (KitRunningTimeManager.downLoadStartKitJob.get()) {
            KitRunningTimeManager.startJob(this.context, this.callPackage, this.kitName, this.bundle)
            this.router.finish()
        }
    }
}
