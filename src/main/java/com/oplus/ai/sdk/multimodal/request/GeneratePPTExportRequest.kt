/*
 * PPT export request; device ID, device model and task ID each default to an empty string until
 * set.
 */
package com.oplus.ai.sdk.multimodal.request

class GeneratePPTExportRequest(
    requestId: String
) : BaseRequest(
    requestId = requestId
) {
    // 扩展参数
    var extend: Map<String, Any>? = null
    // 设备Id
    var duid: String = ""
    // 设备型号
    var deviceModel: String = ""
    // 任务ID
    var task_id: String = ""
}
