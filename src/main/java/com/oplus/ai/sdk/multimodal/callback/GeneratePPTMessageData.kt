/*
 * Progress item naming a task, a thumbnail URL, and its index within total.
 */
package com.oplus.ai.sdk.multimodal.callback

public data class GeneratePPTMessageData(
    var task_id: String,
    var thumb_url:String,
    var index: Int,
    var total: Int,
)
