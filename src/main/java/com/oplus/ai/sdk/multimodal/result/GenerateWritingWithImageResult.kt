/*
 * Carries an image-based writing response: the code and message, the generated text result, and
 * extra fields.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class GenerateWritingWithImageResult(code: Int, message: String) : BaseHttpResult(code, message) {

    var data: Result? = null
        private set

    /**
     * Unlike data, any caller can replace it.
     */
    var extend: Map<String, Any>? = null
}
