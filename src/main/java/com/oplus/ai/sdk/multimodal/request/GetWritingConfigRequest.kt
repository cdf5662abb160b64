/*
 * Writing-config request; init copies writingMode and language from the constructor, replacing the
 * property defaults. writingMode defaults to MULTI_TO_WRITING (1) when the argument is omitted.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * Get writing config request
 */
class GetWritingConfigRequest(requestId: String,
                              language: String,
                              writingMode: Int = MULTI_TO_WRITING) :
    BaseRequest(requestId) {
    /**
     * Language
     */
    var language: String = "cn"

    /**
     * Writing mode
     */
    var writingMode: Int = MULTI_TO_WRITING
    var platformType: String? = null
    var extend: Map<String, Any>? = null

    init {
        this.writingMode = writingMode
        this.language = language
    }

    /**
     * Values for writingMode are 1, 2 and 3; for example, GetWritingConfigRequest(id, "cn") ends
     * up with writingMode 1.
     */
    companion object {
        const val MULTI_TO_WRITING = 1

        const val TEXT_TO_WRITING = 2

        const val TEXT_TO_IMAGE = 3
    }
}
