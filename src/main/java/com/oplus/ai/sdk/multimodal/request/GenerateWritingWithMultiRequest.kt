package com.oplus.ai.sdk.multimodal.request

/**
 * Generate writing request with multi modal
 */
class GenerateWritingWithMultiRequest(requestId: String,
                                      language: String) : BaseRequest(requestId) {

    /**
     * Image list
     */
    var imageList: List<String>? = null

    /**
     * Subject information
     */
    var subjectInformation: Map<String, String>? = null

    /**
     * Screen texts
     */
    var screenTexts: List<String>? = null

    /**
     * Input texts
     */
    var inputTexts: List<String>? = null

    /**
     * Screen texts whether a screenshot or not
     */
    var isScreenShots: List<Boolean>? = null

    /**
     * Writing histories
     */
    var writingHistories: List<String>? = null

    /**
     * Current texts
     */
    var content: String? = null

    /**
     * Custom prompt
     */
    var customPrompt: String? = null

    /**
     * Language
     */
    var language: String

    /**
     * Retry count
     */
    var retryCount: Int? = null

    /**
     * Words style
     */
    var wordsStyle: String? = null

    /**
     * General mode
     */
    var isGeneralMode: Boolean = false

    /**
     * Topic
     */
    var topic: String? = null

    /**
     * Platform type
     */
    var platformType: String? = null

    /**
     * Whether the platform type is auto
     */
    var autoPlatformType: Boolean? = false

    /**
     * Platform
     */
    var platform: String? = null

    /**
     * Platform name
     */
    var platformName: String? = null

    /**
     * Writing style
     */
    var writingStyle: String? = null

    /**
     * Emoji style
     */
    var emojiStyle: String? = null

    /**
     * Holiday
     */
    var holiday: String? = null

    /**
     * Security biz id
     */
    var securityBizId: String? = null

    /**
     * Image security biz id
     */
    var imageSecurityBizId: String? = null

    /**
     * Image exts
     */
    var imageExts: List<String>? = null

    /**
     * extend starts null like the other optional fields. Only isGeneralMode and the nullable
     * autoPlatformType default to false instead.
     */
    var extend: Map<String, Any>? = null

    /**
     * language has no initializer, so this block must assign it. It is the only field taken from
     * the constructor. Every other field keeps its default until a caller assigns it.
     */
    init {
        this.language = language
    }
}
