/*
 * Wraps one optional AsrWorkManager and turns its state into simple queries and commands for a
 * call's transcription and summary. A caller stores the CallSummaryInfo and the listener first,
 * then calls startAsr, which builds the work manager from them and registers its callbacks.
 * destroy drops the manager so the next startAsr builds a new one. Every other method forwards to
 * the manager, so before startAsr or after destroy each query falls back to a fixed default:
 * false, 0, an empty string, null, a new CacheAsrStatus, or true for isAsrFinished and isAsrReady.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.callsummary.work.AsrWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import java.util.ArrayList
import java.util.UUID

class CallDataManager {

    /**
     * Starts as a random UUID and is reassigned on each startAsr. It is only handed to the
     * AsrWorkManager constructor; getCallUuid reads the manager's callId instead.
     */
    private var callUuid: String = UUID.randomUUID().toString()
    /**
     * Null until startAsr and again after destroy, which is why every forwarding method uses a
     * safe call on it.
     */
    private var asrWorkManager: AsrWorkManager? = null
    private var callSummaryInfo: CallSummaryInfo? = null
    private var asrListener: WrapCallBack? = null

    companion object {
        private const val TAG = "CallDataManager"
    }

    fun pauseAsr() {
        asrWorkManager?.startMixEndPrompt()
    }

    fun resumeAsr() {
        asrWorkManager?.stopPlayPrompt()
    }

    fun getAsrSessionId(): String {
        return asrWorkManager?.getTelCallId() ?: ""
    }

    fun isAsrStarted(): Boolean {
        return asrWorkManager?.isOfflineModel() == true
    }

    fun jumpToSummaryDetail() {
        AppLog.debug(TAG, "jumpToSummaryDetail")
        asrWorkManager?.resetSummaryState()
    }

    fun getCallType(): Int {
        return callSummaryInfo?.callType ?: 0
    }

    fun clickRetrySummary(isRetry: Boolean = false, bundle: Bundle? = null) {
        AppLog.debug(TAG, "clickRetrySummary")
        asrWorkManager?.startCreateSummary(isRetry, bundle)
    }

    fun getAsrState(): Int {
        return asrWorkManager?.getErrorCode() ?: 0
    }

    fun isAsrRunning(): Boolean {
        return asrWorkManager?.shouldRetryAsr() == true
    }

    fun getCacheAsrStatus(): CacheAsrStatus {
        return asrWorkManager?.getCacheAsrStatus() ?: CacheAsrStatus()
    }

    fun isAudioRecording(): Boolean {
        return asrWorkManager?.isSummaryCached() == true
    }

    fun stopAsr() {
        asrWorkManager?.stopAsrOrSummary()
    }

    /**
     * With no manager this reports true, unlike most queries here, which report false.
     */
    fun isAsrFinished(): Boolean {
        return asrWorkManager?.isAsrUnavailable() ?: true
    }

    /**
     * Also reports true when no manager exists.
     */
    fun isAsrReady(): Boolean {
        return asrWorkManager?.isAsrPending() ?: true
    }

    fun isCallOngoing(): Boolean {
        return asrWorkManager?.isRetryingSummary() == true
    }

    fun isSummaryRunning(): Boolean {
        return asrWorkManager?.isSummaryQueued() == true
    }

    fun isAsrSuspended(): Boolean {
        return asrWorkManager?.isSummaryRunning() == true
    }

    fun hasVoiceInput(): Boolean {
        return asrWorkManager?.isSummaryCreated() == true
    }

    fun hasAsrError(): Boolean {
        return asrWorkManager?.isTranscriptReady() == true
    }

    fun getAsrSegments(): ArrayList<*>? {
        return asrWorkManager?.tempAacFiles
    }

    fun setCallSummaryInfo(callSummaryInfo: CallSummaryInfo?) {
        this.callSummaryInfo = callSummaryInfo
    }

    /**
     * A null text is dropped; otherwise the text goes to the manager's changeLanguage.
     */
    fun appendAsrText(text: String?) {
        text?.let { asrWorkManager?.changeLanguage(it) }
    }

    /**
     * startAsr passes the listener only when it builds a new manager, so a change made after that
     * is not forwarded by this class.
     */
    fun setAsrListener(asrListener: WrapCallBack?) {
        this.asrListener = asrListener
    }

    fun startAsr() {
        AppLog.debug(TAG, "startAsr")
        // Example: an info whose callUuid is "abc" gives "abc"; with no info or a null id a new
        // random UUID is used.
        callUuid = callSummaryInfo?.callUuid ?: UUID.randomUUID().toString()
        // The manager is built once per start and destroy cycle. A repeat call keeps the existing
        // one and only logs, so a changed callUuid or callSummaryInfo does not reach it.
        if (asrWorkManager == null) {
            asrWorkManager = AsrWorkManager(callUuid, callSummaryInfo, asrListener)
            AppLog.info(TAG, "startAsr: asrWorkManager create telCallId= $callUuid  callUuid= ${callSummaryInfo?.callUuid}")
        } else {
            AppLog.info(TAG, "startAsr: telCallId= $callUuid  callUuid= ${callSummaryInfo?.callUuid}")
        }
        // Runs on every startAsr, including repeat calls on an existing manager.
        asrWorkManager?.registerCallbacks()
    }

    fun setAsrResult(asrResult: String) {
        asrWorkManager?.applyNoteType(asrResult)
    }

    /**
     * Reads the manager's callId rather than the callUuid field, and is empty when no manager
     * exists.
     */
    fun getCallUuid(): String {
        return asrWorkManager?.callId ?: ""
    }

    fun destroy() {
        AppLog.debug(TAG, "destroy")
        asrWorkManager?.destroy()
        // Clearing the reference lets the next startAsr create a new manager.
        asrWorkManager = null
    }

    fun getCallSummaryInfo(): CallSummaryInfo? {
        return callSummaryInfo
    }

    fun getAsrWorkManager(): AsrWorkManager? {
        return asrWorkManager
    }
}
