/*
 * Body that the getSummaryInputData overloads serialize with Gson; every field defaults to empty.
 */
package com.oplus.aiunit.speech.summary

data class SummaryInputData(
    var callId: String = "",
    var dialogContent: String = "",
    var innerSummary: String = ""
)
