/*
 * Builds the Bundles that report a recording summary's status. Each bundle starts from
 * toCommonBundle, which copies identifying fields from a RecordSummaryInfo, or only callId from a
 * RetrySummaryInfo. The Bundle extensions then each add one key and return the same Bundle, so
 * they chain, e.g. toCommonBundle().errorWith(msg).recordSummaryCount(n). The keys are private, so
 * readers of these bundles must use the same literal strings.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.entity

import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryInfo
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryInfo

@Keep
object RecordSummaryStatusBuilder {
    private const val KEY_CALL_ID = "callId" // 录音id
    private const val KEY_MEDIA_ID = "mediaId"
    private const val KEY_MD5 = "md5" // 录音文件md5
    private const val KEY_NOTE_ID = "noteId"
    private const val KEY_CURR_SUMMARY = "curr_summary"
    private const val KEY_ERROR_MESSAGE = "error_message"

    private const val KEY_TYPE = "type"
    private const val KEY_COUNT = "count"

    private const val KEY_ASR_ERROR = "asrError"
    private const val KEY_SUMMARY_ERROR = "summaryError"

    private const val KEY_CONTENT_SAFE = "isContentSafe"

    private const val KEY_OVER14K = "isOver14kSize"

    /**
     * A null commonData still yields a bundle holding noteId and both error codes. noteId uses the
     * same key as recordSummaryNoteId, so whichever is written last wins.
     */
    @JvmStatic
    fun getRecordStatusBundleData(
        commonData: RecordSummaryInfo?,
        noteId: String?,
        asrError: Int,
        summaryError: Int
    ): Bundle {
        val bundle = commonData.toCommonBundle()
        bundle.putString(KEY_NOTE_ID, noteId)
        bundle.putInt(KEY_ASR_ERROR, asrError)
        bundle.putInt(KEY_SUMMARY_ERROR, summaryError)
        return bundle
    }

    @JvmStatic
    fun RecordSummaryInfo?.toCommonBundle(): Bundle {
        val bundle = Bundle()
        if (this != null) {
            bundle.putString(KEY_CALL_ID, callId)
            bundle.putString(KEY_MEDIA_ID, mediaId)
            bundle.putString(KEY_MD5, md5)
            bundle.putInt(KEY_TYPE, type)
        }
        return bundle
    }

    @JvmStatic
    fun RetrySummaryInfo?.toCommonBundle(): Bundle {
        val bundle = Bundle()
        if (this != null) {
            bundle.putString(KEY_CALL_ID, callId)
        }
        return bundle
    }

    /**
     * Mutates and returns the receiver; a later call replaces the earlier message.
     */
    @JvmStatic
    fun Bundle.errorWith(message: String?): Bundle {
        putString(KEY_ERROR_MESSAGE, message)
        return this
    }

    @JvmStatic
    fun getRecordStatusCommonData(commonData: RecordSummaryInfo?): Bundle {
        return commonData.toCommonBundle()
    }

    @JvmStatic
    fun Bundle.putCurrSummaryBundle(currBundle: Bundle): Bundle {
        putBundle(KEY_CURR_SUMMARY, currBundle)
        return this
    }

    @JvmStatic
    fun Bundle.recordContentSafe(): Bundle {
        putBoolean(KEY_CONTENT_SAFE, true)
        return this
    }

    @JvmStatic
    fun Bundle.recordOver14kSize(): Bundle {
        putBoolean(KEY_OVER14K, true)
        return this
    }

    @JvmStatic
    fun Bundle.recordSummaryCount(count: Long): Bundle {
        putLong(KEY_COUNT, count)
        return this
    }

    @JvmStatic
    fun Bundle.recordSummaryNoteId(noteId: String?): Bundle {
        putString(KEY_NOTE_ID, noteId)
        return this
    }

}
