/*
 * Image-state query that keeps the constructor's imageUrl in a mutable property, with retryCount
 * starting at 0.
 */
package com.oplus.ai.sdk.multimodal.request

class QueryImageStateRequest(requestId: String, imageUrl: String) : BaseRequest(requestId) {
    /**
     * image url
     */
    var imageUrl: String = imageUrl

    var extend: Map<String, Any>? = null

    /**
     * retry count
     */
    var retryCount: Int = 0
}
