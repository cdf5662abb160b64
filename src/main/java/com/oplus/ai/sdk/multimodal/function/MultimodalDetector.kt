/*
 * Creates the slots that MultimodalClient fills. Each call logs, then returns a new
 * MultimodalInputSlot or BaseOutputSlot that takes this detector as its context.
 */
package com.oplus.ai.sdk.multimodal.function

import android.content.Context

import com.oplus.ai.sdk.multimodal.common.BaseDetector
import com.oplus.ai.sdk.multimodal.common.BaseOutputSlot
import com.oplus.aiunit.core.utils.AILog

class MultimodalDetector(context: Context, detectorName: String) :
    BaseDetector<MultimodalInputSlot, BaseOutputSlot>(context, detectorName) {
    override fun createInputSlot(): MultimodalInputSlot? {
        AILog.i(TAG, "createInputSlot")
        return MultimodalInputSlot(this)
    }

    override fun createOutputSlot(): BaseOutputSlot? {
        AILog.i(TAG, "createOutputSlot")
        return BaseOutputSlot(this)
    }

    companion object {
        const val TAG: String = "MultimodalDetector"
    }
}
