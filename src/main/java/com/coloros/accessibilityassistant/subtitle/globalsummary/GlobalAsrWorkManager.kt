/*
 * Runs one recording summary session: it binds to the translation service, starts or joins the
 * shared recorder and speech recognition, and turns each recognition result into sentence records
 * and dialog entries for the summary processor. Control starts at connectService, continues in the
 * bind callback with startCallAsr, and ends with startCreateSummary or stopRecord, which stop
 * capture and wait for the audio file before the summary runs. The status callback, the summary
 * callback object and the public methods share the error code, the session id and the atomic
 * flags. The flags mark a requested summary, a retry in progress and a stop, and they reject
 * callbacks that arrive too late. destroy unregisters everything and clears the cached sentences.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.repository.WrapShortRTAsrEngineHandler
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryLifecycleCallback
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalAsrDataTransform.transform
import com.coloros.accessibilityassistant.subtitle.callsummary.work.SummaryWorkManager as ConversationMessageProcessor
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryCallback
import com.coloros.accessibilityassistant.subtitle.callsummary.work.AsrTimeTracker
import com.coloros.accessibilityassistant.subtitle.callsummary.work.AsrResultObserver
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.RecordAsrDto
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.FormatSaveNoteDataBean
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.RecordCacheType
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageRequest
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import errorcode.ErrorCodeHelper as AsrCodeUtil
import errorcode.SummaryErrorCode as AsrRetCode
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 总结工作管理类
 * 音频录制，asr任务参数修改
 */
