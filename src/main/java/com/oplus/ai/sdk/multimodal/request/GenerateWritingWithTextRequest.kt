/*
 * Text rewriting request; the init block copies language, rewriteType and content from the
 * constructor, so the property defaults are replaced. rewriteType takes one of the companion
 * constants and defaults to polish (0) when the argument is omitted.
 */
package com.oplus.ai.sdk.multimodal.request

/**
 * Generate writing with text request
 */
class GenerateWritingWithTextRequest(requestId: String, language: String, rewriteType: Int = REWRITE_TYPE_POLISH, content: String) : BaseRequest(
    requestId
) {
    /**
     * Language
     */
    var language: String = "cn"

    /**
     * Rewrite type
     */
    var rewriteType: Int = REWRITE_TYPE_POLISH

    /**
     * Content
     */
    var content: String

    /**
     * Custom prompt
     */
    var customPrompt: String? = null

    /**
     * Writing style
     */
    var writingStyle: String? = null

    /**
     * Word style
     */
    var wordsStyle: String? = null
    var platform: String? = null
    var emojiStyle: String? = null
    var retryCount: Int? = null
    var securityBizId: String? = null
    var extend: Map<String, Any>? = null

    init {
        this.language = language
        this.rewriteType = rewriteType
        // content has no initializer, so this assignment is what gives the non-null property its
        // value.
        this.content = content
    }

    /**
     * Values for rewriteType, numbered 0 to 3 in declared order; a constructor call without
     * rewriteType gets REWRITE_TYPE_POLISH.
     */
    companion object {
        const val REWRITE_TYPE_POLISH = 0
        const val REWRITE_TYPE_TYPESETTING = 1
        const val REWRITE_TYPE_CORRECTION = 2
        const val REWRITE_TYPE_COUSIN_GENERATE = 3
    }
}
