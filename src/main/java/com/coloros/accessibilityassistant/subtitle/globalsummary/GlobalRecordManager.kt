/*
 * Keeps one shared recorder and real-time speech recognition session for several screens at once,
 * with listeners grouped by call id. Screens register listeners per call id through addCallBack or
 * startRecord, and rtasrListener passes each engine event only to the listeners of the id
 * currently stored in asrParams.extras. Three atomic flags track whether recording and
 * transcription are running and whether the next startRecord must restart transcription.
 * stopAsrToTxt and stopRecord refuse to act while listeners remain under an id, unless forced.
 * clear tears down in two steps: synchronous stops and flag resets first, then clearAllState on
 * the thread pool, which drops every listener and destroys the recorder.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import com.bumptech.glide.Glide
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.WrapShortRTAsrEngineHandler
import com.coloros.accessibilityassistant.subtitle.VoipScenesManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.language.SupportSummaryLanguageManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ScreenshotFeedback
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.coloros.translate.engine.remote.RtasrEngineHandler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import errorcode.SummaryErrorCode

/**
 * 管理页面与asr 翻译引擎
 */
object GlobalRecordManager {
    private const val TAG = "GlobalRecordManager"

    /**
     * Fetched once, when the object is first used; recorder is built from its globalCallHandler,
     * while startConnect and resetEngine call TranslateClients.getTranslateEngine() again.
     */
    val translateEngine = TranslateClients.getTranslateEngine()

    /**
     * Shared by realStart, restartRecord and configSubtitleLanguage. Its extras bundle holds the
     * call id, package name and record type that setBasicParam writes and that stopRecord,
     * forceDestroy and clear wipe. The first argument works out to 30 * 60 * 1000 = 1,800,000.
     */
    private val asrParams: AsrParams by lazy {
        AsrParams(30 * 60 * 1000, "zh", "zh", 3, "", "")
    }

    /**
     * all() is also true when the map has no ids. removeListener drops an id as soon as its list
     * empties, so normally this means no id is registered at all.
     */
    private fun isAllCallbacksEmpty(): Boolean {
        return callbacksByAsrId.values.all { it.isEmpty() }
    }


    /**
     * Marks recording as started before the engine calls. If setConfig, registerRtasrListener or
     * startRecord throws, recordStopped goes back to true and the error status goes to the current
     * id's listeners. Registering rtasrListener here routes the engine's events to this object.
     */
    private fun realStart(params: AsrParams) {
        AppLog.debug(TAG, "realStart()")

        runCatching {
            AppLog.debug(TAG, "asr onStart")
            recordStopped.set(false)
            recorder.setConfig(params)
            recorder.registerRtasrListener(TAG, rtasrListener)
            recorder.startRecord()
        }.onFailure {
            AppLog.error(TAG, "startRecord(),error:${it.message}")
            recordStopped.set(true)
            notifyAidlError()
        }
    }

    private var notSaveToAudioRecorder = false
    /**
     * Tracks the binding state reported by connectListener: set true by onServiceBound and false
     * by onBinderDied and onError.
     */
    @Volatile
    private var connected = false
    val stopFinished = AtomicBoolean(false) //asr是否终止

    /**
     * 强制start asr
     */
    private val forceStart = AtomicBoolean(true)

    /**
     * 记录录音机状态
     */
    private val recordStopped = AtomicBoolean(true)

    /**
     * 记录转写状态
     */
    private val asrStopped = AtomicBoolean(true)


