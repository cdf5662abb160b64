/*
 * Supplies the slot factories for summary work: each call returns a new SummaryInputSlot or
 * BaseOutputSlot bound to this detector, which SummaryClient.handleInput then casts to those
 * types.
 */
package com.oplus.unified.summary.sdk.function

import android.content.Context

import com.oplus.aiunit.core.utils.AILog
import com.oplus.unified.summary.sdk.common.BaseDetector
import com.oplus.unified.summary.sdk.common.BaseOutputSlot

/**
 * SummaryDetector相关
 */
class SummaryDetector(context: Context, detectorName: String) :
    BaseDetector<SummaryInputSlot, BaseOutputSlot>(context, detectorName) {
    override fun createInputSlot(): SummaryInputSlot {
        AILog.i("SummaryDetector", "createInputSlot")
        return SummaryInputSlot(this)
    }
    override fun createOutputSlot(): BaseOutputSlot {
        AILog.i("SummaryDetector", "createOutputSlot")
        return BaseOutputSlot(this)
    }
}
