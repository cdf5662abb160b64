package com.oplus.unified.summary.sdk.common

/**
 * Summary初始化参数
 * <p>
 *     @property [appTag] 业务tag
 *     @property [isSupportDataTraining] 是否支持数据训练
 *     @property [appId] 应用Id
 *     @property [secondAppTag] 第二业务tag
 *     @property [thirdAppTag] 第三业务tag
 */
data class SummaryInitParam(
    val appTag: String,
    val isSupportDataTraining: Boolean,
    val appId: String,
    val secondAppTag: String? = null,
    val thirdAppTag: String? = null
)