    /**
     * The single engine listener, registered under TAG. Every callback except onTranslateResult
     * forwards to getCallbacks() with its default id. Once setBasicParam switches the call id, all
     * later events go to the listeners of the new id.
     */
    private val rtasrListener = object : RtasrEngineHandler.RtasrListener() {

        // Marks recording and transcription stopped. hasStartRecord and hasStartAsr then report
        // false, and the next startRecord on a running recorder takes the realStart path.
        private fun resetStopFlags() {
            recordStopped.set(true)
            asrStopped.set(true)
        }

        private fun resetStopFlagsDeferred() {
            recordStopped.set(true)
            asrStopped.set(true)
        }

        override fun onResultStatus(from: Int, code: Int, message: String?) {
            AppLog.debug(TAG, "onResultStatus from: $from, code:$code, message:$message")
            //过滤以下错误码
            if (code == SummaryErrorCode.ASR_NET_CONNECT.code || code == SummaryErrorCode.ASR_ERROR_DECRYPT_ACK.code || code == SummaryErrorCode.ASR_ERROR_PROCESS_DOWN.code || code == SummaryErrorCode.ASR_PARAM_INVALID.code || code == SummaryErrorCode.ASR_ERROR_END_ASR.code || code == SummaryErrorCode.ASR_TASK_NET_ERROR.code || code == SummaryErrorCode.ERROR_INVALID_START_MULTI.code || code == SummaryErrorCode.ERROR_INVALID_START_LATE.code) {
                // Any of these eight codes ends the callback here. Listeners never see them, and
                // no flag changes.
                AppLog.debug(TAG, "onResultStatus reject")
                return
            }

            when{
                // from == 1, or the ASR_VOIP_FOCUS_LOST code, shows the occupied-channel message
                // and later marks both flags stopped. The status is still passed on to listeners
                // below. For example, from = 1 with any code not filtered above takes this branch.
                from == 1 || code == SummaryErrorCode.ASR_VOIP_FOCUS_LOST.code -> {
                    //提示可用的声道被占用
                    ViewAnimUtils.showMessageByIdWithDuration(R.string.voice_channel_occupied, R.drawable.global_logo)
                    ThreadUtils.postToMainDelayed {
                        resetStopFlags()
                }
                }
            }

            // Null when no call id is set or nothing is registered for it, and then no listener is
            // told.
            getCallbacks()?.forEach {
                it.onResultStatus(from, code, message)
            }
        }

        override fun onRetryAsrResult(asrUUID: String?) {
            AppLog.debug(TAG, "onRetryAsrResult $asrUUID ")
            getCallbacks()?.forEach {
                AppLog.debug(TAG, "onRetryAsrResult listener $asrUUID ")
                it.onRetryAsrResult(asrUUID)
            }
        }

        override fun onRtasrResult(result: AsrResult?) {
            AppLog.debug(TAG, "onRtasrResult ${result?.voiceResult?.length}")
            // A null result is rejected too, because isNullOrEmpty on a null voiceResult is true.
            if (result?.voiceResult.isNullOrEmpty()) {
                AppLog.info(TAG, "onRtasrResult voiceResult length =0 reject")
                return
            }
            // stopFinished is set by clear and reset at the end of clearAllState. Results
            // arriving in between are dropped.
            if (stopFinished.get()) {
                AppLog.debug(TAG, "onRtasrResult has asrResult isStopFinish ==true 丢弃")
                return
            }
            // The first non-empty result marks ASR as running. hasStartAsr reports this flag.
            if (asrStopped.get()) {
                asrStopped.set(false)
            }
            getCallbacks()?.forEach {
                it.onRtasrResult(result)
            }
        }

        override fun onStart() {
            AppLog.debug(TAG, "onStart ")
            getCallbacks()?.forEach {
                it.onStart()
            }
        }

        override fun onStop() {
            AppLog.debug(TAG, "onStop ")
            // Listeners get onStop right away, and the flag reset goes through
            // ThreadUtils.postToMainDelayed instead of running inline.
            ThreadUtils.postToMainDelayed {
                resetStopFlagsDeferred()
            }
            getCallbacks()?.forEach {
                it.onStop()
            }
        }

        // Translation results are only logged and are never forwarded to listeners.
        override fun onTranslateResult(result: AsrTranslateResult?) {
            AppLog.debug(TAG, "onTranslateResult ${result?.translateResult?.length}")
        }

        override fun onVoiceData(voiceData: ByteArray?) {
            val list = getCallbacks()
            AppLog.debug(TAG, "onVoiceData, callback size = ${list?.size}")
            // Voice data is handed to each listener as received, including null.
            list?.forEach {
                it.onVoiceData(voiceData)
            }
        }

        override fun onVoiceVolume(volume: Double) {
            getCallbacks()?.forEach {
                it.onVoiceVolume(volume)
            }
        }

        override fun setRunningType(runningType: Int) {
            val list = getCallbacks()
            AppLog.debug(TAG, "setRunningType, runningType = $runningType, callback size = ${list?.size}")
            list?.forEach {
                it.setRunningType(runningType)
            }
        }

    }

    /**
     * Passes on the translation service's binding events. Each callback updates connected, then
     * repeats the event to every registered connect callback. startConnect installs this on the
     * engine, and clear removes it by setting the engine callback to null.
     */
    private val connectListener = object : TranslationClient.TranslationCallback() {
        override fun onBinderDied() {
            connected = false
            AppLog.warn(TAG, "onBinderDied")
            connectCallbacks.forEach {
                it.onBinderDied()
            }
        }

        override fun onError(msg: String?) {
            connected = false
            AppLog.warn(TAG, "onConnectFailed: $msg")
            connectCallbacks.forEach {
                it.onError(msg)
            }
        }

        override fun onServiceBound() {
            AppLog.warn(TAG, "onConnectSuccess")
            connected = true
            connectCallbacks.forEach {
                it.onServiceBound()
            }
        }

    }

    /*
    * 业务方向的监听
    * */
    private val connectCallbacks = CopyOnWriteArrayList<TranslationClient.TranslationCallback>()

    /**
     * Listener lists keyed by call id. Concurrent collections let rtasrListener iterate while
     * screens add or remove listeners. addListener creates a list for a new id, and removeListener
     * drops the id once its list is empty.
     */
    private val callbacksByAsrId =
        ConcurrentHashMap<String, CopyOnWriteArrayList<WrapTranslateListener>>()

    /**
     * Built on first use. A lazy value is kept for the object's lifetime, so after clear or
     * forceDestroy call destroy on it, the same handler is reused rather than rebuilt.
     */
    val recorder: WrapShortRTAsrEngineHandler by lazy {
        WrapShortRTAsrEngineHandler(translateEngine.globalCallHandler)
    }

