/*
 * Bridges a RealTimeASRClient to the AsrClient contract for call and recording transcription,
 * sending one or two channels of audio and relaying results and status codes upward. start() asks
 * the client to initialise for a callId. Status codes come back through onStatus into
 * handleStatusInner, which sets initResult. write() drops audio until initResult is non-null. The
 * first accepted frame then opens a session per speaker and arms a timeout that the first result
 * cancels. Client results pass to an AsrGlobalParser built with this instance, while taskComplete
 * codes are turned into status reports here.
 */
package com.coloros.translate.engine.asr.asrclient

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.Observer
import app.obralix.ObraLix
import app.util2.AsrErrorCode
import app.util2.AsrSessionStore
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import app.util2.ThreadUtils
import com.coloros.translate.engine.IRtasrResultListener
import com.coloros.translate.engine.asr.AsrResultListener
import com.coloros.translate.engine.asr.callrecord.CallRecordListener
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.router.aiunit.AiUnitRouter
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.core.data.DetectData
import com.oplus.aiunit.realtime_asr.callback.TranslateConfigCallback
import com.oplus.aiunit.realtime_asr.client.RealTimeASRClient
import com.oplus.aiunit.realtime_asr.request.TranslateConfigRequest
import com.oplus.aiunit.realtime_asr.result.AsrAckMessage
import com.oplus.aiunit.toolkits.AISettings
import java.util.UUID

