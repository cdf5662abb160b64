/*
 * Bridges call-recording audio to an AiUnit ASRClient and routes its output back to an
 * AsrResultListener. The init block builds the client, attaches a callback whose payloads go
 * through AsrResponseParser, and registers a disconnect observer. start must then succeed before
 * write forwards any audio. write sends two-buffer input as two channels directly, or first splits
 * interleaved single-buffer input into two pooled buffers. Each frame gets an index persisted per
 * call in AsrSessionStore, so a restarted session continues the numbering; destroy tears all of
 * this down.
 */
package com.coloros.translate.engine.asr.callrecord

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.Observer
import app.obralix.ObraLix
import app.util2.AsrConfig
import app.util2.AsrErrorCode
import app.util2.AsrSessionStore
import app.util2.LogUtils
import com.coloros.translate.engine.IRtasrResultListener
import com.coloros.translate.engine.asr.AsrResultListener
import com.coloros.translate.engine.asr.AudioBufferPool
import com.coloros.translate.engine.asr.Mp3RecordUtils
import com.coloros.translate.engine.asr.asrclient.AsrClient
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.router.aiunit.AiUnitRouter
import com.oplus.aiunit.core.AIUnit
import com.oplus.aiunit.core.data.DetectData
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.speech.asr.client.ASRClient
import com.oplus.aiunit.toolkits.AISettings
import java.util.UUID
import kotlin.math.ceil

/**
 * 类描述：录音识别通道客户端
 */
class CallRecordAsr(private val context: Context, callType: Int, forceCloudAsr: Boolean) : AsrClient, CallRecordListener {

    /**
     * Set by start and used as the session key for client calls, stored frame indexes and
     * tracking; cleared by destroy.
     */
    private var callId: String? = null
    private var resultListener: AsrResultListener? = null // 设置识别结果回调接口
    /**
     * -1 means the type has not been read from the client; getRunningType retries the read while
     * it stays -1.
     */
    @Volatile
    private var runningType = -1
    private var asrClient: ASRClient? = null
    /**
     * Null until start runs, then the initAsr outcome; write drops audio unless it is true.
     */
    private var initSuccess: Boolean? = null // 初始化结果

    /**
     * Read once at construction, so only new instances see a changed setting.
     */
    private val swapChannels = AsrConfig.isChannelSwapped()
    /**
     * Nullable because destroy drops it; callbacks arriving afterwards then parse and report
     * nothing.
     */
    private var responseParser: AsrResponseParser? = AsrResponseParser(this)
    /**
     * Index of the next frame to send; each send stores the current value and then increments it.
     */
    private var frameIndex = 0L // 记录当前发送的帧序号
    private var audioBufferPool: AudioBufferPool? = null // 音频缓冲池
    /**
     * Keyed by event key, not by call, so each of the two keys is tracked once per instance until
     * destroy clears the map.
     */
    private val sentCallIds = mutableMapOf<String, Boolean>() // 记录已上报过的首次结果事件
    /**
     * Lazy, so init registers and destroy unregisters the same observer instance. Only an explicit
     * false is reported as AIUNIT_DISCONNECT.
     */
    private val disconnectObserver by lazy {
        Observer<Boolean> {
            if (it == false) {
                onStatus(AsrErrorCode.AIUNIT_DISCONNECT.code, AsrErrorCode.AIUNIT_DISCONNECT.message)
            }
        }
    }

    /**
     * Recomputed on each read but depends only on swapChannels: "0","1" normally and "1","0" when
     * swapped. Only the split path uses it.
     */
    private val channelIds: Pair<String, String>
        get() { // 双声道通话时候的通道 ID
            return if (!swapChannels) {
                Pair("0", "1")
            } else {
                Pair("1", "0")
            }
        }

