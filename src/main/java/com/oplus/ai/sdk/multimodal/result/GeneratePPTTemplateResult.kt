/*
 * Holds one page of PPT templates, with the page's offset and the total item count.
 */
package com.oplus.ai.sdk.multimodal.result

data class GeneratePPTTemplateResult(
    var items: List<GeneratePPTTemplateItem>, // 模版列表
    var offset: Int, // 当前偏移
    var total: Int // 总条数
)
