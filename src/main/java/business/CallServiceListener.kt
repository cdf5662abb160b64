package business

import app.proxy.ModuleUiInterface

/**
 * The summary module's UI side: call and message removal, summary results and the mutex dialogs.
 */
interface CallServiceListener : ModuleUiInterface {
    fun onCallRemoved(callId: String?)
    fun onMessageRemove(messageId: String?)
    fun onVoiceSummaryReady(success: Boolean, summaryId: String?)
    fun onSummarySuccess(success: Boolean, summaryId: String?)
    fun onStopSummary(summaryId: String?)
    fun closeMutexDialogs()
    fun isCallSummaryRunning(): Boolean
}
