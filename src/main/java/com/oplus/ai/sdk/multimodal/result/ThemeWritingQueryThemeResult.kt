/*
 * Wraps a theme query response; unlike the prompt result, its data can be set from anywhere.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class ThemeWritingQueryThemeResult(code: Int, message: String) :
    BaseHttpResult(code, message) {
    var data: ThemeData? = null
}