    private var idle = true

    /**
     * Changed only by configSubtitleLanguage. sendAsrBundle sends this value and toLanguage with
     * each transcription request.
     */
    private var fromLanguage: String = "zh"

    private var toLanguage: String = "zh"


    /**
     * 获取文件类型，录音类型包含mic但不是mic时为aac，其他为wav
     */
    val fileType: String
        get() {
            // A null record type becomes "", which lacks "mic" and so yields wav. Exactly "mic"
            // also yields wav. Any other string containing "mic", such as "mic2", yields aac.
            val type = recordType ?: ""
            AppLog.debug(TAG, "getFileType(),recordType:$type")
            return if (type == "mic" || !type.contains("mic")) {
                wavType
            } else {
                "aac"
            }
        }

    val wavType: String
        get() = "wav"

    /**
     * Null before setBasicParam runs, and again after stopRecord, forceDestroy or clear wipe the
     * extras. getCallbacks and removeCallBack use it as their default id.
     */
    val asrCallId: String?
        get() = asrParams.extras.getString("asr_param_call_id")

    /**
     * Like asrCallId, read from the extras that setBasicParam fills.
     */
    val packageName: String?
        get() = asrParams.extras.getString("asr_param_package_name")

    /**
     * Holds the stream group name that setBasicParam derives from recordAudioType. fileType
     * decides between wav and aac from it.
     */
    val recordType: String?
        get() = asrParams.extras.getString("asr_param_record_type")

    val currentFromLanguage: String
        get() = fromLanguage

    val currentToLanguage: String
        get() = toLanguage

    /**
     * configSubtitleLanguage replaces "auto" only for the target, so the source can stay "auto"
     * and make this true.
     */
    fun isAutoLanguage(): Boolean {
        return fromLanguage == "auto"
    }

    /**
     * If the stored target is "auto", this is always true after configSubtitleLanguage, because
     * the target is copied from the source.
     */
    fun isSameLanguage(): Boolean {
        return fromLanguage == toLanguage
    }

    /*
     * 获取tmp文件路径
     **/
    val tmpPath: String?
        get() {
            // Any Throwable from the recorder becomes a logged null, so callers must handle a null
            // path.
            return try {
                recorder.getTmpPath()
            } catch (e: Throwable) {
                AppLog.error(TAG, "getTmpPath failed")
                null
            }
        }

    /**
     * 扫描指定文件
     *
     * @param filePath
     * @param fileName
     */
    fun scanFile(filePath: String, fileName: String) {
        // The path is joined as filePath/fileName, and no mime types are passed. The scan
        // completes asynchronously, and its callback only logs.
        MediaScannerConnection.scanFile(
            AccessibilityApplication.getContext(),
            arrayOf<String>("$filePath/$fileName"), null
        ) { path, uri -> onMediaScanned(path, uri) }
    }

    private fun onMediaScanned(path: String, uri: Uri) {
        AppLog.debug(TAG, "scanFileAsync() success")
    }

    /**
     * 是否使用总结服务支持的总结语言
     * @param userOfflineModel 是否使用本地模型
     */
    fun isSummaryLanguage(userOfflineModel: Boolean = recorder.isUserOfflineModel()): Boolean {
        // This reloads both languages from preferences as a side effect, and only the target
        // decides the result. For example, source "en" with target "auto" ends up checking "en".
        configSubtitleLanguage(userOfflineModel)
        val isSource = isSupportedSummaryLanguage(toLanguage)
        AppLog.debug(TAG, "isSummaryLanguage:$isSource, ($fromLanguage, $toLanguage)")
        return isSource
    }

    /**
     * 是否支持用于AI总结的语种
     * @param currentTargetLanguage 语种名
     */
    fun isSupportedSummaryLanguage(currentTargetLanguage: String): Boolean {
        return SupportSummaryLanguageManager.isSupported(currentTargetLanguage)
    }

    private fun clearGlideCache() {
        // Only Glide's memory cache is cleared. clear posts this to the main thread, where Glide
        // expects clearMemory to run.
        Glide.get(AccessibilityApplication.getContext()).clearMemory()
    }

    /**
     * 清除当前引用、监听及录音器状态
     */
    private fun clearAllState() {
        // Runs on the pool after clear has already stopped the engine. release drops all listeners
        // and connect callbacks, so anything registered between clear and this point is lost as
        // well.
        release()
        VoipScenesManager.quitThread()
        VoipScenesManager.clearSceneInfo()
        SubtitleDataPool.getInstances().clear()
        ScreenshotFeedback.release()

        stopFinished.set(false)
        AppLog.debug(TAG, "clear(), end")
    }

    /**
     * 发送ASR
     */
    private fun sendAsrBundle() {
        // Call id and record type come from the shared extras, and each key is left out when
        // setBasicParam has not supplied it. The language keys hold whatever the last
        // configSubtitleLanguage run set.
        val recorder = recorder
        val bundle = Bundle().apply {
            asrCallId?.let { putString("asr_param_call_id", it) }
            recordType?.let { putString("asr_param_record_type", it) }
            putBoolean("asr_param_force_cloud", false) // 关闭强制云端
            putBoolean(
                "asr_param_smooth_switch",
                SubtitlePrefDb.isSmoothSwitchOn()
            ) // 是否丝滑切换
            putString("asr_param_language_from", fromLanguage)
            putString("asr_param_language_to", toLanguage)
        }
        recorder.startAsr(bundle)
    }

