/*
 * Runs speech recognition for one call and hands the transcript to summary generation. At
 * construction it sets up the shared translation engine for either a phone call or a third-party
 * call, and for cloud or offline recognition. registerCallbacks binds the service. Once bound,
 * startCallAsr configures and starts the recognizer, either directly or after prompt-audio mixing
 * finishes. Results arrive through rtasrListener, are parsed into asrResults, and are passed on to
 * SmoothWorkManager and SummaryWorkManager. startCreateSummary stops the recognizer and starts the
 * summary, whose callback blocks on mAsyncThreadExecutor until onStatus, a stop or destroy counts
 * it down; mStopFlag, mWaitQueryFlag and mRetryFlag decide which callbacks still act.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.WrapShortRTAsrEngineHandler
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrDto
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.RecordAsrDto
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.FormatSaveNoteDataBean
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageRequest
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.coloros.translate.engine.remote.RtasrEngineHandler
import com.google.gson.reflect.TypeToken
import errorcode.ErrorCodeHelper
import errorcode.SummaryErrorCode
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manages one recognition session. telCallId appears only in tracking events. mCallId defaults to
 * a new random UUID per instance and names the engine session, the transcript file, the mp3
 * content URI and the temp aac files. A null callSummaryInfo is handled as a phone call, because
 * isThirdCall is then false.
 */
