/*
 * One template in GeneratePPTRecommendedResult.items, with its id, name and thumbs.
 */
package com.oplus.ai.sdk.multimodal.result

data class GeneratePPTTemplateItem(
    var template_id: String,
    var template_name: String,
    var thumbs: ArrayList<String>
)
