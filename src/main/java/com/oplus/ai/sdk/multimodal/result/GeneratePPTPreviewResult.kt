package com.oplus.ai.sdk.multimodal.result

/**
 * 模板预览返回的实体类
 */
data class GeneratePPTPreviewResult(
    var template_id: String,
    var template_name: String,
    var previews: ArrayList<String>
)
