package com.coloros.accessibilityassistant

import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.CallSummaryParams

/**
 * The summary types ([CallSummaryParams].SUMMARY_TYPE_*) by the model and speaker naming they
 * use.
 */
object SummaryModelType {

    fun isRecordSummary(summaryType: Int): Boolean = summaryType == CallSummaryParams.SUMMARY_TYPE_RECORD

    fun isThirdCallSummary(summaryType: Int): Boolean = summaryType == CallSummaryParams.SUMMARY_TYPE_THREE_PARTY

    fun isVideoSummary(summaryType: Int): Boolean = summaryType == CallSummaryParams.SUMMARY_TYPE_VIDEO

    /** A record summary names its speaker as the recording does. */
    fun isRecordSpeakerType(summaryType: Int): Boolean = isRecordSummary(summaryType)

    /** A video (media) summary names its speaker as the recording does. */
    fun isMediaSpeakerType(summaryType: Int): Boolean = isVideoSummary(summaryType)

    /** A call summary, or no type given, is answered by the primary (call) model. */
    fun isPrimary(summaryType: Int?): Boolean =
        summaryType == null || summaryType == CallSummaryParams.SUMMARY_TYPE_CALL
}
