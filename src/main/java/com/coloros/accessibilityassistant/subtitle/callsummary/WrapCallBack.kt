/*
 * Maps three callback interfaces onto one set of open hooks with default behaviour, so a subclass
 * overrides only the hooks it needs. Interface methods from the summary and recognition sides
 * forward to these hooks. Most defaults only log; the getters return empty strings, zero or false,
 * and getCurrentTime returns the wall clock. Subclasses must supply isCallActive and
 * shouldShowAudioPermission.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.utils.AppLog

abstract class WrapCallBack : SummaryGenerator, CallSummaryCallback, SummaryLifecycleCallback {
    /**
     * Logs at debug level with an "[error]" prefix, including for non-error hooks such as
     * asrStart.
     */
    private fun logError(message: String) {
        AppLog.debug(TAG, "[error]：$message")
    }

    open fun noteCreateAidlFail(message: String) {
        logError("noteCreateAidlFail: $message")
    }

    open fun onAsrAidlError(callId: Boolean, message: Boolean, length: Int) {
        logError("asrAidlError ")
    }

    open fun onAsrConnectDied(isCallEnded: Boolean, callData: Boolean, errorCode: Int) {
        logError("asrConnectDied isConnectStatus:$isCallEnded isErrorStatus:$callData" + "isErrorCode:$errorCode")
    }

    open fun onAsrConnectFailed(callId: Boolean, message: Boolean, length: Int) {
        logError("asrConnectFailed ")
    }

    /**
     * By default, reports false back to the onConnectSuccess caller.
     */
    open fun onAsrConnectSuccess(callId: Boolean, message: Boolean, length: Int): Boolean {
        logError("asrConnectSuccess ")
        return false
    }

    abstract fun isCallActive(): Boolean

    override fun onAsrLongTimeNoContent() {
        logError("asrLongTimeNoContent")
    }

    open fun onAsrStart() {
        logError("asrStart")
    }

    open fun onAsrStop() {
        logError("asrStop")
    }

    /**
     * Logs, then forwards to dealWithSummaryAidlException. A subclass that overrides only the
     * exception hook therefore also handles errors arriving through onSummaryDataError.
     */
    open fun dealWithSummaryAidlError(message: String) {
        logError("dealWithSummaryAidlError  message:$message")
        dealWithSummaryAidlException(message)
    }

    open fun dealWithSummaryAidlException(message: String) {
        logError("dealWithSummaryAidlException  message:$message")
    }

    /**
     * Defaults to 0. getDuration also turns a null from an override into 0.
     */
    open fun getTimeoutMillis(): Long? {
        return 0L
    }

    /**
     * Wall-clock milliseconds.
     */
    open fun getCurrentTime(): Long? {
        return System.currentTimeMillis()
    }

    /**
     * These defaults feed getLocalName, getSpeakerName, getRecordSpeakerName and getContactName,
     * so those return an empty string, never null, unless overridden.
     */
    open fun getDefaultTitle(): String {
        return ""
    }

    open fun getDefaultContent(): String {
        return ""
    }

    open fun getDefaultTip(): String {
        return ""
    }

    open fun getDefaultFooter(): String {
        return ""
    }

    open fun getDefaultHint(): String {
        return ""
    }

    open fun getDefaultSubtitle(): String {
        return ""
    }

    /**
     * Summary is reported as disabled unless a subclass overrides this.
     */
    open fun isSummaryEnabled(): Boolean {
        return false
    }

    open fun onRecordStart() {
        AppLog.debug(TAG, "recordStart")
    }

    abstract fun shouldShowAudioPermission(): Boolean

    open fun showAudioPermission() {
        logError("showAudioPermission")
    }

    open fun onStartSummaryAidlError() {
        logError("startSummaryAidlError")
    }

    override fun summaryGenerating(isConnectStatus: Boolean, isErrorStatus: Boolean, isErrorCode: Boolean, content: Boolean, isCallEnded: Boolean) {
        logError("summaryGenerating isFinish:$isErrorCode")
    }

    override fun dealWithSummaryException(isConnectStatus: Boolean, isErrorStatus: Boolean, code: Int, message: String) {
        logError("dealWithSummaryException code:$code message:$message")
    }

    open fun onSummaryGenerateStart() {
        logError("summaryGenerateStart")
    }

    open fun onSummarySaveSuccess(length: Int) {
        logError("summarySaveSuccessWhenLengthLessThan length:$length")
    }

    // The summary work's view of the same hooks.
    override fun getDuration(): Long = getTimeoutMillis() ?: 0L

    override fun getLocalName(): String? = getDefaultTitle()

    override fun getSpeakerName(): String? = getDefaultContent()

    override fun getRecordSpeakerName(): String? = getDefaultSubtitle()

    // No summary is started once nobody waits for it any more.
    override fun isStartSummaryIntercept(): Boolean = isCallDied()

    /**
     * These summary hooks pass through unchanged, for example onTextLess hands its length to
     * onSummarySaveSuccess.
     */
    override fun onNoteCreating() = onSummaryGenerateStart()

    override fun onSummaryStartError() = onStartSummaryAidlError()

    override fun onSummaryDataError(message: String) = dealWithSummaryAidlError(message)

    override fun onTextLess(length: Int) = onSummarySaveSuccess(length)

    // The recognition work's view of the same hooks.
    override fun onConnectSuccess(isConnected: Boolean, isError: Boolean, errorCode: Int): Boolean =
        onAsrConnectSuccess(isConnected, isError, errorCode)

    override fun onConnectFailed(isConnected: Boolean, isError: Boolean, errorCode: Int) =
        onAsrConnectFailed(isConnected, isError, errorCode)

    override fun onBinderDied(isConnected: Boolean, isError: Boolean, errorCode: Int) =
        onAsrConnectDied(isConnected, isError, errorCode)

    override fun onStartAsrError(isConnected: Boolean, isError: Boolean, errorCode: Int) =
        onAsrAidlError(isConnected, isError, errorCode)

    /**
     * Here onStart and onStop reach the recognition hooks onAsrStart and onAsrStop, not any card
     * lifecycle.
     */
    override fun onStart() = onAsrStart()

    override fun onStop() = onAsrStop()

    override fun onWriteAudio() = onRecordStart()

    override fun getContactName(): String? = getDefaultFooter()

    /**
     * The default only logs.
     */
    override fun onCallNotActive() {
        logError("callNotActive")
    }

    /**
     * The call counts as alive unless a subclass knows it has ended.
     */
    override fun isCallDied(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "WrapCallBack"
    }
}
