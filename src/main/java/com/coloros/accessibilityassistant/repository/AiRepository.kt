package com.coloros.accessibilityassistant.repository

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
    private val callSummaryEngine by lazy { SummaryEngineHandler() }
    @get:JvmName("recordSummaryEngineValue")
    private val recordSummaryEngine by lazy { SummaryEngineHandler() }
    @get:JvmName("thirdCallSummaryEngineValue")
    private val thirdCallSummaryEngine by lazy { SummaryEngineHandler() }
    @get:JvmName("videoSummaryEngineValue")
    private val videoSummaryEngine by lazy { SummaryEngineHandler() }

    fun getCallSummaryEngine(): SummaryEngineHandler = callSummaryEngine

    fun getRecordSummaryEngine(): SummaryEngineHandler = recordSummaryEngine

    fun getThirdCallSummaryEngine(): SummaryEngineHandler = thirdCallSummaryEngine

    fun getVideoSummaryEngine(): SummaryEngineHandler = videoSummaryEngine

    /** The call summary model, which answers for primary (call) types. */
    fun getPrimarySummaryHandler(): SummaryEngineHolder = SummaryEngineHolder(callSummaryEngine)

    /** The record summary model, which answers for every other type. */
    fun getSecondarySummaryHandler(): SummaryEngineHolder = SummaryEngineHolder(recordSummaryEngine)
}
