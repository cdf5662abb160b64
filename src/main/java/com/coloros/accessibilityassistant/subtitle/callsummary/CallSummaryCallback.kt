package com.coloros.accessibilityassistant.subtitle.callsummary

/**
 * What the summary work asks of the call it summarises: call facts for the request, whether to
 * hold the summary back, and the note and error events.
 */
interface CallSummaryCallback {
    fun getDuration(): Long
    fun getLocalName(): String?
    fun getSpeakerName(): String?
    fun getRecordSpeakerName(): String?
    fun isStartSummaryIntercept(): Boolean
    fun onNoteCreating()
    fun onSummaryStartError()
    fun onSummaryDataError(message: String)
    fun onTextLess(length: Int)

    /** The summary is saved to its note; [isFinish] once that is its final text. */
    fun summaryGenerating(hasAbstract: Boolean, hasEntry: Boolean, isFinish: Boolean, isOver14kSize: Boolean, isOverCount: Boolean)

    /** The summary ended on error [code]; what it had is saved to its note. */
    fun dealWithSummaryException(hasAbstract: Boolean, hasEntry: Boolean, code: Int, message: String)
}
