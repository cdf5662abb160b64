/*
 * Text-to-image request built on the base request; retryCount starts at 0, while platform type,
 * prompt, extension map and security ID start null.
 */
package com.oplus.ai.sdk.multimodal.request

class GenerateImageWithTextRequest(
    requestId: String,
    var content: String
): BaseRequest(
    requestId = requestId
) {
    // 平台类型
    var platformType: String? = null
    // 重试次数
    var retryCount: Int? = 0
    // 指定prompt
    var customPrompt: String? = null
    // 扩展参数
    var extend: Map<String, Any>? = null
    // 安全业务ID
    var securityBizId: String? = null
}
