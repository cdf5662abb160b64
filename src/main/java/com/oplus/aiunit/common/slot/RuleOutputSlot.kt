/*
 * Output slot that parses a rule run's JSON result into either supported integer tokens or RuleVO
 * entries. Each parser first checks that the result is non-empty and that the frame's run type
 * parameter equals the RuleInputSlot constant for its operation, so callers must request the
 * matching run type.
 */
package com.oplus.aiunit.common.slot

import com.oplus.aiunit.common.result.RuleVO
import com.oplus.aiunit.core.base.AIContext
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.core.utils.AILog
import org.json.JSONArray

/**
 *Description: 解析slot
 */
class RuleOutputSlot(aiContext: AIContext) : FrameOutputSlot(aiContext) {
    companion object {
    }

    /**
     * Returns an empty list, never null, when the result is missing, the run type differs or
     * parsing fails; tokens read before a bad element are kept, so [3,5,"x"] yields [3,5].
     */
    fun getSupportTokens(): List<Int> {
        val tokens = arrayListOf<Int>()
        if (this.jsonResult.isNullOrEmpty()) {
            return tokens
        }
        // A null framePackage gives null here, which never equals the constant, so an empty list
        // is returned.
        if (framePackage?.getParamInt("custom::rule_run_type") != RuleInputSlot.RUN_TYPE_GET_SUPPORTS) {
            return tokens
        }
        try {
            val jsonArray = JSONArray(this.jsonResult)
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val token = jsonArray.getInt(i)
                    tokens.add(token)
                }
            }
        } catch (e: Exception) {
            AILog.e("RuleOutputSlot", "getSupportTokens err. $e")
        }
        return tokens
    }

    /**
     * Unlike getSupportTokens, this returns null for a missing result, a wrong run type, an empty
     * array or any parse error, so a non-null list always has at least one entry.
     */
    fun getTokens(): List<RuleVO>? {
        val ruleVOS = arrayListOf<RuleVO>()
        if (this.jsonResult.isNullOrEmpty()) {
            return null
        }
        if (framePackage?.getParamInt("custom::rule_run_type") != RuleInputSlot.RUN_TYPE_GET_TOKEN) {
            return null
        }
        try {
            val jsonArray = JSONArray(this.jsonResult)
            if (jsonArray.length() > 0) {
                for (j in 0 until jsonArray.length()) {
                    val jsObj = jsonArray.getJSONObject(j)
                    val jsArrRules = jsObj.optJSONArray("pwdRules")
                    val rulesList = arrayListOf<String?>()
                    if (jsArrRules != null && jsArrRules.length() > 0) {
                        for (i in 0 until jsArrRules.length()) {
                            val rule = jsArrRules.optString(i, null)
                            rule?.also {
                                rulesList.add(it)
                            }
                        }
                    }
                    // A missing platformType gives 0 and a missing supplier gives an empty string,
                    // so each object still yields a RuleVO.
                    val platType = jsObj.optInt("platformType")
                    val supplier = jsObj.optString("supplier")
                    val ruleVO = RuleVO(rulesList, platType, supplier)
                    ruleVOS.add(ruleVO)
                }
                return ruleVOS
            } else {
                return null
            }
        } catch (e: Exception) {
            AILog.e("RuleOutputSlot", "getTokens parse err. $e")
            return null
        }
    }
}
