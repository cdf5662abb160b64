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
}
