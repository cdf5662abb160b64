/*
 * Keeps the app's single record summary run. start() stores the info and builds a
 * RecordAsrWorkManager wired to recordCallback. The work manager reports back through
 * recordCallback, which turns each outcome into a status bundle for the registered
 * SummaryService.SummaryCallback. Each ending path (error, too little text, finished result)
 * builds its bundle first, then calls release(), then notifies, so the listener already sees
 * isRunning as false. start() and release() are synchronized on the holder.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary

import com.coloros.accessibilityassistant.SummaryService
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.errorWith
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.recordOver14kSize
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.recordSummaryCount
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.recordSummaryNoteId
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordSummaryStatusBuilder.toCommonBundle
import com.coloros.accessibilityassistant.subtitle.recordsummary.work.RecordAsrWorkManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.coloros.accessibilityassistant.widget.StatementDialog

/**
 * The one record summary of the app: its info, its work ([RecordAsrWorkManager]) and the
 * [SummaryService.SummaryCallback] that hears its states.
 */
class RecordSummaryHolder private constructor() {

    private var info: RecordSummaryInfo? = null
    private var workManager: RecordAsrWorkManager? = null
    private var callback: SummaryService.SummaryCallback? = null
    /**
     * Set by recordCallback.setNoteId() and cleared on start and release. It goes into each status
     * bundle built while it is set.
     */
    private var noteId: String? = null

    val isRunning: Boolean
        get() = workManager != null

    fun currentInfo(): RecordSummaryInfo? = info

    fun registerCallback(listener: SummaryService.SummaryCallback?) {
        callback = listener
    }

    fun unregisterCallback() {
        callback = null
    }

    /**
     * Asks the user to close the features that cannot run beside a summary (the same check as the
     * retry summary); with none open, [listener] hears true at once.
     */
    fun setCheckListener(listener: StatementDialog.OnCheckResultListener) {
        RetrySummaryCardProxy.instance.checkMutexStatus(object : MutexPopupManager.MutexChoiceListener {
            override fun onChoice(isAgree: Boolean) {
                listener.onCheckResult(isAgree)
            }
        })
    }

    /**
     * Starts the summary of [summaryInfo]'s recording; ignored while one runs.
     */
    @Synchronized
    fun start(summaryInfo: RecordSummaryInfo?) {
        // A null info, or a summary already running, makes start a no-op apart from a log line, so
        // the listener hears nothing.
        if (summaryInfo == null || isRunning) {
            AppLog.warn(TAG, "start: info null:${summaryInfo == null}, running:$isRunning")
            return
        }
        info = summaryInfo
        // Clears a note id left from an earlier run so it is not reported with this one.
        noteId = null
        // A null callId becomes an empty string.
        val manager = RecordAsrWorkManager(summaryInfo.callId ?: "", recordCallback, summaryInfo.getAsrUUID(), summaryInfo)
        workManager = manager
        // The listener hears the start before startConnect() is called.
        callback?.onSummaryStart(summaryInfo.toCommonBundle())
        manager.startConnect()
    }

    @Synchronized
    fun release() {
        AppLog.debug(TAG, "release running:$isRunning")
        // With nothing running this only logs. Otherwise the work manager is destroyed before its
        // field is nulled.
        workManager?.destroy()
        workManager = null
        info = null
        noteId = null
    }

    /**
     * Ends the summary with [error]; the listener hears it as stopped.
     */
    private fun stopWithError(error: String, asrError: Int = 0, summaryError: Int = 0) {
        AppLog.warn(TAG, "stopWithError: $error")
        // The bundle is built before release() clears info and noteId, so it still carries this
        // run's data.
        val bundle = RecordSummaryStatusBuilder.getRecordStatusBundleData(info, noteId, asrError, summaryError).errorWith(error)
        release()
        callback?.onSummaryStop(bundle)
    }

