package app.request

import android.os.Bundle
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb

/**
 * Builds the request bundles that FileAsrDefaultClient reads in uploadAudioFile and
 * retryAudioFile.
 */
object AudioUploadRequests {
    private const val QUERY_DURATION_TIME = 4500L
    private const val HEART_TIME = 5000L

    /**
     * The retry of a call's two recordings: file1 is the up (own) side, file2 the down (peer)
     * side. The dialed package does not go into the bundle: the retry keys carry no package.
     */
    fun buildRetryRequest(duid: String, file1: String, file2: String?, pkg: String?): Bundle =
        Bundle().apply {
            putString("dUId", duid)
            putString("filePathUp", file1)
            putString("filePathDown", file2)
            putLong("queryTime", QUERY_DURATION_TIME)
            putLong("heartTime", HEART_TIME)
            putBoolean("isSmooth", SubtitlePrefDb.isSmoothSwitchOn())
            putString("languageType", SubtitlePrefDb.getSummaryLanguage())
        }

    fun buildUploadRequest(duid: String, file: String): Bundle =
        Bundle().apply {
            putString("dUId", duid)
            putString("filePathUp", file)
        }
}
