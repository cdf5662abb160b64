package com.coloros.translate.engine.callsummary.data

import androidx.annotation.Keep

/**
 * description: 内容实体类，用于SSE实时数据中向用户展示的内容
 */
@Keep
data class SSEChoices(val delta: SSEDelta,

    /**
     * 结束原因
     */
    val finishReason: String?,

    /**
     * 索引位
     */
    val index: Int)