class GlobalAsrWorkManager(private val mGlobalSummaryView: GlobalSummaryCardProxyView,
                           private var mSessionId: String, private var mGlobalSummaryInfo: GlobalSummaryInfo?,
                           private var mLifecycleCallback: SummaryLifecycleCallback?) {

    // 服务是否连接成功
    @Volatile
    private var mIsServiceConnectSuccess = false

    /**
     * Set to true on any status code other than complete or network-connected, when starting
     * recognition throws, and when the service connects after a summary was requested. It is
     * cleared by each real-time result, by a successful retry parse, and by task-complete unless
     * the stored code is the AI unit disconnect code. isError reports it together with the service
     * connection state.
     */
    @Volatile
    private var mIsAsrError = false

    /**
     * Last status code, where 0 means no error. It is copied into every CacheAsrStatus, passed to
     * the lifecycle callbacks and used by AsrCodeUtil.isAsrFail in startCreateSummary.
     * needReconnectAfterServerDestroy also resets it to 0 as a side effect.
     */
    @Volatile
    private var mAsrErrorCode = 0

    // asr需要回收缓存
    @Volatile
    private var isAsrNeedRecycleFlag = false

    /**
     * Holds the boolean that the lifecycle callback's onConnectSuccess returned. Once it is true,
     * every later onServiceBound returns at its first check, and onVoiceData forwards audio writes
     * only while it is true.
     */
    @Volatile
    private var mIsRecordStart = false

    //当前唯一返回
    private var mUniqueId: String = UUID.randomUUID().toString()

    //asr线程处理结果排序
    private val mAsrDtoSequence = TreeMap<Long, CallAsrInfo>()

    //summary线程处理结果排序
    private val mSummarySequence = TreeMap<Long, CallAsrInfo>()

    //任务事件
    private val mConversationMessageProcessor: ConversationMessageProcessor = ConversationMessageProcessor(mSessionId, mLifecycleCallback as? CallSummaryCallback, mUniqueId, mGlobalSummaryInfo?.callType ?: 9)
    /**
     * The property getter would otherwise get the same JVM name as the explicit getSummaryWorker
     * function below, so it is renamed. Both accessors return the same processor instance.
     */
    @get:JvmName("summaryWorkerValue")
    val summaryWorker get() = mConversationMessageProcessor
    fun getSummaryWorker() = mConversationMessageProcessor

    //任务处理
    private val mWorkHandlerThreader: AsrResultObserver = AsrResultObserver()

    // 音频文件保存完成回调是否待执行
    private var mNeedWriteFlag = AtomicBoolean(false)

    //超时处理
    private var mChangeAsrHandler: Handler? = null

    /**
     * Counts restarts after init or network errors. It is reset to 0 whenever startCallAsr starts
     * recognition fresh, in stopAsrOrSummary and in destroy, so the limit of three applies again
     * after each of these.
     */
    @Volatile
    private var retryCount = AtomicInteger(0)

    //录音时长记录
    private val mRecordListener: AsrTimeTracker = AsrTimeTracker()

    // 是否是离线模型
    @Volatile
    private var mIsOfflineModel = false

    /**
     * 服务连接回调
     */
    private val mAsrTaskCallback = object : TranslationClient.TranslationCallback() {

        // Checks run in a fixed order before any recording starts: already recording, stopped,
        // retry in progress, summary already requested, and summary running in the view. Only if
        // none of them applies does it go on to the active-call check.
        override fun onServiceBound() {
            if (mIsRecordStart) {
                AppLog.warn(TAG, "onConnectSuccess isRecordStarted reject")
                return
            }

            // After stopAsrOrSummary nothing new is started, because the stop flag is never
            // cleared in this class.
            if (isStopFlag.get()) {
                AppLog.warn(TAG, "onConnectSuccess isStopFlag reject")
                return
            }
            AppLog.warn(TAG, "onConnectSuccess isThirdCall")

            AppLog.warn(TAG, "onConnectSuccess")
            // The audio file URI is granted on the pool before the early returns below, so the
            // grant still happens when recording is rejected.
            ThreadUtils.executeOnPool { grantMp3Uri() }
            mIsServiceConnectSuccess = true
            // A retry summary works from the text it already has, so a reconnect during the retry
            // does not start a new recording.
            if (retryFlag.get()) {
                AppLog.error(TAG, "onConnectSuccess retry process")
                return
            }
            // startCreateSummary has already run, so any sentences from this connection would
            // arrive after the summary cut-off. The session is marked with the
            // connect-after-summary error instead of being started.
            if (waitQueryTime.get()) {
                mIsAsrError = true
                mAsrErrorCode = AsrRetCode.ASR_CONNECT_AFTER_SUMMARY.code
                AppLog.error(TAG, "onConnectSuccess  summary... wait asr")
                reportSummaryTrack("wait asr end")
                return
            }
            // While the view shows a summary being processed, no recording is started; the track
            // report records the wait.
            if (mGlobalSummaryView.isSummaryProcessRunning) {
                if (waitQueryTime.get()) {
                    mIsAsrError = true
                    mAsrErrorCode = AsrRetCode.ASR_CONNECT_AFTER_SUMMARY.code
                }
                AppLog.error(TAG, "onConnectSuccess summary...")
                reportSummaryTrack("wait summing")
                return
            }
            // 判断本端链路
            if ((getCallbackFun() as? WrapCallBack)?.isCallActive() == true) {
                // The start time is cached before asking the callback, so the tracker's span
                // begins before the callback decides whether recording began.
                if (!mIsRecordStart) {
                    mRecordListener.cacheStartTime()
                    mIsRecordStart = getCallbackFun()?.onConnectSuccess(mIsServiceConnectSuccess, mIsAsrError, mAsrErrorCode) ?: false
                }

                AppLog.debug(TAG, "isRecordStart:$mIsRecordStart")
                // The callback may report the call as died between connecting and this point; in
                // that case recognition is not started and only a track report is sent.
                if (mIsRecordStart && getCallbackFun()?.isCallDied() != true) {
                    // When a prompt has to be mixed in, startCallAsr and cacheCommonData are
                    // deferred until the mix manager reports onFinished. Otherwise they run at
                    // once on this callback's thread.
                    if (MixPromptAudioManager.isNeedMixAudio()) {
                        AppLog.debug(TAG, "summary mixVoipStartPromptAudio")
                        MixPromptAudioManager.startVoipMix(mUniqueId, object : MixPromptAudioManager.PromptListener {
                            override fun onFinished() {
                                AppLog.debug(TAG, "summary onMixAudioComplete  startCallAsr")
                                startCallAsr()
                                cacheCommonData()
                            }
                        })
                    } else {
                        AppLog.debug(TAG, "summary startCallAsr")
                        startCallAsr()
                        cacheCommonData()
                    }
                } else {
                    AppLog.error(TAG, "onConnectSuccess call died")
                    reportSummaryTrack("onConnectSuccess call died")
                }
            } else {
                // The callback is told that the call is not active on the main thread, and
                // recording is not started.
                ThreadUtils.postToMain {
                    getCallbackFun()?.onCallNotActive()
                }
            }
        }

        // Connection failure clears the connected state, so isError returns true from now on
        // whatever the ASR error flag holds.
        override fun onError(error: String?) {
            AppLog.warn(TAG, "onConnectFailed: $error")
            mIsServiceConnectSuccess = false
            getCallbackFun()?.onConnectFailed(mIsServiceConnectSuccess, mIsAsrError, mAsrErrorCode)
        }

        // A dead binder is handled like a failed connection: the state is cleared and the callback
        // receives the current error pair.
        override fun onBinderDied() {
            AppLog.warn(TAG, "onBinderDied")
            mIsServiceConnectSuccess = false
            getCallbackFun()?.onBinderDied(mIsServiceConnectSuccess, mIsAsrError, mAsrErrorCode)
        }
    }

    /**
     * Receives recorder and recognition events, registered with GlobalRecordManager under the
     * current session id. Most handlers do nothing once the stop flag is set.
     */
    private val mRecordCallback: WrapTranslateListener = object : WrapTranslateListener() {

        // The recorder reports a new recognition id; switchAsrId adopts it here and moves the
        // callback and cache registrations to the new id.
        override fun updateAsrId(oldCallId: String, newCallId: String) {
            super.updateAsrId(oldCallId, newCallId)
            switchAsrId(oldCallId, newCallId)
        }

        override fun onTranslateResult(result: AsrTranslateResult?) {
            AppLog.debug(TAG, "onTranslateResult()")
        }

        // Each real-time result clears the stored error before parsing, so a transient error
        // followed by new text no longer counts as failure.
        override fun onRtasrResult(result: AsrResult?) {
            if (isStopFlag.get()) {
                AppLog.warn(TAG, "onRtasrResult reject")
                return
            }
            mAsrErrorCode = 0
            mIsAsrError = false
            val value = result?.voiceResult
            AppLog.debug(TAG, "onRtasrResult()," + value?.length)
            parseCallData(result)
        }

        // Retried recognition text replaces state through parseRetryAsrData, and the summary is
        // then requested again on the retry path.
        override fun onRetryAsrResult(result: String?) {
            if (isStopFlag.get()) {
                AppLog.warn(TAG, "onRetryAsrResult reject")
                return
            }
            AppLog.debug(TAG, "onRetryAsrResult()," + result?.length)
            parseRetryAsrData(result)
            startCreateSummary(true, null, null)
        }

        // The audio bytes are not used here; each chunk only records the recording start time in
        // the tracker and asks the lifecycle callback to write audio.
        override fun onVoiceData(data: ByteArray?) {
            AppLog.info(TAG, "onVoiceData isRecordStarted:$mIsRecordStart")
            if (mIsRecordStart) {
                mRecordListener.cacheRecordStartTime()
                writeAudio()
            }
        }

        // Negative running types are ignored. Other values are handed to initNetTips on the pool,
        // which decides offline or online mode and shows the matching hints.
        override fun setRunningType(runningType: Int) {
            AppLog.info(TAG, "setRunningType runningType:$runningType")
            if (runningType >= 0) {
                initRunningType(runningType)
            }
        }

        override fun onVoiceVolume(volume: Double) {
        }

        override fun onStart() {
            AppLog.debug(TAG, "onStart()")
            getCallbackFun()?.onStart()
        }

        override fun onStop() {
            AppLog.debug(TAG, "onStop()")
            getCallbackFun()?.onStop()
        }

        // Codes are handled in a fixed order. Init or network errors get delayed retries, long
        // silence notifies the callback, network-connected is ignored, and task-complete releases
        // the waiter. Every other code, including the cases that fall through, is stored as the
        // current error.
        override fun onResultStatus(from: Int, code: Int, msg: String?) {
            AppLog.debug(TAG, "onResultStatus(), from: $from, code: $code, msg: $msg")
            if (isStopFlag.get()) {
                AppLog.warn(TAG, "onResultStatus reject")
                return
            }

            // After three scheduled restarts have been used, the retry branch is skipped, a
            // connect-to-internet message is shown, and the code then falls through to be stored
            // as an error, which releases the waiter through startExecuteTask.
            if (code == AsrRetCode.ASR_INIT_ERROR.code || code == AsrRetCode.ASR_TASK_NET_ERROR.code) {
                AppLog.warn(TAG, "onResultStatus init asr error")
                // Retries while the count is 0, 1 or 2, so at most three delayed restarts. Each
                // runs on a new Timer 500 ms later; the count is increased when the restart is
                // scheduled, and the Timer ends after its task.
                if (retryCount.getAndIncrement() <= 2) {
                    AppLog.info(
                        TAG,
                        "onResultStatus init asr error, retry count less 3, retryCount = ${retryCount.get()}"
                    )
                    //避免频繁调用AiUnit初始化
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            AppLog.info(TAG, "onResultStatus init asr error, retry init asr")
                            GlobalRecordManager.restartAsr()
                            timer.cancel()
                        }
                    }, 500L)
                    return
                }
                // This is reached only once the retry budget is spent; the code continues below
                // after the message is shown.
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.please_connect_to_internet,
                    R.drawable.global_logo
                )
            }

            // This does not return, so a long-silence code is also stored as an error further down
            // and startExecuteTask is called.
            if (code == AsrRetCode.ASR_LONG_TIME_NO_CONTENT.code) {
                AppLog.warn(TAG, "onResultStatus asr long time no content")
                getCallbackFun()?.onAsrLongTimeNoContent()
            }

            // Network-connected returns before the error fields are touched, so it neither sets
            // nor clears an error.
            if (code == AsrRetCode.ASR_NET_CONNECT.code) {
                AppLog.info(TAG, "onResultStatus network connected")
                return
            }
            // Status from source 2 overwrites the reconnect flag every time. For example, a later
            // code outside the server-destroy list sets it back to false.
            if (from == 2) {
                mNeedReconnectAfterServerDestroy.set(isServerDestroyForCurrent(code))
            }
            // Task-complete clears the error unless the stored code is the AI unit disconnect
            // code, which is kept so the summary still sees that failure. The waiter is released
            // in both cases.
            if (code == AsrRetCode.ASR_CONNECT_TASK_COMPLETE.code) {
                if (mAsrErrorCode != AsrRetCode.AIUNIT_DISCONNECT.code) {
                    mIsAsrError = false
                    mAsrErrorCode = 0
                    AppLog.debug(TAG, "onResultStatus(),code == ASR_CONNECT_TASK_COMPLETE")
                } else {
                    AppLog.info(TAG, "onResultStatus(),code == AIUNIT_DISCONNECT")
                }
                startExecuteTask()
                return
            }
            // The code is stored as an error before the recycle check, so getErrorCode reports it
            // even in the recycle case.
            mIsAsrError = true
            mAsrErrorCode = code
            // The recycle-cache code only raises the recycle flag; unlike other errors it does not
            // call startExecuteTask here.
            if (code == AsrRetCode.ASR_ERROR_RECYCLE_CACHE.code) {
                isAsrNeedRecycleFlag = true
                AppLog.debug(TAG, "onResultStatus(),code == ASR_ERROR_RECYCLE_CACHE")
            } else {
                startExecuteTask()
            }
        }

    }

    /**
     * Set by checkIsExistNotSupportLanguage from the language codes of the cached sentences; true
     * until a check finds an unsupported code.
     */
    private var isSupportLanguage = true

    /**
     * 接口回调
     */
    private val mAsrCallback: ConversationMessageProcessor.SummaryCallBack = object : ConversationMessageProcessor.SummaryCallBack {
        // The summary processor gets a content URI under the file provider for the audio file of
        // the current session id.
        override fun getAudioPath(): String {
            return getInvokeAudioUri()
        }

        // A re-created summary always takes the retry path of startCreateSummary; it runs on the
        // pool so the caller is not blocked.
        override fun reCreateSummary(saveLocalFile: Boolean) {
            ThreadUtils.executeOnPool { doSaveSummary(saveLocalFile) }
        }

        override fun getRecordTimeInfo(): Pair<Long, Long> {
            // Milliseconds to whole seconds; for example, 65432 ms becomes 65. The tracker keeps one
            // span, from the start to the end of the recording, for both.
            return Pair(getRecordListener().endDuration / 1000L, getRecordListener().endDuration / 1000L)
        }

        // Called by the summary processor before it summarises. It first waits on the observer,
        // and if an error is stored and neither a retry nor a stop is in progress, it sleeps 5000
        // ms, asks the recorder to flush results, and waits again. It then unregisters the record
        // callback, clears the summary-requested flag and returns the error code, which may have
        // been cleared by results that arrived meanwhile.
        override fun blockWaitAsrError(): Int {
            AppLog.info(TAG, "isBlockWaitAsrError(),start")
            mWorkHandlerThreader.waitAsrFinish(2L)
            AppLog.info(TAG, "isBlockWaitAsrError(),retryFlag:${retryFlag.get()}")
            // 强制获取结果执行中，不设置状态等待
            if (mAsrErrorCode != 0 && !retryFlag.get() && !isStopFlag.get()) {
                AppLog.info(TAG, "isBlockWaitAsrError(),sleep start isErrorCode$mAsrErrorCode")
                try {
                    Thread.sleep(5000L)
                } catch (e: Throwable) {
                    AppLog.info(TAG, "isBlockWaitAsrError(),sleep 1")
                }
                // The flush runs on the pool while this thread waits, so results or a status
                // produced by the flush can update the error code before the value is returned.
                ThreadUtils.executeOnPool {
                    GlobalRecordManager.recorder.flushAsrResult(getCallId())
                    AppLog.info(TAG, "isBlockWaitAsrError(),sleep after flushAsrResult")
                }
                mWorkHandlerThreader.waitAsrFinish(2L)
                AppLog.info(TAG, "isBlockWaitAsrError(),sleep waitAsrFinish end")
            }
            // After this no recognition event for the current id reaches this manager, so
            // sentences stop being added to the caches.
            GlobalRecordManager.removeCallBack(mRecordCallback, getCallId())
            // 按照当前状态进行复位
            waitQueryTime.set(false)
            AppLog.info(TAG, "isBlockWaitAsrError(),end")
            return mAsrErrorCode
        }

        // Stopping runs on the pool and calls stopSummaryExit with the current session id.
        override fun stopSummary() {
            ThreadUtils.executeOnPool { stopSummaryTask() }
        }

        // Returns null when no summary info was given to the constructor.
        override fun getAppInfo(): String? {
            return getCallInfo()?.toAppInfo()
        }

        override fun saveContent() {
            getConversationMessageProcessor().loadSummaryData()
        }

        override fun isCallRecordExist(): Boolean {
            return getConversationMessageProcessor().isNoteCreated()
        }

        // With needUunRegister true, the record callback is removed first. The summary-requested
        // flag is cleared either way.
        override fun stopAsrResult(needUunRegister: Boolean) {
            ThreadUtils.executeOnPool { stopSummaryCallback(needUunRegister) }
        }

        // The audio URI is granted before the text file is written, so both files are shared when
        // the text URI is returned.
        override fun getTxtFileUri(): Uri? {
            grantMp3Uri()
            return getTxtFileInfo()
        }

        // Reports the local error code and the number of sentences held; asrShort is always true
        // for this manager.
        override fun getCacheAsrStatus(): CacheAsrStatus {
            val asrStatus = CacheAsrStatus()
            asrStatus.errorCode = mAsrErrorCode
            asrStatus.length = mAsrDtoSequence.size
            asrStatus.asrShort = true
            return asrStatus
        }

        // Reports whether the summary processor's summarying flag is set.
        override fun isSaveFileFlag(): Boolean {
            return getConversationMessageProcessor().summarying.get()
        }
    }

    /**
     * Set by startCreateSummary and cleared by blockWaitAsrError, stopSummaryCallback and destroy.
     * While it is set, another non-retry summary request returns at once, results stamped after
     * the recorded end are dropped, and a late service connection is marked as an error.
     */
    private val waitQueryTime = AtomicBoolean(false)

    /**
     * Holds the isRetry argument of the last startCreateSummary; onServiceBound and
     * blockWaitAsrError both skip their usual work while it is set.
     */
    private val retryFlag = AtomicBoolean(false)

    /**
     * Set once by stopAsrOrSummary and never reset in this class. It makes later stops return at
     * once and makes the result and status handlers reject their input.
     */
    private val isStopFlag = AtomicBoolean(false)

    /**
     * Written from status codes of source 2 through isServerDestroyForCurrent, cleared by
     * retryCreateSummary and read by needReconnectAfterServerDestroy.
     */
    private val mNeedReconnectAfterServerDestroy = AtomicBoolean(false)

    /**
     * 停止总结回调
     * @param needUunRegister 是否需要注销回调
     */
    private fun stopSummaryCallback(needUunRegister: Boolean) {
        // With unregistering, results still in flight after the stop no longer reach the caches.
        if (needUunRegister) {
            GlobalRecordManager.removeCallBack(mRecordCallback, getCallId())
        }
        waitQueryTime.set(false)
        reportSummaryTrack("stopAsrResult needUunRegister: $needUunRegister")
    }

    /**
     * 停止总结任务
     */
    private fun stopSummaryTask() {
        // Uses getCallId, which is the current session id and may have changed through switchAsrId
        // since the session started.
        getConversationMessageProcessor().stopSummaryExit(getCallId())
        reportSummaryTrack("stopSummary")
    }

    // 上报总结流程节点
    private fun reportSummaryTrack(msg: String) {
        // Each track report carries the telephony session id and the current recognition id, so
        // reports made before and after an id switch carry different ids.
        SummaryDataTrackReporter.reportSummaryProcess("1", "", mSessionId, mUniqueId, "GlobalAsrWorkManager $msg")
    }

    /**
     * Always takes the retry path of startCreateSummary, whatever value saveLocalFile has.
     */
    private fun doSaveSummary(saveLocalFile: Boolean) {
        reportSummaryTrack("reCreateSummary ")
        startCreateSummary(true, null)
    }

    /**
     * Audio writing is left to the lifecycle callback; nothing is written when that callback is
     * null.
     */
    private fun writeAudio() {
        mLifecycleCallback?.onWriteAudio()
    }

    /**
     * Calls asrFinish on the observer that blockWaitAsrError waits on, so a summary that is
     * waiting for recognition can go on.
     */
    private fun startExecuteTask() {
        AppLog.info(TAG, "asyncStartExecute")
        reportSummaryTrack("asyncStartExecute waitQueryTime:" + waitQueryTime.get())
        mWorkHandlerThreader.asrFinish()
    }

    /**
     * The callback passed to modifyAppInfo pushes the call type after the update to the processor
     * as the summary type.
     */
    private fun modifySummaryInfo(info: GlobalSummaryInfo, isModifyScene: Boolean) {
        mGlobalSummaryInfo?.let { summaryInfo ->
            summaryInfo.modifyAppInfo(info) {
                getConversationMessageProcessor().setSummaryType(summaryInfo.callType)
                AppLog.info(TAG, "modifySummaryInfo update name")
            }
        }
        // The summary model is switched to the current source language only for video scenes and
        // only when the caller asks for a scene change.
        if (mGlobalSummaryInfo?.isVideoSceneType == true && isModifyScene) {
            AppLog.info(TAG, "modifySummaryInfo modifyGlobalVideoScene")
            mConversationMessageProcessor.modifyGlobalSummaryModel(GlobalRecordManager.currentFromLanguage)
        }
    }

    //停止录制音频文件
    private fun stopAudioFile(
        isAudioParamDestroy: Boolean,
        callback: (() -> Unit)? = null
    ) {
        AppLog.debug(
            TAG,
            "stopAudioFile isAudioParamDestroy:$isAudioParamDestroy, saveFileFlag = ${mNeedWriteFlag.get()}"
        )
        // Wraps the callback for the recorder: it cancels the pending timeout and runs the
        // callback only if the pending flag is still set. Together with the 30000 ms timeout
        // below, the callback runs once, either when the file is saved or when the timeout
        // expires.
        val finalCallback: (() -> Unit)? = if (callback != null) {
            {
                AppLog.info(TAG, "stopAudioFile, callback invoked, ${mNeedWriteFlag.get()}")
                mChangeAsrHandler?.removeCallbacksAndMessages(null)
                if (mNeedWriteFlag.get()) {
                    mNeedWriteFlag.set(false)
                    callback()
                }
            }
        } else null
        if (callback != null) {
            try {
                val runnable = Runnable {
                    AppLog.info(TAG, "stopAudioFile, runnable invoked, ${mNeedWriteFlag.get()}")
                    if (mNeedWriteFlag.get()) {
                        mNeedWriteFlag.set(false)
                        callback()
                    }
                }
                // Messages left from an earlier stop are removed before a new handler replaces it,
                // so an old timeout cannot fire the new callback early.
                mChangeAsrHandler?.removeCallbacksAndMessages(null)
                // The handler uses the calling thread's looper when it has one, otherwise the main
                // looper, so the timeout callback runs on that thread.
                mChangeAsrHandler =
                    Handler(Looper.myLooper() ?: Looper.getMainLooper()).apply {
                        postDelayed(runnable, (30 * 1000).toLong())
                    }
                // The flag is raised before the stop request below is sent, so a save that
                // completes right away still finds it set and runs the callback.
                mNeedWriteFlag.set(true)
            } catch (e: Throwable) {
                AppLog.warn(TAG, "stopAudioFile, error $e")
            }
        }
        // The file path is left null and the name is the session id plus the file type. When no
        // callback was given, finalCallback is null and nothing waits for the save.
        GlobalRecordManager.stopAudioFileWithVersionControl(
            bundleOf(
                "asr_param_file_path" to null,
                "asr_param_file_name" to getFileName(),
                "audio_param_destroy" to isAudioParamDestroy
            ),
            finalCallback
        )
    }

    /**
     * Builds the path summary/<name>_.txt under the app files directory. For example, the name u1
     * gives .../files/summary/u1_.txt. With isCreate false only the path is returned, and a failed
     * create is logged while the path is still returned.
     */
    private fun createTxtNewFile(name: String, isCreate: Boolean = true): String {
        val dir = File(AccessibilityApplication.getAppCtx().filesDir, "/summary/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, name + "_.txt")
        if (!file.exists() && isCreate) {
            try {
                file.createNewFile()
            } catch (e: Throwable) {
                AppLog.error(TAG, "createTxtNewFile:" + e.message)
            }
        }
        return file.absolutePath
    }

    /**
     * The source type is video for video summaries and third-party call otherwise, and the scene
     * is copied as well. Sensitive-word handling is skipped when dealSensitiveWord is false, which
     * parseCallData does for the summary-side copy.
     */
    private fun fillAsrInfo(info: CallAsrInfo, dealSensitiveWord: Boolean = true) {
        mGlobalSummaryInfo?.let {
            info.localSupportSummaryType = (if (it.isVideoType) CallAsrInfo.ASR_SOURCE_TYPE_VIDEO else CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL)
            info.localGlobalScene = it.sceneType
        }
        if (dealSensitiveWord) {
            info.asyncDealWithSensitiveWord()
        }
    }

    /**
     * 停止asr与录音，等待音频文件保存完成后回调
     */
    private fun flushAsrPool(callback: () -> Unit) {
        // The record callback is removed during the stop calls and registered again afterwards.
        // The cached business record is removed, and the callback runs once the audio file is
        // saved or after the 30000 ms timeout.
        GlobalRecordManager.removeCallBack(mRecordCallback, mUniqueId)
        GlobalRecordManager.stopAsrToTxt(asrUUID = mUniqueId)
        GlobalRecordManager.stopRecord(currentId = mUniqueId)
        GlobalRecordManager.addCallBack(mRecordCallback, mUniqueId)
        GlobalBusinessCacheManager.removeBusinessData(mUniqueId, mSessionId)
        // The audio parameters are destroyed only when the shared recorder has stopped recording.
        stopAudioFile(!GlobalRecordManager.recorder.isRecording()) {
            AppLog.info(TAG, "flushAsrPool(), flush asr result:$mIsAsrError")
            getConversationMessageProcessor().scheduleCallEnd()
            getRecordListener().cacheEndDuration()
            callback()
        }
    }

    /**
     * Lists the recognition and server failure codes after which a reconnect is wanted; any other
     * code gives false.
     */
    private fun isServerDestroyForCurrent(code: Int): Boolean {
        return code == AsrRetCode.ASR_ERROR_CONTENT_CHECK.code ||
            code == AsrRetCode.ASR_DATA_ERROR.code ||
            code == AsrRetCode.ASR_ERROR_SERVER_UNKNOWN.code ||
            code == AsrRetCode.ASR_ALGO_NOT_READY.code ||
            code == AsrRetCode.ASR_REQ_TIMEOUT.code ||
            code == AsrRetCode.ASR_INVALID_ALGO.code ||
            code == AsrRetCode.ASR_ERROR_REQ_POST.code ||
            code == AsrRetCode.ASR_ERROR_ALGO_INTERNAL.code ||
            code == AsrRetCode.ASR_ERROR_INVALID_TASK.code ||
            code == AsrRetCode.ASR_ERROR_PROCESS_RESP.code ||
            code == AsrRetCode.ASR_ERROR_DECRYPT_REQ.code ||
            code == AsrRetCode.ASR_ERROR_ENCRYPT_ACK.code ||
            code == AsrRetCode.ASR_ERROR_DATA_UPLOAD.code ||
            code == AsrRetCode.ASR_ERROR_OTHER.code ||
            code == AsrRetCode.ASR_ERROR_DECRYPT_ACK.code ||
            code == AsrRetCode.ASR_TASK_NET_ERROR.code ||
            code == AsrRetCode.ASR_INIT_ERROR.code ||
            code == AsrRetCode.ERROR_INVALID_START_MULTI.code ||
            code == AsrRetCode.ERROR_INVALID_START_LATE.code
    }

    /**
     * 改变asr的Id
     *
     * @param lastAsrId
     */
    private fun changeAsrId(oldAsrId: String, lastAsrId: String): Boolean {
        // An equal id changes nothing and returns false, so switchAsrId then skips updating the
        // callback and cache registrations.
        if (oldAsrId == lastAsrId) {
            AppLog.debug(TAG, "updateCallId, two ids are the same")
            return false
        }
        mUniqueId = lastAsrId
        getConversationMessageProcessor().setAsrUUID(lastAsrId)
        return true
    }

    /**
     * For example, session id u1 gives u1.aac for meeting and call types, and otherwise u1 with
     * the recorder's file type.
     */
    private fun getFileName(): String {
        val fileType = getFileType()
        return "$mUniqueId.$fileType"
    }

    private fun getFileType(): String {
        return if (mGlobalSummaryInfo?.isMeetAndCallType == true) "aac" else GlobalRecordManager.fileType
    }

    /**
     * The URI only names the file through the file provider's files path; it does not check that
     * the file exists.
     */
    private fun getInvokeAudioUri(): String {
        return Uri.parse("content://com.coloros.accessibilityassistant.fileprovider/files/" + getFileName()).toString()
    }

    /**
     * Writes the sorted sentences as JSON into the summary text file. The writer is opened before
     * runCatching, so an error when opening is thrown to the caller, while an error during
     * formatting or writing returns null. The note permission is granted on the URI before it is
     * returned.
     */
    private fun getTxtFileInfo(): Uri? {
        val fileName = createTxtNewFile(mUniqueId)
        val writer = BufferedWriter(FileWriter(fileName))
        val result = runCatching {
            val isIgnoreRole = mGlobalSummaryInfo?.isIgnoreRole == true
            AppLog.info(TAG, "getTxtFileUri isIgnoreRole:$isIgnoreRole")
            val bean = FormatSaveNoteDataBean()
            bean.formatNoteTxtGlobal(0L, mAsrDtoSequence, isIgnoreRole, mLifecycleCallback?.getContactName())
            AppLog.debug(TAG, "getTxtFileUri content size: " + bean.l.size + " m:" + mAsrDtoSequence.size)
            writer.write(GsonUtil.toJson(bean))
            writer.flush()
        }
        runCatching { writer.close() }
        if (result.isFailure) {
            return null
        }
        val uri = NoteUtils.getFileUri(fileName)
        AppLog.debug(TAG, "getUriForFile: grantUriPermission fileName= $fileName")
        NoteUtils.grantNotePermission(uri)
        return uri
    }

    /**
     * Sends the recorder the audio file name and type with the note package as the target, so the
     * recorder can grant access to that file.
     */
    private fun grantMp3Uri() {
        val bundle = Bundle()
        bundle.putString("asr_param_file_path", null)
        bundle.putString("asr_param_file_name", getFileName())
        bundle.putString("asr_param_file_type1", getFileType())
        bundle.putString("asr_param_share_audio_package_name", "com.coloros.note")
        GlobalRecordManager.recorder.grantUri(bundle)
        AppLog.debug(TAG, "grantMp3Uri")
        reportSummaryTrack("grantMp3Uri")
    }

    /**
     * In offline mode it also re-checks the cached languages from scratch and warns when the AI
     * unit is low on memory. In online mode without a network it asks the user to connect.
     */
    private fun initNetTips(runningType: Int) {
        mIsOfflineModel = WrapShortRTAsrEngineHandler.isOfflineStatus(runningType)
        AppLog.info(TAG, "initNetTips isOfflineModel:$mIsOfflineModel")
        if (mIsOfflineModel) {
            checkIsExistNotSupportLanguage(true)
            val isLowMemory = SettingUtils.isAiUnitLowMemory()
            AppLog.info(TAG, "startCallAsr isAiUnitLowMemory:$isLowMemory")
            SummaryDataTrackReporter.setAiUnitLowMemory(isLowMemory)
            if (isLowMemory) {
                ViewAnimUtils.showMessageByIdWithDuration(R.string.please_close_some_applications, R.drawable.global_logo)
            }
        }
        SummaryDataTrackReporter.setOnlineModel(!mIsOfflineModel)
        if (!mIsOfflineModel && !NetUtils.isNetworkConnected()) {
            ViewAnimUtils.showMessageByIdWithDuration(R.string.please_connect_to_internet, R.drawable.global_logo)
        }
    }

    private fun isAsrNeedRecycle(): Boolean {
        return isAsrNeedRecycleFlag
    }

    /**
     * 向摘要发送需要的信息
     *
     * @param asrResponseEntity
     */
    private fun parseCallData(asrResponseEntity: AsrResult?) {
        // Parses the JSON result, transforms it into a display record and a summary record, and
        // keeps each one only if it has words and is not stamped too late. Example of the cut-off:
        // with an end duration of 60000 and a summary requested, a timestamp of 60051 is dropped
        // because the difference is 51, while 60050 is kept.
        val asrResultEntity = asrResponseEntity?.voiceResult
        val bean = if (asrResultEntity != null) {
            val dataType: Type = GlobalAsrDtoType().type
            GsonUtil.fromJson(asrResultEntity, dataType) as GlobalAsrDto?
        } else {
            null
        }
        if (bean == null) {
            return
        }
        // Calling mode is switched on unless the processor's model type flag is true.
        mConversationMessageProcessor.setCallingFlag(mConversationMessageProcessor.getModelTypeFlag() != true)
        val resultPair = bean.transform(
            mUniqueId,
            GlobalRecordManager.currentFromLanguage,
            SubtitlePrefDb.isSmoothSwitchOn()
        ) ?: return
        val asrInfo = resultPair.first
        if (asrInfo.chatWords?.isEmpty() == true) {
            AppLog.info(TAG, "parseCallData asr reject 1")
            return
        }
        if (waitQueryTime.get() && mRecordListener.endDuration > 0L && asrInfo.timestamp - mRecordListener.endDuration > 50L) {
            AppLog.info(TAG, "parseCallData asr time over reject")
            return
        }
        fillAsrInfo(asrInfo)
        // The TreeMap keeps sentences ordered by union id, and a repeated id replaces the earlier
        // sentence, so an updated partial result overwrites its first version.
        mAsrDtoSequence[asrInfo.getUnionId()] = asrInfo
        AppLog.debug(TAG, "parseCallData asr ")
        val info = resultPair.second
        // The summary record is checked on its own, so a sentence can already be in the cache
        // while its dialog entry is dropped.
        if (info.chatWords?.isEmpty() == true) {
            AppLog.info(TAG, "parseCallData summary reject 2")
            return
        }
        if (waitQueryTime.get() && mRecordListener.endDuration > 0L && info.timestamp - mRecordListener.endDuration > 50L) {
            AppLog.info(TAG, "parseCallData asr time over reject")
            return
        }
        fillAsrInfo(info, false)
        val dialogInfo = CallDialogInfo()
        info.toCallDialogInfo(dialogInfo, mLifecycleCallback?.getContactName())
        mConversationMessageProcessor.addCallDialogInfo(dialogInfo)
        AppLog.debug(TAG, "parseCallData summary")
    }

    /**
     * 向摘要发送需要的信息
     *
     * @param result
     */
    private fun parseRetryAsrData(result: String?) {
        // A null input or JSON that parses to null leaves everything unchanged; so does a response
        // that is not successful.
        val bean = result?.let {
            val dataType: Type = RecordAsrDtoType().type
            val data = GsonUtil.fromJson(result, dataType) as RecordAsrDto?
            data
        }
        bean?.also {
            if (!it.isSuccess()) {
                return
            }
            AppLog.debug(TAG, "parseRetryAsrData()," + it.data?.sentences?.size)
            mIsAsrError = false
            mAsrErrorCode = 0
            mConversationMessageProcessor.setCallingFlag(true)
            val callInfos = it.getAllData(mUniqueId)
            // Dialog entries from a retry are sent without a contact name and without
            // sensitive-word handling; the display records below do get it.
            for (summaryInfo in callInfos.second) {
                AppLog.debug(TAG, "parseRetryAsrData()," + summaryInfo.chatWords + " current summary type is " + summaryInfo.localSupportSummaryType)
                summaryInfo.localSupportSummaryType = (if (mGlobalSummaryInfo?.isVideoType == true) CallAsrInfo.ASR_SOURCE_TYPE_VIDEO else CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL)
                val dialogInfo = CallDialogInfo()
                summaryInfo.toCallDialogInfo(dialogInfo, null)
                mConversationMessageProcessor.addCallDialogInfo(dialogInfo)
            }
            for (asrInfo in callInfos.first) {
                asrInfo.apply {
                    localSupportSummaryType = (if (mGlobalSummaryInfo?.isVideoType == true) CallAsrInfo.ASR_SOURCE_TYPE_VIDEO else CallAsrInfo.ASR_SOURCE_TYPE_THIRD_CALL)
                    asyncDealWithSensitiveWord()
                }
                // Retry sentences are merged into the same map, so a union id already held is
                // overwritten by the retried text.
                mAsrDtoSequence[asrInfo.getUnionId()] = asrInfo
            }

            AppLog.debug(
                TAG,
                "parseCallData asrNum:" + callInfos.first.size + " summaryList:" + callInfos.second.size
            )

            if (callInfos.first.isNotEmpty()) {
                AppLog.info(TAG, "parseCallData language:" + callInfos.first[0].languageCode)
            }
        }
    }

    /**
     * Without initValue, checking stops changing the flag once it is false, so a single
     * unsupported code keeps it false. With initValue the last code checked decides. For example,
     * supported, unsupported, supported ends true, while the same list without initValue ends
     * false. Errors while iterating are only logged.
     */
    private fun checkIsExistNotSupportLanguage(initValue: Boolean = false) {
        try {
            for (callAsrInfo in mAsrDtoSequence.values) {
                val languageCode = callAsrInfo.languageCode ?: continue
                if (initValue || isSupportLanguage) {
                    val curLanguage = GlobalRecordManager.isSupportedSummaryLanguage(languageCode)
                    if (curLanguage != isSupportLanguage) {
                        AppLog.info(
                            TAG,
                            "checkIsExistNotSupportLanguage languageCode = $languageCode, isSupportLanguage = $isSupportLanguage"
                        )
                    }
                    isSupportLanguage = curLanguage
                }
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "checkIsExistNotSupportLanguage error:" + e.message)
        }
    }

    /**
     * Asks the summary processor to refresh its note.
     */
    fun refreshSummary() {
        mConversationMessageProcessor.refreshNote()
    }

    /**
     * Stops the audio file with the parameters destroyed and without a callback, so nothing waits
     * for the save.
     */
    fun onSaveSummaryFail() {
        AppLog.debug(TAG, "onSaveSummaryFail")
        stopAudioFile(true)
    }

    /**
     * Registers the record callback again and points the saved file at the current name, without
     * starting recording or recognition.
     */
    fun resumeSummarySecretly() {
        AppLog.info(TAG, "resumeSummarySecretly")
        GlobalRecordManager.addCallBack(mRecordCallback, mUniqueId)
        GlobalRecordManager.configSaveFile(null, getFileName(), "com.coloros.note")
    }

    /**
     * Either starts the shared recorder under this session id or joins a running one by adopting
     * its recognition id. It then starts recognition or reuses it, and sets up the saved and
     * temporary audio files. Any exception stores the start error and reports it to the lifecycle
     * callback.
     */
    fun startCallAsr() {
        try {
            // Both states are read before anything is started, so a recorder started by this call
            // does not count as already recording.
            val isRecording = GlobalRecordManager.hasStartRecord(false)
            val isAsrReleasing = GlobalRecordManager.stopFinished.get()
            if (!GlobalRecordManager.hasStartRecord()) {
                AppLog.info(TAG, "startCallAsr, start record")
                GlobalRecordManager.setBasicParam(
                    mUniqueId,
                    mGlobalSummaryInfo?.callPackageName,
                    mGlobalSummaryInfo?.uid ?: -1,
                    mGlobalSummaryInfo?.callType
                )
                GlobalRecordManager.startRecord(mRecordCallback)
            } else {
                writeAudio()
                // Joining a running recorder switches this session to the recorder's recognition
                // id, or to an empty id when it has none, before the callback is registered under
                // it.
                changeAsrId(mUniqueId, GlobalRecordManager.asrCallId ?: "")
                GlobalRecordManager.addCallBack(mRecordCallback, mUniqueId)
            }
            // A running recognition is reused only if the recorder is not stopping. The running
            // type is then replayed from the recorder, so the offline and online hints still
            // appear.
            if (GlobalRecordManager.hasStartAsr() && !isAsrReleasing) {
                writeAudio()
                mRecordCallback.setRunningType(GlobalRecordManager.recorder.getUserOfflineModel())
            } else {
                AppLog.info(TAG, "startCallAsr, start asr")
                GlobalRecordManager.startAsrToTxt()
                // A freshly started recognition gets a new budget of three restarts.
                retryCount.set(0)
            }
            if (isRecording) {
                writeAudio()
            }
            GlobalRecordManager.configSaveFile(null, getFileName(), "com.coloros.note")
            if (mGlobalSummaryInfo?.isMeetAndCallType == true) {
                // Meeting and call types write two temporary tracks, numbered 1 and 2; other types
                // write one. getTmpAudioFilePaths builds the same names.
                GlobalRecordManager.configTmpSaveFile(null, "$mUniqueId-tmp1.aac", "aac", 1)
                GlobalRecordManager.configTmpSaveFile(null, "$mUniqueId-tmp2.aac", "aac", 2)
            } else {
                GlobalRecordManager.configTmpSaveFile(null, "$mUniqueId-tmp.aac", "aac")
            }
            SupportLanguageRequest.updateSupportLanguageList(delay = 2000L)
            AppLog.info(TAG, "startCallAsr(), end")
        } catch (e: Throwable) {
            AppLog.error(TAG, "startCallAsr(),error " + e.message)
            mIsAsrError = true
            mAsrErrorCode = AsrRetCode.ASR_START_ERROR.code
            mLifecycleCallback?.onStartAsrError(mIsServiceConnectSuccess, mIsAsrError, mAsrErrorCode)
        }
        reportSummaryTrack("startCallAsr")
    }

    /**
     * Records the start for reporting, then binds to the service; onServiceBound continues the
     * flow.
     */
    fun connectService() {
        mGlobalSummaryInfo?.let {
            SummaryDataTrackReporter.reportRecordStart(
                "2",
                it.callPackageName ?: "com.coloros.accessibilityassistant",
                it.getRecordAudioSource()
            )
        }
        GlobalRecordManager.startConnect(mAsrTaskCallback)
    }

    /**
     * Saves the session to the business cache on the pool, keyed by call id and session id;
     * flushAsrPool and stopRecord remove it again.
     */
    fun cacheCommonData() {
        ThreadUtils.executeOnPool {
            mGlobalSummaryInfo?.let {
                AppLog.info(TAG, "cacheCommonData callId = " + it.callId + ", package = " + it.callPackageName)
                GlobalBusinessCacheManager.addRecord(
                    RecordCacheType.TYPE_SUMMARY,
                    it.callId,
                    mUniqueId,
                    it.callType,
                    it.callPackageName,
                    it.uid
                )
            }
        }
    }

    /**
     * Requests the summary. A retry starts it at once from the held sentences. A normal request
     * first stops recording and, once the audio file is saved or the 30000 ms timeout expires,
     * starts it with the final error code and sentence count.
     */
    fun startCreateSummary(isRetry: Boolean = false, info: GlobalSummaryInfo? = null, bundle: Bundle? = null) {
        AppLog.debug(TAG, "startCreateSummary(),waitQueryTime:" + waitQueryTime.get() + " isRetry:" + isRetry)
        // A second non-retry request while one is waiting is ignored.
        if (!isRetry && waitQueryTime.get()) {
            return
        }
        retryFlag.set(isRetry)
        waitQueryTime.set(true)
        grantMp3Uri()
        reportSummaryTrack("startCreateSummary flag:$retryFlag")
        // The retry path resets the processor's exit, summarying and error state so a summary that
        // stopped or failed can run again. It releases the waiter at once and stops the audio file
        // without waiting for it.
        if (retryFlag.get()) {
            mConversationMessageProcessor.stopExitFlag.set(false)
            mConversationMessageProcessor.summarying.set(false)
            mConversationMessageProcessor.resetErrorCode()
            val status = CacheAsrStatus()
            status.errorCode = mAsrErrorCode
            status.length = mAsrDtoSequence.size
            status.asrShort = true
            mConversationMessageProcessor.startSummary(mAsrCallback, status)
            mWorkHandlerThreader.asrFinish()
            stopAudioFile(!GlobalRecordManager.recorder.isRecording())
            AppLog.debug(TAG, "startCreateSummary(),retrySummary")
            SummaryDataTrackReporter.reportRetrySummary(
                SummaryDataTrackReporter.getSummaryType(mGlobalSummaryInfo?.callType ?: 9)
            )
            return
        }
        checkIsExistNotSupportLanguage()
        if (info != null) {
            modifySummaryInfo(info, true)
        }
        mConversationMessageProcessor.resetErrorCode()
        // The error code and sentence count are read inside the callback, so results that arrive
        // before the file is saved are included.
        flushAsrPool {
            val isAsrFail = AsrCodeUtil.isAsrFail(mAsrErrorCode)
            val status = CacheAsrStatus()
            status.errorCode = mAsrErrorCode
            status.length = mAsrDtoSequence.size
            status.asrShort = true
            getConversationMessageProcessor().startSummary(mAsrCallback, status)
            // When the stored code means recognition failed, the waiter is released at once
            // because no completion status is expected.
            if (isAsrFail) {
                mWorkHandlerThreader.asrFinish()
            }
            reportSummaryTrack("startCreateSummary isError:$mAsrErrorCode isAsrFail:$isAsrFail isRecycle:${isAsrNeedRecycle()}")
        }
        if (isRetry) {
            SummaryDataTrackReporter.reportRetrySummary(
                SummaryDataTrackReporter.getSummaryType(mGlobalSummaryInfo?.callType ?: 9)
            )
        }
    }

    /**
     * 停止asr与录音，音频文件保存完成后回调
     */
    fun stopRecord(needCallback: Boolean, stopCompletion: (() -> Unit)?) {
        // Same stop sequence as flushAsrPool, but it also unregisters the summary callback and
        // then marks the session stopped. The completion runs after the audio file is saved or
        // after the 30000 ms timeout.
        AppLog.info(TAG, "[stop] asrUUID:$mUniqueId")
        GlobalRecordManager.removeCallBack(mRecordCallback, mUniqueId)
        GlobalRecordManager.stopAsrToTxt(asrUUID = mUniqueId)
        GlobalRecordManager.stopRecord(currentId = mUniqueId)
        GlobalRecordManager.addCallBack(mRecordCallback, mUniqueId)
        GlobalBusinessCacheManager.removeBusinessData(mUniqueId, mSessionId)
        mConversationMessageProcessor.unregisterCallback(mAsrCallback)
        stopAudioFile(!GlobalRecordManager.recorder.isRecording()) {
            AppLog.info(TAG, "flushAsrPool(), flush asr result:$mIsAsrError")
            getConversationMessageProcessor().scheduleCallEnd()
            getRecordListener().cacheEndDuration()
            stopCompletion?.invoke()
        }
        stopAsrOrSummary(needCallback)
    }

    /**
     * Runs once, because the stop flag is never cleared. It resets the retry budget, tells the
     * processor to exit for the current id and releases the waiter.
     */
    fun stopAsrOrSummary(needCallback: Boolean = false, isForceStop: Boolean = false) {
        AppLog.debug(TAG, "stopAsrOrSummary isStopFlag:" + isStopFlag.get())
        if (isStopFlag.get()) {
            return
        }
        retryCount.set(0)
        isStopFlag.set(true)
        mConversationMessageProcessor.stopSummaryExit(mUniqueId)
        mWorkHandlerThreader.asrFinish()
    }

    /**
     * Deletes files in the temporary directory whose last change is more than 259200000 ms old,
     * which is 72 hours. For example, a file changed 80 hours ago is removed and one changed 70
     * hours ago is kept.
     */
    fun clearCacheFile() {
        val currentTimeMillis = System.currentTimeMillis()
        AppLog.debug(TAG, "clearCacheFile")
        // Returns without deleting anything when the recorder has no temporary path or the
        // directory cannot be listed.
        val cacheDir = CACHE_DIR ?: return
        val files = File(cacheDir).listFiles() ?: return
        for (file in files) {
            val lastModified = file.lastModified()
            AppLog.debug(TAG, "clearCacheFile current time is $currentTimeMillis filetime is $lastModified")
            // 超过三天的缓存文件删除
            if (currentTimeMillis - lastModified > 259200000L) {
                file.delete()
            }
        }
    }

    /**
     * Clears the reconnect flag, merges the retried sentences and forces the retry path of
     * startCreateSummary.
     */
    fun retryCreateSummary(asrResult: String) {
        AppLog.debug(TAG, "current noteType is $asrResult")
        mNeedReconnectAfterServerDestroy.set(false)
        parseRetryAsrData(asrResult)
        startCreateSummary(true, null, null)
    }

    /**
     * Unregisters everything, clears the caches and flags, and releases the waiter so no thread
     * stays blocked. Any exception is logged, and the steps after it are skipped.
     */
    fun destroy() {
        try {
            GlobalBusinessCacheManager.removeBusinessData(mUniqueId, mGlobalSummaryInfo?.callId)
            GlobalRecordManager.removeConnectCallBack(mAsrTaskCallback)
            GlobalRecordManager.removeCallBack(mRecordCallback, mUniqueId)
            AppLog.debug(TAG, "destroy")
            mConversationMessageProcessor.destroy()
            mAsrDtoSequence.clear()
            mSummarySequence.clear()
            mWorkHandlerThreader.asrFinish()
            waitQueryTime.set(false)
            retryFlag.set(false)
            mNeedWriteFlag.set(false)
            mChangeAsrHandler?.removeCallbacksAndMessages(null)
            mChangeAsrHandler = null
            retryCount.set(0)
            // The shared recorder is released last, under the current session id and the telephony
            // session id.
            GlobalRecordManager.destroy(mUniqueId, mSessionId)
        } catch (e: Throwable) {
            AppLog.error(TAG, "destroy error:" + e.message)
        }
    }

    /**
     * Only when the id really changes are the record callback and the business cache moved from
     * the old id to the new one.
     */
    fun switchAsrId(oldCallId: String, newCallId: String) {
        if (changeAsrId(oldCallId, newCallId)) {
            GlobalRecordManager.updateCallBackId(mRecordCallback, oldCallId, newCallId)
            GlobalBusinessCacheManager.updateAsrUUID(oldCallId, newCallId)
        }
    }

    fun getErrorCode(): Int {
        return mAsrErrorCode
    }

    /**
     * Reports an error when either recognition failed or the service is not connected.
     */
    fun isError(): Boolean {
        return mIsAsrError || !mIsServiceConnectSuccess
    }

    fun getCallId(): String {
        return mUniqueId
    }

    fun getAsrUuid(): String = mUniqueId

    fun getCacheAsrStatus(): CacheAsrStatus {
        return mConversationMessageProcessor.getCacheAsrStatusWithLog()
    }

    fun getCallInfo(): GlobalSummaryInfo? {
        return mGlobalSummaryInfo
    }

    fun isOfflineModel(): Boolean {
        return mIsOfflineModel
    }

    /**
     * For example, with the temporary directory /t and id u1, meeting and call types give
     * /t/u1-tmp1.aac and /t/u1-tmp2.aac, and others give /t/u1-tmp.aac. A null directory puts the
     * text null into the paths.
     */
    fun getTmpAudioFilePaths(): ArrayList<String> {
        val list = ArrayList<String>()
        if (mGlobalSummaryInfo?.isMeetAndCallType == true) {
            val cacheDir = CACHE_DIR
            list.add("$cacheDir/$mUniqueId-tmp1.aac")
            list.add("$cacheDir/$mUniqueId-tmp2.aac")
        } else {
            list.add("$CACHE_DIR/$mUniqueId-tmp.aac")
        }
        return list
    }

    fun isSummaryGenerating(): Boolean {
        return mConversationMessageProcessor.summarying.get()
    }

    fun isSummaryComplete(): Boolean {
        return mConversationMessageProcessor.summaryData.finished
    }

    fun isSummaryFailed(): Boolean {
        return mConversationMessageProcessor.hasLimitError()
    }

    fun isSummaryEmpty(): Boolean {
        return !mConversationMessageProcessor.hasSummaryText()
    }

    fun getConversationMessageProcessor(): ConversationMessageProcessor {
        return mConversationMessageProcessor
    }

    fun getTelCallId(): String {
        return mSessionId
    }

    fun getRecordListener(): AsrTimeTracker {
        return mRecordListener
    }

    fun getCallbackFun(): SummaryLifecycleCallback? {
        return mLifecycleCallback
    }

    fun initRunningType(runningType: Int) {
        ThreadUtils.executeOnPool { initNetTips(runningType) }
    }

    fun isAsrEmpty(): Boolean {
        return mAsrDtoSequence.isEmpty()
    }

    fun isUserStop(): Boolean {
        return mConversationMessageProcessor.stopExitFlag.get()
    }

    fun isSummaryRunning(): Boolean {
        return mConversationMessageProcessor.summarying.get()
    }

    fun isMeetAndCallType(): Boolean {
        return mGlobalSummaryInfo?.isMeetAndCallType ?: false
    }

    fun isSummarySaved(): Boolean {
        return mConversationMessageProcessor.isNoteCreated()
    }

    /**
     * Never asks for a reconnect when the model type flag is true. Otherwise it clears the stored
     * error code as a side effect before returning the flag.
     */
    fun needReconnectAfterServerDestroy(): Boolean {
        AppLog.info(TAG, "current is offline model " + mConversationMessageProcessor.getModelTypeFlag())
        if (mConversationMessageProcessor.getModelTypeFlag() == true) {
            return false
        }
        mAsrErrorCode = 0
        return mNeedReconnectAfterServerDestroy.get()
    }

    /**
     * CACHE_DIR is read from the recorder once when the class is loaded, so later changes to the
     * recorder's temporary path are not seen here.
     */
    companion object {
        private const val TAG = "GlobalAsrWorkManager"

        //缓存文件夹
        private val CACHE_DIR: String? = GlobalRecordManager.tmpPath
    }
}