    init {
        // Uses the same choice of detect name as isSupportAsr, so the support check and the client
        // ask for the same detector.
        val detectName = if (AsrConfig.isDomesticVersion()) "audio_asr" else "audio_asr_exp"
        LogUtils.debug("AsrForCallRecord", "init-ASRClient callType = $callType, forceCloud = $forceCloudAsr")
        asrClient = ASRClient(context, callType, forceCloudAsr, detectName)
        asrClient?.setAsrExternalCallback(object : ASRClient.ASRExternalCallback {
            override fun onResult(code: Int, data: String?, isCache: Boolean) {
                // The full payload is logged only in debuggable builds and after filtering;
                // otherwise only its length is logged.
                val jsonResultDetail = if (LogUtils.isDebuggable()) LogUtils.filterSensitiveString(data) else ""
                LogUtils.debug("AsrForCallRecord", "onResult callback, errorCode = $code，cache = $isCache, jsonResult = ${data?.length}, jsonResultDetail : $jsonResultDetail")
                responseParser?.parseResponse(data, isCache)
                // Tracking runs after parsing, so the first response is tracked even when parsing
                // reported an error; the tracked flag records whether data was empty.
                reportOnce("firstResponseFromRealtime", "asr_result", data)
            }
            override fun onHistory(code: Int, data: String?, isCache: Boolean) {
                val jsonResultDetail = if (LogUtils.isDebuggable()) LogUtils.filterSensitiveString(data) else ""
                LogUtils.debug("AsrForCallRecord", "onHistory callback, errorCode = $code，cache = $isCache, jsonResult = ${data?.length} , jsonResultDetail : $jsonResultDetail")
                responseParser?.parseResponse(data, isCache)
                reportOnce("firstResponseFromHistory", "asr_history", data)
            }

            override fun taskComplete(code: Int) { // 识别任务完成回调
                LogUtils.debug("AsrForCallRecord", "taskComplete, code = $code")
                // Only code 0 counts as completion and releases the session for callId, or for an
                // empty string when none is set. Other codes go through the parser's mapping.
                if (code == 0) { // 完成回调
                    onStatus(AsrErrorCode.ASR_CONNECT_TASK_COMPLETE.code, AsrErrorCode.ASR_CONNECT_TASK_COMPLETE.message)
                    asrClient?.aiRelease(callId ?: "")
                } else {
                    responseParser?.reportErrorCode(code, null)
                }
            }

            override fun dropOfflineData() {
                LogUtils.warn("AsrForCallRecord", "dropOfflineData")
                // This goes straight to the listener, bypassing onStatus, so it is not tracked by
                // ObraLix.
                resultListener?.onStatus(AsrErrorCode.ASR_ABANDON_CACHE_DATA.code, AsrErrorCode.ASR_ABANDON_CACHE_DATA.message)
            }
        })
        // Reads the running type at once; getRunningType reads again later if this yields -1.
        initRunningType()
        AiUnitRouter.lifecycleOwner.registerObserver(disconnectObserver)
    }

    /**
     * 双声道数据是采用交叉的方式存储在data中的，需要先拆分出来
     * 先将其拆分出两个单声道的字节流待识别
     */
    private fun twoChannelRecordSplit(data: ByteArray, channel0: ByteArray, channel1: ByteArray, bufferSize: Int) {
        // 首先从data[0]、data[1]开始分别两个一组读取。
        // 第一组放到channel0，第二组放到channel1，第三组放channel0......如此往复。
        var i = 0
        // Walks bufferSize two-byte groups and alternates their destination. For an 8-byte input
        // with bufferSize 4: data[0..1] goes to channel0[0..1], data[2..3] to channel1[0..1],
        // data[4..5] to channel0[2..3] and data[6..7] to channel1[2..3].
        repeat(bufferSize) {
            if (i % 2 == 0) {
                System.arraycopy(data, i * 2, channel0, i, 2)
            } else {
                System.arraycopy(data, i * 2, channel1, i - 1, 2)
            }
            i++
        }

    }

    /**
     * 确保音频缓冲池已初始化
     * @param defSize 缓冲区大小，用来初始化缓冲池
     */
    private fun ensureBufferPool(defSize: Int) {
        // Only the first call creates the pool, so its size comes from the first single-record
        // frame; later frame sizes are not compared with it.
        if (audioBufferPool == null) {
            audioBufferPool = AudioBufferPool(defSize)
        }
    }

