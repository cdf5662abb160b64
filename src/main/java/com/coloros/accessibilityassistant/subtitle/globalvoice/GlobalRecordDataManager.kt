/*
 * Owns at most one GlobalRecordWorkManager for a card view and forwards start, save and teardown
 * calls to it. startAsr creates the worker on first use with the current listener and call info,
 * then connects it. The other calls act on that worker and do nothing when there is none. Either
 * destroy path clears the reference, so the next startAsr builds a fresh worker.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryInfo
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 描述: 全局录音数据映射类
 */
class GlobalRecordDataManager(private val cardProxyView: GlobalRecordCardProxyView) {
    private var asrProcessor: GlobalRecordWorkManager? = null
    private var recordListener: GlobalRecordBase? = null

    fun getAsrProcessor(): GlobalRecordWorkManager? = asrProcessor
    /**
     * The listener reaches a worker only when startAsr creates it, so setting it afterwards does
     * not change an existing worker.
     */
    fun setRecordListener(recordListener: GlobalRecordBase?) {
        this.recordListener = recordListener
    }

    fun getSummaryInfo(): GlobalSummaryInfo? {
        return asrProcessor?.callInfo
    }

    /**
     * 执行销毁操作
     */
    fun destroy() {
        AppLog.debug(TAG, "destroy")
        asrProcessor?.destroy()
        asrProcessor = null
    }

    /**
     * 同步文件信息后执行销毁操作
     */
    fun destroyAll() {
        AppLog.debug(TAG, "destroyWithDestroy")
        // File info is synced before the quiet teardown; destroy skips this sync.
        asrProcessor?.syncFileInfo()
        asrProcessor?.destroyQuietly()
        asrProcessor = null
    }

    /**
     * 开始录音
     */
    fun startAsr(callInfo: GlobalSummaryInfo?) {
        AppLog.info(TAG, "startAsr: ${callInfo?.callUuid}")
        if (asrProcessor == null) {
            asrProcessor = GlobalRecordWorkManager(cardProxyView, callInfo, recordListener)
        }
        asrProcessor?.startConnect()
    }

    /**
     * 开始保存录音文件
     */
    fun startSaveAudio(saveAudioFile: Boolean, callInfo: GlobalSummaryInfo?) {
        AppLog.debug(TAG, "startSaveAudioFile")
        asrProcessor?.startSaveAudioFile(saveAudioFile, callInfo)
    }

    companion object {
        private const val TAG = "GlobalRecordDataManager"
    }

}
