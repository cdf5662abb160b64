package com.coloros.accessibilityassistant.subtitle

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Gets the AI resources a summary needs ready on the AI Unit (the call summary plugin, the cloud
 * summary model) through [DownloadAiManager]. regionType names the resource asked for, in the
 * logs and on release.
 */
class SubtitleManager {

    /**
     * The call summary plugin: ready at once when downloaded, otherwise after the privacy guide
     * and the download; a failure gets its error code.
     */
    fun requestAigcDownload(regionType: String, onReady: () -> Unit, onError: (String) -> Unit) {
        AppLog.debug(TAG, "requestAigcDownload: $regionType")
        if (isSubtitleReady()) {
            onReady()
            return
        }
        requestCloudDownload(regionType, R.string.ai_call_summary_download_desc, onReady, onError)
    }

    /**
     * Runs the privacy guide, then the download whose page shows [desc].
     */
    fun requestCloudDownload(regionType: String, desc: Int, onReady: () -> Unit, onError: (String) -> Unit) {
        AppLog.debug(TAG, "requestCloudDownload: $regionType")
        DownloadAiManager.checkPrivacyGuide({ isPrivacyAvailable ->
            DownloadAiManager.download(desc, isPrivacyAvailable, onReady, onError)
        }, onError)
    }

    /**
     * Runs [action] once the call summary plugin is in place.
     */
    fun onReady(action: () -> Unit) {
        DownloadAiManager.runAfterPluginReady(action)
    }

    fun isSubtitleReady(): Boolean = DownloadAiManager.isCallSummarySupported()

    /**
     * Stops listening to the download of [regionType]; a running download goes on.
     */
    fun release(regionType: String) {
        AppLog.debug(TAG, "release: $regionType")
        DownloadAiManager.removeDownloadListener()
    }

    companion object {
        private const val TAG = "SubtitleManager"
    }
}