    /**
     * 获取并记录当前的运行类型
     */
    private fun initRunningType() {
        if (asrClient != null) {
            val type = asrClient?.runningType
            LogUtils.debug("AsrForCallRecord", "initRealRunningType runningType = $type")
            // A null answer from the client is stored as -1, so later getRunningType calls read
            // again.
            runningType = type ?: -1
        }
    }

    /**
     * 发送双声道音频数据进行识别
     * @param channel0 第一个声道的音频数据
     * @param channel1 第二个声道的音频数据
     */
    private fun sendDualChannelData(channel0: ByteArray, channel1: ByteArray) {
        val timestamp = SystemClock.elapsedRealtime()
        // Through this destructuring, the swap setting decides which split half goes out as
        // channel "0".
        val (id0, id1) = channelIds
        // Both halves share one frameIndex and timestamp, so the two channels of a frame carry the
        // same index and time.
        sendPcmData(channel0, id0, frameIndex, timestamp)
        sendPcmData(channel1, id1, frameIndex, timestamp)
        // The stored value is the index just sent; the post-increment then moves on to the next
        // frame.
        AsrSessionStore.saveFrameIndex(context, callId, frameIndex++)
        // 释放缓冲区，返回缓冲池
        audioBufferPool?.release(channel0)
        audioBufferPool?.release(channel1)
    }

    /**
     * 报数
     * @param key 报数标识
     * @param source 报数来源
     * @param data 识别结果
     */
    private fun reportOnce(key: String, source: String, data: String?) {
        if (sentCallIds[key] != true) {
            sentCallIds[key] = true
            ObraLix.trackAsrInvoke(0, callId, source, data.isNullOrEmpty(), swapChannels)
        }
    }

    /**
     * 发送音频数据进行识别
     * @param data 要发送的音频数据
     * @param channelId 通道ID，用于标识音频数据的来源
     * @param index 数据帧的索引，用于维护数据帧的顺序
     * @param timestamp 时间戳
     */
    private fun sendPcmData(data: ByteArray, channelId: String, index: Long, timestamp: Long) {
        asrClient?.sendPCMData(data as ByteArray?, channelId, index, timestamp) // pcm 裸流
    }

    /**
     * 首帧数据回调
     * @param data 音频数据
     */
    private fun sendFirstVoiceData(data: ByteArray) {
        // After start, frameIndex is the stored index plus one. So this holds only when the store
        // gives -1 for the call, and only before that call's first frame is sent.
        if (frameIndex == 0L) {
            deliverVoiceData(data)
        }
    }

    /**
     * 发送双声道录音数据用于ASR
     * @param channel0 第一个声道的音频数据
     * @param channel1 第二个声道的音频数据
     */
    private fun recognizeDualRecord(channel0: ByteArray?, channel1: ByteArray?) {
        // A missing or empty half rejects the whole frame and consumes no index. The status goes
        // straight to the listener, so ObraLix does not track it.
        if (channel0 == null || channel0.isEmpty() || channel1 == null || channel1.isEmpty()) {
            LogUtils.warn("AsrForCallRecord", "startRecognizeDoubleRecord data is null or empty")
            resultListener?.onStatus(AsrErrorCode.ASR_EMPTY_VOICE.code, AsrErrorCode.ASR_EMPTY_VOICE.message)
            return
        }
        val timestamp = SystemClock.elapsedRealtime()
        // Channel ids are fixed here, unlike the split path, which follows swapChannels.
        sendPcmData(channel0, "0", frameIndex, timestamp)
        sendPcmData(channel1, "1", frameIndex, timestamp)
        AsrSessionStore.saveFrameIndex(context, callId, frameIndex++)
    }

    /**
     * 发送单声道录音数据用于ASR
     * @param mergedData 合并后的单声道音频数据
     */
    private fun recognizeSingleRecord(mergedData: ByteArray?) {
        if (mergedData == null || mergedData.isEmpty()) {
            LogUtils.warn("AsrForCallRecord", "startRecognizeSingleRecord data is null or empty")
            resultListener?.onStatus(AsrErrorCode.ASR_EMPTY_VOICE.code, AsrErrorCode.ASR_EMPTY_VOICE.message)
            return
        }
        // 发送第一帧数据给监听者
        sendFirstVoiceData(mergedData)
        // Half the input, rounded up: a 3200-byte buffer gives 1600, and a 3201-byte buffer gives
        // 1601.
        val bufSize = ceil((mergedData.size / 2.0f)).toInt()
        // 检查并初始化缓冲池
        ensureBufferPool(bufSize)

        // 准备音频数据缓冲区
        audioBufferPool?.let {
            val channel0 = it.acquire()
            val channel1 = it.acquire()
            // 将单声道数据解交错为双声道数据
            twoChannelRecordSplit(mergedData, channel0, channel1, bufSize)

            // 发送处理后的双声道数据
            sendDualChannelData(channel0, channel1)
        }

    }

