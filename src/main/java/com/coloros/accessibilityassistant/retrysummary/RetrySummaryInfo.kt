/*
 * Holds the parameters of one note retry, read from a launch Bundle, and decides whether the retry
 * can run. Setters are private, so parseBundle is the only way to fill the fields, and callers
 * only read them. isValid demands a note id and a nonzero retry type. Type 2, a speech retry, also
 * needs an lrc URI, and type 3, a summary retry, needs a summary content URI.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.os.Bundle
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.VersionUtils
import java.util.UUID

/**
 * 重试数据封装类
 */
class RetrySummaryInfo {
    var noteId = ""
        private set

    var retryType = 0
        private set

    var speechType = 0
        private set

    var speechLogId = ""
        private set

    private var logId = ""

    var callUuid: String = ""
        private set

    var callName: String = ""
        private set

    var callNumber: String = ""
        private set

    /**
     * Same value as callUuid under another name.
     */
    val callId: String
        get() = callUuid

    private var audioUri = ""

    private var duration = 0L

    private var audioFileName = ""

    var lrcUri: String = ""
        private set

    private var opusLeftUri = ""

    val realNoteType: Int
        get() {
            AppLog.debug(TAG, "getRealNoteType:$speechType")
            return speechType
        }

    private var opusRightUri = ""
    var summaryContentUri: String = ""
        private set
    var titleName: String = ""
        private set

    /**
     * 处理日志的唯一标识
     *
     * @return 日志id
     */
    val requestLogId: String
        get() {
            AppLog.debug(TAG, "getRequestLogId:$logId")
            return logId
        }

    /**
     * Same value as requestLogId, read without logging.
     */
    val rawRequestLogId: String
        get() = logId

    var speechStartTime = 0L
        private set

    fun isValid(): Boolean {
        // A speech type that AudioStreamClassifier does not count as a system stream is rejected
        // when VersionUtils reports the feature disabled; system streams pass this check either
        // way.
        if (!isRetryable && VersionUtils.isFeatureDisabled()) {
            return false
        }
        if (noteId.isEmpty()) {
            return false
        }
        // 0 is the default when the bundle has no retry type.
        if (retryType == 0) {
            return false
        }
        // For example, type 2 with an empty lrcUri fails, and type 3 with an empty
        // summaryContentUri fails below; any other nonzero type, such as 1, passes with just a
        // note id.
        if (retryType == RETRY_TYPE_SPEECH && lrcUri.isEmpty()) {
            return false
        }
        return if (retryType == RETRY_TYPE_SUMMARY && summaryContentUri.isEmpty()) {
            false
        } else true
    }

    fun parseBundle(extra: Bundle) {
        noteId = extra.getString("note_id", "")
        retryType = extra.getInt("reTryType", 0)
        speechType = extra.getInt("speech_type", 0)
        // One bundle value fills both ids, so requestLogId and speechLogId start out equal.
        logId = extra.getString("speech_log_id", "")
        speechLogId = logId
        // Without a callUuid, each parse draws a new random id, so the call id always has a value.
        callUuid = extra.getString("callUuid", UUID.randomUUID().toString())
        callName = extra.getString("callName", "")
        callNumber = extra.getString("callNumber", "")
        audioFileName = extra.getString("audio_file_name", "")
        // Without a start time, the time of parsing is used.
        speechStartTime = extra.getLong("speech_start_time", System.currentTimeMillis())
        audioUri = extra.getString("audioUri", "")
        lrcUri = extra.getString("lrcUri", "")
        duration = extra.getLong("duration", 0)
        opusRightUri = extra.getString("opusRightUri", "")
        opusLeftUri = extra.getString("opusLeftUri", "")
        summaryContentUri = extra.getString("summaryContentUri", "")
        titleName = extra.getString("titleName", "")
        AppLog.debug(TAG, "parseBundle audioUri")
    }

    val isRetryableSpeech: Boolean
        get() = retryType == RETRY_TYPE_SPEECH

    val isRetryableSummary: Boolean
        get() = retryType == RETRY_TYPE_SUMMARY

    private val isRetryable: Boolean
        get() = AudioStreamClassifier.isSystemStream(speechType)

    companion object {
        const val RETRY_TYPE_SPEECH = 2 // 语音重试

        const val RETRY_TYPE_SUMMARY = 3 // 摘要重试
        private const val TAG = "RetrySummaryInfo"
    }
}
