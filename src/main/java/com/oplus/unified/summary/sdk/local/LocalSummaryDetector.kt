/*
 * Configures a frame detector for call summaries with NLP input slots. The public constructor
 * fixes the detector name and stores a summary type and a cloud-forcing flag. Both values reach
 * the framework later, through getExtras and getUnstableRunningType, whenever the base class asks
 * for them.
 */
package com.oplus.unified.summary.sdk.local

import android.content.Context
import android.os.Bundle

import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.nlp.slot.NlpInputSlot

class LocalSummaryDetector private constructor(context: Context, name: String) : FrameDetector<NlpInputSlot, FrameOutputSlot>(context, name) {

    companion object{
        const val LOCAL_SUMMARY_DETECT = "aigc_call_summary"
        const val PARAM_KEY_SUMMARY_TYPE = "ai::key::call_summary::summary_type"
    }
    private var summaryType = 0
    private var forceCloud = false

    /**
     * type is meant to be a LocalSummaryType code; with forceCloud false the running type falls
     * back to the base class and both filter keys are written as false.
     */
    constructor(context: Context, type: Int, forceCloud: Boolean = false) :this(context, LOCAL_SUMMARY_DETECT) {
        summaryType = type
        this.forceCloud = forceCloud
    }

    override fun createInputSlot(): NlpInputSlot {
        return NlpInputSlot(this)
    }

    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(512, 512)
    }


    /**
     * Writes the current summaryType and the same forceCloud value under both filter keys, on top
     * of the base extras.
     */
    override fun getExtras(): Bundle {
        val extras = super.getExtras()
        extras.putInt(PARAM_KEY_SUMMARY_TYPE, summaryType)
        extras.putBoolean("ai::key::filter_local_llm", forceCloud)
        extras.putBoolean("ai::key::filter_attach_local_llm", forceCloud)
        return extras
    }

    override fun getUnstableRunningType(): Int {
        if(forceCloud){
            return 1
        }
        return super.getUnstableRunningType()
    }

}