    /**
     * Defaults differ: without a bundle endTimeout is 2000, but a bundle lacking the key yields
     * 7000.
     */
    override fun start(callId: String, features: Bundle?) {
        var excludeSensitive = false
        var requestDuration = 60000
        var queryDuration = 2000
        var endTimeout = 2000
        var isOffline = false
        if (features != null) {
            excludeSensitive = features.getBoolean("asr_param_exclude_sensitive", false)
            requestDuration = features.getInt("asr_param_request_duration", 60000)
            queryDuration = features.getInt("asr_param_query_duration", 2000)
            endTimeout = features.getInt("asr_param_end_timeout", 7000)
            isOffline = features.getBoolean("asr_param_offline_version", false)
        }
        this.callId = callId
        // Resumes the numbering after the last index stored for this callId.
        this.frameIndex = AsrSessionStore.getFrameIndex(context, callId) + 1
        // After destroy the client is null, so start then leaves initSuccess null and write keeps
        // dropping audio.
        asrClient?.let { client ->
            val result = client.initAsr(excludeSensitive, callId, requestDuration, queryDuration, isOffline, endTimeout)
            LogUtils.debug("AsrForCallRecord", "initAsr callId = $callId, offline = $isOffline, request = $requestDuration, endTimeout = $endTimeout, result = $result")
            initSuccess = result
            if (!result) {
                onStatus(AsrErrorCode.ASR_INIT_ERROR.code, AsrErrorCode.ASR_INIT_ERROR.message)
                // Init is tracked only when it fails.
                ObraLix.trackAsrInit(callId, requestDuration, queryDuration, isOffline, excludeSensitive, frameIndex, result)
            }
        }
    }

    override fun abandon(callId: String?) {
        // Client exceptions are logged, not rethrown to the caller.
        kotlin.runCatching {
            LogUtils.debug("AsrForCallRecord", "abandon, callId = $callId")
            asrClient?.abandon(callId ?: "")
        }.onFailure {
            LogUtils.error("AsrForCallRecord", "abandon, callId = $callId, error: $it")
        }
    }

    override fun write(data1: ByteArray?, data2: ByteArray?) {
        // Null means start has produced no result and false means initAsr failed. Both drop the
        // data, and only the first case logs.
        if (initSuccess != true) {
            if (initSuccess == null) {
                LogUtils.warn("AsrForCallRecord", "startRecognize init no result, just jump")
            }
            return
        }
        //如果是单声道
        if (data2 == null) {
            // A null data2 selects the single-buffer path even when data1 is also null; that path
            // then reports ASR_EMPTY_VOICE.
            recognizeSingleRecord(data1)
        } else {
            //如果是双声道
            recognizeDualRecord(data1, data2)
        }
    }

    override fun setListener(listener: AsrResultListener?) {
        resultListener = listener
    }

    override fun destroy() {
        // Runs before callId is cleared, since both the deletion and the session release need the
        // id.
        Mp3RecordUtils.deleteAudioFile(context, callId, 0)
        asrClient?.aiRelease(callId ?: "")
        asrClient?.stopAndClear()
        // The external callback is detached before the client reference is dropped.
        asrClient?.setAsrExternalCallback(null)
        asrClient = null
        resultListener = null
        initSuccess = null
        callId = null
        // Resets to 0; a later start reloads the index from the store.
        frameIndex = 0
        runningType = -1
        audioBufferPool?.clear()
        responseParser?.release()
        responseParser = null
        sentCallIds.clear()
        // Unregisters the same lazy instance that init registered.
        AiUnitRouter.lifecycleOwner.unregisterObserver(disconnectObserver)
    }

