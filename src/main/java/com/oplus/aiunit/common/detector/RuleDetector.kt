/*
 * Ties the common rule detect name to rule-specific slots by overriding both slot factories, so
 * that RuleClient's casts of the created slots succeed.
 */
package com.oplus.aiunit.common.detector

import android.content.Context
import com.oplus.aiunit.common.slot.RuleInputSlot
import com.oplus.aiunit.common.slot.RuleOutputSlot
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.data.DetectName

class RuleDetector(context: Context) :
    FrameDetector<RuleInputSlot?, RuleOutputSlot?>(context, DetectName.COMMON_RULE_DETECT) {
    public override fun createInputSlot(): RuleInputSlot {
        return RuleInputSlot(this)
    }

    public override fun createOutputSlot(): RuleOutputSlot {
        return RuleOutputSlot(this)
    }
}
