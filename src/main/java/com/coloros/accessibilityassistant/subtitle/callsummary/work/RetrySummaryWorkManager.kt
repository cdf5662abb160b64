/*
 * Restarts the call summary work from a cached ASR status, either for the entity combination alone
 * or for the text summary. Both paths share one gate. An intercepting session ends the ASR result
 * with false, and a running summary or note creation makes the call return early. Otherwise
 * createNoteRunning is raised and the work moves to the thread pool. There the combination manager
 * pre-creates the note: on success the session is told a note is being created, and on failure
 * both running flags are cleared and the ASR result is stopped.
 */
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
class RetrySummaryWorkManager(
    telCallId: String,
    wrapCallBack: WrapCallBack?,
    asrUUID: String,
    initModelType: Int,
    noteID: String?
) : SummaryWorkManager(telCallId, wrapCallBack, asrUUID, initModelType, noteID) {
    /**
     * Built from the same constructor arguments as the base class; both retry paths use it to
     * pre-create the note, and the summary path also uses it to update summary data.
     */
    private val combinationManager = NoteWorkManager(wrapCallBack, telCallId, asrUUID, initModelType, noteID)

    /**
     * Retries only the entity combination; the text summary is retried by startRetrySummary.
     */
    fun startCombinationRetry(
        callBack: SummaryCallBack, cacheAsr: CacheAsrStatus,
        recordSummaryCombination: String,
    ) {
        initModelType()
        updateAsrStatus(cacheAsr)
        summaryCallBack = callBack
        traceTrackEvent("SummaryWorkManager startCombinationRetry")
        AppLog.debug(
            "SummaryWorkManager",
            "startCombinationRetry()"
        )
        // Checked after summaryCallBack has been replaced, so the stop reaches the new callback;
        // neither running flag is changed on this path.
        if (getSummarySession()?.isStartSummaryIntercept() == true) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(),startSummaryIntercept"
            )
            summaryCallBack?.stopAsrResult(false)
            return
        }

        traceTrackEvent(
            "SummaryWorkManager startCombinationRetry summaryEnd:${summarying.get()}" +
                    " createNote:${createNoteRunning.get()}"
        )
        //文本摘要是否在进行中
        if (summarying.get()) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(), summary doing"
            )
            return
        }
        if (createNoteRunning.get()) {
            AppLog.debug(
                "SummaryWorkManager",
                "startCombinationRetry(), doing"
            )
            return
        }
        // Set on the calling thread before the pool task is queued, so a second call made before
        // the task runs returns at the check above.
        createNoteRunning.set(true)
        AppLog.debug(
            "SummaryWorkManager",
            "startCombinationRetry(), 标记创建便签开始true"
        )
        ThreadUtils.executeOnPool {
            //1.统计的校正
            trackTimer.reset()
            // The timer is reset and then stamped with the monotonic elapsedRealtime clock, so the
            // note creation time does not follow wall clock changes.
            trackTimer.setCreateNoteTime(SystemClock.elapsedRealtime())
            //2.判断预创建是否ok
            val onSuc =
                combinationManager.onCreateNotePre(getTelCallId(), callBack.getAudioPath(), cacheAsrStatus, summaryCallBack)
            //3.预创建成功，发送消息，同时开始整合
            if (onSuc) {
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry(), onCreateNotePre(), true "
                )
                getSummarySession()?.onNoteCreating()
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry()"
                )
                // Without entity combination support, the retry ends by calling onRetryEnd, and
                // only when the session implements RetryCallBack.
                if (!supportEntityCombination()) {
                    getSummarySession()?.let {
                        if (it is RetryCallBack) {
                            it.onRetryEnd()
                        }
                    }
                } else {
                    // The combine state is reset before a fresh combination starts from the
                    // recorded combination string.
                    combineManager.reset()
                    startCombination(recordSummaryCombination)
                }
            } else {
                AppLog.debug(
                    "SummaryWorkManager",
                    "startCombinationRetry(), onCreateNotePre(), false "
                )
                // On failure both flags are cleared so a later retry can pass the gate;
                // stopAsrResult is called here without the false that the intercept path passes.
                createNoteRunning.set(false)
                summarying.set(false)
                summaryCallBack?.stopAsrResult()
            }
        }
    }

    /**
     * Retries the text summary. The recorded bundle, which may be null, restores the theme code
     * and type into summaryData before the summary is run.
     */
    fun startRetrySummary(
        callBack: SummaryCallBack, cacheAsr: CacheAsrStatus,
        recordSummaryBundle: Bundle?,
    ) {
        initModelType()
        //更新asr状态
        val asrEError = updateAsrStatus(cacheAsr)
        // The text length event is reported only while firstSummary is true; the flag is cleared
        // first, so later calls skip the report.
        if (firstSummary) {
            firstSummary = false
            //上报行为
            val scenesType = SummaryDataTrackReporter.resolveReportType(getSummaryType(), false)
            SummaryDataTrackReporter.reportEventSummaryTextLength(
                scenesType,
                cacheAsr.errorCode,
                asrEError
            )
        }
        summaryCallBack = callBack
        traceTrackEvent("SummaryWorkManager startRetrySummary")
        AppLog.debug(
            "SummaryWorkManager",
            "startRetrySummary()"
        )
        if (getSummarySession()?.isStartSummaryIntercept() == true) {
            AppLog.debug(
                "SummaryWorkManager",
                "startRetrySummary(),startSummaryIntercept"
            )
            summaryCallBack?.stopAsrResult(false)
            return
        }
        traceTrackEvent(
            "SummaryWorkManager startRetrySummary summaryEnd:${summarying.get()}" +
                    " createNote:${createNoteRunning.get()}"
        )
        //文本摘要是否在进行中
        if (summarying.get()) {
            AppLog.debug("SummaryWorkManager", "startRetrySummary(), summary doing")
            return
        }
        if (createNoteRunning.get()) {
            AppLog.debug("SummaryWorkManager", "startRetrySummary(), doing")
            return
        }
        createNoteRunning.set(true)
        AppLog.debug(
            "SummaryWorkManager",
            "startRetrySummary(), 标记创建便签开始true"
        )
        ThreadUtils.executeOnPool {
            //1.统计的校正
            trackTimer.reset()
            trackTimer.setCreateNoteTime(SystemClock.elapsedRealtime())
            //2.判断预创建是否ok
            val onSuc =
                combinationManager.onCreateNotePre(getTelCallId(), callBack.getAudioPath(), cacheAsrStatus, summaryCallBack)
            //3.预创建成功，发送消息
            if (onSuc) {
                AppLog.debug("SummaryWorkManager","startRetrySummary(), onCreateNotePre(), true ")
                getSummarySession()?.onNoteCreating()
                combinationManager.updateSummaryData()
                // Blocks the pool thread until the callback returns an ASR error code; with no
                // callback the code is taken as 0, and it is only logged.
                val asrErrorCode = summaryCallBack?.blockWaitAsrError() ?: 0
                AppLog.warn(
                    "SummaryWorkManager",
                    "startRetrySummary(), onCreateNotePre(), asrErrorCode: $asrErrorCode"
                )
                // The ASR status is re-read after blockWaitAsrError(), so the limit check below uses what
                // the callback now reports.
                updateAsrStatus(summaryCallBack?.getCacheAsrStatus())
                AppLog.debug(
                    "SummaryWorkManager",
                    "startRetrySummary(),isMoreThanTextLengthLimit"
                )

                // The error code is reset and the theme restored from the bundle before summarying
                // is set to true; dealWithOverLimit then gets the cacheAsrStatus refreshed just
                // above.
                resetErrorCode()
                summaryData.resumeThemeInfoFromBundle(recordSummaryBundle)
                summarying.set(true)
                AppLog.info(
                    "SummaryWorkManager",
                    "startRetrySummary(), 标记摘要开始"
                )
                dealWithOverLimit(callBack, cacheAsrStatus)
            } else {
                AppLog.debug("SummaryWorkManager","startRetrySummary(), onCreateNotePre(), false ")
                createNoteRunning.set(false)
                summarying.set(false)
                summaryCallBack?.stopAsrResult()
            }
        }
    }

}
