/*
 * Wraps one lazily created GlobalAsrWorkManager for a call and forwards control calls and state
 * queries to it. startAsr builds the manager once, passing the listener stored by setAsrListener,
 * so that listener must be set before the first startAsr. Until startAsr runs, and after destroy,
 * commands do nothing and each query returns a fixed default such as 0, false, true or null.
 * destroy drops the manager, so a later startAsr builds a fresh one.
 */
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
     * Set only in startAsr and cleared in destroy; null means no session, which is why every
     * member below uses safe calls.
     */
    private var asrWorkManager: GlobalAsrWorkManager? = null

    /**
     * Read only when the manager is constructed, so changing it afterwards does not reach an
     * existing manager.
     */
    private var asrListener: WrapCallBack? = null

    /**
     * 暂停ASR
     */
    fun pauseAsr() {
        asrWorkManager?.stopAsrOrSummary()
    }

    /**
     * asr结果
     */
    fun onAsrResult(asrResult: String) {
        asrWorkManager?.retryCreateSummary(asrResult)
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
        // Returns the manager's error code, or 0 when there is no manager.
        return asrWorkManager?.getErrorCode() ?: 0
    }

    fun isAsrRunning(): Boolean =
        asrWorkManager?.isError() ?: true

    fun getAsrWorkManager(): GlobalAsrWorkManager? = asrWorkManager

    /**
     * 获取asr状态对象(必须非空，防NPE）
     *
     * @return ASR状态对象
     */
    fun getAsrStatus(): CacheAsrStatus {
        // The result is never null: it falls back to a new default CacheAsrStatus when there is no
        // manager or it holds no cached status.
        var cacheAsrStatus = asrWorkManager?.getCacheAsrStatus()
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
        asrWorkManager?.getCallInfo()

    /**
     * 获取离线模型状态
     *
     * @return 是否为离线模型
     */
    fun isAsrReady(): Boolean {
        return asrWorkManager?.isOfflineModel() ?: false
    }

    fun getCallType(): Int {
        // Returns 0 when there is no manager or it has no call info.
        return getSummaryInfo()?.callType ?: 0
    }

    fun getAsrResultList(): ArrayList<String>? {
        return asrWorkManager?.getTmpAudioFilePaths()
    }

    fun isAsrCompleted(): Boolean =
        asrWorkManager?.isSummaryRunning() ?: false

    fun isTranscribing(): Boolean =
        asrWorkManager?.isUserStop() ?: false

    fun isAsrFinished(): Boolean =
        asrWorkManager?.isSummaryGenerating() ?: false

    fun isAsrStopped(): Boolean =
        asrWorkManager?.isSummaryComplete() ?: true

    fun getAsrText(): String? =
        asrWorkManager?.getTelCallId();

    fun isSummaryGenerating(): Boolean =
        asrWorkManager?.isAsrEmpty() ?: false

    fun isSummaryFinished(): Boolean =
        asrWorkManager?.isSummaryEmpty() ?: false

    fun isSummaryFailed(): Boolean =
        asrWorkManager?.isSummarySaved() ?: false

    fun isAsrSaved(): Boolean =
        asrWorkManager?.isMeetAndCallType() ?: false

    fun isSummaryRunning(): Boolean =
        asrWorkManager?.isSummaryFailed() ?: false

    fun isCallEnded(): Boolean =
        asrWorkManager?.needReconnectAfterServerDestroy() ?: false

    fun jumpToSummaryDetail() {
        AppLog.debug(TAG, "jumpToSummaryDetail")
        asrWorkManager?.refreshSummary()
    }

    /**
     * 摘要保存失败
     */
    fun onSaveSummaryFail() {
        AppLog.debug(TAG, "onSaveSummaryFail")
        asrWorkManager?.onSaveSummaryFail()
    }

    fun setAsrListener(asrListener: WrapCallBack?) {
        this.asrListener = asrListener
    }

    /**
     * start ASR with summary info
     * @param summaryInfo summary info
     */
    fun startAsr(summaryInfo: GlobalSummaryInfo?) {
        AppLog.info(TAG, "startAsr new: ${summaryInfo?.callUuid}")
        // An existing manager is reused, so a second startAsr keeps the first call's id and
        // summary info. With a null summaryInfo, a random UUID string becomes the id.
        if (asrWorkManager == null) {
            asrWorkManager = GlobalAsrWorkManager(
                cardProxyView,
                summaryInfo?.callUuid ?: UUID.randomUUID().toString(),
                summaryInfo,
                asrListener
            )
        }
        // Runs on every startAsr, even when the manager was reused; the service is connected
        // before common data is cached.
        asrWorkManager?.connectService()
        asrWorkManager?.cacheCommonData()
    }

    fun startGenerateSummary(isHasVoice: Boolean, summaryInfo: GlobalSummaryInfo?, bundle: Bundle? = null) {
        AppLog.debug(TAG, "startGenerateSummary")
        // Does nothing until startAsr has created a manager.
        asrWorkManager?.startCreateSummary(isHasVoice, summaryInfo, bundle)
    }

    companion object {
        private const val TAG = "GlobalCallDataManager"
    }
}
