/*
 * Builds the Bundle of request parameters for a recording transcription and summary request.
 * createRequestParams combines the summary info's duid and duration, the caller's file path, fixed
 * query and heartbeat intervals, and three settings read from SubtitlePrefDb at call time. Because
 * the settings are read when the bundle is built, changing them later does not affect bundles
 * already created.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.entity

import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryInfo

/**
 * 录音文件总结参数
 *
 */
@Keep
class RecordAsrParams {

    companion object {
        private const val TAG = "RecordAsrParams"
        private const val KEY_DUID = "dUId"
        private const val KEY_FILE_PATH_UP = "filePathUp"
        private const val KEY_FILE_PATH_DOWN = "filePathDown"
        private const val KEY_FILE_DURATION_UP = "durationUp"
        private const val KEY_FILE_DURATION_DOWN = "durationDown"
        private const val KEY_QUERY_TIME = "queryTime"
        private const val KEY_HEART_TIME = "heartTime"
        private const val KEY_SENSITIVE_SWITCH = "sensitiveSwitch"
        private const val KEY_IS_SMOOTH = "isSmooth"
        private const val KEY_LANGUAGE_TYPE = "languageType"
        private const val QUERY_DURATION_TIME = 4500L
        private const val HEART_TIME = 5000L

        private const val MILLIS_PER_SECOND = 1000L

        const val PROCESS_3 = 3
        const val PROCESS_20 = 20
        const val PROCESS_80 = 80
        const val PROCESS_95 = 95
    }

    /**
     * Only the up side carries a file; the down path key is present with a null value and its
     * duration is 0.
     */
    fun createRequestParams(
        callSummaryInfo: RecordSummaryInfo, filePathUp: String
    ): Bundle {
        return Bundle().apply {
            putString(KEY_DUID, callSummaryInfo.duid)
            putString(KEY_FILE_PATH_UP, filePathUp)
            putString(KEY_FILE_PATH_DOWN, null)
            // Converts with MILLIS_PER_SECOND using truncating division, e.g. 90500 becomes 90.
            putLong(KEY_FILE_DURATION_UP, callSummaryInfo.audioDuration / MILLIS_PER_SECOND)
            putLong(KEY_FILE_DURATION_DOWN, 0L)
            // Both intervals are fixed constants and do not depend on callSummaryInfo.
            putLong(KEY_QUERY_TIME, QUERY_DURATION_TIME)
            putLong(KEY_HEART_TIME, HEART_TIME)
            // The sensitive-content, smoothing and language values come from stored preferences,
            // not from the arguments.
            putBoolean(KEY_SENSITIVE_SWITCH, SubtitlePrefDb.isExcludeSensitive())
            putBoolean(KEY_IS_SMOOTH, SubtitlePrefDb.isSmoothSwitchOn())
            putString(KEY_LANGUAGE_TYPE, SubtitlePrefDb.getSummaryLanguage())
        }
    }
}
