package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.remote.SummaryEngineHandler

/**
 * One summary model (call, record, third-party call or video) as the summary work manager uses it:
 * listeners by session tag, requests, and release of one session or of the whole engine.
 */
class SummaryEngineHolder(private val handler: SummaryEngineHandler) {

    companion object {
        private const val TAG = "SummaryEngineHolder"
    }

    fun registerSummaryListener(tag: String, listener: SummaryEngineHandler.SummaryEngineListener) {
        handler.registerCallSummaryListener(tag, listener)
    }

    fun unregisterSummaryListener(tag: String) {
        handler.unRegisterCallSummaryListener(tag)
    }

    fun startSummary(originData: String) {
        handler.startSummary(originData)
    }

    fun setSummaryData(originData: String) {
        handler.setSummaryData(originData)
    }

    fun stopSummary(tag: String) {
        handler.stopSummary(tag)
    }

    fun callEnd() {
        handler.callEnd()
    }

    fun isSupportEntityCombination(): Boolean = handler.supportEntityCombine()

    /** Whether the engine runs on the offline model (running type 0). */
    fun isOfflineModel(): Boolean = WrapShortRTAsrEngineHandler.isOfflineStatus(handler.getRunningType())

    /** Asks the engine which summary languages it supports; the answer comes to the listener. */
    fun querySupportLanguages(tag: String, listener: SummaryEngineHandler.SummaryLanguageListener) {
        handler.getSummaryLanguage(tag, listener)
    }

    /** Frees one session of the engine. */
    fun releaseSession(tag: String) {
        AppLog.debug(TAG, "releaseSession $tag")
        handler.destroyWithId(tag)
    }

    /** Frees the whole engine. */
    fun release() {
        AppLog.debug(TAG, "release")
        handler.destroy()
    }
}