    override fun getConfigInfo(listener: IRtasrResultListener?) {
        LogUtils.info("AsrForCallRecord", "getConfigInfo")
        val feature = Bundle()
        // Each request gets a fresh random requestId; the answer comes back through
        // ConfigRequestCallback.
        val tag = UUID.randomUUID().toString()
        feature.putString("requestId", tag)
        feature.putString("type", "phone")
        asrClient?.getTranslationConfig(feature, ConfigRequestCallback(listener))
    }

    override fun getRunningType(): Int {
        if (runningType == -1) {
            initRunningType()
        }
        LogUtils.warn("AsrForCallRecord", "getRunningType, runningType = $runningType")
        return runningType
    }

    /**
     * 更换语种
     * @param language 语种
     */
    fun changeLanguage(language: String?) {
        runCatching {
            LogUtils.debug("AsrForCallRecord", "changeLanguage language : $language, and setLanguage")
            asrClient?.setLanguage(language, null)
        }.onFailure {
            LogUtils.error("AsrForCallRecord", "changeLanguage error: $it")
        }
    }

    override fun invokeMethod(method: String?, code: String?, params: Bundle?): Bundle? {
        // Only "queryCache" is handled. It answers hasCache, which is false when there is no
        // client, and tracks the answer; other methods return null.
        if ("queryCache" == method) {
            val hasCache = asrClient?.currentHasCache() ?: false
            val resultBundle = Bundle()
            resultBundle.putBoolean("hasCache", hasCache)
            ObraLix.trackQueryCache(hasCache)
            return resultBundle
        }
        return null
    }

    fun deliverVoiceData(data: ByteArray?) {
        resultListener?.onVoiceData(data)
    }

    /**
     * Status routed here is both forwarded and tracked. Direct resultListener.onStatus calls
     * elsewhere skip the tracking.
     */
    override fun onStatus(code: Int, data: String?) {
        resultListener?.onStatus(code, data)
        ObraLix.trackAsrError(context, 0, callId, code, data)
    }

    override fun onRtasrResult(asrResult: AsrResult) {
        resultListener?.onRtasrResult(asrResult)
    }

    override fun retry(callId: String?) {
        kotlin.runCatching {
            val result = asrClient?.retry(callId ?: "")
            LogUtils.debug("AsrForCallRecord", "retry, callId = $callId, result = $result")
        }.onFailure {
            LogUtils.error("AsrForCallRecord", "retry, callId = $callId, error: $it")
        }
    }

    override fun stop() {
        runCatching {
            LogUtils.debug("AsrForCallRecord", "stop, callId = $callId")
            asrClient?.stopAsr(callId ?: "")
        }.onFailure {
            LogUtils.error("AsrForCallRecord", "stop asr error: $it")
        }
    }

    companion object {
        /**
         * 检测AiUnit服务是否可用
         * 判断asr的算法是否支持
         */
        fun isSupportAsr(context: Context): Boolean {
            // Any Throwable, including one from AILog.init, makes this return false and is tracked
            // as ASR_ERROR_OTHER with a null callId.
            try {
                AILog.init(context, LogUtils.isDebuggable())
                val detectName = if (AsrConfig.isDomesticVersion()) "audio_asr" else "audio_asr_exp"
                LogUtils.info("AsrForCallRecord", "isSupportAsr detectName : $detectName")
                val isSupport = AIUnit.isDetectSupported(context, detectName)

                var transResult: DetectData? = null
                if (!isSupport) {
                    // Detect data is fetched only when the detector is unsupported, so the tracked
                    // state is null when it is supported.
                    transResult = AISettings.getDetectData(context, detectName)
                    LogUtils.error("AsrForCallRecord", "isSupportAsr asr not support, reason is $transResult")
                }
                ObraLix.trackAiUnitSupport(0, isSupport, transResult?.state)
                return isSupport
            } catch (e: Throwable) {
                LogUtils.error("AsrForCallRecord", "isSupportAsr error: $e")
                ObraLix.trackAsrError(context, 0, null, AsrErrorCode.ASR_ERROR_OTHER.code, "call isSupportAsr error")
                return false
            }
        }
    }

}
