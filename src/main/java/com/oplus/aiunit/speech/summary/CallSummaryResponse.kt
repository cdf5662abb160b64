/*
 * Shape of a summary response; data.extend reuses the request's Extend type.
 */
package com.oplus.aiunit.speech.summary

class CallSummaryResponse {
    class Data {
        var extend: CallSummaryRequest.Extend? = null
    }

    var data: Data? = null
    var code: Int = 0
    var message: String = "success"
}
