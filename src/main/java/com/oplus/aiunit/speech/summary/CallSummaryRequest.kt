/*
 * Holds a dialog request that SummaryStream parses from JSON with Gson. Gson maps fields by name,
 * so names such as index_start must match the JSON keys, and renaming a field stops it from being
 * filled.
 */
package com.oplus.aiunit.speech.summary

class CallSummaryRequest {

    class RoundEntities {
        var index_end: Int = 0
        var turnId: Int = 0
        var type: String = ""
        var name: String = ""
        var index_start: Int = 0
        var id: String = ""
        var timestamp: String = ""
    }

    class Extend {
        var roundEntities: Array<RoundEntities>? = null
        /**
         * getInnerSummary reads this back from data.extend of a response string.
         */
        var innerSummary: String = ""
    }

    class Dialog {
        var id: Int = 0
        var content: String = ""
        var timestamp: String = ""
        var speakerType: String = ""
        var speaker: String = ""
    }

    var callId: String = ""
    var startId: Int = 0
    /**
     * When dialog is null, SummaryStream enqueues nothing for the request.
     */
    var dialog: Array<Dialog>? = null
    var nerFinish: Boolean = false
    var isAbstract: Boolean = true
    var isEntityex: Boolean = true
    var extend: Extend? = null
}
