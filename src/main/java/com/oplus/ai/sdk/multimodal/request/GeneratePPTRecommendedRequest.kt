/*
 * Outline-based request that pages results by offset and limit, both of which stay at zero until
 * the caller assigns them.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTRecommendedRequest(requestId: String) : BaseRequest(requestId) {
    var duid: String = ""
    var deviceModel: String = ""
    var offset: Int = 0
    var limit: Int = 0
    var outline: String = ""
    var extend: Map<String, Any>? = null

    companion object
}
