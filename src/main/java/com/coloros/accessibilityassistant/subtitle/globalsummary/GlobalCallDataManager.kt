package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import java.util.UUID

/**
 * 通话数据管理器
 */
internal class GlobalCallDataManager(private val cardProxyView: GlobalSummaryCardProxyView) {

    /**
     * Null before startAsr and after destroy. Every call below then does nothing or returns its
     * default.
     */
    private var asrWorkManager: GlobalAsrWorkManager? = null

    private var asrListener: WrapCallBack? = null

    /**
     * 暂停ASR
     */
    fun pauseAsr() {
        asrWorkManager?.stopAsrOrSummaryAndMaybeEndCall()
    }

    /**
     * asr结果
     */
    fun onAsrResult(asrResult: String) {
        asrWorkManager?.handleRetryAsrText(asrResult)
    }

    /**
     * 销毁
     */
    fun destroy() {
        AppLog.debug(TAG, "destroy")
        asrWorkManager?.destroy()
        asrWorkManager = null
    }

    fun getAsrState(): Int {
        return asrWorkManager?.errorCode ?: 0
    }

    /**
     * Returns true when no manager exists, as does isAsrStopped. The other flags default to false.
     */
    fun isAsrRunning(): Boolean =
        asrWorkManager?.isAsrErrorOrDisconnected ?: true

    fun getAsrWorkManager(): GlobalAsrWorkManager? = asrWorkManager

    /**
     * 获取asr状态对象(必须非空，防NPE）
     *
     * @return ASR状态对象
     */
    fun getAsrStatus(): CacheAsrStatus {
        // Never null. Without a manager, a new empty status is returned each time, so changes made
        // to it are not kept.
        var cacheAsrStatus = asrWorkManager?.cacheAsrStatus
        if (cacheAsrStatus != null) {
            return cacheAsrStatus
        }
        return CacheAsrStatus()
    }

    /**
     * 获取通话记录信息
     *
     * @return 通话记录信息
     */
    fun getSummaryInfo(): GlobalSummaryInfo? =
        asrWorkManager?.summaryInfo

    /**
     * 获取离线模型状态
     *
     * @return 是否为离线模型
     */
    fun isAsrReady(): Boolean {
        return asrWorkManager?.isOfflineModel ?: false
    }

    fun getCallType(): Int {
        return getSummaryInfo()?.callType ?: 0
    }

    fun getAsrResultList(): ArrayList<String>? {
        return asrWorkManager?.getAudioFilePaths()
    }

    fun isAsrCompleted(): Boolean =
        asrWorkManager?.isSummaryPending ?: false

    fun isTranscribing(): Boolean =
        asrWorkManager?.isSummaryStopped ?: false

    fun isAsrFinished(): Boolean =
        asrWorkManager?.isSummaryGenerating ?: false

    fun isAsrStopped(): Boolean =
        asrWorkManager?.isSummaryCompleted ?: true

    fun getAsrText(): String? =
        asrWorkManager?.getTelCallId();

    fun isSummaryGenerating(): Boolean =
        asrWorkManager?.isAsrResultsEmpty ?: false

    fun isSummaryFinished(): Boolean =
        asrWorkManager?.isAsrUploadPending ?: false

    fun isSummaryFailed(): Boolean =
        asrWorkManager?.isWaitingSummary ?: false

    fun isAsrSaved(): Boolean =
        asrWorkManager?.isMeetCallType ?: false

    fun isSummaryRunning(): Boolean =
        asrWorkManager?.isSummaryCancelled ?: false

    fun isCallEnded(): Boolean =
        asrWorkManager?.isOfflineRetry ?: false

    fun jumpToSummaryDetail() {
        AppLog.debug(TAG, "jumpToSummaryDetail")
        asrWorkManager?.flushSummaryWorker()
    }

    /**
     * 摘要保存失败
     */
    fun onSaveSummaryFail() {
        AppLog.debug(TAG, "onSaveSummaryFail")
        asrWorkManager?.onSaveSummaryFail()
    }

    /**
     * The listener reaches the manager only when the manager is built, so it must be set before
     * the first startAsr.
     */
    fun setAsrListener(asrListener: WrapCallBack?) {
        this.asrListener = asrListener
    }

    /**
     * start ASR with summary info
     * @param summaryInfo summary info
     */
    fun startAsr(summaryInfo: GlobalSummaryInfo?) {
        AppLog.info(TAG, "startAsr new: ${summaryInfo?.callUuid}")
        // The manager is built only once, so later calls reuse it and ignore the new summaryInfo.
        // With no callUuid, a random UUID is used.
        if (asrWorkManager == null) {
            asrWorkManager = GlobalAsrWorkManager(
                cardProxyView,
                summaryInfo?.callUuid ?: UUID.randomUUID().toString(),
                summaryInfo,
                asrListener
            )
        }
        asrWorkManager?.prepareAsr();
        asrWorkManager?.releaseAsrRecorder()
    }

    fun startGenerateSummary(isHasVoice: Boolean, summaryInfo: GlobalSummaryInfo?, bundle: Bundle? = null) {
        AppLog.debug(TAG, "startGenerateSummary")
        asrWorkManager?.startCreateSummary4(isHasVoice, summaryInfo, bundle)
    }

    companion object {
        private const val TAG = "GlobalCallDataManager"
    }
}
