package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.os.Bundle
import android.os.SystemClock
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils

/**
 * Retry entry points for the call summary and the entity combination.
 */
class SummaryWorkManager2(
    telCallId: String,
    wrapCallBack: WrapCallBack?,
    asrUUID: String,
    initModelType: Int,
    noteID: String?
) : SummaryWorkManager(telCallId, wrapCallBack, asrUUID, initModelType) {
    /**
     * Built with the same call, ASR and model ids as this manager, so the note it pre-creates
     * belongs to this call.
     */
    private val combinationManager = NoteWorkManager(wrapCallBack, telCallId, asrUUID, initModelType, noteID)

    /**
     * Retries only the entity combination; the text summary is retried by startRetrySummary2.
     */
    fun startCombinationRetry2(
        callBack: SummaryCallBack, cacheAsr: CacheAsrStatus,
        recordSummaryCombination: String,
    ) {
        initModelType2()
        updateAsrStatus(cacheAsr)
        setCallBack(callBack)
        trackSummaryEvent("SummaryWorkManager startCombinationRetry")
        AppLog.debug(
            "SummaryWorkManager",
            "startCombinationRetry()"
        )
        // While a call is active the retry is refused and the ASR result is stopped. No flag has
        // been set yet, so a later retry can still run.
        if (callSummaryView?.isCallActive() == true) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(),startSummaryIntercept"
            )
            summaryCallBack?.stopAsrResult(false)
            return
        }

        trackSummaryEvent(
            "SummaryWorkManager startCombinationRetry summaryEnd:${summaryEnd.get()}" +
                    " createNote:${createNote.get()}"
        )
        //文本摘要是否在进行中
        if (summaryEnd.get()) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(), summary doing"
            )
            return
        }
        if (createNote.get()) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(), doing"
            )
            return
        }
        // Set before the pool task starts, so a second retry arriving meanwhile returns at the
        // check above.
        createNote.set(true)
        AppLog.debug(
            "SummaryWorkManager",
            "startCombinationRetry(), 标记创建便签开始true"
        )
        // Note pre-creation runs on the pool, off the caller's thread.
        ThreadUtils.executeOnPool {
            //1.统计的校正
            trackSummary.resetStartOrEndTime()
            // Request timing is reset so the tracked times cover this retry only.
            trackSummary.requestTime = 0
            trackSummary.startRequestTime = SystemClock.elapsedRealtime()
            //2.判断预创建是否ok
            val onSuc =
                combinationManager.onCreateNotePre2(telCallId, callBack.noteTitle, cacheAsrStatus, summaryCallBack)
            //3.预创建成功，发送消息，同时开始整合
            if (onSuc) {
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry(), onCreateNotePre(), true "
                )
                callSummaryView?.onSummaryGenerateStart()
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry()"
                )
                // Without entity-combination support the retry ends at once, and only views
                // implementing RetryCallBack are told.
                if (!supportEntityCombination()) {
                    callSummaryView?.let {
                        if (it is RetryCallBack) {
                            it.onRetryEnd()
                        }
                    }
                } else {
                    // Earlier combination state is dropped so this run starts from empty.
                    entityCombinationManager.reset()
                    startCombination2(recordSummaryCombination)
                }
            } else {
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry(), onCreateNotePre(), false "
                )
                // On failure both flags are cleared so the next retry is not blocked, and the
                // callback is cancelled.
                createNote.set(false)
                summaryEnd.set(false)
                summaryCallBack?.setCancelled()
            }
        }
    }

    fun startRetrySummary2(
        callBack: SummaryCallBack, cacheAsr: CacheAsrStatus,
        recordSummaryBundle: Bundle?,
    ) {
        initModelType2()
        //更新asr状态
        val asrEError = updateAsrStatus(cacheAsr)
        // The text-length event is reported once per manager instance, on the first retry only.
        if (isFirstStart) {
            isFirstStart = false
            //上报行为
            val scenesType = SummaryDataTrackReporter.resolveReportType(noteType, false)
            SummaryDataTrackReporter.reportEventSummaryTextLength(
                scenesType,
                cacheAsr.errorCode,
                asrEError
            )
        }
        setCallBack(callBack)
        trackSummaryEvent("SummaryWorkManager startRetrySummary")
        AppLog.debug(
            "SummaryWorkManager",
            "startRetrySummary()"
        )
        // Same active-call gate as the combination retry: nothing is flagged before returning.
        if (callSummaryView?.isCallActive() == true) {
            AppLog.debug(
                "SummaryWorkManager",
                "startRetrySummary(),startSummaryIntercept"
            )
            summaryCallBack?.stopAsrResult(false)
            return
        }
        trackSummaryEvent(
            "SummaryWorkManager startRetrySummary summaryEnd:${summaryEnd.get()}" +
                    " createNote:${createNote.get()}"
        )
        //文本摘要是否在进行中
        if (summaryEnd.get()) {
            AppLog.debug("SummaryWorkManager", "startRetrySummary(), summary doing")
            return
        }
        if (createNote.get()) {
            AppLog.debug("SummaryWorkManager", "startRetrySummary(), doing")
            return
        }
        createNote.set(true)
        AppLog.debug(
            "SummaryWorkManager",
            "startRetrySummary(), 标记创建便签开始true"
        )
        ThreadUtils.executeOnPool {
            //1.统计的校正
            trackSummary.resetStartOrEndTime()
            trackSummary.requestTime = 0
            trackSummary.startRequestTime = SystemClock.elapsedRealtime()
            //2.判断预创建是否ok
            val onSuc =
                combinationManager.onCreateNotePre2(telCallId, callBack.noteTitle, cacheAsrStatus, summaryCallBack)
            //3.预创建成功，发送消息
            if (onSuc) {
                AppLog.debug("SummaryWorkManager","startRetrySummary(), onCreateNotePre(), true ")
                callSummaryView?.onSummaryGenerateStart()
                combinationManager.updateSummaryData()
                val asrErrorCode = summaryCallBack?.onStart() ?: 0
                AppLog.warn(
                    "SummaryWorkManager",
                    "startRetrySummary(), onCreateNotePre(), asrErrorCode: $asrErrorCode"
                )
                // The ASR status is re-read after onStart(), so the limit check below uses what
                // the callback now reports.
                updateAsrStatus(summaryCallBack?.getCacheAsrStatus3())
                AppLog.debug(
                    "SummaryWorkManager",
                    "startRetrySummary(),isMoreThanTextLengthLimit"
                )

                resetErrorCode()
                // A null bundle keeps the current theme, or a default one if none is set.
                summaryData.resumeThemeInfoFromBundle(recordSummaryBundle)
                // From here on, both retry entry points return early until summaryEnd is cleared.
                summaryEnd.set(true)
                AppLog.info(
                    "SummaryWorkManager",
                    "startRetrySummary(), 标记摘要开始"
                )
                dealWithOverLimit2(callBack, cacheAsrStatus)
            } else {
                AppLog.debug("SummaryWorkManager","startRetrySummary(), onCreateNotePre(), false ")
                createNote.set(false)
                summaryEnd.set(false)
                summaryCallBack?.setCancelled()
            }
        }
    }

}
