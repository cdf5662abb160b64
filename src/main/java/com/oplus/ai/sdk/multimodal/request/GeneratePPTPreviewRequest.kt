/*
 * Carries an outline string plus device fields; all except extend default to empty strings and are
 * assigned after construction.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTPreviewRequest(requestId: String) : BaseRequest(requestId) {
    var duid: String = ""
    var deviceModel: String = ""
    var outline: String = ""
    var extend: Map<String, Any>? = null

    companion object
}
