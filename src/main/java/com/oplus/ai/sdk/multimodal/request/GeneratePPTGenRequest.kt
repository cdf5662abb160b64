/*
 * PPT generation request; picture mode defaults to 0, while device ID, device model, outline and
 * template ID default to empty strings.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTGenRequest (
    requestId: String
): BaseRequest(
    requestId = requestId
) {
    companion object {
    }

    // 扩展参数
    var extend: Map<String, Any>? = null
    // 图片生成模式
    var gen_picture_mode: Int = 0
    // 设备Id
    var duid: String = ""
    // 设备型号
    var deviceModel: String = ""
    // 大纲内容
    var outline: String = ""
    // 样式（template id）
    var template_id: String = ""
}
