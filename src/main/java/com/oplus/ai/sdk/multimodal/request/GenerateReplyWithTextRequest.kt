/*
 * Reply request whose init block copies the constructor's language and contentInfo into same-named
 * nullable properties; platform, securityBizId and extend stay null until assigned.
 */
package com.oplus.ai.sdk.multimodal.request

import com.oplus.ai.sdk.multimodal.model.ContentInfo

/**
 * Generate reply request
 */
class GenerateReplyWithTextRequest(requestId: String,
                                   language: String? = null,
                                   contentInfo: ContentInfo? = null) :
    BaseRequest(requestId) {
    var language: String? = null
    var contentInfo: ContentInfo? = null
    var platform: String? = null
    var securityBizId: String? = null
    var extend: Map<String, Any>? = null

    /**
     * The constructor parameters shadow the properties, so the this. prefix is what makes these
     * lines write the fields.
     */
    init {
        this.language = language
        this.contentInfo = contentInfo
    }
}
