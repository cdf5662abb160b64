/*
 * Paged request by category; unlike the other paged requests here, limit starts at 1 rather than
 * 0.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTTemplateRequest(requestId: String) : BaseRequest(requestId) {
    var category: String = ""
    var offset: Int = 0
    var limit: Int = 1
    var extend: Map<String, Any>? = null

    companion object
}
