/*
 * Markdown conversion request whose fields are all mutable and set after construction; exportType
 * starts at 1 and oversea at false, while duid and extend start null.
 */
package com.oplus.ai.sdk.multimodal.request

class MarkDownTransFormRequest(requestId: String) : BaseRequest(requestId) {

    /**
     * content
     */
    var content: String = ""

    /**
     * export type
     */
    var exportType: Int = 1

    /**
     * Device model
     */
    var deviceModel: String = ""

    /**
     * device region
     */
    var region: String = ""

    /**
     * duid
     */
    var duid: String? = null

    /**
     * extend
     */
    var extend: Map<String, Any>? = null

    /**
     * oversea
     */
    var oversea: Boolean? = false
}
