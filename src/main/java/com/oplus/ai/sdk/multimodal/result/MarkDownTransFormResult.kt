/*
 * Wraps a markdown transform response, and only this class can assign its file data.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class MarkDownTransFormResult(code: Int, message: String) : BaseHttpResult(code, message) {

    var data: TransFormFileData? = null
        private set
}
