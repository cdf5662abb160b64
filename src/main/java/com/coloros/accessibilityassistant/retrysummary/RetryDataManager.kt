package com.coloros.accessibilityassistant.retrysummary

import android.content.Context
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.retrysummary.work.RetryAsrWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.RetryCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import java.util.UUID

/**
 * 处理asr+summary所有数据
 */
class RetryDataManager {

    private var context: Context = AccessibilityApplication.getContext()

    /**
     * Placeholder only; startAsr replaces it before building the work manager.
     */
    private var requestId = UUID.randomUUID().toString()

    private var retryAsrWorkManager: RetryAsrWorkManager? = null

    private var retrySummaryInfo: RetrySummaryInfo? = null

    private var asrCallback: RetryCallBack? = null

    /**
     * Each property below forwards to the work-manager member shown, whatever its name. Without a
     * manager, each returns the fallback after "?:".
     */
    val progress: Int
        get() = retryAsrWorkManager?.asrLength ?: 0

    val taskId: String
        get() = retryAsrWorkManager?.asrText ?: ""

    val errorCode: Int
        get() = retryAsrWorkManager?.summaryType ?: 0

    val asrState: Int?
        get() = retryAsrWorkManager?.asrState

    val isAsrRunning: Boolean
        get() = retryAsrWorkManager?.hasPendingSummary() ?: false

    val isSummarySaved: Boolean
        get() = retryAsrWorkManager?.isSummaryPending ?: false

    val isCancelled: Boolean
        get() = retryAsrWorkManager?.isAsrRetryable ?: false

    /**
     * With no manager, this and isSummaryIdle report true; the other flags report false.
     */
    val isIdle: Boolean
        get() = retryAsrWorkManager?.isAsrRetrying ?: true

    val isSummaryIdle: Boolean
        get() = retryAsrWorkManager?.isSummaryIdle ?: true

    val outputPath: String
        get() = retryAsrWorkManager?.telCallId ?: ""

    val isRetryAllowed: Boolean
        get() = retryAsrWorkManager?.isRecordEmpty ?: false

    val isRetrying: Boolean
        get() = retryAsrWorkManager?.isRecordRunning ?: false

    val isCompleted: Boolean
        get() = retryAsrWorkManager?.isAsrReady ?: false

    val isFailed: Boolean
        get() = retryAsrWorkManager?.isAsrRecordStopped ?: false

    val asrStatus: CacheAsrStatus
        get() = retryAsrWorkManager?.asrStatus ?: CacheAsrStatus()

    val asrWorkManager: RetryAsrWorkManager?
        get() = retryAsrWorkManager

    val statusText: String
        get() = retryAsrWorkManager?.asrUuid ?: ""

    val summaryInfo: RetrySummaryInfo?
        get() = retrySummaryInfo

    fun setSummaryInfo(callSummaryInfo: RetrySummaryInfo?) {
        retrySummaryInfo = callSummaryInfo
    }

    /**
     * The callback is only read when startAsr creates the manager, so set it before that first
     * call.
     */
    fun setAsrCallback(asrCallback: RetryCallBack?) {
        this.asrCallback = asrCallback
    }

    fun startAsr(callSummaryInfo: RetrySummaryInfo) {
        AppLog.debug(TAG, "startAsr")

        // The id comes from the info stored by setSummaryInfo, not from the argument. A fresh UUID
        // is used only when none is stored.
        requestId = retrySummaryInfo?.requestLogId ?: UUID.randomUUID().toString()
        // The manager is built once. Later calls reuse it with its original id, callback and info,
        // and only restart it.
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
        retryAsrWorkManager?.startCreateSummary2(isRetryContinue)
    }

    fun stopAsr() {
        retryAsrWorkManager?.stopAsrOrSummary()
    }

    fun destroy() {
        AppLog.debug(TAG, "destroy")
        retryAsrWorkManager?.destroy()
        // Cleared so the next startAsr builds a new manager.
        retryAsrWorkManager = null
    }

    companion object {
        private const val TAG = "RetryDataManager"
    }
}