    /**
     * The listener is removed first. The two stops below then go ahead only when it was the last
     * listener under that id and GlobalBusinessCacheManager.isNewAsrUuid accepts the id.
     */
    fun unregisterCallBack(listener: WrapTranslateListener, asrUUID: String?) {
        val currentId = asrUUID
        removeCallBack(listener, asrUUID)
        stopAsrToTxt(asrUUID = currentId)
        stopRecord(currentId = currentId)
    }

    /**
     * 清除连接server断开的回调
     * @param callback 断开连接回调
     */
    fun removeConnectCallBack(callback: TranslationClient.TranslationCallback) {
        if (connectCallbacks.contains(callback)) {
            connectCallbacks.remove(callback)
        }
        AppLog.debug(TAG, "removeConnectCallBack(), ${connectCallbacks.size}")
    }

    /**
     * A listener with a null or empty id is dropped silently. startRecord relies on this when no
     * call id has been set yet.
     */
    fun addCallBack(listener: WrapTranslateListener, asrUUID: String?) {
        if (asrUUID.isNullOrEmpty()) {
            AppLog.debug(TAG, "addCallBack(), but asrUUID is empty, return")
            return
        }

        addListener(callbacksByAsrId, listener, asrUUID)
        val size = getCallbacks(asrUUID)?.size
        AppLog.debug(TAG, "addCallBack(), $size")
    }

    /**
     * Sends only the transcription bundle. Unlike startAsrToTxt, it neither registers
     * rtasrListener nor changes asrStopped.
     */
    fun restartAsr() {
        AppLog.debug(TAG, "restartAsr")
        runCatching {
            sendAsrBundle()
        }.onFailure {
            AppLog.error(TAG, "restartAsr(),error:${it.message}")
            notifyAidlError()
        }
    }

    /**
     * 重新录音，不进行ASR 相关的操作
     */
    fun restartRecord() {
        // Unlike realStart, rtasrListener is not registered again, and recordStopped is cleared
        // only after startRecord returns. On failure no flag changes; only listeners are notified.
        AppLog.debug(TAG, "restartRecord")
        runCatching {
            AppLog.debug(TAG, "restartRecord asrID:$asrCallId")
            recorder.setConfig(asrParams)
            recorder.startRecord()
            recordStopped.set(false)
        }.onFailure {
            AppLog.error(TAG, "restartRecord, error:${it.message}")
            notifyAidlError()
        }
    }

    private fun notifyAidlError() {
        val list = getCallbacks()
        AppLog.debug(TAG, "aidlError(), ${list?.size} ")
        list?.forEach {
            // This is the same status startRecord sends to its callback when the recorder is not
            // recording. Only listeners under the current call id receive it.
            it.onResultStatus(-1, -102, "")
        }
    }

    /**
     * 重连接连asr
     *
     */
    fun retryConnectAsr(asrUUID: String?, recordId: String?) {
        // Does nothing unless at least one connect callback is registered. Languages are reloaded
        // before the forced stop and the new start, so sendAsrBundle sends the current
        // preferences.
        AppLog.debug(TAG, "retryConnectAsr()")
        if (connectCallbacks.isEmpty()) {
            AppLog.info(TAG, "retryConnectAsr(),reject")
            return
        }
        AppLog.debug(TAG, "retryConnectAsr() start")
        val subtitleCache = SubtitleDataPool.getInstance(recordId)
        subtitleCache?.restoreResults()
        configSubtitleLanguage(recorder.isUserOfflineModel())
        stopAsrToTxt(true, asrUUID)
        startAsrToTxt()
    }

    /**
     * 注册异常回调
     */
    fun addConnectCallBack(connectCallback: TranslationClient.TranslationCallback) {
        // The first connect callback arms forceStart, so the next startRecord on a recording
        // session restarts ASR.
        if (connectCallbacks.isEmpty()) {
            forceStartAsr()
            AppLog.debug(TAG, "addConnectCallBack(), 序列化文件")
        }
        // Registering the same callback twice is ignored.
        if (!connectCallbacks.contains(connectCallback)) {
            connectCallbacks.add(connectCallback)
        }
        AppLog.debug(TAG, "addConnectCallBack(), ${connectCallbacks.size}")
    }

    /**
     * 是否已注册该连接回调
     */
    fun hasConnectCallBack(listener: TranslationClient.TranslationCallback): Boolean {
        return connectCallbacks.contains(listener)
    }

    /**
     * 当出现断连的情况时强制重新转文流
     */
    fun forceStartAsr() {
        forceStart.set(true)
        AppLog.debug(TAG, "forceStartAsr()")
    }

    fun isForceStartAsr(): Boolean {
        AppLog.debug(TAG, "isForceStartAsr : ${forceStart.get()}")
        return forceStart.get()
    }

