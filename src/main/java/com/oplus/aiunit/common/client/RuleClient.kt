/*
 * Queries the common rule detector in two modes, chosen by the run type set on the input slot
 * before processing. Each call builds fresh slots inside runAction, sets the type, runs
 * detector.process and reads a different output field. Run type 2 yields the supported token ids,
 * and run type 1 yields the full list of token rules.
 */
package com.oplus.aiunit.common.client

import android.content.Context
import com.oplus.aiunit.common.detector.RuleDetector
import com.oplus.aiunit.common.result.RuleVO
import com.oplus.aiunit.common.slot.RuleInputSlot
import com.oplus.aiunit.common.slot.RuleOutputSlot
import com.oplus.aiunit.core.AIConnector

class RuleClient(context: Context) :
    AIConnector<RuleInputSlot?, RuleOutputSlot?>(context, RuleDetector(context), "RuleClient") {
    fun processForTokenSupports(): List<Int> {
        return runAction(object : AIConnector.Action<List<Int>> {
            override fun run(): List<Int> {
                // Both casts hold because RuleDetector overrides the slot factories to return
                // rule-specific slots.
                val input: RuleInputSlot = detector.createInputSlot() as RuleInputSlot
                val output: RuleOutputSlot = detector.createOutputSlot() as RuleOutputSlot

                // 2: 查询支持的token
                input.setRunType(2)
                detector.process(input, output)

                return output.getSupportTokens()
            }
        })
    }

    fun processForTokens(): List<RuleVO> {
        return runAction(object : AIConnector.Action<List<RuleVO>> {
            override fun run(): List<RuleVO> {
                val input: RuleInputSlot = detector.createInputSlot() as RuleInputSlot
                val output: RuleOutputSlot = detector.createOutputSlot() as RuleOutputSlot

                // 1: 查询全部token
                input.setRunType(1)
                detector.process(input, output)

                // A null token list from the output becomes an empty list, so callers of this
                // method never receive null.
                return output.getTokens() ?: emptyList()
            }
        })
    }

    companion object
}
