/*
 * Wraps one RetryAsrWorkManager per retry and exposes its state to callers. startAsr creates the
 * manager lazily, using the callback that is stored at that moment, so setAsrCallback must run
 * before startAsr for the callback to reach it. Each query forwards to the manager and falls back
 * to a default while none exists, so before startAsr or after destroy the queries report zero,
 * empty or false. destroy drops the manager, and the next startAsr builds a new one.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.content.Context
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.retrysummary.work.RetryAsrWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.RetryCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import errorcode.SummaryErrorCode
import java.util.UUID

/**
 * 处理asr+summary所有数据
 */
class RetryDataManager {

    private var context: Context = AccessibilityApplication.getContext()

    /**
     * Starts as a random UUID and is replaced on each startAsr.
     */
    private var requestId = UUID.randomUUID().toString()

    private var retryAsrWorkManager: RetryAsrWorkManager? = null

    private var retrySummaryInfo: RetrySummaryInfo? = null

    /**
     * Read only when the manager is created, so changing it later does not reach an existing
     * manager.
     */
    private var asrCallback: RetryCallBack? = null

    /**
     * Each query forwards to the work manager; without a manager it answers the fallback after
     * "?:".
     */
    fun getRetryCount(): Int = retryAsrWorkManager?.getAsrLength() ?: 0

    fun getTaskId(): String = retryAsrWorkManager?.getAsrText() ?: ""

    fun getErrorCode(): Int = retryAsrWorkManager?.getErrorCode() ?: 0

    fun isAsrRunning(): Boolean = retryAsrWorkManager?.hasPendingSummary() ?: false

    fun isSummarySaved(): Boolean = retryAsrWorkManager?.isSummaryPending() ?: false

    fun isCancelled(): Boolean = retryAsrWorkManager?.isAsrRetryable() ?: false

    fun isAsrError(): Boolean = retryAsrWorkManager?.isAsrRetrying() ?: false

    /** The work manager marks an ASR that never delivered with the connect-timeout code. */
    fun isSummaryTimeout(): Boolean =
        retryAsrWorkManager?.getErrorCode() == SummaryErrorCode.ASR_CONNECT_TIMEOUT.code

    fun getOutputPath(): String = retryAsrWorkManager?.getTelCallId() ?: ""

    fun isRetryAllowed(): Boolean = retryAsrWorkManager?.isRecordEmpty() ?: false

    fun isCompleted(): Boolean = retryAsrWorkManager?.isAsrReady() ?: false

    fun isSaveSuccess(): Boolean = retryAsrWorkManager?.isAsrRecordStopped() ?: false

    /** Recognised text exists, so it can go to Notes even without a summary. */
    fun canSaveToNote(): Boolean = getAsrStatus().length > 0

    /**
     * The fallback is a new CacheAsrStatus on each call, so callers never receive null.
     */
    fun getAsrStatus(): CacheAsrStatus = retryAsrWorkManager?.getAsrStatus() ?: CacheAsrStatus()

    fun getAsrWorkManager(): RetryAsrWorkManager? = retryAsrWorkManager

    fun getRecordId(): String = retryAsrWorkManager?.getAsrUuid() ?: ""

    /** The speech type of the retried note; 6 when there is none, as for a record summary. */
    fun getRecordType(): Int = retrySummaryInfo?.speechType ?: 6

    fun getSummaryInfo(): RetrySummaryInfo? = retrySummaryInfo

    fun setSummaryInfo(callSummaryInfo: RetrySummaryInfo?) {
        retrySummaryInfo = callSummaryInfo
    }

    fun setAsrCallback(asrCallback: RetryCallBack?) {
        this.asrCallback = asrCallback
    }

    fun startAsr(callSummaryInfo: RetrySummaryInfo) {
        AppLog.debug(TAG, "startAsr")

        // The id comes from the info stored by setSummaryInfo, not from the argument; with no
        // stored info, each call draws a fresh UUID.
        requestId = retrySummaryInfo?.requestLogId ?: UUID.randomUUID().toString()
        // Only the first call builds a manager; later calls reuse it with its original id,
        // callback and info, even when a different info is passed, and only restart it.
        if (retryAsrWorkManager == null) {
            retryAsrWorkManager = RetryAsrWorkManager(
                requestId,
                asrCallback,
                callSummaryInfo.callUuid,
                callSummaryInfo
            )
        }
        AppLog.info(TAG, "startAsr:" + retrySummaryInfo?.requestLogId)
        retryAsrWorkManager?.startAsrRetry()
    }

    /**
     * 点击按钮重新执行摘要总结
     */
    fun clickRetrySummary(isRetryContinue: Boolean) {
        AppLog.debug(TAG, "clickRetrySummary")
        // Before startAsr or after destroy there is no manager, and this does nothing.
        retryAsrWorkManager?.startCreateSummary(isRetryContinue)
    }

    fun stopAsr() {
        retryAsrWorkManager?.stopAsrOrSummary()
    }

    fun destroy() {
        AppLog.debug(TAG, "destroy")
        retryAsrWorkManager?.destroy()
        // After this, queries return their defaults and the next startAsr builds a fresh manager.
        retryAsrWorkManager = null
    }

    companion object {
        private const val TAG = "RetryDataManager"
    }
}
