package com.oplus.ai.sdk.multimodal.result

/**
 * 模板分类返回的实体类
 */
data class GeneratePPTCategoryResult(var category: String)
