/*
 * Mutable holder for a summary result: status, finish reason, latest summary text, and entities
 * tagged with index range, turn id and timestamp.
 */
package com.oplus.unified.summary.sdk.local

class CallSummaryResult {
    var code: Int = 0
    var message = ""
    var finish_reason = ""
    var last_summary = ""
    var summaryEntities: Array<SummaryEntity>? = null

    class SummaryEntity {
        var index_end: Int = 0
        var index_start: Int = 0
        var summaryindex: Long = 0
        var timestamp: Long = 0
        var turnId: Long = 0
        var id = ""
        var name = ""
        var type = ""
    }
}
