/*
 * Holds a business tag and a mutable request ID that defaults to empty.
 */
package com.oplus.ai.sdk.multimodal.model

data class CommonObject(
    // 业务标识
    val bizTag: String,

    // 请求ID
    var requestId: String = ""
)
