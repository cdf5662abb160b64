/*
 * Kit initialization settings, where the sub-business ID and the extension map default to null.
 */
package com.oplus.ai.sdk.multimodal.model

data class KitInitParam(
    // 包名
    var appPackageName: String,

    // 是否支持数据训练
    var isSupportDataTraining: Boolean,

    // 子业务ID
    var subBizId: String? = null,

    // 扩展参数
    var extend: Map<String, Any>? = null
)
