/*
 * Builds Bundles that describe retry-summary status under fixed string keys. toCommonBundle starts
 * a new bundle with the call id, retry type and note id from a RetrySummaryInfo. The other helpers
 * add flags, ids, errors or a nested summary bundle to a caller-supplied bundle.
 */
package com.coloros.accessibilityassistant.retrysummary.entity

import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryInfo

/**
 * 构建重试总结状态的 Bundle 数据
 * */
@Keep
object RetrySummaryStatusBuilder {
    /**
     * KEY_NOTE_ID is written both by toCommonBundle and by the note-id helpers, so whichever write
     * comes later replaces the earlier value.
     */
    private const val KEY_CALL_ID = "callId"
    private const val KEY_OVER14K = "isOver14kSize"

    private const val KEY_NOTE_ID = "noteId"
    private const val KEY_ASR_ERROR = "asrError"
    private const val KEY_SUMMARY_ERROR = "summaryError"
    private const val KEY_ERROR_MESSAGE = "error_message"
    private const val KEY_CONTENT_SAFE = "isContentSafe"
    private const val KEY_CURR_SUMMARY = "curr_summary"

    /**
     * Each of these writes into the given bundle and returns it, so calls can be chained.
     */
    @JvmStatic
    fun recordOver14kSize(bundle: Bundle): Bundle {
        bundle.putBoolean(KEY_OVER14K, true)
        return bundle
    }
    @JvmStatic
    fun putCurrSummaryBundle(bundle: Bundle, currBundle: Bundle): Bundle {
        bundle.putBundle(KEY_CURR_SUMMARY, currBundle)
        return bundle
    }
    @JvmStatic
    fun errorWith(bundle: Bundle, msg: String?): Bundle {
        bundle.putString(KEY_ERROR_MESSAGE, msg)
        return bundle
    }

    @JvmStatic
    fun recordSummaryNoteId(bundle: Bundle, noteId: String?): Bundle {
        bundle.putString(KEY_NOTE_ID, noteId)
        return bundle
    }

    @JvmStatic
    fun recordContentSafe(bundle: Bundle): Bundle {
        bundle.putBoolean(KEY_CONTENT_SAFE, true)
        return bundle
    }

    /**
     * A null callSummaryInfo yields an empty Bundle rather than null.
     */
    @JvmStatic
    fun toCommonBundle(callSummaryInfo: RetrySummaryInfo?): Bundle {
        val bundle = Bundle()
        if (callSummaryInfo != null) {
            bundle.putString(KEY_CALL_ID, callSummaryInfo.speechLogId)
            // Stored under a literal key, not one of the constants above.
            bundle.putInt("reTryType", callSummaryInfo.retryType)
            bundle.putString(KEY_NOTE_ID, callSummaryInfo.noteId)
        }
        return bundle
    }

    @JvmStatic
    fun getRecordStatusCommonData(callSummaryInfo: RetrySummaryInfo?): Bundle {
        return toCommonBundle(callSummaryInfo)
    }

    @JvmStatic
    fun getRecordStatusBundleData(
        callSummaryInfo: RetrySummaryInfo?,
        noteId: String?,
        asrCode: Int,
        summaryError: Int
    ): Bundle {
        // The explicit noteId replaces the one taken from callSummaryInfo, even when it is null. A
        // null callSummaryInfo still produces a bundle holding the note id and both error codes.
        val bundle = toCommonBundle(callSummaryInfo)
        bundle.putString(KEY_NOTE_ID, noteId)
        bundle.putInt(KEY_ASR_ERROR, asrCode)
        bundle.putInt(KEY_SUMMARY_ERROR, summaryError)
        return bundle
    }
}
