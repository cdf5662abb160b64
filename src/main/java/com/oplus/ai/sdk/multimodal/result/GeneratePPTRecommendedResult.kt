package com.oplus.ai.sdk.multimodal.result

/**
 * 推荐模版返回的实体类
 */
data class GeneratePPTRecommendedResult(
    var items: List<GeneratePPTTemplateItem>,
    var offset:Int,
    var total:Int
)