    /**
     * 将listener从fromContext下的回调移到toContext下
     *
     * @param fromContext 原来的asrUUID
     * @param toContext 新的asrUUID
     */
    fun updateCallBackId(
        listener: WrapTranslateListener,
        fromContext: String?,
        toContext: String?
    ) {
        // Equal ids return early: adding and then removing under one id would drop the listener
        // altogether.
        if (fromContext.isNullOrEmpty() || toContext.isNullOrEmpty()) {
            AppLog.warn(TAG, "updateCallBackId(), but asrUUID is empty, return")
            return
        }
        if (fromContext == toContext) return
        // Adding before removing means the listener is never missing from both ids at once.
        addListener(callbacksByAsrId, listener, toContext)
        removeListener(callbacksByAsrId, listener, fromContext)
    }

    /**
     * The default id is read at call time. A listener added under an older id is therefore not
     * found once setBasicParam has switched ids.
     */
    fun removeCallBack(listener: WrapTranslateListener, asrUUID: String? = asrCallId) {
        if (asrUUID.isNullOrEmpty()) {
            AppLog.warn(TAG, "removeCallBack(), but asrUUID is empty, return")
            return
        }

        removeListener(callbacksByAsrId, listener, asrUUID)
        val size = getCallbacks(asrUUID)?.size
        AppLog.debug(TAG, "removeCallBack(), $size")
    }

    /**
     * 注册连接回调并启动翻译服务
     */
    fun startConnect(connectCallback: TranslationClient.TranslationCallback) {
        // Registers the caller first, which also arms forceStart when it is the first connect
        // callback. Then it installs connectListener and binds the service on the thread pool.
        addConnectCallBack(connectCallback)
        TranslateClients.getTranslateEngine().setCallback(connectListener)
        ThreadUtils.executeOnPool {
            resetEngine()
        }
    }

    private fun resetEngine() {
        TranslateClients.getTranslateEngine().startTranslationService()
    }

    fun hasStartAsr(): Boolean {
        AppLog.debug(TAG, "hasStartAsr(), ${!asrStopped.get()}")
        return !asrStopped.get()
    }

    /**
     * 是否已开始录音
     *
     * @param allowForceStart 是否允许强制重新 ASR
     */
    fun hasStartRecord(allowForceStart: Boolean = true): Boolean {
        // A pending forced start makes this report false even while recording, so callers take the
        // start path. Pass false to read recordStopped alone.
        if (allowForceStart && forceStart.get()) {
            AppLog.debug(TAG, "hasStartRecord(), force false")
            return false
        }
        val bool = !recordStopped.get()
        AppLog.debug(TAG, "hasStartRecord(), $bool")
        return bool
    }

    /**
     * 释放回调及引擎资源
     */
    private fun release() {
        // Called only from clearAllState. clearMap runs just when
        // ApplicationMutualExclusionControl.canClearRTAsrEngine allows it for these arguments.
        callbacksByAsrId.clear()
        connectCallbacks.clear()
        recorder.destroy()
        if (ApplicationMutualExclusionControl.canClearRTAsrEngine(true, false, false)) {
            translateEngine.clearMap("RtAsrEngineMap")
        }
        AppLog.debug(TAG, "onDestroy")
    }

    /**
     * 强制销毁，停止录音并清除参数
     */
    fun forceDestroy() {
        // Unlike clear, this keeps listeners, connect callbacks and the engine callback. It only
        // stops the engine and wipes the call id and the other extras. stopAsr catches its own
        // errors, so the failure branch here covers destroy and the extras clear.
        AppLog.info(TAG, "forceDestroy")
        runCatching {
            stopAsr()
            recorder.destroy(false)
            asrParams.extras.clear()
        }.onFailure {
            AppLog.warn(TAG, "forceDestroy error: $it")
            notifyAidlError()
        }
    }

    fun destroy(asrUUID: String?, recordId: String?) {
        AppLog.debug(TAG, "destroy")
        // all() on an empty map is true, so having no registered ids at all also leads to clear.
        // Otherwise both stops below are still subject to their reject rules.
        if (isAllCallbacksEmpty()) {
            AppLog.debug(TAG, "destroy, callback empty")
            clear()
        } else {
            // When this id has no listeners left, the cached subtitles for recordId are dropped
            // before the stops try to run.
            if (getCallbacks(asrUUID).isNullOrEmpty()) {
                AppLog.debug(TAG, "destroy, callback empty for $asrUUID")
                SubtitleDataPool.getInstances().remove(recordId)
            }
            stopAsrToTxt(asrUUID = asrUUID)
            stopRecord(currentId = asrUUID)
            AppLog.debug(TAG, "destroy, end")
        }
    }

    /**
     * 通知当前asrUUID下的回调更新为新的asrUUID
     */
    fun notifyAsrUuidChanged(asrUUID: String) {
        // This only notifies. callbacksByAsrId keeps these listeners under the old key until
        // updateCallBackId moves them.
        val currentId = asrCallId
        if (currentId != null) {
            getCallbacks(currentId)?.forEach {
                it.updateAsrId(currentId, asrUUID)
            }
        }
    }

