/*
 * Gson-serialized summary input; any field left out stays an empty string.
 */
package com.oplus.unified.summary.sdk.local

data class SummaryInputData(var callId: String = "", var dialogContent: String = "", var innerSummary: String = "")
