/*
 * Wraps a theme-writing prompt query response, and only this class can assign its prompt data.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class ThemeWritingQueryPromptResult(code: Int, message: String) :
    BaseHttpResult(code, message) {

    var data: PromptData? = null
        private set
}
