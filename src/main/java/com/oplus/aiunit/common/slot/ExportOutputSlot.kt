/*
 * Export output slot that exposes a settable result code and returns the frame's JSON result as
 * text.
 */
package com.oplus.aiunit.common.slot

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameOutputSlot

/**
 *Description: 导出slot
 */
class ExportOutputSlot(aiContext: AIContext) : FrameOutputSlot(aiContext) {

    var resultCode: Int = 0
    val result: String?
        get() = jsonResult
}
