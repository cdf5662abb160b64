package com.coloros.translate.engine.callsummary.aiunit

/**
 * What SummaryDataParser reports for one call: the payload of each stream event, or an error as a
 * ResultCode value with its text.
 */
interface SummaryCallback {
    fun onSummaryData(callId: String, event: String, data: String)

    fun onSummaryError(callId: String?, code: Int, message: String)
}
