/*
 * Summary result with its entities. Unlike RoundEntities, timestamp and turnId here are Long, and
 * each entity also carries a summaryindex.
 */
package com.oplus.aiunit.speech.summary

class CallSummaryResult {
    class SummaryEntity {
        var index_start: Int = 0
        var index_end: Int = 0
        var summaryindex: Long = 0
        var type: String = ""
        var id: String = ""
        var name: String = ""
        var timestamp: Long = 0
        var turnId: Long = 0
    }

    var summaryEntities: Array<SummaryEntity>? = null
    var code: Int = 0
    var message: String = ""
    var finish_reason: String = ""
    var last_summary: String = ""
}
