/*
 * Base for all request types: subclasses pass requestId through, timeout stays null unless set,
 * and bizTag starts empty.
 */
package com.oplus.ai.sdk.multimodal.request

open class BaseRequest(
    // 请求ID
    var requestId: String
) {
    // 请求超时时间
    var timeout: Long? = null

    // 业务Tag
    var bizTag: String = ""

    // 是否支持数据训练
    var isSupportDataTraining: Boolean = false
}
