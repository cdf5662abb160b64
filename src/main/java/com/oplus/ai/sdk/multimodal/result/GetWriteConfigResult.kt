/*
 * Carries writing configuration with a response code and message as flat nullable fields, not a
 * nested data object.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class GetWriteConfigResult(code: Int, message: String) : BaseHttpResult(code, message) {

    var language: String? = null
    var writingMode: String? = null
    /**
     * Each style list can be null as well as empty.
     */
    var writingStyle: List<String>? = null
    var wordsStyle: List<String>? = null
    var emojiStyle: List<String>? = null

    var extend: Map<String, Any>? = null
}
