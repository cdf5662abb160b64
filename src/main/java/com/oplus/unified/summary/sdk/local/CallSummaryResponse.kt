/*
 * Response holder; data.extend reuses the request's Extend type, which getInnerSummary reads.
 */
package com.oplus.unified.summary.sdk.local

class CallSummaryResponse {
    var code: Int = 0
    var data: Data? = null

    class Data {
        var extend: CallSummaryRequest.Extend? = null
    }

    var message = "success"
}