    private val recordCallback = object : RecordSummaryCallback {
        override fun getDuration(): Long = info?.audioDuration ?: 0L

        override fun getLocalName(): String? = info?.audioName

        // A recording has no call partner.
        override fun getSpeakerName(): String? = null

        override fun getRecordSpeakerName(): String? = null

        /**
         * The summary is not started once nobody listens any more.
         */
        override fun isStartSummaryIntercept(): Boolean = callback?.isCallDied() ?: true

        override fun onNoteCreating() {
            AppLog.debug(TAG, "onNoteCreating")
        }

        // Start errors and data errors both end as onSummaryStop, with 0 for both error codes.
        override fun onSummaryStartError() = stopWithError("summary_start_error")

        override fun onSummaryDataError(message: String) = stopWithError(message)

        override fun onTextLess(length: Int) {
            AppLog.warn(TAG, "onTextLess: $length")
            // Too little text ends as onSummaryEnd rather than onSummaryStop, with text_less as
            // the error.
            val bundle = RecordSummaryStatusBuilder.getRecordStatusBundleData(info, noteId, 0, 0).errorWith("text_less")
            release()
            callback?.onSummaryEnd(bundle)
        }

        /**
         * The summary's final text is in its note: the listener hears the result, then the end.
         */
        override fun summaryGenerating(hasAbstract: Boolean, hasEntry: Boolean, isFinish: Boolean, isOver14kSize: Boolean, isOverCount: Boolean) {
            // Calls that are not final are ignored; only the final one builds a bundle and
            // releases.
            if (!isFinish) return
            val bundle = RecordSummaryStatusBuilder.getRecordStatusBundleData(info, noteId, 0, 0)
            if (isOver14kSize) bundle.recordOver14kSize()
            release()
            // The result comes before the end, both with the same bundle. An over-14k summary
            // carries the flag in both.
            callback?.onSummaryResult(bundle)
            callback?.onSummaryEnd(bundle)
        }

        // An empty message becomes summary_error. The code is passed as the summary error, and the
        // ASR error stays 0.
        override fun dealWithSummaryException(hasAbstract: Boolean, hasEntry: Boolean, code: Int, message: String) =
            stopWithError(message.ifEmpty { "summary_error" }, summaryError = code)

        // Returns the listener's interrupted answer, or false when no listener is registered.
        override fun onConnectSuccess(connected: Boolean, asrError: Boolean, errorCode: Int): Boolean =
            callback?.isInterrupted() ?: false

        // Connect failure, binder death and start error each stop under their own name, passing
        // errorCode as the ASR error.
        override fun onConnectFailed(connected: Boolean, asrError: Boolean, errorCode: Int) =
            stopWithError("asr_connect_failed", errorCode)

        override fun onBinderDied(connected: Boolean, asrError: Boolean, errorCode: Int) =
            stopWithError("asr_binder_died", errorCode)

        override fun onStartError(connected: Boolean, asrError: Boolean, errorCode: Int) =
            stopWithError("asr_start_error", errorCode)

        override fun onMp3Missing() = stopWithError("mp3_missing")

        override fun updateProgress(start: Int, end: Int) {
            AppLog.debug(TAG, "updateProgress: $start-$end")
        }

        override fun onSummaryCount(count: Long) {
            // toCommonBundle takes a nullable receiver, so a count that arrives after release()
            // still builds a bundle without info.
            callback?.onSummaryCount(info.toCommonBundle().recordSummaryCount(count))
        }

        /**
         * The summary's note was written.
         */
        override fun setNoteId(noteId: String?) {
            // Stored before the listener is told, so later status bundles carry this note id.
            this@RecordSummaryHolder.noteId = noteId
            callback?.onNoteCopySuccess(info.toCommonBundle().recordSummaryNoteId(noteId))
        }

        // The remaining count is reported the same way as onSummaryCount().
        override fun setLaveCount(count: Long) = onSummaryCount(count)
    }

    companion object {
        private const val TAG = "RecordSummaryHolder"

        /**
         * Created on first access. Kotlin's lazy uses synchronized initialization by default.
         */
        val instance: RecordSummaryHolder by lazy { RecordSummaryHolder() }
    }
}
