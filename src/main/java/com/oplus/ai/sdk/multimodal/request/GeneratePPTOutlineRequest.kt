/*
 * Holds the inputs for a presentation outline request in mutable fields that callers assign after
 * construction; every field except extend has a non-null default, and language starts as "cn".
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTOutlineRequest(requestId: String) : BaseRequest(requestId) {
    var duid: String = ""
    var deviceModel: String = ""

    var topic: String = ""
    var content: Array<String> = emptyArray()
    var pdfUrl: String = ""
    var docType: String = ""
    var language: String = "cn"
    var extend: Map<String, Any>? = null

    companion object
}
