/*
 * Language-list request whose init replaces the "cn" language default with the constructor
 * argument; region, version and extend stay null unless assigned.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * Get support language list request
 */
class GetSupportLanListRequest(requestId: String, language: String) : BaseRequest(requestId) {
    /**
     * Language
     */
    var language: String = "cn"

    /**
     * Region
     */
    var region: String? = null

    /**
     * Version
     */
    var version: String? = null
    var extend: Map<String, Any>? = null

    init {
        this.language = language
    }
}
