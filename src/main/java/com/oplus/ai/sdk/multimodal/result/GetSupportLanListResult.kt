/*
 * Wraps a supported-language response, whose data stays null until it is assigned.
 */
package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

class GetSupportLanListResult(code: Int, message: String) : BaseHttpResult(code, message) {

    var data: GetSupportLanListResultData? = null
}
