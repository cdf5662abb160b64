/*
 * Builds the call-summary detector and hands two constructor-set values to the base class: the
 * summary type and the forceCloud flag. Each call to getExtras and getUnstableRunningType reads
 * them.
 */
package com.oplus.aiunit.speech.summary

import android.content.Context
import android.os.Bundle
import com.oplus.aiunit.core.base.FrameDetector
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.nlp.slot.NlpInputSlot

class CallSummaryDetector : FrameDetector<NlpInputSlot, FrameOutputSlot> {
    /**
     * Stays TYPE_SUMMARY_CALL, and forceCloud stays false, unless the four-argument constructor is
     * used.
     */
    private var summaryType = TYPE_SUMMARY_CALL
    private var forceCloud = false

    companion object {
        const val DETECT_NAME_NLP_CALL_SUMMARY = "aigc_call_summary"
        const val DETECT_NAME_AIGC_PHONE_SUMMARY = "aigc_call_summary_phone"
        const val DETECT_NAME_SMART_VOICE_SUMMARY = "smart_voice_summary"

        const val PARAM_KEY_SUMMARY_TYPE = "ai::key::call_summary::summary_type"

        const val TYPE_SUMMARY_CALL = 0
        const val TYPE_SUMMARY_RECORD = 1
        const val TYPE_SUMMARY_THREEPARTY = 2
        const val TYPE_SUMMARY_VIDEO = 3
    }

    /**
     * Uses DETECT_NAME_NLP_CALL_SUMMARY and keeps the default type and forceCloud.
     */
    constructor(context: Context) : this(context, DETECT_NAME_NLP_CALL_SUMMARY) {
    }

    constructor(
        context: Context,
        summaryType: Int,
        forceCloud: Boolean = false,
        detectName: String
    ) : this(context, detectName) {
        // These are assigned after delegation because the private constructor leaves the field
        // defaults in place.
        this.summaryType = summaryType
        this.forceCloud = forceCloud
    }

    private constructor(context: Context, detectName: String) : super(context, detectName) {
    }

    override fun createInputSlot(): NlpInputSlot {
        return NlpInputSlot(this)
    }

    override fun getConfigMemoryPool(): IntArray {
        return intArrayOf(512, 512)
    }

    /**
     * Adds the summary type under PARAM_KEY_SUMMARY_TYPE to whatever the base class returned. The
     * same forceCloud value is written under both filter keys.
     */
    override fun getExtras(): Bundle {
        val extras = super.getExtras()
        extras.putInt(PARAM_KEY_SUMMARY_TYPE, summaryType)
        extras.putBoolean("ai::key::filter_local_llm", forceCloud)
        extras.putBoolean("ai::key::filter_attach_local_llm", forceCloud)
        return extras
    }

    /**
     * When forceCloud is set, the running type is fixed at 1; otherwise the base class decides.
     */
    override fun getUnstableRunningType(): Int {
        if (forceCloud) {
            return 1
        }
        return super.getUnstableRunningType()
    }
}
