/*
 * Summarises a finished recording by making temp copies of its audio and transcript files, then
 * building a note from them. If the transcript yields entries, they go straight to
 * SummaryWorkManager. Otherwise the audio is uploaded to the remote file ASR engine, and its
 * results are parsed the same way. Control runs from startConnect to the service bind, then note
 * creation, the summary-count query, an ASR upload or retry, the result or status callbacks, and
 * finally startSummaryExecute. Volatile and atomic flags, shared across these callback threads,
 * carry progress and errors. Once stopAsrOrSummary sets stopFlag, later ASR callbacks return
 * early; destroy releases the handler, listeners, note file and temp copies.
 */
package com.coloros.accessibilityassistant.subtitle.recordsummary.work

import android.net.Uri
import android.os.Bundle
import app.util2.AsrErrorCode
import asrTimerPkg.HeartbeatTimer
import errorcode.SummaryErrorChecker
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.AppConfig
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.retrysummary.RecordSummaryFileHelper
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.WrapFileRTAsrEngineHandler
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.work.SummaryWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.FormatSaveNoteDataBean
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryCallback
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryInfo
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordAsrDto
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordAsrParams
import com.coloros.accessibilityassistant.subtitle.recordsummary.entity.RecordLrcData
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DelayedTaskUtil
import com.coloros.accessibilityassistant.utils.JsonUtils
import com.coloros.accessibilityassistant.utils.NetworkUtils
import com.coloros.accessibilityassistant.utils.ToastUtil
import com.coloros.accessibilityassistant.utils.UriUtils
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.remote.FileAsrEngineHandler
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 录音总结流程
 */
