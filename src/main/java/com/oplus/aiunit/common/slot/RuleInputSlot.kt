/*
 * Input slot that stores the requested rule run type as a custom parameter and can also carry
 * source text as the JSON source.
 */
package com.oplus.aiunit.common.slot

import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameInputSlot

/**
 *Description: 解析slot
 */
class RuleInputSlot(aiContext: AIContext) : FrameInputSlot(aiContext) {

    companion object {
        private const val TAG = "RuleInputSlot"

        private const val PARAM_KEY_RULE_RUN_TYPE = "rule_run_type"

        const val RUN_TYPE_GET_TOKEN = 1
        const val RUN_TYPE_GET_SUPPORTS = 2
    }

    fun setRunType(runType: Int) {
        setCustomParam(PARAM_KEY_RULE_RUN_TYPE, runType.toString())
    }

    /**
     * Sets the run type and the text together, whereas setRunType leaves the JSON source
     * untouched.
     */
    fun setValue(runType: Int, text: String) {
        setCustomParam(PARAM_KEY_RULE_RUN_TYPE, runType.toString())
        jsonSource = text
    }
}
