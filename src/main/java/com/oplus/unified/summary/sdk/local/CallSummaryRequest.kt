/*
 * Plain mutable holders for a call-summary request in JSON form. Gson fills them in
 * SummaryStream.enqueueDialogItems, which skips dialog entries whose id is below startId.
 * CallSummaryResponse reuses Extend, and getInnerSummary reads its innerSummary.
 */
package com.oplus.unified.summary.sdk.local

class CallSummaryRequest {
    var callId = ""
    var dialog: Array<Dialog>? = null
    var isAbstract = true
    var nerFinish = false
    var isEntityex = true
    var startId: Int = 0
    var extend: Extend? = null

    class Dialog {
        var id: Int = 0
        var content = ""
        var timestamp = ""
        var speakerType = ""
        var speaker = ""
    }

    class Extend {
        var roundEntities: Array<RoundEntities>? = null
        var innerSummary = ""
    }

    class RoundEntities {
        var index_end = 0
        var index_start = 0
        var turnId = 0
        var type = ""
        var name = ""
        var id = ""
        var timestamp = ""
    }

}