    /**
     * 取消ASR实时转文流
     *
     * @param asrUUID
     */
    fun stopAsrToTxt(force: Boolean = false, asrUUID: String?) {
        val list = getCallbacks(asrUUID)
        AppLog.debug(TAG, "stopAsrToTxt(), force = $force, size = ${list?.size}")
        // Without force, the stop is skipped while any listener remains under this id, or when
        // GlobalBusinessCacheManager.isNewAsrUuid rejects the id. asrStopped becomes true only if
        // stopAsr returns without throwing.
        if (!force && (!list.isNullOrEmpty() || !GlobalBusinessCacheManager
                .isNewAsrUuid(asrUUID))
        ) {
            AppLog.info(TAG, "stopAsrToTxt() reject")
            return
        }
        runCatching {
            recorder.stopAsr()
            asrStopped.set(true)
        }.onFailure {
            AppLog.error(TAG, "stopAsrToTxt(),error:${it.message}")
            notifyAidlError()
        }
    }

    /**
     * 清除当前asr引擎全量资源
     */
    fun clear() {
        // stopFinished is raised first, so results that arrive during teardown are dropped. Then
        // the engine is stopped and unhooked, and the flags and extras are reset synchronously.
        // Releasing listeners and the recorder is left to the pool task at the end.
        idle = true
        stopFinished.set(true)
        stopAsr()
        recorder.unRegisterRtasrListener(TAG)
        translateEngine.resetGlobalCallEngine()
        translateEngine.setCallback(null)
        recordStopped.set(true)
        asrStopped.set(true)
        asrParams.extras.clear()
        ThreadUtils.postToMainDelayed {
            clearGlideCache()
        }
        AppLog.debug(TAG, "clear()")

        // 线程池异步执行 callbacks 或 Map 清空操作
        ThreadUtils.executeOnPool {
            clearAllState()
        }
    }

    /**
     * Both flags are marked stopped before stop. If stop throws, both are set to started,
     * whatever they were before.
     */
    private fun stopAsr() {
        runCatching {
            AppLog.debug(TAG, "stop()")
            recordStopped.set(true)
            asrStopped.set(true)
            recorder.stop()
        }.onFailure {
            AppLog.error(TAG, "stop() error: $it")
            recordStopped.set(false)
            asrStopped.set(false)
            notifyAidlError()
        }
    }

    /**
     * 获取语言设置，再配置语言
     *
     * @param userOfflineModel 用离线模型
     */
    fun configSubtitleLanguage(userOfflineModel: Boolean) {
        AppLog.debug(TAG, "configSubtitleLanguage, userOfflineModel = $userOfflineModel")
        // Example: cached source "en" and stored target "auto" give fromLanguage "en" and
        // toLanguage "en". A target such as "fr" is kept as it is. The same values go into
        // asrParams for realStart and restartRecord.
        val from = SubtitlePrefDb.getCachedSourceLanguage(userOfflineModel)
        asrParams.sourceLanguage = from
        fromLanguage = from
        var to = SubtitlePrefDb.getTargetLanguage(userOfflineModel)
        if (to == "auto") {
            to = asrParams.sourceLanguage.orEmpty()
        }
        asrParams.targetLanguage = to
        toLanguage = to
    }

    /**
     * 配置全量语言设置
     */
    fun configSummaryLanguage() {
        AppLog.debug(TAG, "configSummaryLanguage")
        configSubtitleLanguage(recorder.isUserOfflineModel())
    }

    fun changeAudioFile(oldFilePath: String, oldFileName: String, newFilePath: String, newFileName: String) {
        AppLog.debug(TAG, "changeAudioFile(), oldName = $oldFileName, newName = $newFileName")
        runCatching {
            // The mimeType is always audio/wav, whatever fileType reports.
            recorder.changeAudioFile(Bundle().apply {
                putString("asr_param_file_path", oldFilePath)
                putString("asr_param_file_name", oldFileName)
                putString("asr_param_file_path_new", newFilePath)
                putString("asr_param_file_name_new", newFileName)
                putString("mimeType", "audio/wav")
            })
        }.onFailure {
            AppLog.error(TAG, "changeAudioFile(), error:${it.message}")
            notifyAidlError()
        }
    }

    /**
     * 设置录音不保存到录音机
     */
    fun setNotSaveToAudioRecorder() {
        runCatching {
            AppLog.debug(TAG, "setNotSaveToAudioRecorder()")
            recorder.setNotSaveToRecorder()
        }.onFailure {
            AppLog.debug(TAG, "setNotSaveToAudioRecorder error: $it")
            notifyAidlError()
        }
    }

    fun setNotSaveFlag(flag: Boolean) {
        notSaveToAudioRecorder = flag
    }

