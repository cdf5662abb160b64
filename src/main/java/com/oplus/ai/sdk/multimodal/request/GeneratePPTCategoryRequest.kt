/*
 * PPT category request that adds only a nullable extension map to the base request.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTCategoryRequest(
    requestId: String
): BaseRequest(
    requestId = requestId
) {
    companion object {
    }

    // 扩展参数
    var extend: Map<String, Any>? = null
}
