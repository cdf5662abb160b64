package com.oplus.ai.sdk.multimodal.result

import com.oplus.ai.sdk.multimodal.callback.BaseHttpResult

/**
 * @param code 状态码
 * @param message 状态消息
 */
class GenerateImageWithTextResult(code: Int, message: String) : BaseHttpResult(code, message) {
    /** 返回图片生成的url */
    var imageUrl: String = ""

    /**
     * Starts empty rather than null, like imageUrl.
     */
    var type: String = ""

    var extend: Map<String, Any> ?= null
}