    /**
     * 配置保存文件格式及文件路径
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     * @param sharePackage  需要录制的音频应用
     */
    fun configSaveFile(filePath: String?, fileName: String, sharePackage: String) {
        // fileType is computed now from the current record type, so aac is chosen only if
        // setBasicParam has stored a record type containing "mic" other than "mic" itself.
        AppLog.debug(TAG, "configSaveFile(),fileName:$fileName")
        runCatching {
            recorder.saveAudioFile(Bundle().apply {
                putString(
                    "asr_param_file_type1",
                    fileType
                ) //保存文件类型 是wav或aac
                putString("asr_param_file_path", filePath)
                putString("asr_param_file_name", fileName)
                putString(
                    "asr_param_share_audio_package_name",
                    sharePackage
                ) // 需要录制的音频应用
            })
        }.onFailure {
            AppLog.error(TAG, "configSaveFile(),error:${it.message}")
            notifyAidlError()
        }
    }

    /**
     * 停止录音文件
     *
     * @param extra
     * @param finish 出错时回调
     */
    fun stopAudioFileWithVersionControl(
        extra: Bundle,
        finish: (() -> Unit)? = null
    ) {
        AppLog.debug(TAG, "stopAudioFileWithVersionControl()")
        // On success, finish is handed to the recorder. On failure, it runs here after the
        // listeners are notified.
        runCatching {
            recorder.stopAudioFileWithParam(extra, finish)
        }.onFailure {
            AppLog.error(TAG, "stopAudioFileWithVersionControl(),error:${it.message}")
            notifyAidlError()
            finish?.invoke()
        }
    }

    /**
     * 配置保存文件格式及文件路径 开始录音用
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    fun configTmpSaveFile(
        filePath: String?,
        fileName: String,
        fileType: String = this.fileType,
        fileIndex: Int? = 0
    ) {
        // The default fileType is evaluated at call time. fileIndex is sent as a string, so a null
        // index becomes "null".
        AppLog.debug(TAG, "configTmpSaveFile(),fileName:$fileName")
        runCatching {
            recorder.saveAudioFileWithExtras(Bundle().apply {
                putString(
                    "asr_param_file_type1",
                    fileType
                ) //保存文件类型
                putString("asr_param_file_path", filePath)
                putString("asr_param_file_name", fileName)
                putString("asr_param_file_index", fileIndex.toString())
            })
        }.onFailure {
            AppLog.error(TAG, "configSaveFile(),error:${it.message}")
            notifyAidlError()
        }
    }

    /**
     * 开始录音
     *
     * @param callback 转文流回调
     */
    fun startRecord(callback: WrapTranslateListener?) {
        // The listener is registered under the current call id before anything starts. If no call
        // id is set, addCallBack ignores it.
        val from = asrCallId
        val type = recordType
        AppLog.info(TAG, "startRecord(), currentId:$from, currentType:$type")
        callback?.let { addCallBack(it, from) }
        // There are three outcomes. A pending forced start force-stops transcription and starts
        // again. Otherwise the recorder starts only when recordStopped says it is stopped. If the
        // recorder is not recording at all, only this callback receives the error status and
        // nothing starts.
        if (recorder.isRecording()) {
            if (forceStart.get()) {
                // Cleared before restarting, so one forced start is used up by one startRecord.
                forceStart.set(false)
                AppLog.debug(TAG, "startRecord() isForceStartAsr")
                stopAsrToTxt(true, from)
                realStart(asrParams)
            } else {
                AppLog.debug(TAG, "startRecord()")
                if (recordStopped.get()) {
                    realStart(asrParams)
                } else {
                    AppLog.debug(TAG, "startRecord(),interrupt")
                }
            }
        } else {
            callback?.onResultStatus(-1, -102, "")
            AppLog.error(TAG, "startRecord(),error")
            recordStopped.set(true)
        }
    }

    /**
     * asr 录音结束
     *
     * @param force
     * @param currentId
     */
    fun stopRecord(force: Boolean = false, currentId: String?) {
        val callback = getCallbacks(currentId)
        AppLog.debug(TAG, "stopRecord(), force = $force, size = ${callback?.size}")
        // Uses the same reject rule as stopAsrToTxt. After a successful stop, basicParam is
        // cleared, so asrCallId, packageName and recordType read null until setBasicParam runs
        // again. On failure, recordStopped is put back to false.
        if (!force && (callback.isNullOrEmpty().not() || !GlobalBusinessCacheManager
                .isNewAsrUuid(currentId))
        ) {
            AppLog.info(TAG, "stopRecord() reject")
            return
        }
        runCatching {
            // Set before the engine call, so hasStartRecord already reads false while stopRecord
            // runs.
            recordStopped.set(true)
            recorder.stopRecord()
            asrParams.extras.clear()
        }.onFailure {
            AppLog.error(
                TAG,
                "stopRecord(),error:${it.message}"
            )
            recordStopped.set(false)
            notifyAidlError()
        }
    }

    /**
     * 开始asr 转文录
     */
    fun startAsrToTxt() {
        AppLog.debug(TAG, "startAsrToTxt() language：$fromLanguage $toLanguage")
        runCatching {
            // Marks transcription started and registers rtasrListener before the bundle is sent.
            // The listener is then in place before the stream is requested, and asrStopped goes
            // back to true if any step throws.
            asrStopped.set(false)
            recorder.registerRtasrListener(TAG, rtasrListener)
            sendAsrBundle()
            idle = false
        }.onFailure {
            AppLog.error(
                TAG,
                "startAsrToTxt(),error:${it.message}"
            )
            asrStopped.set(true)
            notifyAidlError()
        }
    }

