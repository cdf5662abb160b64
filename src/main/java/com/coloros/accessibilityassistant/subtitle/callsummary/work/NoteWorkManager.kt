/*
 * Owns one note in the note engine for a single call summary: it connects to the note service,
 * creates or reuses the note, registers an engine callback for it and writes summary text into it.
 * onCreateNotePre is the entry point. It stores the audio uri and ASR status, then starts a
 * connection whose onConnected runs scheduleExport on the pool, and it may also create the note
 * itself. Both creation paths hold the instance lock and check for a null id, so only one of them
 * calls createNote. Text writes go through write and are gated by finalSaved, which
 * updateSummaryData clears again.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryCallback
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.subtitle.callsummary.work.SummaryWorkManager.SummaryCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.EntityCombinationData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.MsgErrorData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.SummaryEntitiesData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.UpdateNoteParamsBuilder
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.client.NoteClient
import com.coloros.translate.engine.remote.NoteEngineHandler
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Creates a note for a call summary through the note engine and relays engine callbacks for that
 * note to summaryCallBack. A non-null presetNoteId reuses that note instead of creating one. The
 * summary's session hears how each save ended.
 */
class NoteWorkManager(
    private val session: CallSummaryCallback?,
    private val telCallId: String,
    private val asrUUID: String,
    private val summaryType: Int,
    private val presetNoteId: String?
) {
    private val TAG = "NoteWorkManager"

    /**
     * Non-null only when session is a WrapCallBack. It supplies the call details for createParams
     * and receives noteCreateAidlFail, and when it is a RetryCallBack it drives the retry branch
     * of onCreateNotePre.
     */
    private val callInfo = session as? WrapCallBack

    /**
     * Id of the note this instance writes to. It starts as presetNoteId, otherwise the first
     * successful createNote sets it. It is volatile because a pool thread may set it while
     * callbacks and writers read it.
     */
    @Volatile
    private var currentNoteId: String? = null

    /**
     * Lazy, so the engine handler is first fetched by the first create, register or update call,
     * not at construction.
     */
    private val handler by lazy { TranslateClients.getNoteEngine().engineHandler }

    /**
     * True from onConnected until the next onError or onBinderDied; another onConnected while it
     * is true does nothing.
     */
    private var connectStatus = false

    /**
     * Owned copy of the ASR status from onCreateNotePre, kept with mp3Uri so scheduleExport can
     * build the same create parameters later.
     */
    private var asrStatus = CacheAsrStatus()

    private var mp3Uri = ""
    /**
     * Set to true when the binder dies and back to false when a connect attempt ends either way.
     */
    private val connecting = AtomicBoolean(false)
    /**
     * Becomes true once the engine reports the file copy finished for currentNoteId; it is never
     * reset.
     */
    private val summaryCopyDone = AtomicBoolean(false)
    /**
     * Set by onCreateNotePre and cleared by destroy. Callbacks fall back to defaults while it is
     * null.
     */
    private var summaryCallBack: SummaryCallBack? = null

    // Last summary text written to the note; refreshNote writes it again.
    @Volatile
    private var lastSummaryText = ""

    // Set once the summary's final text is saved; streamed chunks landing later are dropped.
    @Volatile
    private var finalSaved = false

    /**
     * Marks per note id that a file copy finished, keyed by currentNoteId at that moment rather
     * than by the id the engine passed.
     */
    private val copyFileList = HashMap<String, Boolean>()

    /**
     * Function names the engine may ask about through isFunctionSupport.
     */
    companion object {
        const val F_COMBINED_ENTITY = "combined_entity"
        const val F_STOP_SUMMARY = "stop_summary"
        const val F_RECREATE_SUMMARY = "recreate_summary"
    }

    /**
     * In retry mode the preset id is already set, so onCreateNotePre skips createNote and
     * scheduleExport only logs.
     */
    init {
        currentNoteId = presetNoteId
    }

    private val connectListener = object : NoteClient.NoteListener() {
        override fun onConnected() {
            AppLog.w(TAG, "onConnectSuccess: isConnectStatus = $connectStatus return")
            connecting.set(false)
            if (connectStatus) {
                return
            }
            connectStatus = true
            // The first successful connection starts note creation on the pool; if a note already
            // exists, that task only logs and reports.
            scheduleExport()
        }

        override fun onError(message: String?) {
            AppLog.w(TAG, "onConnectFailed: $message")
            connectStatus = false
            connecting.set(false)
        }

        override fun onBinderDied() {
            AppLog.w(TAG, "onBinderDied")
            connectStatus = false
            connecting.set(true)
            // With no summary callback this defaults to true, so the death is reported as the
            // normal case. When the callback says false, it reports that case and returns without
            // stopping the summary.
            val isExecuteStartSummary = summaryCallBack?.isSummaryAvailable() ?: true
            AppLog.i(TAG, "onBinderDied isExecuteStartSummary $isExecuteStartSummary mSummaryCallBack:$summaryCallBack")
            if (!isExecuteStartSummary) {
                report("NoteWorkManager onBinderDied isExecuteStartSummary false")
                return
            }
            summaryCallBack?.stopSummary()
            report("NoteWorkManager onBinderDied")
        }

    }

    /**
     * Registered with the engine for a note id. Each callback compares its noteId with
     * currentNoteId and only acts on the summary when they match.
     */
    private val noteAidlListener = object : NoteEngineHandler.NoteCallBackListener() {
        override fun onSummaryFileCopyEnd(noteId: String?): Boolean {
            AppLog.d(TAG, "onSummaryFileCopyEnd noteId$noteId")
            if (currentNoteId == noteId) {
                summaryCopyDone.set(true)
            }
            currentNoteId?.let {
                copyFileList[it] = true
            }
            report("NoteWorkManager,onSummaryFileCopyEnd:${currentNoteId == noteId}")
            return true
        }

        override fun recreateSummary(noteId: String?, isSimpleMode: Boolean): Boolean {
            AppLog.d(TAG, "recreateSummary noteId$noteId")
            if (currentNoteId == noteId) {
                summaryCallBack?.reCreateSummary(isSimpleMode)
            }
            report("NoteWorkManager,recreateSummary:${currentNoteId == noteId}")
            // False when the id matched and the re-create was handed to the summary callback, true
            // otherwise.
            return currentNoteId != noteId
        }

        override fun stopCreateSummary(noteId: String?): Boolean {
            AppLog.d(TAG, "stopCreateSummary noteId:${noteId} same:${currentNoteId == noteId}")
            if (currentNoteId == noteId) {
                summaryCallBack?.stopSummary()
            }
            report("NoteWorkManager,stopCreateSummary:${currentNoteId == noteId}")
            return true
        }

        override fun isFunctionSupport(noteId: String?, f: String?): Boolean {
            AppLog.d(TAG, "isFunctionSupport noteId:$noteId f:$f")
            // Stop and re-create are always supported. Combined entities are supported only once
            // the ASR has stopped, and not with no summary callback; any other name, null
            // included, is unsupported.
            if (F_STOP_SUMMARY == f || F_RECREATE_SUMMARY == f) {
                return true
            }
            if (F_COMBINED_ENTITY == f) {
                val ret = summaryCallBack?.isAsrStopped() ?: false
                AppLog.w(TAG, "isFunctionSupport: ${f}=$ret")
                return ret
            }
            return false
        }

    }

    /**
     * Every report uses the same event code with this call's ids, and an empty note id until a
     * note exists.
     */
    private fun report(result: String) {
        SummaryDataTrackReporter.reportEventSummaryException(
            "3", "", telCallId,
            asrUUID, result, currentNoteId ?: ""
        )
    }
    private fun startConnect() {
        AppLog.w(TAG, "startConnect")

        // Removing first keeps the listener from being added twice when startConnect runs again.
        TranslateClients.getNoteEngine().removeListener(connectListener)
        TranslateClients.getNoteEngine().addListener(connectListener)

        AppLog.w(TAG, "startConnect startNoteService")
        // The service starts on the pool; the connection result arrives later through
        // connectListener.
        ThreadUtils.executeOnPool {
            TranslateClients.getNoteEngine().startNoteService()
        }
    }

    /**
     * When not connected, the caller blocks for about a second, and the connection may still be
     * pending afterwards.
     */
    private fun checkNoteInstall() {
        AppLog.d(TAG, "checkNoteInstall")
        if (!connectStatus) {
            startConnect()
            // Give the note service a moment to connect
            try {
                AppLog.d(TAG, "checkNoteInstall，sleep")
                Thread.sleep(1000)
            } catch (e: Throwable) {
                AppLog.d(TAG, "checkNoteInstall，sleep error")
            }
        }
    }

    /**
     * True when a note id exists at the end. The call can block for about two seconds: one in
     * checkNoteInstall and one more here if still disconnected.
     */
    fun onCreateNotePre(
        callId: String, mp3Uri: String, cacheAsrStatus: CacheAsrStatus,
        callback: SummaryCallBack?
    ): Boolean {
        report("NoteWorkManager onCreateNotePre")
        this.mp3Uri = mp3Uri
        asrStatus.errorCode = cacheAsrStatus.errorCode
        asrStatus.length = cacheAsrStatus.length
        asrStatus.asrShort = cacheAsrStatus.asrShort

        summaryCallBack = callback

        checkNoteInstall()
        if (!connectStatus) {
            try {
                AppLog.w(TAG, "onCreateNotePre，wait connect note")
                Thread.sleep(1000)
            } catch (e: Throwable) {
                AppLog.e(TAG, "onCreateNotePre，sleep error")
            }
        }

        AppLog.d(TAG, "onCreateNotePre(),mCurrentNoteId :$currentNoteId $connectStatus")
        // scheduleExport's pool task takes the same lock, so only one of them creates the note.
        synchronized(this) {
            // With no id yet, the note is created here even if the connection is still down; a
            // throw is passed to callInfo and returns false.
            if (currentNoteId == null) {
                try {
                    currentNoteId = handler.createNote(
                        createParams(callId, mp3Uri, cacheAsrStatus)
                    )
                    // The parameters are stored before the callback is registered, so card
                    // builders can find the note by call id.
                    saveNoteParams()
                    handler.registerClientCallback(currentNoteId, noteAidlListener)
                } catch (e: Throwable) {
                    AppLog.d(TAG, "onCreateNotePre(),error createNote: ${e.message}")
                    callInfo?.noteCreateAidlFail(e.message ?: "")
                    return false
                }
            }else if (callInfo is RetryCallBack && connectStatus){
                try{
                    handler.registerClientCallback(currentNoteId, noteAidlListener)
                    callInfo.retryCreateNote()
                }catch (e:Throwable){
                    AppLog.d(TAG, "onCreateNotePre() else,error createNote: ${e.message}")
                    callInfo?.noteCreateAidlFail(e.message ?: "")
                    return false
                }
            }
        }
        AppLog.i(TAG, "onCreateNotePre(), connectStatus = $connectStatus")
        // This check is outside the lock, so an id set meanwhile by scheduleExport also counts as
        // success.
        if (currentNoteId == null) {
            callInfo?.noteCreateAidlFail("noteId empty or not connect, connectStatus = $connectStatus")
            AppLog.d(TAG, "onCreateNotePre(),mCurrentNoteId == null")
            return false
        }
        return true
    }

    /**
     * Same as onCreateNotePre: once the note exists it is reused and true is returned.
     */
    fun onCreateNote(
        callId: String, mp3Uri: String, cacheAsrStatus: CacheAsrStatus,
        callback: SummaryCallBack?
    ): Boolean = onCreateNotePre(callId, mp3Uri, cacheAsrStatus, callback)

    /**
     * Empty string while no note exists.
     */
    fun getNoteId(): String = currentNoteId ?: ""

    fun isNoteCreated(): Boolean = currentNoteId != null

    /**
     * Writes the summary text streamed so far into the note, unless its final text is saved.
     * Engine errors are logged and swallowed.
     */
    @Synchronized
    fun updateSummaryNote(summary: String, entities: SummaryEntitiesData?) {
        // The flag is read under the same lock saveFinal holds, so no streamed chunk lands between
        // the final flag and the final write.
        if (!finalSaved) write(summary)
    }

    /**
     * Keeps the text even without a note id, so a later refreshNote can write it. An engine
     * failure leaves the note unchanged.
     */
    private fun write(summary: String) {
        lastSummaryText = summary
        try {
            currentNoteId?.let { handler.updateSummaryData(it, summary, summaryType) }
        } catch (e: Throwable) {
            AppLog.d(TAG, "updateSummaryNote(),error updateSummaryData")
        }
    }

    fun isEntityEnabled(): Boolean = SubtitlePrefDb.isEntityExtractEnabled()

    /** Entities can be combined only when extraction is enabled and the result carries entities. */
    fun canCombineEntities(entity: SummaryEntitiesData?): Boolean =
        isEntityEnabled() && entity?.toNoteEntityData()?.entities?.isNotEmpty() == true

    /**
     * Writes the final summary (lastSummary when given, else the streamed text) into the note.
     * A content-safety hit saves nothing.
     */
    fun saveSummaryResult(
        summary: String, entity: SummaryEntitiesData?, combined: Boolean, over14kSize: Boolean,
        contentSafety: Boolean, lastSummary: String = ""
    ) {
        AppLog.i(TAG, "saveSummaryResult combined:$combined over14k:$over14kSize safety:$contentSafety")
        if (contentSafety) return
        // Example: summary "ab" with lastSummary "" writes "ab"; with lastSummary "abc" it writes
        // "abc".
        val text = lastSummary.ifEmpty { summary }
        saveFinal(text)
        // The entity argument is only used to tell the session whether entities exist.
        session?.summaryGenerating(text.isNotEmpty(), hasEntities(entity), true, over14kSize, false)
    }

    private fun hasEntities(entity: SummaryEntitiesData?) = entity?.toNoteEntityData()?.entities?.isNotEmpty() == true

    /** Writes the summary's final text; nothing streamed after it replaces it. */
    @Synchronized
    private fun saveFinal(summary: String) {
        finalSaved = true
        write(summary)
    }

    fun onSummaryResultError(summary: String, entity: SummaryEntitiesData?, error: MsgErrorData) =
        onSummaryError(summary, entity, error.getCode(), "")

    /** Logs and reports the error, then keeps whatever summary text exists in the note. */
    fun onSummaryError(summary: String, entity: SummaryEntitiesData?, code: Int, msg: String) {
        AppLog.w(TAG, "onSummaryError code:$code msg:$msg")
        report("NoteWorkManager onSummaryError $code $msg")
        // Also marks the summary final, so streamed chunks arriving after an error are dropped.
        saveFinal(summary)
        session?.dealWithSummaryException(summary.isNotEmpty(), hasEntities(entity), code, msg)
    }

    /**
     * Writes the combination's local summary text into the note. An unfinished result is always
     * written; a finished one only when it has text.
     */
    fun saveCombinationResult(
        data: EntityCombinationData?, finished: Boolean, hasText: Boolean = false,
        hasEntities: Boolean = false, over14kSize: Boolean = false, contentSafety: Boolean = false
    ) {
        AppLog.i(TAG, "saveCombinationResult finished:$finished code:${data?.code} text:$hasText entities:$hasEntities")
        val text = data?.localSummaryText.orEmpty()
        // Example: finished with empty text skips the write but still marks final, while
        // unfinished with empty text writes an empty summary. The write is also skipped once
        // finalSaved is set.
        if (!contentSafety && (!finished || text.isNotEmpty())) updateSummaryNote(text, null)
        if (finished) {
            // Marked final without rewriting the text, so later updateSummaryNote calls are
            // ignored.
            synchronized(this) { finalSaved = true }
            session?.summaryGenerating(hasText, hasEntities, true, over14kSize, false)
        }
    }

    /** Saves a note without summary text; true when the note exists and the update went through. */
    fun saveTextLessNote(code: Int): Boolean {
        val noteId = currentNoteId ?: return false
        return try {
            // Writes an empty summary directly, bypassing finalSaved and leaving lastSummaryText
            // as it was.
            handler.updateSummaryData(noteId, "", summaryType)
            report("NoteWorkManager saveTextLessNote $code")
            true
        } catch (e: Throwable) {
            AppLog.d(TAG, "saveTextLessNote(),error ${e.message}")
            false
        }
    }

    fun reportSummary(startTime: String, endTime: String, duration: String) =
        SummaryDataTrackReporter.reportSummaryProcess(
            "summary", telCallId, asrUUID, currentNoteId ?: "",
            "start:$startTime end:$endTime duration:$duration"
        )

    /**
     * Bypasses the finalSaved check, so it rewrites the last text even after a final save.
     */
    fun refreshNote() = write(lastSummaryText)

    /**
     * Drops the connection listener startConnect added and the summary callback.
     */
    fun destroy() {
        TranslateClients.getNoteEngine().removeListener(connectListener)
        summaryCallBack = null
    }

    /**
     * Reopens the note for streaming: it clears finalSaved and blanks the summary with type 0
     * instead of summaryType. lastSummaryText keeps its old value.
     */
    fun updateSummaryData() {
        finalSaved = false
        try {
            currentNoteId?.let { handler.updateSummaryData(it, "", 0) }
        } catch (e: Throwable) {
            AppLog.d(TAG, "onCreateNotePre(),error updateSummaryData")
        }
    }

    /**
     * Publishes this note's id and summary type in the shared maps keyed by telCallId, replacing
     * any earlier entry for that call.
     */
    private fun saveNoteParams() {
        val voipParams = mutableMapOf<String, String>()
        val recordParams = mutableMapOf<String, String>()
        voipParams["params_guid"] = currentNoteId.toString()
        recordParams["params_type"] = summaryType.toString()
        SummaryCardDataBuilder.getVoipParamsMap()[telCallId] = voipParams
        SummaryCardDataBuilder.getRecordParamsMap()[telCallId] = recordParams
    }

    /** The note's create parameters for [callId], its audio [mp3Uri] and ASR status [status], with this call's details. */
    private fun createParams(callId: String, mp3Uri: String, status: CacheAsrStatus) =
        UpdateNoteParamsBuilder.createOnCreateParams(
            callId, mp3Uri, status,
            supportCombination = summaryCallBack?.isAsrStopped() ?: false,
            startTime = callInfo?.getCurrentTime() ?: System.currentTimeMillis(),
            contactName = callInfo?.getDefaultFooter() ?: "",
            contactNumber = callInfo?.getDefaultHint() ?: "",
            speechType = summaryType,
            asrUnionId = asrUUID,
            isRetryMode = presetNoteId != null,
            globalAppInfo = summaryCallBack?.getAppInfo()
        )

    /**
     * Runs on the pool. It creates the note only if onCreateNotePre has not already produced an
     * id. Failures are logged, not rethrown.
     */
    fun scheduleExport() {
        ThreadUtils.executeOnPool {
            // This is the same lock onCreateNotePre holds while creating, so two threads never
            // both call createNote for a null id.
            synchronized(this@NoteWorkManager) {
                if (currentNoteId == null) {
                    try {
                        AppLog.d(TAG, "exportAudioFileToNote(),start")
                        currentNoteId = handler.createNote(
                            createParams(telCallId, mp3Uri, asrStatus)
                        )
                        saveNoteParams()
                        AppLog.d(TAG, "exportAudioFileToNote(),mCurrentNoteId = $currentNoteId")
                        handler.registerClientCallback(currentNoteId, noteAidlListener)
                    } catch (e: Throwable) {
                        AppLog.e(TAG, "exportAudioFileToNote(),error ${e.message}")
                    }
                } else {
                    AppLog.w(TAG, "exportAudioFileToNote(), mCurrentNoteId!=null")
                }
            }
            // Reported outside the lock, whether creation happened, was skipped or failed.
            report("NoteWorkManager exportAudioFileToNote $currentNoteId")
        }
    }
}
