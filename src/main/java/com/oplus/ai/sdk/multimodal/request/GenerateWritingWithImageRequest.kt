/*
 * Writing-from-image request; the init block replaces the "cn" language default with the required
 * constructor argument, so that default never survives construction.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * Generate writing with image request
 */
class GenerateWritingWithImageRequest(requestId: String,
                                      language: String,
                                      image: String) : BaseRequest(requestId) {
    /**
     * Language
     */
    var language: String = "cn"

    /**
     * Image
     */
    var image: String
    var extend: Map<String, Any>? = null
    var securityBizId: String? = null

    init {
        this.language = language
        // image has no initializer, so this assignment in init is what gives the non-null property
        // its value.
        this.image = image
    }
}
