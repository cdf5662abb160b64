/*
 * Reports an image query's code and message, plus the image, type, numeric state and extra fields.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class QueryImageStateResult(code: Int, message: String) : BaseHttpResult(code, message) {
    var image: String? = null
    var type: String? = null
    /**
     * A null value marks a missing state, apart from any number.
     */
    var states: Int? = null

    var extend: Map<String, Any>? = null
}