class AsrWorkManager(
    private val telCallId: String,
    private val callSummaryInfo: CallSummaryInfo?,
    private val mCallBack: WrapCallBack?,
    private val mCallId: String = UUID.randomUUID().toString()
) {

    companion object {
        private const val TAG = "AsrWorkManager"
        /**
         * Subfolder under the app's filesDir; getSummaryFilePath creates it on demand.
         */
        private const val FILE_FOLDER = "/summary/"

        /**
         * Passed as the first AsrParams argument; 1,800,000 ms is 30 minutes, matching the
         * constant's name.
         */
        private const val PARAMS_1800S_TIME_OUT = 1800000
        /**
         * This and the next three values are millisecond durations that startCallAsr puts into
         * asrParams extras: 60 s request duration, 10 s query duration, 15 s end timeout and 2 s
         * end query duration.
         */
        private const val PARAMS_BROADCAST_INTERVAL_MS = 60000
        private const val PARAMS_NO_ASR_RESULT_MS = 10000
        private const val PARAMS_NO_ASR_RESULT_RETRY_MS = 15000
        private const val PARAMS_NO_ASR_RESULT_AFTER_CREATE_SUMMARY_MS = 2000

        /**
         * Package name that startCallAsr and grantMp3Uri hand to the engine as the app the
         * recorded audio is shared with.
         */
        private const val NOTE_PACKAGE_NAME = "com.coloros.note"

        /**
         * onServiceBound compares the timer's pause duration against this. A pause longer than
         * 2000 ms while a summary is being awaited is recorded as ASR_CONNECT_AFTER_SUMMARY.
         */
        private const val DISCONNECT_MILLS = 2000L
        /**
         * Delay before the pool tasks in registerCallbacks and scheduleInitNetTips run.
         */
        private const val START_TIME_DELAY_MILS = 200L

        /**
         * Used as both source and target language in asrParams. startCallAsr may replace both with
         * the call's own language.
         */
        private const val CALL_ASR_DEFAULT_LANGUAGE = "cn"
        private const val CALL_ASR_LANGUAGE_LENGTH = 3
    }

    /**
     * Set true in onServiceBound and false in onError and onBinderDied; isAsrUnavailable and the
     * callback reports read it.
     */
    @Volatile
    private var isConnected = false

    // asr exceptions
    @Volatile
    private var isError = false

    /**
     * Last recognizer error code, with 0 meaning none. It is cleared by ASR_CONNECT_TASK_COMPLETE
     * unless the stored code is AIUNIT_DISCONNECT, by a successful retry parse, and by
     * shouldRetryAsr.
     */
    @Volatile
    private var mErrorCode = 0

    /**
     * Set once onStatus reports ASR_ERROR_RECYCLE_CACHE. In that case the waiter on
     * mAsyncThreadExecutor is not released by onStatus.
     */
    @Volatile
    private var isRecycleCache = false

    /**
     * Reflects only the latest parsed result: true when its index was -1.
     */
    @Volatile
    private var isCache = false

    // mp3 record is already started
    @Volatile
    private var isRecordStart = false

    /**
     * Filled asynchronously by initNetTips after startCallAsr, so it reads false until that pool
     * task has run.
     */
    @Volatile
    private var mIsOfflineModel = false

    /**
     * Built on first use in startCallAsr, which then mutates its extras bundle in place.
     */
    private val asrParams: AsrParams by lazy {
        AsrParams(
            PARAMS_1800S_TIME_OUT,
            CALL_ASR_DEFAULT_LANGUAGE,
            CALL_ASR_DEFAULT_LANGUAGE,
            CALL_ASR_LANGUAGE_LENGTH,
            "",
            ""
        )
    }

    /**
     * Keyed by each sentence's union id, so iteration is in ascending id order and a sentence
     * delivered again replaces the earlier entry. Its size is reported as the cached transcript
     * length.
     */
    private val asrResults = TreeMap<Long, CallAsrInfo>()

    /**
     * Passed by reference to SmoothWorkManager, so both classes see the same map; destroy clears
     * it.
     */
    private val pendingResults = TreeMap<String, String>()

    /**
     * third party calls
     */
    private val isThirdCall = callSummaryInfo != null && !callSummaryInfo.isCallType

    /**
     * Sticky flag set by flagErrorCode for the listed network, auth and server errors;
     * shouldRetryAsr reads it and applyNoteType clears it.
     */
    private val mAsrErrorFlag = AtomicBoolean(false)

    /**
     * Set by applyNoteType. It makes the transcript file use a zero start offset instead of the
     * timer's start elapsed time.
     */
    private val mNoteType = AtomicBoolean(false)

    /**
     * Runs after isThirdCall is initialised, since property initializers and init blocks run in
     * declaration order. Offline recognition is chosen only for phone calls whose settings report
     * the offline model in use. For example, a third-party call gets the EldaTor flag true and the
     * AiUnit flag false.
     */
    init {
        TranslateClients.getTranslateEngine().resetAllEngines()
        TranslateClients.getTranslateEngine().setRecordCallFlag(!isThirdCall)
        TranslateClients.getTranslateEngine().setThirdCallFlag(isThirdCall)
        val isOfflineModel = !isThirdCall && SettingUtils.isOfflineModelInUse()
        TranslateClients.getTranslateEngine().setEldaTorFlag(!isOfflineModel)
        TranslateClients.getTranslateEngine().setAiUnitFlag(isOfflineModel)
    }

    /**
     * Created on first access. It wraps the third-call handler or the record-call handler
     * depending on isThirdCall, and every later recognizer call goes through this one wrapper.
     */
    private val rtasrHandler by lazy {
        if (isThirdCall) {
            AppLog.i(TAG, "longRtasrCallEngineHandler isThirdCall")
            WrapShortRTAsrEngineHandler(TranslateClients.getTranslateEngine().thirdCallHandler)
        } else {
            AppLog.i(TAG, "longRtasrCallEngineHandler isCall")
            WrapShortRTAsrEngineHandler(TranslateClients.getTranslateEngine().recordCallHandler)
        }
    }

    /**
     * Subclassing TypeToken keeps the generic type at runtime so Gson can deserialize the nullable
     * DTO.
     */
    private inner class ParseCallDataInfoType : TypeToken<CallAsrDto?>()

    private inner class ParseRetryAsrDataInfoType : TypeToken<RecordAsrDto?>()

    /**
     * The summary manager receives callType 0 when callSummaryInfo is null.
     */
    private val mSummaryManager: SummaryWorkManager = SummaryWorkManager(
        telCallId, mCallBack, mCallId, callSummaryInfo?.callType ?: 0
    )

    private val mSmoothWorkManager: SmoothWorkManager = SmoothWorkManager(mCallBack, pendingResults)

    /**
     * Used as a latch: blockWaitAsrError calls await(2L) on it, while onStatus,
     * startCreateSummary, stopAsrOrSummary and destroy call countDown to release that wait.
     */
    private val mAsyncThreadExecutor: WorkHandlerThreader = WorkHandlerThreader()

    /**
     * Records start, pause and end times of the recording. These feed getRecordTimeInfo, the
     * transcript offsets and the disconnect check.
     */
    private val mAudioTimer: AsrTimeTracker = AsrTimeTracker()

    /**
     * rtasr listener
     */
    private val rtasrListener: RtasrEngineHandler.RtasrListener = object : RtasrEngineHandler.RtasrListener() {
        /**
         * Retry results are only logged; retry data enters through applyNoteType instead.
         */
        override fun onRetryAsrResult(content: String?) {
            AppLog.d(TAG, "onRetryAsrResult( ) $content")
        }

        override fun onVoiceVolume(volume: Double) {
        }

        /**
         * Tells the wrapped callback that recognition started.
         */
        override fun onStart() {
            AppLog.d(TAG, "onStart()")
            mCallBack?.onAsrStart()
        }

        /**
         * Ignored once stopAsrOrSummary has run. A task-complete code clears the error unless an
         * AIUNIT_DISCONNECT is pending, and then releases the waiter. Any other code is stored as
         * the error; a recycle-cache code only sets isRecycleCache and leaves the waiter blocked.
         */
        override fun onStatus(code: Int, msg: String?) {
            if (mStopFlag.get()) {
                AppLog.w(TAG, "onStatus reject")
                return
            }
            AppLog.d(TAG, "onStatus(),code ${code}msg $msg")
            // The sticky retry flag is updated before mErrorCode changes, and this also happens
            // for task-complete codes, although those are not in its list.
            flagErrorCode(code)
            // Every status, task-complete included, is tracked as a service exception against this
            // session's call id.
            TrackPanelUtil.trackException(
                callId, "asr_service_exception", code, msg ?: ""
            )
            if (code == SummaryErrorCode.ASR_CONNECT_TASK_COMPLETE.code) {
                if (mErrorCode != SummaryErrorCode.AIUNIT_DISCONNECT.code) {
                    isError = false
                    mErrorCode = 0
                    AppLog.d(TAG, "onStatus(),code == ASR_CONNECT_TASK_COMPLETE")
                } else {
                    AppLog.i(TAG, "onStatus(),code == AIUNIT_DISCONNECT")
                }

                startAsyncExecute()
            } else {
                isError = true
                mErrorCode = code
                if (code == SummaryErrorCode.ASR_ERROR_RECYCLE_CACHE.code) {
                    isRecycleCache = true
                    AppLog.d(TAG, "onStatus(),code == ASR_ERROR_RECYCLE_CACHE")
                } else {
                    startAsyncExecute()
                }
            }
        }

        override fun onStop() {
            AppLog.d(TAG, "onStop()")
            mCallBack?.onAsrStop()
        }

        /**
         * @param translateResult  asr result
         */
        override fun onTranslateResult(translateResult: AsrTranslateResult?) {
            AppLog.d(TAG, "onTranslateResult()")
        }

        /**
         * The record start time is cached from voice data only after onAsrConnectSuccess has
         * returned true and set isRecordStart.
         */
        override fun onVoiceData(data: ByteArray?) {
            AppLog.i(TAG, "onVoiceData isRecordStarted:$isRecordStart")
            if (isRecordStart) {
                mAudioTimer.cacheRecordStartTime()
            }
        }

        /**
         * Results arriving after a stop are dropped; the masked content is built only when debug
         * logging is on.
         */
        override fun onRtasrResult(asrResult: AsrResult?) {
            if (mStopFlag.get()) {
                AppLog.w(TAG, "onRtasrResult reject")
                return
            }
            if (AppLog.isDebugEnabled()) {
                val asrLength = asrResult?.voiceResult?.length
                AppLog.d(
                    TAG, "onRtAsrResult() length $asrLength ,  ${AppLog.maskString(asrResult?.voiceResult)}"
                )
            }
            parseCallData(asrResult)
        }
    }

    /**
     * callback for the summary view model
     */
    private val mSummaryCallBack: SummaryWorkManager.SummaryCallBack = object : SummaryWorkManager.SummaryCallBack {
        // Converts milliseconds to whole seconds by integer division, and returns the end first
        // and the start second; for example, an end duration of 95,400 ms gives 95.
        override fun getRecordTimeInfo(): Pair<Long, Long> {
            val endData = mAudioTimer.endDuration / 1000L
            val startData = mAudioTimer.startMillis / 1000L
            return Pair(endData, startData)
        }

        override fun getAudioPath(): String = mp3ContentUri

        // Grants the note app access to the mp3 before the transcript file is written and its URI
        // returned.
        override fun getTxtFileUri(): Uri? {
            grantMp3Uri()
            return txtFileUri
        }

        // Posted to the main thread so the summary restarts outside the caller's thread.
        override fun reCreateSummary(isDeleteSummarySql: Boolean) {
            ThreadUtils.postToMainDelayed {
                this@AsrWorkManager.reCreateSummary(isDeleteSummarySql)
            }
        }

        // Snapshot of the current error code and sentence count, with asrShort always true;
        // startCreateSummary builds the same snapshot.
        override fun getCacheAsrStatus(): CacheAsrStatus {
            val status = CacheAsrStatus()
            status.errorCode = mErrorCode
            status.length = asrResults.size
            status.asrShort = true
            return status
        }

        // Reads the same stopExitFlag as isAsrStopped below.
        override fun isSummaryAvailable(): Boolean = mSummaryManager.stopExitFlag.get()

        /**
         * Blocks until pending asr work finishes; on an asr error waits once more after flushing the result.
         */
        override fun blockWaitAsrError(): Int {
            AppLog.i(TAG, "isBlockWaitAsrError(),start")
            mAsyncThreadExecutor.await(2L)
            AppLog.i(TAG, "isBlockWaitAsrError(),retryFlag:${mRetryFlag.get()}, isErrorCode = $mErrorCode")
            // The extra wait happens only when an error is stored, this is not a retry and no stop
            // was requested. The 5 s sleep gives the engine time to recover before results are
            // flushed, and the second await then lets onStatus release the latch again.
            if (mErrorCode != 0 && !mRetryFlag.get() && !mStopFlag.get()) {
                AppLog.i(TAG, "isBlockWaitAsrError(),sleep start isErrorCode$mErrorCode")
                try {
                    Thread.sleep(5000L)
                } catch (e: Throwable) {
                    AppLog.i(TAG, "isBlockWaitAsrError(),sleep 1")
                }
                ThreadUtils.postToMainDelayed {
                    rtasrHandler.flushAsrResult(callId)
                    AppLog.i(TAG, "isBlockWaitAsrError(),sleep after flushAsrResult")
                }
                mAsyncThreadExecutor.await(2L)
                AppLog.i(TAG, "isBlockWaitAsrError(),sleep waitAsrFinish end")
            }
            // The listener is removed and the wait flag cleared on every path, so a later
            // non-retry startCreateSummary is accepted again. The returned code includes any
            // change onStatus made during the waits.
            rtasrHandler.unRegisterRtasrListener(TAG)
            mWaitQueryFlag.set(false)
            AppLog.i(TAG, "isBlockWaitAsrError(),end")
            return mErrorCode
        }

        override fun stopSummary() {
            // Stopping the summary and reporting are posted to the main thread.
            ThreadUtils.postToMainDelayed {
                mSummaryManager.stopSummaryExit(callId)
                reportStartTrack("stopSummary")
            }
        }

        override fun onSummaryFinish() {
            mSummaryManager.loadSummaryData()
        }

        override fun isAsrStopped(): Boolean = mSummaryManager.stopExitFlag.get()

        // flag decides whether the listener is also unregistered; the wait flag is cleared either
        // way.
        override fun stopAsrResult(flag: Boolean) {
            ThreadUtils.postToMainDelayed {
                if (flag) {
                    rtasrHandler.unRegisterRtasrListener(TAG)
                }
                mWaitQueryFlag.set(false)
                reportStartTrack("stopAsrResult needUunRegister: $flag")
            }
        }
    }

    /**
     * True from startCreateSummary until blockWaitAsrError, stopAsrResult or destroy clears it.
     * While true, non-retry summary starts are ignored and onServiceBound does not start
     * recognition.
     */
    private val mWaitQueryFlag = AtomicBoolean(false)
    /**
     * Set from the isRetry argument of startCreateSummary. While true, onServiceBound only marks
     * the connection and returns.
     */
    private val mRetryFlag = AtomicBoolean(false)
    /**
     * Set once by stopAsrOrSummary and never cleared here. After that, status and result callbacks
     * and new service bindings are rejected.
     */
    private val mStopFlag = AtomicBoolean(false)

    /**
     * call id
     */
    val callId: String
        get() = mCallId

    /**
     * Releases whatever thread is blocked in blockWaitAsrError's await.
     */
    private fun startAsyncExecute() {
        AppLog.i(TAG, "asyncStartExecute")
        reportStartTrack("asyncStartExecute waitQueryTime:${mWaitQueryFlag.get()}")
        mAsyncThreadExecutor.countDown()
    }

    /**
     * Only these seven codes set the sticky retry flag, and nothing in this method ever clears it.
     */
    private fun flagErrorCode(errorCode: Int) {
        if (errorCode == SummaryErrorCode.ASR_ERROR_OTHER.code || errorCode == SummaryErrorCode.ASR_TASK_NET_ERROR.code || errorCode == SummaryErrorCode.ASR_TASK_NET_TIMEOUT.code || errorCode == SummaryErrorCode.ASR_PARAM_INVALID.code || errorCode == SummaryErrorCode.ASR_AUTH_FAIL.code || errorCode == SummaryErrorCode.ASR_NETTY_SERVER_EXCEPTION.code || errorCode == SummaryErrorCode.ASR_CHANNEL_ALREADY_CLOSED.code) {
            mAsrErrorFlag.set(true)
        }
    }

    /**
     * Builds the path filesDir/summary/<name>_.txt, creating the folder and, when isCreate is
     * true, the file. For example, a call id "abc" gives .../summary/abc_.txt. A failed
     * createNewFile is only logged and the path is still returned.
     */
    private fun getSummaryFilePath(fileName: String, isCreate: Boolean = true): String {
        val file = File(AccessibilityApplication.getAppContext().filesDir, FILE_FOLDER)
        if (!file.exists()) {
            file.mkdirs()
        }
        val txtFile = File(file, "${fileName}_.txt")
        if (!txtFile.exists() && isCreate) {
            try {
                txtFile.createNewFile()
            } catch (e: Throwable) {
                AppLog.e(TAG, "createTxtNewFile:" + e.message)
            }
        }
        return txtFile.absolutePath
    }

    /**
     * The listener is registered again so results flushed after the stop still reach
     * parseCallData. Stopping comes before cacheEndDuration, so the recorded end covers the final
     * audio.
     */
    private fun flushAsrPool() {
        rtasrHandler.registerRtasrListener(TAG, rtasrListener)
        AppLog.i(TAG, "flushAsrPool(), flush asr result:$isError")
        releaseRtasr()
        mSummaryManager.scheduleCallEnd()
        mAudioTimer.cacheEndDuration()
    }

    /**
     * Built from mCallId alone; whether the mp3 exists is not checked.
     */
    private val mp3ContentUri: String
        get() = Uri.parse("content://com.coloros.accessibilityassistant.fileprovider/files/$mCallId.mp3").toString()

    /**
     * Every read rewrites the transcript file from the current asrResults. Any failure while
     * formatting or writing returns null. close runs on both outcomes, before the URI is created
     * and granted to the note app.
     */
    private val txtFileUri: Uri?
        get() {
            val txtPath = getSummaryFilePath(mCallId)
            val bw = BufferedWriter(FileWriter(txtPath))
            val writeResult = runCatching {
                // Multiple-people mode counts only for third-party calls.
                val isMultipleRole = isThirdCall && callSummaryInfo?.isMultiplePeopleMode == true
                AppLog.i(TAG, "getTxtFileUri isIgnoreRole:$isMultipleRole")
                val formatSaveBean = FormatSaveNoteDataBean()
                val startDuration = if (mNoteType.get()) 0L else mAudioTimer.startElapsed
                formatSaveBean.formatNoteTxt(
                    startDuration,
                    asrResults,
                    isMultipleRole,
                    mCallBack?.getDefaultFooter()
                )
                AppLog.d(
                    TAG,
                    "getTxtFileUri content size: " + formatSaveBean.l.size + " m:" + asrResults.size
                )
                bw.write(GsonUtil.toJson(formatSaveBean))
                bw.flush()
            }
            runCatching { bw.close() }
            if (writeResult.isFailure) {
                return null
            }
            val uri = NoteUtils.getFileUri(txtPath)
            AppLog.d(TAG, "getUriForFile: grantUriPermission uri= $uri")
            NoteUtils.grantNotePermission(uri)
            return uri
        }

    private fun grantMp3Uri() {
        val extras = Bundle()
        extras.putString("asr_param_call_id", callId)
        extras.putString("asr_param_share_audio_package_name", NOTE_PACKAGE_NAME)
        rtasrHandler.grantUri(extras)
        AppLog.d(TAG, "grantMp3Uri")
        reportStartTrack("grantMp3Uri")
    }

    private fun scheduleInitNetTips() {
        ThreadUtils.executeOnPool(START_TIME_DELAY_MILS) { initNetTips() }
    }

    /**
     * Asks the handler whether the offline model is in use and tells SmoothWorkManager. Offline
     * with low AI memory shows a close-apps tip; cloud mode without a network shows a
     * connect-to-internet tip.
     */
    private fun initNetTips() {
        mIsOfflineModel = rtasrHandler.isUserOfflineModel()
        AppLog.i(TAG, "initNetTips isOfflineModel:$mIsOfflineModel")
        mSmoothWorkManager.setModelType(mIsOfflineModel)
        if (mIsOfflineModel) {
            val isAiUnitLowMemory: Boolean = SettingUtils.isAiUnitLowMemory()
            AppLog.i(TAG, "startCallAsr isAiUnitLowMemory:$isAiUnitLowMemory")
            SummaryDataTrackReporter.reportEventCallMem(isAiUnitLowMemory)
            if (isAiUnitLowMemory) ViewAnimUtils.showMessageByIdWithDuration(
                R.string.please_close_some_applications, R.drawable.global_logo
            )
        }
        SummaryDataTrackReporter.reportEventCallType(!mIsOfflineModel)
        if (!mIsOfflineModel && !NetUtils.isNetworkConnected()) {
            ViewAnimUtils.showMessageByIdWithDuration(
                R.string.please_connect_to_internet, R.drawable.global_logo
            )
        }
    }

    private fun isRecycleOrCache(): Boolean {
        return isRecycleCache || isCache
    }

    /**
     * parse asr result callback
     */
    private fun parseCallData(asrResult: AsrResult?) {
        // A null voiceResult, or JSON that Gson cannot map, leaves nothing to parse, so nothing
        // changes.
        val isThirdCall = isThirdCall
        val data = asrResult?.voiceResult

        val asrInfo = if (null != data) {
            GsonUtil.fromJson(data, ParseCallDataInfoType().type) as CallAsrDto?
        } else {
            null
        }

        asrInfo?.let {
            // Safe to force-unwrap, because a non-null DTO can only come from a non-null
            // asrResult; an index of -1 marks data as cached.
            isCache = (asrResult!!.index == -1)
            val allData = it.getAllData()
            // Each sentence is stamped with the DTO's call id, marked as third-call sourced when
            // applicable, filtered for sensitive words, stored, queued for smoothing and converted
            // into a dialog entry for the summary.
            allData.first.forEach { info ->
                info.callId = asrInfo.callId

                if (callSummaryInfo != null && this.isThirdCall) {
                    info.localSupportSummaryType = CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL
                    AppLog.i(TAG, "parseCallData from third call")
                }
                info.asyncDealWithSensitiveWord()
                // Keyed by union id, so a sentence sent again overwrites its earlier text instead
                // of adding a line.
                asrResults[info.getUnionId()] = info

                mSmoothWorkManager.addCacheData(info.getUnionId().toString(), info.chatWords ?: "")

                val callInfo = CallDialogInfo()
                info.toCallDialogInfo(
                    callInfo,
                    mCallBack?.getDefaultFooter(),
                )
                mSummaryManager.addCallDialogInfo(callInfo)
            }
            AppLog.d(
                TAG,
                "parseCallData asrNum:${allData.first.size} summaryList:${allData.second.size}",
            )
            if (allData.first.isNotEmpty()) {
                // A model type flag that is null or false counts as not offline, so the flag is true
                // for those as well as for every third-party call.
                val flag = isThirdCall || mSummaryManager.getModelTypeFlag() != true
                mSummaryManager.setCallingFlag(flag)
                mSummaryManager.startAsyncSummary()
                // When the two lists differ in size, smoothing restarts with no delay. For
                // example, 3 recognized sentences against 2 summary entries triggers a restart.
                if (allData.first.size != allData.second.size) {
                    mSmoothWorkManager.reStartNextSmooth(0L)
                }
            }
        }
    }

    /**
     * parse retry asr data
     */
    private fun parseRetryAsrData(asrResult: String?) {
        // Only a DTO that reports success is applied. That clears any stored error and marks the
        // summary as calling before the lists are merged.
        val asrInfo = if (null != asrResult) {
            GsonUtil.fromJson(asrResult, ParseRetryAsrDataInfoType().type) as RecordAsrDto?
        } else {
            null
        }

        asrInfo?.let {
            if (it.isSuccess()) {
                AppLog.d(
                    tag = "GlobalAsrWorkManager",
                    message = "parseRetryAsrData(),${asrInfo.data?.sentences?.size}",
                )
                isError = false
                mErrorCode = 0
                mSummaryManager.setCallingFlag(true)
                val allData = asrInfo.getAllData(mCallId)
                // The second list feeds only the summary manager, as dialog entries with no
                // footer; the first list feeds only asrResults. Both are tagged video when the
                // call is a video call and third-call otherwise.
                allData.second.forEach info@{ info ->
                    AppLog.d(
                        tag = "GlobalAsrWorkManager",
                        message = "parseRetryAsrData(),${info.chatWords} current summary type is ${info.localSupportSummaryType}",
                    )
                    info.localSupportSummaryType = if (callSummaryInfo != null && callSummaryInfo.isVideoType) {
                        CallAsrInfo.ASR_SOURCE_TYPE_VIDEO
                    } else {
                        CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL
                    }
                    val callInfo = CallDialogInfo()
                    info.toCallDialogInfo(callInfo, null)
                    mSummaryManager.addCallDialogInfo(callInfo)
                }
                allData.first.forEach info@{ info ->
                    info.localSupportSummaryType = if (callSummaryInfo != null && callSummaryInfo.isVideoType) {
                        CallAsrInfo.ASR_SOURCE_TYPE_VIDEO
                    } else {
                        CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL
                    }
                    info.asyncDealWithSensitiveWord()
                    asrResults[info.getUnionId()] = info
                }

                AppLog.d(
                    tag = "GlobalAsrWorkManager",
                    message = "parseCallData asrNum:${allData.first.size} summaryList:${allData.second.size}",
                )
                if (allData.first.isNotEmpty()) {
                    AppLog.i(
                        tag = "GlobalAsrWorkManager",
                        message = "parseCallData language:${allData.first[0].languageCode}",
                    )
                }
            }
        }
    }

    /**
     * All tracking events carry both the telephony id and the session id, prefixed with this
     * class's name.
     */
    private fun reportStartTrack(msg: String) {
        SummaryDataTrackReporter.reportTrackEvent(
            "1",
            "",
            telCallId,
            mCallId,
            "AsrWorkManager $msg",
        )
    }

    /**
     * Always restarts as a retry, so the flush and the wait-flag guard in startCreateSummary are
     * skipped.
     */
    private fun reCreateSummary(isDeleteSummarySql: Boolean) {
        reportStartTrack("reCreateSummary ")
        startCreateSummary(true)
    }

    /**
     * Any failure from the handler is logged and swallowed, so callers never see it.
     */
    fun changeLanguage(languageCode: String) {
        try {
            rtasrHandler.changeLanguage(languageCode)
        } catch (e: Throwable) {
            AppLog.e(TAG, "changeLanguage error : ${e.message}")
        }
    }

    /**
     * @return true if asr should be retried
     */
    fun shouldRetryAsr(): Boolean {
        // Offline mode never retries and leaves the error code as it is. Otherwise the error code
        // is cleared and the sticky flag set by flagErrorCode decides.
        AppLog.i(TAG, "current is offline model ${mSummaryManager.getModelTypeFlag()}")
        if (mSummaryManager.getModelTypeFlag() == true) {
            return false
        }
        mErrorCode = 0

        return mAsrErrorFlag.get()
    }

    /**
     * Clears the retry flag and switches the transcript to zero-based offsets, merges the retry
     * JSON, then starts a retry summary built from the merged results.
     */
    fun applyNoteType(asrResult: String) {
        AppLog.d(TAG, "current noteType is $asrResult")
        mAsrErrorFlag.set(false)
        mNoteType.set(true)
        parseRetryAsrData(asrResult)
        startCreateSummary(true)
    }

    /**
     * countDown releases any thread blocked in blockWaitAsrError before the listener is removed
     * and the handler destroyed. Clearing pendingResults affects SmoothWorkManager too, since it
     * shares the map.
     */
    fun destroy() {
        AppLog.d(TAG, "destroy")
        mSummaryManager.destroy()
        mSmoothWorkManager.release()
        asrResults.clear()
        pendingResults.clear()
        TranslateClients.getTranslateEngine().setCallback(null)
        mAsyncThreadExecutor.countDown()
        mWaitQueryFlag.set(false)
        mRetryFlag.set(false)
        rtasrHandler.unRegisterRtasrListener(TAG)
        rtasrHandler.destroy()
    }

    /**
     * @return asr error code
     */
    fun getErrorCode(): Int {
        return mErrorCode
    }

    /**
     * @return true if asr failed or is not connected
     */
    fun isAsrUnavailable(): Boolean {
        return isError || !isConnected
    }

    fun getCacheAsrStatus(): CacheAsrStatus? {
        return mSummaryManager.getCacheAsrStatusWithLog()
    }

    /**
     * @return call summary info
     */
    fun getCallSummaryInfo(): CallSummaryInfo? {
        return callSummaryInfo
    }

    fun isOfflineModel(): Boolean {
        return mIsOfflineModel
    }

    /**
     * The two paths are derived from the handler's temp path and mCallId only; whether the files
     * exist is not checked.
     */
    val tempAacFiles: ArrayList<String>
        /**
         * @return temp aac files
         */
        get() {
            val tmpAacFiles = ArrayList<String>()
            val tmpPath = rtasrHandler.getTmpPath()
            tmpAacFiles.add("$tmpPath/${mCallId}-tmp1.aac")
            tmpAacFiles.add("$tmpPath/${mCallId}-tmp2.aac")
            return tmpAacFiles
        }

    /**
     * @return has create summary
     */
    fun isSummaryCreated(): Boolean {
        return mSummaryManager.hasSummaryText()
    }

    /**
     * @return asr and summary ing
     */
    fun isSummaryRunning(): Boolean {
        return mSummaryManager.summaryRunning.get()
    }

    /**
     * @return has asr data
     */
    fun isTranscriptReady(): Boolean {
        // Uses the summary manager's own cached status rather than this class's asrResults.
        return mSummaryManager.getCacheAsrStatusWithLog().length > 0
    }

    /**
     * @return is waiting asr result
     */
    fun isAsrPending(): Boolean {
        return mSummaryManager.summarying.get()
    }

    fun getSummaryManager(): SummaryWorkManager {
        return mSummaryManager
    }

    fun getTelCallId(): String {
        return telCallId
    }

    fun getAudioTimer(): AsrTimeTracker {
        return mAudioTimer
    }

    fun getSummaryCallback(): WrapCallBack? {
        return mCallBack
    }

    fun isSummaryQueued(): Boolean {
        return mSummaryManager.summarying.get()
    }

    fun isSummaryCached(): Boolean {
        return mSummaryManager.summaryData.lastFinishData != null
    }

    /**
     * Reads the same summaryRunning flag as isSummaryRunning.
     */
    fun isRetryingSummary(): Boolean {
        return mSummaryManager.summaryRunning.get()
    }

    fun resetSummaryState() {
        mSummaryManager.resetErrorCode()
    }

    /**
     * Sets up extras, registers the listener before startRecord so early callbacks are caught,
     * then schedules the network tips. A failure sets ASR_START_ERROR and reports it to the
     * callback; smoothing starts and the start is tracked in both cases.
     */
    fun startCallAsr() {
        asrParams.extras.putString("asr_param_call_id", mCallId)
        asrParams.extras.putBoolean("asr_param_exclude_sensitive", SubtitlePrefDb.isExcludeSensitive())
        asrParams.extras.putString("asr_param_share_audio_package_name", NOTE_PACKAGE_NAME)

        asrParams.extras.putInt("asr_param_request_duration", PARAMS_BROADCAST_INTERVAL_MS)
        asrParams.extras.putInt("asr_param_query_duration", PARAMS_NO_ASR_RESULT_MS)
        asrParams.extras.putInt("asr_param_end_query_duration", PARAMS_NO_ASR_RESULT_AFTER_CREATE_SUMMARY_MS)
        asrParams.extras.putBoolean("asr_param_offline_version", true)
        asrParams.extras.putInt("asr_param_call_type", this.callSummaryInfo?.callType ?: 0)
        asrParams.extras.putInt("asr_param_call_pid", this.callSummaryInfo?.pid ?: -1)
        // Third-party calls always force cloud recognition.
        if (isThirdCall) asrParams.extras.putBoolean("asr_param_force_cloud", true)
        val language = this.callSummaryInfo?.language
        // With the feature disabled, a phone call also forces cloud and takes the call's language,
        // when one is given, as both source and target.
        if (VersionUtils.isFeatureDisabled()) {
            if (callSummaryInfo != null && callSummaryInfo.isCallType) {
                asrParams.extras.putBoolean("asr_param_force_cloud", true)
                AppLog.d(TAG, "startCallAsr language : $language")
                if (!language.isNullOrEmpty()) {
                    asrParams.languageFrom = language
                    asrParams.targetLanguage = language
                    AppLog.d(TAG, "startCallAsr languageFrom : $language, languageTo : $language")
                }
            }
        }
        asrParams.extras.putInt("asr_param_end_timeout", PARAMS_NO_ASR_RESULT_RETRY_MS)
        try {
            rtasrHandler.setConfig(asrParams)
            rtasrHandler.registerRtasrListener(TAG, rtasrListener)
            rtasrHandler.startRecord()

            // The supported language list is refreshed only on the same feature-disabled
            // phone-call path, and only after recording started without an exception.
            if (VersionUtils.isFeatureDisabled()) {
                if (callSummaryInfo != null && callSummaryInfo.isCallType) {
                    SupportLanguageRequest.updateSupportLanguageList()
                }
            }

            AppLog.i(TAG, "startCallAsr()")
            scheduleInitNetTips()
        } catch (e: Throwable) {
            AppLog.e(TAG, "startCallAsr(),error ${e.message}")
            isError = true
            mErrorCode = SummaryErrorCode.ASR_START_ERROR.code
            mCallBack?.onAsrAidlError(isConnected, isError, mErrorCode)
        }
        mSmoothWorkManager.start()
        reportStartTrack("startCallAsr")
    }

    /**
     * When the service binds, the engines for the call kind are checked, mp3 access is granted and
     * the connection is marked. The method then returns early for a retry, a pending summary wait
     * or a running summary process; otherwise it starts recording or reports that summary
     * generation started.
     */
    fun registerCallbacks() {
        TranslateClients.getTranslateEngine()
            .setCallback(object : TranslationClient.TranslationCallback() {
                override fun onServiceBound() {
                    if (mStopFlag.get()) {
                        AppLog.w(TAG, "onConnectSuccess reject")
                        return
                    }

                    if (isThirdCall) {
                        AppLog.w(TAG, "onConnectSuccess isThirdCall")
                        TranslateClients.getTranslateEngine().checkThirdCallEngine()
                        TranslateClients.getTranslateEngine().checkMixAudioEngine()
                    } else {
                        AppLog.w(TAG, "onConnectSuccess iscall")
                        TranslateClients.getTranslateEngine().checkRecordCallEngine()
                        TranslateClients.getTranslateEngine().checkMixAudioEngine()
                    }
                    AppLog.w(TAG, "onConnectSuccess")

                    ThreadUtils.postToMainDelayed { grantMp3Uri() }
                    isConnected = true
                    // A retry marks the connection but never restarts recognition.
                    if (mRetryFlag.get()) {
                        AppLog.e(TAG, "onConnectSuccess retry process")
                        return
                    }

                    // While a summary waits, recognition is not restarted; a pause over 2000 ms is
                    // stored as a connect-after-summary error.
                    if (mWaitQueryFlag.get()) {
                        if (mAudioTimer.getPauseDuration() > DISCONNECT_MILLS) {
                            isError = true
                            mErrorCode = SummaryErrorCode.ASR_CONNECT_AFTER_SUMMARY.code
                        }
                        AppLog.e(TAG, "onConnectSuccess  summary... wait asr")
                        reportStartTrack("wait asr end")
                        return
                    }

                    if (CallingSummaryCardProxyView.getInstance().isSummaryProcessRunning()) {
                        if (mWaitQueryFlag.get() && mAudioTimer.getPauseDuration() > DISCONNECT_MILLS) {
                            isError = true
                            mErrorCode = SummaryErrorCode.ASR_CONNECT_AFTER_SUMMARY.code
                        }
                        AppLog.e(TAG, "onConnectSuccess summary...")
                        reportStartTrack("wait summing")
                        return
                    }

                    // When the record permission check returns false, the code falls through and
                    // only posts onSummaryGenerateStart.
                    val alreadyStarted = TranslateClients.getTranslateEngine().checkRecordPermission(
                        AccessibilityApplication.getAppContext(),
                    )
                    if (alreadyStarted) {
                        // Only the first successful binding caches the start time and asks the
                        // callback. Its answer becomes isRecordStart, and a null callback counts
                        // as false.
                        if (!isRecordStart) {
                            mAudioTimer.cacheStartTime()
                            isRecordStart = mCallBack?.onAsrConnectSuccess(
                                isConnected,
                                isError,
                                mErrorCode,
                            ) ?: false
                        }
                        AppLog.d(TAG, "isRecordStart:$isRecordStart")
                        if (!isRecordStart || mCallBack?.isCallDied() == true) {
                            AppLog.e(TAG, "onConnectSuccess call died")
                            reportStartTrack("onConnectSuccess call died")
                            return
                        }
                        // Starts recognition directly, or defers it to MixAudioCompleteListener
                        // until the prompt audio mix finishes.
                        if (MixPromptAudioManager.isNeedMixAudio(
                                true,
                                callSummaryInfo?.isForceMixAudio,
                            )
                        ) {
                            AppLog.i(TAG, "mixCallAudio")
                            MixPromptAudioManager.startVoipMix(
                                this@AsrWorkManager.callId,
                                MixAudioCompleteListener(this@AsrWorkManager),
                            )
                        } else {
                            startCallAsr()
                        }
                        return
                    }
                    ThreadUtils.postToMain {
                        mCallBack?.onSummaryGenerateStart()
                    }
                }

                // The loss of connection is passed to the callback together with the current error
                // state; onBinderDied below does the same.
                override fun onError(error: String?) {
                    AppLog.w(TAG, "onConnectFailed: $error")
                    isConnected = false
                    mCallBack?.onAsrConnectFailed(isConnected, isError, mErrorCode)
                }

                override fun onBinderDied() {
                    AppLog.w(TAG, "onBinderDied")
                    isConnected = false
                    mCallBack?.onAsrConnectDied(isConnected, isError, mErrorCode)
                }
            })
        // The timer is reset before the service starts, 200 ms later on the pool; the engines are
        // checked once the service is bound.
        ThreadUtils.executeOnPool(START_TIME_DELAY_MILS) {
            mAudioTimer.cacheStartTime()
            TranslateClients.getTranslateEngine().startTranslationService()
        }
    }

    /**
     * @param isRetry true when the summary is created again for a retry
     */
    fun startCreateSummary(isRetry: Boolean = false, bundle: Bundle? = null) {
        // A non-retry call is ignored while a summary wait is pending. A retry resets summarying
        // and the stop flag, starts the summary from a snapshot and releases the waiter at once,
        // without flushing. A normal start flushes the recognizer first and releases the waiter
        // only when the stored code counts as an asr failure.
        AppLog.d(TAG, "startCreateSummary(),waitQueryTime:${mWaitQueryFlag.get()} isRetry:$isRetry")
        if (!isRetry && mWaitQueryFlag.get()) return
        mRetryFlag.set(isRetry)
        mWaitQueryFlag.set(true)
        grantMp3Uri()
        reportStartTrack("startCreateSummary flag:$mRetryFlag")
        if (mRetryFlag.get()) {
            mSummaryManager.summarying.set(false)
            mSummaryManager.stopExitFlag.set(false)
            val cacheAsrStatus = CacheAsrStatus()
            cacheAsrStatus.errorCode = mErrorCode
            cacheAsrStatus.length = asrResults.size
            cacheAsrStatus.asrShort = true
            mSummaryManager.startSummary(
                mSummaryCallBack,
                cacheAsrStatus,
            )
            mAsyncThreadExecutor.countDown()
            AppLog.d(TAG, "startCreateSummary(),retrySummary")
            return
        }
        flushAsrPool()
        val isAsrFailed = ErrorCodeHelper.isAsrFailError(mErrorCode)
        val cacheAsrStatus = CacheAsrStatus()
        cacheAsrStatus.errorCode = mErrorCode
        cacheAsrStatus.length = asrResults.size
        cacheAsrStatus.asrShort = true
        mSummaryManager.startSummary(
            mSummaryCallBack,
            cacheAsrStatus,
        )
        if (isAsrFailed) {
            mAsyncThreadExecutor.countDown()
        }
        reportStartTrack("startCreateSummary isCache:$isCache isError:$mErrorCode isAsrFail:$isAsrFailed isRecycle:${isRecycleOrCache()}")
    }

    /**
     * mix the end prompt audio into the call
     */
    fun startMixEndPrompt() {
        AppLog.i(TAG, "startMixEndPromptAudio")
        // The end prompt is mixed only when MixPromptAudioManager says mixing is needed for this
        // call.
        if (MixPromptAudioManager.isNeedMixAudio(true, callSummaryInfo?.isForceMixAudio)) {
            MixPromptAudioManager.startCallMix(mCallId)
        }
    }

    /**
     * Stops the recognizer and releases smoothing; the listener stays registered.
     */
    fun releaseRtasr() {
        rtasrHandler.stop()
        mSmoothWorkManager.release()
    }

    /**
     * stop asr
     */
    fun stopAsrOrSummary(isStopAsr: Boolean = false, asrUnavailable: Boolean = false) {
        // Runs once: later calls return immediately. The stop flag is set before anything else so
        // that in-flight callbacks are rejected; the recognizer is stopped only when asked, and
        // the waiter is released.
        AppLog.d(TAG, "stopAsrOrSummary isStopFlag:${mStopFlag.get()}")
        if (mStopFlag.get()) {
            return
        }
        mStopFlag.set(true)
        if (isStopAsr) {
            rtasrHandler.stop()
        }
        mSummaryManager.stopSummaryExit(mCallId)
        mAsyncThreadExecutor.countDown()
    }

    /**
     * stop playing the prompt audio
     */
    fun stopPlayPrompt() {
        AppLog.i(TAG, "stopPlayPrompt")
        // Mirrors startMixEndPrompt, with the same mixing check.
        if (MixPromptAudioManager.isNeedMixAudio(true, callSummaryInfo?.isForceMixAudio)) {
            MixPromptAudioManager.stopCallMix(mCallId)
        }
    }

    /**
     * starts call asr once prompt audio mixing completes, unless the call died
     */
    private class MixAudioCompleteListener(
        private val mManager: AsrWorkManager,
    ) : MixPromptAudioManager.PromptListener {
        /**
         * Called when prompt mixing ends. Recognition is skipped if the callback reports the call
         * died, and a null callback does not count as died.
         */
        override fun onFinished() {
            AppLog.i(
                TAG,
                "onMixAudioComplete  isCallDied:${mManager.getSummaryCallback()?.isCallDied()}",
            )
            if (mManager.getSummaryCallback()?.isCallDied() == true) {
                return
            }
            AppLog.i(TAG, "onMixAudioComplete  startCallAsr")
            mManager.startCallAsr()
        }
    }
}