class GlobalRecordAsrClient constructor(
        private val context: Context, source: Int, smoothSwitch: Boolean) : AsrClient, CallRecordListener {

    private var client: RealTimeASRClient? = null

    private var resultListener: AsrResultListener? = null

    /**
     * Parser that receives every AsrAckMessage and status code from the client; destroy() resets
     * it and sets it to null, so later callbacks are ignored.
     */
    private var dispatcher: AsrGlobalParser? = AsrGlobalParser(this)

    private var callId: String? = null

    private var seqNum: Long = 0

    private var smoothSwitch: Boolean = false

    /**
     * Tri-state gate read by write(): null means no init outcome yet and frames are dropped, while
     * true and false both let frames through.
     */
    private var initResult: Boolean? = null

    private var asrStarted = false

    private var sliceDuration: Int = -1 // 上传语音包时长

    /**
     * Only speakers whose startAsr call returned without throwing are recorded here, so stop()
     * ends exactly those sessions.
     */
    private var speakers = mutableListOf<RealTimeASRClient.Speaker>() // Asr使用的Speaker

    private val statusCache: MutableMap<String, Any> = mutableMapOf()

    /**
     * Becomes true on the first result after start(), so the timeout runnable is cancelled once
     * per session rather than on every result.
     */
    private var timeoutHandled: Boolean = false

    // -1: 还没有初始化
    @Volatile
    private var runningType = -1

    companion object {

        private const val TAG = "AsrForGlobalRecord"

        // AIUnit版本是否满足要求。在调用isSupportAsr后才可以准确判断
        private var supportedByUnit: Boolean = false

        /**
         * Queries AIUnit detection data for realtime_asr, records whether the first config's
         * unitVersion is at least 1013, and returns only the isSupport flag. A missing config list
         * yields -1, so supportedByUnit becomes false even when isSupport is true. Any throwable
         * is tracked and turns into false.
         */
        fun isSupportAsr(context: Context): Boolean {
            return try {
                AILog.init(context, LogUtils.isDebuggable());
                val detectData: DetectData = AISettings.getDetectData(context,
                        "realtime_asr", null)
                if (!detectData.isSupport) {
                    LogUtils.error(TAG, "asr not support, reason is $detectData")
                }
                val supportedByUnit = (detectData?.configList?.firstOrNull()?.unitVersion ?: -1L) >= 1013
                // Stored even when isSupport is false, because setTimeoutExceptionBack reads this
                // flag on its own.
                this@Companion.supportedByUnit = supportedByUnit
                LogUtils.debug(TAG, "isSupportAsr, unitVersion = ${detectData?.configList?.firstOrNull()?.unitVersion ?: -1L}")
                ObraLix.trackAiUnitSupport(3, detectData.isSupport, detectData.state)
                detectData.isSupport
            } catch (e: Throwable) {
                LogUtils.error(TAG, "isSupportAsr error: $e")
                ObraLix.trackAsrError(context, 3, null, AsrErrorCode.ASR_ERROR_OTHER.code, "global isSupportAsr error")
                false
            }
        }
    }

    private val connectionObserver: Observer<Boolean> by lazy {
        Observer {
            // Only a disconnect is acted on; it is reported with fromState -1 to set it apart from
            // client-reported statuses, which use 2.
            if (it == false) {
                handleStatusInner(-1, AsrErrorCode.AIUNIT_DISCONNECT.code,
                        AsrErrorCode.AIUNIT_DISCONNECT.message)
            }
        }
    }

    init {
        client = RealTimeASRClient(context, smoothSwitch).apply {
            setAudioTextCallback(object : RealTimeASRClient.AudioTextCallback {
                override fun onResult(message: AsrAckMessage) {
                    dispatcher?.onResult(message)
                }

                // Success and result-data codes finish the task: they report
                // ASR_CONNECT_TASK_COMPLETE through onStatus and then release the call. Every
                // other code goes to the parser instead.
                override fun taskComplete(code: Int) {
                    LogUtils.debug(TAG, "taskComplete, code = $code")
                    // 对结果状态码的统一处理
                    if (code == RealTimeASRClient.RealTimeASRStatus.STATUS_ASR_COMPLETE_SUCCESS.code ||
                            code == RealTimeASRClient.RealTimeASRStatus.STATUS_RESULT_DATA.code) {
                        // ASR_CONNECT_TASK_COMPLETE has no dedicated branch in handleStatusInner,
                        // so the default branch both forwards it to the listener and tracks it as
                        // an error.
                        this@GlobalRecordAsrClient.onStatus(
                                AsrErrorCode.ASR_CONNECT_TASK_COMPLETE.code, AsrErrorCode.ASR_CONNECT_TASK_COMPLETE.message)
                        try {
                            client?.aiRelease(callId ?: "")
                        } catch (t: Throwable) {
                            LogUtils.warn(TAG, "taskComplete, aiRelease error: $t")
                        }
                    } else {
                        dispatcher?.reportStatus(code, null)
                    }
                }
            })
        }
        // Reading runningType runs on the ASR thread; until it finishes the field stays -1, and
        // getRunningType then reads it synchronously.
        AsrTaskRunner.executeInAsrThread {
            initRealInfo()
        }
        AiUnitRouter.observe(connectionObserver)
    }

    /**
     * Copies the client's runningType into the volatile field and tells the listener. If the
     * listener has not been set yet, only the field is updated.
     */
    private fun initRealInfo() {
        LogUtils.debug(TAG, "initRealInfo start")
        val info = client
        info?.also {
            val runningType = it.runningType
            LogUtils.info(TAG, "initRealInfo runningType = $runningType")
            resultListener?.setRunningType(runningType)
            this@GlobalRecordAsrClient.runningType = runningType
        }
    }

    /**
     * Central status switch. Init success is tracked but not forwarded, while every other code
     * reaches the listener. Init errors clear asrStarted so the next write reopens speakers. A
     * network error sets initResult back to null, which makes write() drop frames until a later
     * status sets it again.
     */
    private fun handleStatusInner(fromState: Int, code: Int, msg: String?) {
        when (code) {
            AsrErrorCode.ASR_INIT_SUCCESS.code -> {
                LogUtils.info(TAG, "initAsr success")
                initResult = true
                ObraLix.trackAsrInitState(3, callId ?: "", null, initResult)
            }
            AsrErrorCode.ASR_INIT_ERROR.code -> {
                LogUtils.info(TAG, "initAsr failed")
                initResult = false
                asrStarted = false
                resultListener?.onResultStatus(fromState, code, msg)
                ObraLix.trackAsrInitState(3, callId ?: "", null, initResult)
            }
            AsrErrorCode.ASR_START_ERROR_WITH_AIUNIT.code -> {
                LogUtils.info(TAG, "onStatusInner: asr start fail")
                resultListener?.onResultStatus(fromState, code, msg)
                ObraLix.trackAsrError(context, 3, callId, code, msg)
            }
            AsrErrorCode.ASR_TASK_NET_ERROR.code -> {
                LogUtils.info(TAG, "onStatusInner: asr net error")
                initResult = null
                resultListener?.onResultStatus(fromState, code, msg)
                ObraLix.trackAsrError(context, 3, callId, code, msg)
            }
            AsrErrorCode.ASR_NET_CONNECT.code -> {
                LogUtils.info(TAG, "onStatusInner: net connect")
                // A reconnect re-opens the gate only for a session that already started speakers;
                // before the first frame, initResult keeps waiting for the init outcome.
                if (asrStarted) {
                    initResult = true
                }
                resultListener?.onResultStatus(fromState, code, msg)
            }
            else -> {
                resultListener?.onResultStatus(fromState, code, msg)
                ObraLix.trackAsrError(context, 3, callId, code, msg)
            }
        }
    }

    /**
     * Tracks the first result once per instance; the flag lives in statusCache, which only
     * destroy() clears. The boolean sent says whether that first text was null or empty.
     */
    private fun reportFirstResponse(result: String?) {
        if (statusCache["firstResponseFromRealtime"] != true) {
            statusCache["firstResponseFromRealtime"] = true
            // 统计服务返回听音识别结果
            ObraLix.trackAsrInvoke(
                    3,
                    callId,
                    "asr_result",
                    result.isNullOrEmpty())
        }
    }

    /**
     * 设置异常超时回退
     */
    private fun setTimeoutExceptionBack() {
        // The 15000 ms timeout is armed only when the unit version check passed, so with an older
        // unit a missing result never produces a timeout error.
        if (supportedByUnit) {
            // 收到第一个识别结果后才会删除timeoutRunnable
            ThreadUtils.schedule(timeoutRunnable, true, 15000L)
        }
    }

    /**
     * A throwing startAsr is logged and swallowed, so the speaker is not added to speakers and
     * audio frames still go out for it.
     */
    private fun startSpeakerAsr(callId: String, speaker: RealTimeASRClient.Speaker) {
        try {
            LogUtils.debug(TAG, "startAsr, callId = $callId, speaker = $speaker")
            client?.startAsr(callId, speaker)
            speakers.add(speaker)
        } catch (t: Throwable) {
            LogUtils.warn(TAG, "startAsr error, callId = $callId, speaker = $speaker")
        }
    }

    /**
     * 识别双侧录音
     *
     * @param ours  本侧声音
     * @param other 对侧声音
     */
    private fun recognizeDoubleRecord(ours: ByteArray?, other: ByteArray?) {
        // Both channels must carry data; if either is null or empty, the frame is dropped and
        // ASR_EMPTY_VOICE is reported through the default status branch.
        if (ours == null || ours.isEmpty() || other == null || other.isEmpty()) {
            LogUtils.warn(TAG, "startRecognizeDoubleRecord data is null or empty")
            onStatus(AsrErrorCode.ASR_EMPTY_VOICE.code, AsrErrorCode.ASR_EMPTY_VOICE.message)
            return
        }
        LogUtils.info(TAG, "startRecognizeDoubleRecord hasStartAsr = $asrStarted")
        // Speakers open lazily on the first accepted frame rather than in start(), so a session
        // that never receives audio never calls startAsr.
        if (!asrStarted) {
            asrStarted = true
            // 通知上层服务开始asr
            speakers.clear()
            startSpeakerAsr(callId ?: "", RealTimeASRClient.Speaker.OUR_SIDE)
            startSpeakerAsr(callId ?: "", RealTimeASRClient.Speaker.OTHER_SIDE)
            setTimeoutExceptionBack()
            ObraLix.trackAsrInfo(context, 3, "start_asr", callId ?: "")
        }
        try {
            // Both channels share one elapsed-realtime timestamp and one seqNum, so the client can
            // pair the two sides of the same frame.
            val timestamp: String = SystemClock.elapsedRealtime().toString()
            client?.processUpAudioFrame(callId ?: "", seqNum, timestamp, ours, sliceDuration)
            client?.processDownAudioFrame(callId ?: "", seqNum, timestamp, other, sliceDuration,
                    RealTimeASRClient.Speaker.OTHER_SIDE)
            // The pre-increment value is persisted. With stored 7, start() sets 8, so this saves 8
            // and seqNum moves to 9. If either process call throws, this line is skipped and
            // seqNum stays unchanged.
            AsrSessionStore.saveSeqNum(context, callId, seqNum++)
        } catch (e: Throwable) {
            LogUtils.warn(TAG, "startRecognizeDoubleRecord, callId = $callId," +
                    " seqNum = $seqNum, error: $e")
        }
    }

    /**
     * 识别单侧录音
     *
     * @param data 录音数据
     */
    private fun recognizeSingleRecord(data: ByteArray?) {
        if (data == null || data.isEmpty()) {
            LogUtils.warn(TAG, "startRecognizeSingleRecord data is null or empty")
            onStatus(AsrErrorCode.ASR_EMPTY_VOICE.code, AsrErrorCode.ASR_EMPTY_VOICE.message)
            return
        }
        LogUtils.info(TAG, "startRecognizeSingleRecord hasStartAsr = $asrStarted")
        // Single-channel audio uses VIDEO_SIDE only, so stop() will end just that one speaker.
        if (!asrStarted) {
            asrStarted = true
            // 通知上层服务开始asr
            speakers.clear()
            startSpeakerAsr(callId ?: "", RealTimeASRClient.Speaker.VIDEO_SIDE)
            setTimeoutExceptionBack()
            ObraLix.trackAsrInfo(context, 3, "start_asr", callId ?: "")
        }
        try {
            val timestamp: String = SystemClock.elapsedRealtime().toString()
            // The lone channel goes through the down-frame path tagged VIDEO_SIDE; the up-frame
            // path is used only for the local side of a two-sided recording.
            client?.processDownAudioFrame(callId ?: "", seqNum, timestamp, data, sliceDuration,
                    RealTimeASRClient.Speaker.VIDEO_SIDE)
            // Same persisted numbering as the two-sided path: the saved value is the one just
            // sent.
            AsrSessionStore.saveSeqNum(context, callId, seqNum++)
        } catch (e: Throwable) {
            LogUtils.warn(TAG, "startRecognizeSingleRecord, callId = $callId," +
                    " seqNum = $seqNum, error: $e")
        }
    }

    private val timeoutRunnable = Runnable {
        onTimeout()
    }

    private fun onTimeout() {
        // The timeout is reported as an AIUnit start error with fromState 2, the same route a
        // client-reported start error takes.
        handleStatusInner(2,
                AsrErrorCode.ASR_START_ERROR_WITH_AIUNIT.code, AsrErrorCode.ASR_START_ERROR_WITH_AIUNIT.message)
    }

    override fun setListener(listener: AsrResultListener?) {
        this.resultListener = listener
    }

    /**
     * Resets per-session state and asks the client to initialise. Languages default to zh when
     * missing, and smoothSwitch defaults to false. If initAsr throws, the failure is reported as
     * ASR_INIT_ERROR through the normal status path.
     */
    override fun start(callId: String, params: Bundle?) {
        this.callId = callId
        // Numbering continues after the last value persisted for this callId, so restarting the
        // same call does not resend earlier sequence numbers.
        seqNum = AsrSessionStore.getSeqNum(context, callId) + 1
        smoothSwitch = params?.getBoolean("asr_param_smooth_switch", false) ?: false
        // Fixed slice duration passed with every frame of this session; it stays -1 until the
        // first start().
        sliceDuration = 40
        timeoutHandled = false
        val langFrom = params?.getString("asr_param_language_from", "zh") ?: "zh"
        val langTo = params?.getString("asr_param_language_to", "zh") ?: "zh"
        LogUtils.debug(TAG, "initAsr callId = $callId, languageFrom = $langFrom, languageTo = $langTo, " +
                "sliceDuration = $sliceDuration, smoothSwitch = $smoothSwitch")
        try {
            initResult = null
            client?.initAsr(callId, langFrom, langTo, null, smoothSwitch)
            ObraLix.trackAsrInitState(
                    3,
                    callId,
                    "init asr seqNum: $seqNum, smooth: $smoothSwitch, lanFrom: $langFrom, lanTo: $langTo")
        } catch (e: Throwable) {
            onStatus(AsrErrorCode.ASR_INIT_ERROR.code, AsrErrorCode.ASR_INIT_ERROR.message)
        }
    }


    /**
     * Ends each opened speaker, then releases the call. callId and seqNum are kept, but asrStarted
     * and initResult are cleared, so writes are dropped until a new status arrives and the next
     * frame reopens speakers.
     */
    override fun stop() {
        LogUtils.debug(TAG, "stop, callId = $callId")
        try {
            speakers.forEach {
                endAsrSpeaker(it)
            }
            speakers.clear()
            client?.aiRelease(callId ?: "")
        } catch (e: Throwable) {
            LogUtils.warn(TAG, "stop asr error: $e")
        }
        asrStarted = false
        initResult = null
        ThreadUtils.cancel(timeoutRunnable)
    }

    private fun endAsrSpeaker(speakerType: RealTimeASRClient.Speaker) {
        try {
            LogUtils.debug(TAG, "endAsr, callId = $callId, speaker = $speakerType")
            client?.endAsr(callId ?: "", speakerType)
        } catch (t: Throwable) {
            LogUtils.warn(TAG, "endAsr asr, speakerType: $speakerType, error: $t")
        }
    }

    override fun abandon(callId: String?) {
        try {
            LogUtils.debug(TAG, "abandon, callId = $callId")
            client?.abandon(callId ?: "")
        } catch (t: Throwable) {
            LogUtils.error(TAG, "abandon, callId = $callId, error: $t")
        }
    }

    /**
     * The callId argument is only logged; the client retry is called with null.
     */
    override fun retry(callId: String?) {
        try {
            LogUtils.debug(TAG, "retry, callId = $callId")
            client?.retryOnFailure(null)
        } catch (t: Throwable) {
            LogUtils.error(TAG, "retry, callId = $callId, error: $t")
        }
    }

    /**
     * Entry point for audio. Frames are discarded while initResult is null, and a null right
     * channel chooses the single-sided path.
     */
    override fun write(left: ByteArray?, right: ByteArray?) {
        if (initResult == null) {
            LogUtils.debug(TAG, "startRecognize init no result, just jump")
            return
        }
        // right为null时为单侧录音
        if (right == null) {
            recognizeSingleRecord(left)
        } else {
            recognizeDoubleRecord(left, right)
        }
    }

    /**
     * Releases, abandons and clears the client, then nulls it and the parser and drops the
     * connection observer. After this, every client call through the safe-call operator does
     * nothing.
     */
    override fun destroy() {
        LogUtils.info(TAG, "asr destroy")
        try {
            client?.aiRelease(callId ?: "")
            client?.abandon(callId ?: "")
            client?.stopAndClear()
            client?.setAudioTextCallback(null)
        } catch (t: Throwable) {
            LogUtils.warn(TAG, "destroy, error: $t")
        }
        client = null
        resultListener = null
        initResult = null
        callId = null
        seqNum = 0
        asrStarted = false
        dispatcher?.reset()
        dispatcher = null
        statusCache.clear()
        AiUnitRouter.removeObserver(connectionObserver)
        ThreadUtils.cancel(timeoutRunnable)
    }

    /**
     * Cancels the timeout on the first result of the session, then forwards every result and
     * reports the first response once.
     */
    override fun onRtasrResult(result: AsrResult) {
        if (!timeoutHandled) {
            LogUtils.debug(TAG, "onRtasrResult: data remove timeoutRunnable")
            timeoutHandled = true
            ThreadUtils.cancel(timeoutRunnable)
        }
        resultListener?.onRtasrResult(result)
        reportFirstResponse(result.voiceResult)
    }

    /**
     * Statuses arriving here are tagged fromState 2, which separates them from the -1 used for an
     * AIUnit disconnect.
     */
    override fun onStatus(errorCode: Int, errorMessage: String?) {
        LogUtils.debug(TAG, "onStatus code:$errorCode")
        handleStatusInner(2, errorCode, errorMessage)
    }

    /**
     * Each request gets a fresh random UUID as its requestId; the answer arrives through
     * ConfigInfoCallback.
     */
    override fun getConfigInfo(listener: IRtasrResultListener?) {
        val request = TranslateConfigRequest().also {
            it.requestId = UUID.randomUUID().toString()
        }
        LogUtils.info(TAG, "getConfigInfo, requestId :${request.requestId}")
        client?.getTranslationConfig(request, ConfigInfoCallback(listener))
    }

    /**
     * If the background read has not finished or produced -1, the value is read again on the
     * calling thread, so this may still return -1.
     */
    override fun getRunningType(): Int {
        if (runningType == -1) {
            // 也有可能生成返回-1的情况
            initRealInfo()
        }
        LogUtils.debug(TAG, "getRunningType, runningType = $runningType")
        return runningType
    }

    /**
     * Moves config answers onto the main thread. A success arrives as a Bundle with keys asr, mt
     * and tts, and an error arrives as a status code and message.
     */
    private class ConfigInfoCallback(private val listener: IRtasrResultListener?) : TranslateConfigCallback {
        override fun onError(code: Int, message: String?) {
            LogUtils.info(TAG, "getConfigInfo-onError, original info [$code, $message]")
            AsrTaskRunner.executeOnMainThread {
                listener?.onStatus(code, message)
            }
        }

        override fun onSuccess(asr: String, mt: String, tts: String) {
            LogUtils.info(TAG, "getConfigInfo-onSuccess, asr = $asr, mt = $mt, tts = $tts")
            AsrTaskRunner.executeOnMainThread {
                val bundle = Bundle()
                bundle.putString("asr", asr)
                bundle.putString("tts", tts)
                bundle.putString("mt", mt)
                listener?.onResult(bundle)
            }
        }
    }

    /**
     * Returns null for every method name and argument.
     */
    override fun invokeMethod(method: String?, params: String?, extras: Bundle?): Bundle? {
        return null
    }
}