    /**
     * 记录asr 录音起始context 状态
     * @param asrUUID ai 通话任务标识
     * @param packageName 包名
     * @param pid 应用pid
     * @param recordAudioType 用于得出录音类型
     */
    fun setBasicParam(asrUUID: String, packageName: String?, pid: Int?, recordAudioType: Int?) {
        // Writes into the shared extras and replaces the previous call's values. From here on,
        // every default getCallbacks(), rtasrListener event and sendAsrBundle uses this id. A null
        // pid is stored as -1.
        val basicParam = asrParams.extras
        basicParam.putString("asr_param_call_id", asrUUID)
        basicParam.putString("asr_param_package_name", packageName) //应用包名
        basicParam.putInt("asr_param_call_pid", pid ?: -1) //应用pid
        val recordType = AudioStreamClassifier.getStreamGroupName(recordAudioType)
        AppLog.debug(TAG, "setBasicParam, recordType = $recordType")
        basicParam.putString("asr_param_record_type", recordType) //录音类型
        basicParam.putIntegerArrayList(
            "asr_param_record_blacklist",
            SmartVoiceDataManger.getBlacklistUid()
        ) //黑名单uid
        basicParam.putBoolean("asr_param_multi_instance", true) // 支持多路
    }

    /**
     * 未在录音时停止识别并移除回调
     * @param rtasrListener 要移除的回调
     */
    fun stopRecognize(rtasrListener: WrapTranslateListener) {
        AppLog.debug(TAG, "stopRecognize()")
        // This also runs while a forced start is pending, because hasStartRecord then reports
        // false. The listener is removed only under the current call id.
        if (!hasStartRecord()) {
            AppLog.error(TAG, "stopRecognize() false")
            stopAsr()
            removeCallBack(rtasrListener)
        }
    }

    /**
     * The second lookup covers both an id that was never present and a list this remove has just
     * emptied.
     */
    private fun removeListener(
        map: ConcurrentHashMap<String, CopyOnWriteArrayList<WrapTranslateListener>>,
        listener: WrapTranslateListener,
        asrUUID: String
    ) {
        map[asrUUID]?.remove(listener)
        if (map[asrUUID].isNullOrEmpty()) {
            map.remove(asrUUID)
        }
    }

    private fun addListener(
        map: ConcurrentHashMap<String, CopyOnWriteArrayList<WrapTranslateListener>>,
        listener: WrapTranslateListener,
        asrUUID: String
    ) {
        // Duplicate listeners under one id are ignored, and a new id gets a fresh single-element
        // list.
        if (map.containsKey(asrUUID)) {
            map[asrUUID]?.let { callbacks ->
                if (!callbacks.contains(listener)) {
                    callbacks.add(listener)
                }
            }
        } else {
            val callbacks = CopyOnWriteArrayList<WrapTranslateListener>()
            callbacks.add(listener)
            map[asrUUID] = callbacks
        }
    }

    /**
     * 返回指定 ASR ID 下的回调
     *
     * @param asrId
     */
    fun getCallbacks(asrId: String? = asrCallId): List<WrapTranslateListener>? {
        // The default argument reads asrCallId at call time. A null id returns null without
        // touching the map.
        return asrId?.let { callbacksByAsrId[it] }
    }

    /**
     * 为aac文件追加通话名称，其他类型则不适用该操作
     *
     * @param fileType 文件类型
     * @param filePath 文件路径
     * @param fileName 文件名称
     * @param callName 通话名称
     * @param callAppName 通话应用名称
     */
    fun appendCallNameToFileEnd(
        fileType: String,
        filePath: String,
        fileName: String,
        callName: String?,
        callAppName: String?
    ) {
        // Only "aac" passes. Files that fileType reports as wav, for plain "mic" or non-mic record
        // types, are left unchanged.
        if (fileType != "aac") {
            AppLog.warn(TAG, "appendCallNameToFileEnd return not aac")
            return
        }

        AppLog.debug(TAG, "appendCallNameToFileEnd")
        runCatching {
            recorder.appendCallNameToFileEnd(Bundle().apply {
                putString("asr_param_file_path", filePath)
                putString("asr_param_file_name", fileName)
                putString("audio_param_call_app_name", callAppName)
                putString("audio_param_call_name", callName) //name
            })
        }.onFailure {
            // Unlike the other recorder calls, a failure here is only logged, and listeners are
            // not notified.
            AppLog.error(
                TAG,
                "appendCallNameToFileEnd(), error:${it.message}"
            )
        }
    }

    /**
     * 暂停识别
     */
    fun pauseRecognize() {
        // Only the transcription flag changes. recordStopped stays as it was, so hasStartRecord
        // can still report true after a pause.
        runCatching {
            AppLog.debug(TAG, "pauseRecognize()")
            recorder.pauseRecord()
            // asrStopped is set only after pauseRecord returns.
            asrStopped.set(true)
        }.onFailure {
            AppLog.debug(TAG, "pauseRecognize error: $it")
            notifyAidlError()
        }
    }
}
