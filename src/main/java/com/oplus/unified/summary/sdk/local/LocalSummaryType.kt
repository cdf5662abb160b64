/*
 * Integer summary-type codes; only the video code changes SummaryStream's line formatting.
 */
package com.oplus.unified.summary.sdk.local

object LocalSummaryType {
    const val TYPE_SUMMARY_CALL = 0
    const val TYPE_SUMMARY_THREE_PARTY = 2
    const val TYPE_SUMMARY_VIDEO = 3
    const val TYPE_SUMMARY_RECORD = 1
}
