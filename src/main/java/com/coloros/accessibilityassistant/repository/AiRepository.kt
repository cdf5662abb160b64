package com.coloros.accessibilityassistant.repository

import appcontext.AppContextHolder
import com.coloros.translate.engine.callsummary.CallSummaryEngine
import com.coloros.translate.engine.remote.SummaryEngineHandler

/**
 * The app's summary engines, one handler per summary model, created on first use and shared by
 * every summary session of that model.
 */
class AiRepository private constructor() {

    companion object {
        private val instanceHolder = lazy { AiRepository() }

        @JvmStatic
        fun getInstance(): AiRepository = instanceHolder.value
    }

    @get:JvmName("callSummaryEngineValue")
    private val callSummaryEngine by lazy { summaryHandler(0) }
    @get:JvmName("recordSummaryEngineValue")
    private val recordSummaryEngine by lazy { summaryHandler(1) }
    @get:JvmName("thirdCallSummaryEngineValue")
    private val thirdCallSummaryEngine by lazy { summaryHandler(2) }
    @get:JvmName("videoSummaryEngineValue")
    private val videoSummaryEngine by lazy { summaryHandler(3) }

    /** A handler holding the summary engine of one CallSummaryDetector summary type. */
    private fun summaryHandler(type: Int) = SummaryEngineHandler().also {
        it.setCallSummaryEngine(CallSummaryEngine(AppContextHolder.getApplicationContext(), type))
    }

    fun getCallSummaryEngine(): SummaryEngineHandler = callSummaryEngine

    fun getRecordSummaryEngine(): SummaryEngineHandler = recordSummaryEngine

    fun getThirdCallSummaryEngine(): SummaryEngineHandler = thirdCallSummaryEngine

    fun getVideoSummaryEngine(): SummaryEngineHandler = videoSummaryEngine

    /** The call summary model, which answers for primary (call) types. */
    fun getPrimarySummaryHandler(): SummaryEngineHolder = SummaryEngineHolder(callSummaryEngine)

    /** The record summary model, which answers for every other type. */
    fun getSecondarySummaryHandler(): SummaryEngineHolder = SummaryEngineHolder(recordSummaryEngine)
}