class RecordAsrWorkManager(
    private var telCallId: String,
    private var listener: RecordSummaryCallback?,
    asrUUID: String,
    callSummaryInfo: RecordSummaryInfo
) {
    /**
     * ASR session id taken from asrUUID. It is passed to the handler's stop, retry and release
     * calls and to initAsrParams, and it also names the note text file.
     */
    private var callId: String = asrUUID
    private var summaryInfo: RecordSummaryInfo = callSummaryInfo
    @Volatile
    private var needAsrDealWith = false
    @Volatile
    private var connected = false
    @Volatile
    private var asrError = false
    @Volatile
    private var errorCode = 0
    @Volatile
    private var recordStarted = false
    private var mp3File: File? = null
    private var lrcFile: File? = null
    /**
     * Transcript entries keyed by union id, kept in ascending key order. It is filled from the
     * transcript in startConnect or from ASR results in parseCallData; its size becomes
     * CacheAsrStatus.length, and a non-empty map makes onCountGetSuccess skip ASR.
     */
    private val asrInfoMap = TreeMap<Long, CallAsrInfo>()
    private val pendingMap = TreeMap<String, String>()
    /**
     * The shared client is configured on the first handler use only: of its engines only the file
     * ASR engine is attached when it binds.
     */
    private val handlerLazy = lazy {
        val client = TranslateClients.getTranslateEngine()
        client.setTtsFlag(false)
        client.setEldaTorFlag(false)
        client.setFileAsrFlag(true)
        client.setAiUnitFlag(false)
        client.setRecordCallFlag(false)
        client.setThirdCallFlag(false)
        WrapFileRTAsrEngineHandler(client.fileAsrHandler)
    }


    /**
     * Built during construction from the constructor values. It owns note creation and summary
     * generation, and it calls back into this class through summaryCallback.
     */
    private val summaryManager = SummaryWorkManager(telCallId, listener, callId, summaryInfo.getRealNoteType())

    /**
     * Empty until startConnect parses the copied transcript; a null parse result falls back to a
     * new empty instance.
     */
    private var lrcData = RecordLrcData()

    /**
     * Both timeouts end the same way: the ASR session on callId is stopped, a distinct error code
     * is recorded, and the summary runs with whatever entries were collected.
     */
    private val queryManager = AsrQueryManager(object : AsrQueryManager.QueryListener {
        override fun onQueryOver() {
            AppLog.info(TAG, "doQueryOver")
            trackReport("doQueryOver")
            getAsrHandler().stopAsr(callId)
            asrError = true
            errorCode = AsrErrorCode.ASR_READ_FILE_NO_NET_QUERY_ASR.code
            startSummaryExecute(false)
        }

        override fun onHeartOver() {
            AppLog.info(TAG, "doHeartOver")
            trackReport("doHeartOver")
            getAsrHandler().stopAsr(callId)
            asrError = true
            errorCode = AsrErrorCode.ASR_TASK_NET_TIMEOUT.code
            startSummaryExecute(false)
        }
    })

    /**
     * firstConnect stays true until the first onServiceBound; later binds count as reconnects.
     * diedFlag is set on a reconnect, and the next count query or startCallAsr re-runs
     * initAsrParams and clears it. stopFlag is set once by stopAsrOrSummary.
     */
    private val firstConnect = AtomicBoolean(true)
    private val diedFlag = AtomicBoolean(false)
    private val stopFlag = AtomicBoolean(false)
    /**
     * Reset before an upload or retry, paused on upload success, stopped on query complete and
     * started after each summary hand-off; its elapsed time feeds tracking and summaryManager.
     */
    private val heartbeatTimer = HeartbeatTimer()

    private val fileAsrListener = object : FileAsrEngineHandler.FileAsrEngineListener() {
        // Any result moves progress to the 80–95 stage and then starts the summary, even when
        // parsing fails; in that case asrError and errorCode keep their earlier values.
        override fun onFileAsrResult(resultJson: String?) {
            if (stopFlag.get()) {
                AppLog.info(TAG, "stopSummary stop...")
                return
            }
            AppLog.info(TAG, "onRtasrResult()," + resultJson?.length)
            listener?.updateProgress(80, 95)
            parseCallData(resultJson)
            startSummaryExecute(false)
        }

        override fun onStatus(code: Int, msgDetail: String?, recordId: String?) {
            AppLog.info(TAG, "onStatus(),code $code")
            if (stopFlag.get()) {
                AppLog.info(TAG, "stopSummary stop...")
                return
            }
            // The two no-net codes return before any other handling, so they never reach the
            // failure branch below.
            if (code == AsrErrorCode.ASR_READ_FILE_NET_STATUS_NO_NET.code) {
                AppLog.debug(TAG, "onStatus(),ignore.... no net cancel query runnable")
                return
            }
            if (code == AsrErrorCode.ASR_READ_FILE_NO_NET_QUERY_ASR.code) {
                AppLog.debug(TAG, "onStatus(),ignore....asr query no net")
                return
            }
            if (code == AsrErrorCode.ASR_READ_FILE_NET_STATUS_HAS_NET.code) {
                AppLog.debug(TAG, "onStatus(),ignore.... has net")
            } else if (code == AsrErrorCode.ASR_READ_FILE_NO_NET_SUMMARY_CONSUME_COUNT.code) {
                AppLog.debug(TAG, "onStatus(),ignore....")
            } else if (code == AsrErrorCode.ASR_READ_SUMMARY_CONSUME_COMPLETE.code ||
                code == AsrErrorCode.ASR_READ_SUMMARY_CONSUME_QUERY.code ||
                code == AsrErrorCode.ASR_READ_SUMMARY_STOP.code) {
                AppLog.debug(TAG, "onStatus(),ignore....")
            } else if (code == AsrErrorCode.ASR_READ_FILE_QUERY_COMPLETE.code) {
                AppLog.debug(TAG, "onStatus(),ignore....")
                heartbeatTimer.stop()
                if (needAsrDealWith) {
                    SummaryDataTrackReporter.trackSummaryStart(timer = heartbeatTimer)
                    SummaryDataTrackReporter.trackSummaryEnd(telCallId, callId, getRealNoteType(), heartbeatTimer)
                }
            } else if (code == AsrErrorCode.ASR_READ_FILE_UPLOAD_LOADING.code) {
                AppLog.debug(TAG, "onStatus(),ignore....")
            } else if (code == AsrErrorCode.ASR_READ_FILE_QUERY_LOADING.code) {
                AppLog.debug(TAG, "onStatus(),ignore....")
            } else if (code == AsrErrorCode.ASR_READ_FILE_UPLOAD_SUCCESS.code) {
                AppLog.debug(TAG, "onStatus(),ignore....file upload success")
                heartbeatTimer.pause()
                queryManager.onUploaded()
                listener?.updateProgress(20, 80)
            } else if (code == AsrErrorCode.ASR_OFFLINE_HEART_BEAT.code) {
                queryManager.startQuery(telCallId)
                AppLog.debug(TAG, "onStatus(),heat....")
            } else {
                trackReport("onStatus:code:$code")
                summaryCountCallback.dispose(true)
                asrError = true
                errorCode = code
                startSummaryExecute(false)
            }
        }
    }

    /**
     * Callback object that summaryManager drives. Its stopSummary, stopAsrResult and
     * reCreateSummary post their work through DelayedTaskUtil rather than running it inline.
     */
    private val summaryCallback: SummaryWorkManager.SummaryCountCallBack = object : SummaryWorkManager.SummaryCountCallBack {
        override fun getRecordId(): String {
            return summaryInfo.toMediaFile()
        }

        override fun getCacheAsrStatus(): CacheAsrStatus {
            return buildCacheStatus();
        }

        override fun consumeSummaryCount(uniqueId: String) {
            getAsrHandler().consumeSummaryCount(uniqueId)
        }

        override fun stopSummary() {
            DelayedTaskUtil.postDelayed {
                AppLog.info(TAG, "stopSummary")
                summaryManager.stopSummaryExit(callId)
            }
        }

        override fun stopAsrResult(flag: Boolean) {
            DelayedTaskUtil.postDelayed {
                // A true flag also removes the file ASR listener. In either case summaryRunning is
                // cleared, so startCreateSummary can run again.
                if (flag) {
                    getAsrHandler().unRegisterFileAsrListener(TAG)
                }
                summaryRunning.set(false)
                AppLog.debug(TAG, "stopAsrResult")
            }
        }

        fun isSummarying(): Boolean {
            return summaryManager.summarying.get()
        }

        override fun getAudioPath(): String {
            return getMp3Path() ?: ""
        }

        // Read access to the audio is granted first, then the note text is written from
        // asrInfoMap; null comes back if that write fails.
        override fun getTxtFileUri(): Uri? {
            grantMp3Uri()
            return saveTxtFileUri()
        }

        override fun reCreateSummary(isRetry: Boolean) {
            DelayedTaskUtil.postDelayed { this@RecordAsrWorkManager.reCreateSummary(isRetry) }
        }

        fun isSupportEntityCombination(): Boolean {
            return summaryManager.supportEntityCombination()
        }

        fun recordElapsedTime() {
            summaryManager.recordSummaryTime(heartbeatTimer.elapsedTime())
        }

        override fun blockWaitAsrError(): Int {
            return errorCode
        }

        // Recording end and start, in seconds: the summary covers the whole recording.
        override fun getRecordTimeInfo(): Pair<Long, Long> {
            // Each term is divided separately, so milliseconds are truncated per term: audioTime
            // 1,700,000,000,000 and audioDuration 90,500 give (1,700,000,090, 1,700,000,000).
            return Pair(summaryInfo.audioTime / 1000 + summaryInfo.audioDuration / 1000, summaryInfo.audioTime / 1000)
        }
    }

    /**
     * summaryRunning is set by startCreateSummary to block re-entry, and cleared by
     * startSummaryExecute, stopAsrResult and destroy. summaryCountOk records whether the last
     * count query returned zero or more.
     */
    private val summaryRunning = AtomicBoolean(false)
    private val retrySummaryFlag = AtomicBoolean(false)
    private val summaryCountOk = AtomicBoolean(false)
    private val summaryCountCallback: WrapFileRTAsrEngineHandler.DisposeSummaryCountCallBack = object : WrapFileRTAsrEngineHandler.DisposeSummaryCountCallBack() {
        // Positive count: continue with forced ASR or go straight to the summary. Zero: mark it
        // and summarise without ASR. Negative: treated as an invalid count, and ASR_COUNT_INVALID
        // is recorded only when no earlier error exists, so an earlier code is kept.
        override fun setWaitTime(summaryCount: Long) {
            if (stopFlag.get()) {
                AppLog.info(TAG, "noteCreateSuccessCallBack stop...")
                return
            }
            AppLog.info(TAG, "noteCreateSuccessCallBack querySummaryCount:$summaryCount")
            listener?.onSummaryCount(summaryCount)
            if (summaryCount > 0) {
                // Passing true forces the startCallAsr branch, and startCallAsr then uploads
                // because force is true; setting summaryCountOk only afterwards does not change
                // that outcome.
                onCountGetSuccess(true)
                summaryCountOk.set(true)
            } else if (summaryCount == 0L) {
                summaryCountOk.set(true)
                summaryManager.markCountZero()
                startSummaryExecute(false)
            } else {
                summaryCountOk.set(false)
                AppLog.warn(
                    TAG,
                    "noteCreateSuccessCallBack querySummaryCount overTime before isErrorStatus:$asrError"
                )
                if (!asrError) {
                    asrError = true
                    errorCode = AsrErrorCode.ASR_COUNT_INVALID.code
                }
                startSummaryExecute(false)
            }
        }
    }
    /**
     * A failed note creation stops the chain here. If a count was already obtained in this
     * instance, the query is skipped; otherwise the handler is reinitialised after a binder death
     * and the count is queried, and the result arrives in summaryCountCallback.
     */
    private val noteCreateCallback: (Boolean) -> Unit = callBack@{ noteSuccess ->
        AppLog.debug(TAG, "noteCreateSuccessCallBack(),noteSuccess:$noteSuccess")
        if (!noteSuccess) {
            return@callBack
        }
        if (summaryCountOk.get()) {
            // 此种重试不需要重新获取额度次数
            AppLog.debug(TAG, "noteCreateSuccessCallBack(),isGetSummaryCountSuccess:true")
            onCountGetSuccess(false)
        } else {
            if (diedFlag.get()) {
                initAsrParams()
                diedFlag.set(false)
                AppLog.info(TAG, "noteCreateSuccessCallBack isDiedFlag initAsrParams")
            }
            val h = getAsrHandler()
            h.querySummaryCount(summaryInfo.getUniqueId(), summaryCountCallback)
        }
    }

    /**
     * Passing true bypasses stopFlag, so the abort path in stopAsrOrSummary can still hand off.
     * The steps run in order: polling is reset, summaryRunning is cleared, the call end is
     * scheduled, errorCode and the entry count are captured, and the summary starts.
     */
    private fun startSummaryExecute(stopSummary: Boolean) {
        if (stopFlag.get() && !stopSummary) {
            AppLog.info(TAG, "stopSummary stop...")
            return
        }
        AppLog.info(TAG, "asyncStartSummaryExecute startRecordSummary")
        queryManager.reset()
        summaryRunning.set(false)
        flushAsrPool()
        val cacheAsrStatus = buildCacheStatus()
        summaryManager.startRecordSummary(summaryCallback, cacheAsrStatus, summaryInfo.getUniqueId())
        heartbeatTimer.start()
    }

    /**
     * Existing entries, from the transcript or an ASR result, go straight to the summary.
     * Otherwise work happens only when ASR is needed. A fresh upload runs when forced, after a
     * binder death, after an ASR init failure, or without a valid count; in any other case the
     * existing session on callId is retried.
     */
    private fun onCountGetSuccess(flag: Boolean) {
        AppLog.debug(TAG, "countGetSuccess force:$flag")
        if (asrInfoMap.isNotEmpty()) {
            startSummaryExecute(false)
            AppLog.debug(TAG, "countGetSuccess has content")
            return
        }
        if (needAsrDealWith) {
            val isAsrInit = SummaryErrorChecker.isAsrInitFail(errorCode)
            AppLog.debug(
                TAG,
                "countGetSuccess isAsrInitFail:$isAsrInit isDiedFlag:${diedFlag.get()}"
            )
            if (flag || diedFlag.get() || isAsrInit || !summaryCountOk.get()) {
                DelayedTaskUtil.postDelayed {
                    startCallAsr(flag);
                    AppLog.warn(TAG, "countGetSuccess startCallAsr")
                }
            } else {
                queryManager.startQuery(telCallId)
                val handler = getAsrHandler()
                handler.registerFileAsrListener(TAG, fileAsrListener)
                heartbeatTimer.reset()
                handler.retry(callId)
                AppLog.warn(TAG, "countGetSuccess retry")
            }
        }
    }

    /**
     * Only logs and asks summaryManager to schedule the call end; it collects nothing itself.
     */
    private fun flushAsrPool() {
        AppLog.info(TAG, "flushAsrPool(), flush asr result:$asrError")
        summaryManager.scheduleCallEnd()
    }

    /**
     * Read access is granted on every call. The result is the temp copy's URI string, or "" when
     * no copy exists.
     */
    private fun getMp3Path(): String? {
        grantMp3Uri()
        return if (mp3File != null) UriUtils.toUri(mp3File!!.absolutePath).toString() else ""
    }

    /**
     * Writes the formatted note as JSON next to the call id. Any failure closes the writer and
     * returns null. Read access is granted only after a successful write.
     */
    // The text handed to Notes: files/summary/<callId>_.txt, as for the global summary.
    private fun noteTxtFile(): File {
        // For callId "abc" this gives <filesDir>/summary/abc_.txt. The directory is created only
        // when missing; revokeNoteUriPermission uses the same path.
        val dir = File(AccessibilityApplication.getContext().filesDir, "/summary/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, callId + "_.txt")
    }

    /**
     * The FileWriter is opened before the try block, so an exception while opening reaches the
     * caller, whereas formatting or write errors return null. Any earlier file at this path is
     * overwritten.
     */
    private fun saveTxtFileUri(): Uri? {
        val path = noteTxtFile().absolutePath
        val writer = BufferedWriter(FileWriter(path))
        try {
            val format = FormatSaveNoteDataBean()
            format.formatNoteTxt(0L, asrInfoMap, false, null)
            AppLog.debug(
                TAG,
                "getTxtFileUri content size: " + format.l.size + " m:" + asrInfoMap.size
            )
            writer.write(JsonUtils.toJson(format))
            writer.flush()
        } catch (e: Throwable) {
            runCatching { writer.close() }
            return null
        }
        runCatching { writer.close() }
        val uri = UriUtils.toUri(path)
        UriUtils.grantRead(uri)
        return uri
    }

    /**
     * Grants read access to the temp audio copy in general and to one named package as well; with
     * no copy, nothing is granted.
     */
    private fun grantMp3Uri() {
        AppLog.debug(TAG, "grantMp3Uri")
        if (mp3File != null) {
            val uri = UriUtils.toUri(mp3File!!.absolutePath)
            UriUtils.grantRead(uri)
            UriUtils.grantTo(uri, "com.oplus.aiunit")
        }
    }

    /**
     * The handler is initialised with the call id, the sensitive-word preference and fixed
     * duration and timeout values under the handler's bundle keys.
     */
    private fun initAsrParams() {
        AppLog.info(TAG, "initAsrParams")
        val asrHandler = getAsrHandler()
        val bundle = Bundle()
        bundle.putString("asr_param_call_id", callId)
        bundle.putBoolean("asr_param_exclude_sensitive", SubtitlePrefDb.isExcludeSensitive())
        bundle.putString("asr_param_share_audio_package_name", AppConfig.shareAudioPackageName)
        bundle.putInt("asr_param_request_duration", 60000)
        bundle.putInt("asr_param_query_duration", 10000)
        bundle.putInt("asr_param_end_query_duration", 2000)
        bundle.putInt("asr_param_end_timeout", 15000)
        bundle.putBoolean("asr_param_offline_version", true)
        asrHandler.init(bundle)
        // The listener is registered after init, so status callbacks reach this instance.
        getAsrHandler().registerFileAsrListener(TAG, fileAsrListener)
    }

    /**
     * A null, unparsable or unsuccessful result leaves all state unchanged. On success the error
     * is cleared, the second list feeds summary dialog entries, and the first list fills
     * asrInfoMap, where a repeated union id overwrites the earlier entry.
     */
    private fun parseCallData(resultJson: String?) {
        val callAsrDTO: RecordAsrDto? =
            if (resultJson != null)
                JsonUtils.fromJson<RecordAsrDto>(resultJson, object : TypeToken<RecordAsrDto>() {}.type)
            else null
        if (callAsrDTO != null && callAsrDTO.isSuccess()) {
            asrError = false
            errorCode = 0
            summaryManager.setCallingFlag(true)
            val pair = callAsrDTO.getAllData(callId)
            for (info in pair.second) {
                info.localSupportSummaryType = CallAsrInfo.ASR_SOURCE_TYPE_RECORD
                val callDialogInfo = CallDialogInfo()
                info.toCallDialogInfo(callDialogInfo, null)
                summaryManager.addCallDialogInfo(callDialogInfo)
            }
            for (info in pair.first) {
                info.localSupportSummaryType = CallAsrInfo.ASR_SOURCE_TYPE_RECORD
                info.asyncDealWithSensitiveWord()
                asrInfoMap[info.getUnionId()] = info
            }
            AppLog.debug(TAG, "parseCallData asrNum:" + pair.first.size + " summaryList:" + pair.second.size)
            if (pair.first.isNotEmpty()) {
                AppLog.info(TAG, "parseCallData language:" + pair.first[0].languageCode)
            }
        }
    }

    private fun trackReport(msg: String) {
        SummaryDataTrackReporter.trackAsrReport("1", "", telCallId, callId, TAG + " " + msg)
    }

    /**
     * Always starts a retry-style creation, whatever isRetry is; startCreateSummary still returns
     * early while a run is active.
     */
    private fun reCreateSummary(isRetry: Boolean) {
        AppLog.debug(TAG, "reCreateSummary ")
        startCreateSummary(true)
    }

    /**
     * The grant is revoked before the file is deleted; any error is only logged.
     */
    private fun revokeNoteUriPermission() {
        try {
            val file = noteTxtFile()
            if (file.exists()) {
                UriUtils.revoke(UriUtils.toUri(file.absolutePath))
                file.delete()
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "revokeNoteUriPermission error " + e.message)
        }
    }

    /**
     * The callback is set before the service start is scheduled, so bind and death events from
     * that start reach this instance.
     */
    private fun registerConnectListener() {
        val client = TranslateClients.getTranslateEngine()
        client.setCallback(object : TranslationClient.TranslationCallback() {
            override fun onError(err: String?) {
                AppLog.warn(TAG, "onConnectFailed: $err")
                connected = false
                listener?.onConnectFailed(connected, asrError, errorCode)
            }

            // An error is reported only while no bind has happened yet and ASR is needed. Later
            // deaths only clear connected, and the next onServiceBound marks diedFlag.
            override fun onBinderDied() {
                AppLog.warn(TAG, "onBinderDied")
                trackReport("onBinderDied")
                connected = false
                if (firstConnect.get() && needAsrDealWith) {
                    asrError = true
                    errorCode = AsrErrorCode.ASR_CONNECT_TRANSLATE_FAIL.code
                    AppLog.info(TAG, "onBinderDied isDiedFlag = true isFirst = false")
                    listener?.onBinderDied(connected, asrError, errorCode)
                }
            }

            // Every bind re-checks the engines and grants audio access. The first bind posts
            // handler initialisation and starts note creation; any later bind is handled as a
            // reconnect.
            override fun onServiceBound() {
                val client = TranslateClients.getTranslateEngine()
                client.checkFileAsrEngine()
                client.checkMixAudioEngine()
                AppLog.warn(TAG, "onConnectSuccess")
                DelayedTaskUtil.postDelayed { grantMp3Uri() }
                connected = true
                if (!recordStarted) {
                    val callback = listener
                    recordStarted = callback?.onConnectSuccess(connected, asrError, errorCode) == true
                }

                AppLog.debug(
                    TAG,
                    "onConnectSuccess isRecordStart:$recordStarted"
                )
                if (recordStarted) {
                    listener?.let { l ->
                        if (l.isCallEnded()) {
                            AppLog.error(TAG, "onConnectSuccess call died")
                        }
                    }
                } else {
                    AppLog.error(TAG, "onConnectSuccess call died")
                }
                // First bind: firstConnect is cleared before startCreateSummary, so any later bind
                // takes the reconnect branch.
                if (firstConnect.get()) {
                    DelayedTaskUtil.postDelayed {
                        if (!NetworkUtils.isNetworkAvailable()) {
                            ToastUtil.show(
                                R.string.please_connect_to_internet,
                                R.drawable.global_logo
                            )
                        }
                        initAsrParams()
                    }
                    firstConnect.set(false)
                    startCreateSummary(false)
                    AppLog.info(TAG, "onConnectSuccess isFirst = true")
                } else {
                    // Reconnect: diedFlag makes the next count query or startCallAsr reinitialise
                    // the handler. A run already in progress with ASR needed is marked failed.
                    AppLog.info(TAG, "onConnectSuccess isDiedFlag = true isFirst = false")
                    diedFlag.set(true)
                    if (summaryRunning.get() && needAsrDealWith) {
                        asrError = true
                        errorCode = AsrErrorCode.ASR_CONNECT_TRANSLATE_FAIL.code
                        AppLog.info(
                            TAG,
                            "onConnectSuccess asrFlow isDiedFlag = true isFirst = false"
                        )
                    }
                }
            }
        })
        DelayedTaskUtil.schedule(200) { prepareAsrEngine() }
    }

    /**
     * Polling starts first. The upload happens only when a count was obtained or force is true,
     * and any exception becomes ASR_START_ERROR, reported through onStartError.
     */
    private fun startCallAsr(force: Boolean) {
        AppLog.debug(TAG, "startCallAsr")
        queryManager.startQuery(telCallId)
        try {
            if (diedFlag.get()) {
                initAsrParams()
                diedFlag.set(false)
                AppLog.info(TAG, "startCallAsr isDiedFlag initAsrParams")
            }
            if (!summaryCountOk.get() && !force) {
                AppLog.info(TAG, "startCallAsr isGetSummaryCountSuccess:false")
            } else {
                AppLog.info(TAG, "startCallAsr isGetSummaryCountSuccess:true")
                heartbeatTimer.reset()
                getAsrHandler().uploadAudioFile(RecordAsrParams().createRequestParams(summaryInfo, getMp3Path() ?: ""))
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "startCallAsr(),error " + e.message)
            asrError = true
            errorCode = AsrErrorCode.ASR_START_ERROR.code
            listener?.onStartError(connected, asrError, errorCode)
        }
    }

    /**
     * Runs posted from startConnect: all engines are reset, then file ASR is re-enabled on the
     * shared client.
     */
    private fun resetSessionConfig() {
        val client = TranslateClients.getTranslateEngine()
        client.resetAllEngines()
        client.setFileAsrFlag(true)
        client.checkMixAudioEngine()
    }

    /**
     * Snapshot handed to summaryManager: the current errorCode, the number of collected entries
     * and asrShort, which is always true.
     */
    private fun buildCacheStatus(): CacheAsrStatus {
        return CacheAsrStatus().apply {
            this.errorCode = this@RecordAsrWorkManager.errorCode
            length = asrInfoMap.size
            asrShort = true
        }
    }

    /**
     * The listener is removed first, then polling stops, then the session on callId is stopped.
     */
    private fun stopAsrFlow() {
        AppLog.debug(TAG, "stopAsrFlow")
        getAsrHandler().unRegisterFileAsrListener(TAG)
        queryManager.stop()
        getAsrHandler().stopAsr(callId)
    }

    /**
     * Tears down in order: summary work, collected entries, note file and grant, connection
     * callback, run flags, polling, the ASR listener and session, then the temp copies.
     */
    fun destroy() {
        AppLog.debug(TAG, "destroy")
        summaryManager.destroy()
        asrInfoMap.clear()
        pendingMap.clear()
        revokeNoteUriPermission()
        val client = TranslateClients.getTranslateEngine()
        client.setCallback(null)
        summaryRunning.set(false)
        retrySummaryFlag.set(false)
        queryManager.stop()
        getAsrHandler().unRegisterFileAsrListener(TAG)
        getAsrHandler().release(callId)
        runCatching {
            // The temporary copies are deleted from disk right away.
            val lrcResult = lrcFile?.delete()
            AppLog.debug(TAG, "destroy delete lrc:" + lrcResult)
        }
        runCatching {
            val mp3Result = mp3File?.delete()
            AppLog.debug(TAG, "destroy delete lrc:" + mp3Result)
        }
    }

    /**
     * Entry point, to be called before anything else. A failed audio copy ends the flow through
     * onMp3Missing. When ASR is needed, the error is preset to ASR_CONNECT_TIMEOUT, so that code
     * stands unless a later step replaces it.
     */
    fun startConnect() {
        val context = AccessibilityApplication.getContext()
        mp3File = RecordSummaryFileHelper.copyTempLrcFile(context, summaryInfo.mp3File)
        if (mp3File == null) {
            AppLog.debug(TAG, "startConnect mp3FileName == null")
            listener?.onMp3Missing()
            return
        }
        lrcFile = RecordSummaryFileHelper.copyTempLrcFile(context, summaryInfo.lrcFile)
        if (lrcFile != null) {
            // The whole transcript is read as one string; use closes the reader even if parsing
            // throws.
            BufferedReader(FileReader(lrcFile!!)).use { reader ->
                val lrcString = reader.readText()
                lrcData = JsonUtils.fromJson<RecordLrcData>(lrcString, object : TypeToken<RecordLrcData>() {}.type) ?: RecordLrcData()
            }
        }
        AppLog.debug(TAG, "startConnect recordData:${asrInfoMap.size}")
        val map = lrcData.transformMap(callId)
        needAsrDealWith = map.isEmpty()
        trackReport("isNeedAsrDealWith:$needAsrDealWith")
        if (needAsrDealWith) {
            asrError = true
            errorCode = AsrErrorCode.ASR_CONNECT_TIMEOUT.code
        }
        AppLog.debug(TAG, "startConnect isNeedAsrDealWith:$needAsrDealWith")
        // Transcript entries go both into asrInfoMap and, as dialog entries, into summaryManager,
        // just as parseCallData does for ASR results.
        if (!needAsrDealWith) {
            asrInfoMap.putAll(map)
            for (unionId: Long in map.keys) {
                val asr = map[unionId]!!
                asr.localSupportSummaryType = CallAsrInfo.ASR_SOURCE_TYPE_RECORD
                asr.callId = callId
                asr.asyncDealWithSensitiveWord()
                val summary = CallDialogInfo()
                asr.toCallDialogInfo(summary, null)
                summaryManager.addCallDialogInfo(summary)
            }
        }
        DelayedTaskUtil.postDelayed { resetSessionConfig() }
        registerConnectListener()
    }

    /**
     * Ignored while a run is active. Otherwise the run is marked active and note creation starts;
     * noteCreateCallback continues the chain. A retry is tracked as an ASR retry only when ASR was
     * needed and failed.
     */
    fun startCreateSummary(createFromRetry: Boolean) {
        AppLog.debug(
            TAG,
            "startCreateSummary(),asrFlowStatus:${summaryRunning.get()} isRetry:${createFromRetry}"
        )
        if (summaryRunning.get()) {
            return
        }
        retrySummaryFlag.set(createFromRetry)
        summaryRunning.set(true)
        grantMp3Uri()
        AppLog.debug(TAG, "startCreateSummary retrySummaryFlag:$retrySummaryFlag")
        // 创建笔记
        summaryManager.recordCreateNote(summaryCallback, noteCreateCallback)
        AppLog.debug(TAG, "startCreateSummary(),retrySummary")
        if (createFromRetry) {
            if (needAsrDealWith && asrError) {
                val trackInfo = SummaryDataTrackReporter.buildTrackInfo(getRealNoteType())
                SummaryDataTrackReporter.trackSummaryRetry(trackInfo)
            } else {
                val trackInfo = SummaryDataTrackReporter.buildTrackInfo(getRealNoteType())
                SummaryDataTrackReporter.trackRetryWithoutAsr(trackInfo)
            }
        }
    }


    /**
     * Acts only once. An active run is aborted: ASR is stopped, SUMMARY_ABORT_STREAM is recorded
     * and the summary is forced through; when no run is active, summaryManager simply exits.
     */
    fun stopAsrOrSummary() {
        if (stopFlag.get()) {
            AppLog.info(TAG, "stopAsrOrSummary stop...")
            return
        }
        stopFlag.set(true)
        AppLog.debug(TAG, "stopAsrOrSummary asrFlowStatus:" + summaryRunning.get())
        if (summaryRunning.get()) {
            val trackInfo = SummaryDataTrackReporter.buildTrackInfo(getRealNoteType())
            SummaryDataTrackReporter.trackAbort(trackInfo)
            stopAsrFlow()
            errorCode = AsrErrorCode.SUMMARY_ABORT_STREAM.code
            asrError = true
            startSummaryExecute(true)
        } else {
            val trackInfo = SummaryDataTrackReporter.buildTrackInfo(getRealNoteType())
            SummaryDataTrackReporter.trackStop(trackInfo)
            summaryManager.stopSummaryExit(callId)
        }
    }

    private fun getAsrHandler(): WrapFileRTAsrEngineHandler {
        return handlerLazy.value
    }

    private fun prepareAsrEngine() {
        TranslateClients.getTranslateEngine().startTranslationService()
    }

    fun getErrorCode(): Int {
        return errorCode
    }

    /**
     * True after any recorded error or while the service is not bound.
     */
    fun shouldRetry(): Boolean {
        return asrError || !connected
    }

    fun getCallId(): String {
        return callId
    }

    fun getCacheSummaryStatus(): CacheAsrStatus? {
        return summaryManager.getCacheAsrStatusWithLog()
    }

    fun getSummaryInfo(): RecordSummaryInfo? {
        return summaryInfo
    }

    fun getNoteId(): String? {
        return summaryManager.getNoteId()
    }

    fun getRealNoteType(): Int {
        return summaryInfo.getRealNoteType()
    }

    /**
     * Each of these getters only forwards to one summaryManager check, so its meaning is set by
     * that class.
     */
    fun isSummaryReady(): Boolean {
        return summaryManager.isContentSafety()
    }

    fun isSummaryPending(): Boolean {
        return summaryManager.isContentSafetyExport()
    }

    fun isSummaryStopped(): Boolean {
        return summaryManager.isOver14k()
    }

    fun isSummaryDone(): Boolean {
        return summaryManager.hasLimitError()
    }

    fun getTelCallId(): String? {
        return telCallId
    }

    fun getListener(): RecordSummaryCallback? {
        return listener
    }

    /**
     * Reflects entries from the transcript or ASR results; destroy empties the map.
     */
    fun isAsrInfoEmpty(): Boolean {
        return asrInfoMap.isEmpty()
    }

    fun isSummaryFlagOn(): Boolean {
        return summaryManager.stopExitFlag.get()
    }

    fun hasSummaryText(): Boolean {
        return summaryManager.hasSummaryText()
    }

    fun isNoteSaved(): Boolean {
        return summaryManager.isNoteCreated()
    }

    companion object {
        private const val TAG = "RecordAsrWorkManager"
    }
}
