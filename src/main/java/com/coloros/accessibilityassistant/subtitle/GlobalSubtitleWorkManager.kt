/*
 * Manages one call's live-subtitle session: it connects to the translation service, starts or
 * joins speech recognition, forwards recognized text to the per-call SubtitleDataPool, and reports
 * state and errors to registered SubtitleListeners. Control starts in openSubtitle, which stores
 * the call bundle and registers connectCallback. Once the service is bound and the record
 * permission is granted, an optional prompt sound plays, then openAsr attaches asrCallback to
 * GlobalRecordManager. Recognition results are parsed on a pool thread and listeners are notified
 * on the main thread. Errors stop recognition and set isError. closeSubtitle tears everything
 * down, and stop exports the collected results.
 */
package com.coloros.accessibilityassistant.subtitle

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.annotation.StringRes
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.repository.OfflineModelRepository
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.RecordCacheType
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageRequest
import com.coloros.accessibilityassistant.subtitle.view.ExitSpeechTextDialog
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrResult
import errorcode.SummaryErrorCode
import ipc.call.CallSession
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements CallSession so the session can be looked up by call id. Its state is shared between
 * main-thread work, pool-thread work and service callbacks, which is why the flags are volatile or
 * atomic.
 */
class GlobalSubtitleWorkManager(   //处理整个通话周期网络相关的操作
    private val networkManager: NetworkWorkManager
) : CallSession {
    /**
     * Set only through setState, which notifyError calls with true, and cleared when openAsr
     * restarts recognition. While it is true, onRtasrResult drops results and the AI-unit start
     * error shows no second tip.
     */
    var isError: Boolean = false
        private set
    var isSummaryFlag: Boolean = false
        private set

    /**
     * Written by setState, where notifyError passes the message resource id, and by
     * updateRunningType, for example -1 after an init error with no network.
     */
    var runningType = 0
        private set

    /**
     * Taken from the bundle's "callId" key in openSubtitle. It keys SubtitleDataPool, the export
     * dialog and the business cache.
     */
    private var callId: String? = null

    /**
     * Starts as a random UUID and is replaced whenever updateCallIdIfChanged sees a different id.
     * Callbacks, engine setup and cache records are registered under this value, so it must stay
     * in sync with the engine.
     */
    var callbackId: String = UUID.randomUUID().toString()
        private set
    var callBundle: Bundle? = null
        private set

    /**
     * Written on a pool thread in initNetTips and read from service callbacks in onResultStatus,
     * hence volatile.
     */
    @Volatile
    var isOfflineModel: Boolean = false           //本次通路是否是离线翻译
        private set

    /**
     * Only ever set to true in this class, so a repeated onServiceBound on the same instance does
     * not start recording twice.
     */
    @Volatile
    private var isRecordStarted = false
    /**
     * True from openSubtitle until closeSubtitle. Together with savingFlag it gates whether
     * results are accepted.
     */
    private val asrRunning = AtomicBoolean(false) //当前是否正在录音识别
    private val savingFlag = AtomicBoolean(false) //条幅的导出窗口是否在显示
    private val listeners = CopyOnWriteArrayList<SubtitleListener>()

    /**
     * A snapshot of the pool's displayable results, reused by collectResults. It is cleared in
     * openSubtitle so a new session re-reads the pool.
     */
    private val cachedResults = mutableListOf<SubtitleItem>()

    /**
     * 语音识别监听器
     */
    private val asrCallback = object : WrapTranslateListener() {
        // After the base class records the change, the new engine id is propagated to this
        // session's callbackId, engine callback and cache.
        override fun updateAsrId(oldAsrId: String, newAsrId: String) {
            super.updateAsrId(oldAsrId, newAsrId)
            onAsrIdChanged(oldAsrId, newAsrId)
        }

        override fun onResultStatus(asrRunningType: Int, code: Int, msg: String?) {
            AppLog.debug("GlobalSubtitleWorkManager", "onResultStatus from: $asrRunningType, code: $code, msg: $msg")
            // Most codes end in showErrorTip, which stops recognition. Only the task-complete code
            // returns early and skips error reporting.
            when (code) {
                //服务端任务已完成，忽略此错误码，不上报
                SummaryErrorCode.ASR_CONNECT_TASK_COMPLETE.code -> {
                    AppLog.warn("GlobalSubtitleWorkManager", "onResultStatus: ignore error code")
                    return
                }
                SummaryErrorCode.ASR_VOIP_FOCUS_LOST.code -> {
                    showErrorTip(R.string.no_recognize_voice)
                }
                -1000 -> {
                    showErrorTip(R.string.network_connet_timeout)
                }
                100 -> {
                    showErrorTip(R.string.no_recognize_voice)
                }
                //ASR 初始化异常
                SummaryErrorCode.ASR_INIT_ERROR.code -> {
                    // An init failure is shown as a server error when running offline or when the
                    // network is up. Otherwise it is treated as lost connectivity, and the running
                    // type is reset to -1 afterwards on the main thread.
                    if (isOfflineModel || NetUtils.isNetworkAvailable()) {
                        showErrorTip(R.string.summary_net_server_error)
                    } else {
                        networkManager.setConnected(false)
                        showErrorTip(R.string.no_network)
                        ThreadUtils.postToMainDelayed { updateRunningType(-1) }
                    }
                }
                // Unlike showErrorTip, this branch does not stop recognition itself. It marks the
                // network as disconnected and shows the error with the ignore button enabled.
                SummaryErrorCode.ASR_TASK_NET_ERROR.code -> {//网络异常
                    ThreadUtils.postToMainDelayed {
                        networkManager.setConnected(false)
                        notifyError(R.string.no_network, true)
                    }
                }
                SummaryErrorCode.ASR_TASK_NET_TIMEOUT.code -> { //提示网络超时，并结束翻译流程
                    showErrorTip(R.string.network_connet_timeout)
                }
                SummaryErrorCode.ASR_START_ERROR_WITH_AIUNIT.code -> {
                    if (!isError) {
                        showErrorTip(R.string.summary_net_server_error)
                    }
                }
                // No error state is set here; listeners are only told that nothing was recognized
                // for a long time.
                SummaryErrorCode.ASR_LONG_TIME_NO_CONTENT.code -> {//长时间没有识别内容
                    listeners.forEach { it.onNoContent() }
                }
                else -> showErrorTip(R.string.no_recognize_voice)
            }
            // Reached for every code except task-complete, including the no-content case.
            SummaryDataTrackReporter.reportEventSubtitleError("$code", msg ?: "")
        }

        override fun onRtasrResult(asrResult: AsrResult?) {
            super.onRtasrResult(asrResult)
            asrResult ?: return
            // Null results, results with empty voice text, and any result arriving after an error
            // are dropped before any thread hop.
            if (asrResult.voiceResult.isNullOrEmpty()) {
                return
            }
            if (isError) {
                AppLog.warn("GlobalSubtitleWorkManager", "onRtasrResult: is error return")
                return
            }

            // Parsing runs on the pool. If the pool for callId is absent or returns null, no
            // listener update is posted.
            ThreadUtils.executeOnPool {
                // 使用数据池处理识别结果
                val speechSegment = SubtitleDataPool.getInstance(callId)?.parseSubtitleData(asrResult)
                if (speechSegment != null) {
                    addResultToList(speechSegment)
                    // 通知监听器更新UI
                    ThreadUtils.postToMainDelayed {
                        listeners.forEach { it.onResultsUpdated(callId, true) }
                    }

                }
            }
        }

        override fun setRunningType(type: Int) {
            // Negative types are ignored. initNetTips runs asynchronously, so the fallback check
            // below computes the offline flag itself instead of reading isOfflineModel.
            if (type < 0) {
                return
            }
            initNetTips(type)
            checkNetworkAndFallback(type)
            listeners.forEach { it.setRunningType(type) }
        }

        private fun checkNetworkAndFallback(type: Int): Boolean {
            // A network is needed only for online types. With no network and an online type,
            // recognition stops and the error offers the ignore button.
            val noNetwork = !NetUtils.isNetworkAvailable() && !OfflineModelRepository.isOfflineModel(type)
            if (noNetwork) {
                stopRecognize()
                ThreadUtils.postToMainDelayed {
                    networkManager.setConnected(false)
                    notifyError(R.string.no_network, true)
                }
                return true
            }
            return false
        }

        private fun addResultToList(speechSegment: SubtitleItem) {
            // 直接转发到数据池处理
            if (isSubtitleRunning() && !isSaving()) {
                SubtitleDataPool.getInstance(callId)?.addResult(speechSegment)
            } else {
                AppLog.debug("GlobalSubtitleWorkManager","addResultToList reject,telCallId=${callId}")
            }
        }

        fun showErrorTip(@StringRes msgId: Int) {
            // Recognition stops immediately, while the tip without an ignore button is posted to
            // the main thread.
            stopRecognize()
            ThreadUtils.postToMainDelayed {
                notifyError(msgId, false)
            }
        }
    }

    /**
     * 服务连接监听
     */
    private val connectCallback = object : TranslationClient.TranslationCallback() {
        override fun onBinderDied() {
            AppLog.warn("GlobalSubtitleWorkManager", "onBinderDied")
            // On the main thread, the error is shown first and then recognition is stopped.
            ThreadUtils.postToMainDelayed {
                notifyError(R.string.no_recognize_voice, false)
                stopRecognize()
            }
        }

        override fun onServiceBound() {
            if (isRecordStarted) {
                AppLog.warn("GlobalSubtitleWorkManager", "onConnectSuccess isRecordStarted reject")
                return
            }
            isRecordStarted = true
            TranslateClients.getTranslateEngine().checkGlobalRtasrEngine()
            TranslateClients.getTranslateEngine().checkMixAudioEngine()
            AppLog.warn("GlobalSubtitleWorkManager", "onConnectSuccess")
            ThreadUtils.postToMainDelayed {
                // The permission check runs on the main thread. Without RECORD_AUDIO, listeners
                // receive onDisconnected instead of an error tip.
                if (ContextCompat.checkSelfPermission(AccessibilityApplication.getAppContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    openAsrAfterMixPrompt {
                        // isConnected is false once closeSubtitle has removed connectCallback, so
                        // a session closed while the prompt audio plays does not start ASR.
                        if (!isConnected()) {
                            AppLog.warn(
                                "GlobalSubtitleWorkManager",
                                "onConnectSuccess, after mixPromptAudio no connection"
                            )
                            return@openAsrAfterMixPrompt
                        }
                        openAsr(callBundle, false)
                        // The cache record is written only after ASR has been opened, on a pool
                        // thread.
                        scheduleCacheCommonData()
                    }

                } else {
                    listeners.forEach {
                        it.onDisconnected()
                    }
                }
            }
        }

        override fun onError(errorMsg: String?) {
            AppLog.warn("GlobalSubtitleWorkManager", "onConnectFailed: $errorMsg")
            ThreadUtils.postToMainDelayed {
                notifyError(R.string.no_recognize_voice, false)
                stopRecognize()
            }
        }

    }

    /**
     * Duplicates are skipped, so a listener is notified once per event. The copy-on-write list
     * lets callbacks iterate while listeners are added or cleared.
     */
    fun addAsrCallBack(subtitleListener: SubtitleListener) {
        if (!listeners.contains(subtitleListener)) {
            listeners.add(subtitleListener)
        }
        AppLog.debug("GlobalSubtitleWorkManager", "addAsrCallBack(), ${listeners.size}")
    }

    private fun scheduleCacheCommonData() {
        ThreadUtils.executeOnPool {
            // Nothing is cached when no bundle was given. A null callId is stored as an empty
            // string.
            callBundle?.let {
                AppLog.info("GlobalSubtitleWorkManager", "cacheCommonData callId = $callId")
                GlobalBusinessCacheManager.addRecord(
                    RecordCacheType.TYPE_SUBTITLE,
                    callId ?: "",
                    callbackId,
                    it.getInt("callType"),
                    it.getString("callPackageName"),
                    it.getInt("uid")
                )
            }
        }
    }

    private fun initNetTips(runningType: Int) {
        ThreadUtils.executeOnPool {
            // This derives the offline flag from the engine's running type; only offline mode
            // reconfigures the subtitle language. The call type reported is online whenever the
            // mode is not offline.
            isOfflineModel = OfflineModelRepository.isOfflineModel(runningType)
            AppLog.info("GlobalSubtitleWorkManager", "initNetTips isOfflineModel:$isOfflineModel")
            if (isOfflineModel) {
                GlobalRecordManager.configSubtitleLanguage(isOfflineModel)
            }
            SummaryDataTrackReporter.reportEventCallType(!isOfflineModel)
        }
    }

    /**
     * Compares the two arguments but always writes newCallId into callbackId. For example, with
     * callbackId "a" and engine id "b", callbackId becomes "b" and the method returns true.
     */
    private fun updateCallIdIfChanged(oldCallId: String, newCallId: String): Boolean {
        if (oldCallId == newCallId) {
            AppLog.debug("GlobalSubtitleWorkManager", "updateCallId, two ids are the same")
            return false
        } else {
            AppLog.debug("GlobalSubtitleWorkManager", "updateCallIdSimple")
            callbackId = newCallId
            return true
        }
    }

    fun setState(type: Int, error: Boolean) {
        runningType = type
        isError = error
    }

    /**
     * Marks the session as errored, storing msgId through setState, before notifying every
     * listener.
     */
    private fun notifyError(@StringRes msgId: Int, showIgnoreBtn: Boolean) {
        setState(msgId, true)
        listeners.forEach { it.onErrorTip(msgId, showIgnoreBtn) }
    }

    fun isSubtitleRunning(): Boolean {
        AppLog.debug(
            "GlobalSubtitleWorkManager",
            "isSubtitleRunning(), isAsrRunning=${asrRunning.get()}  isSubtitleSaving=${savingFlag.get()}"
        )
        // Counts as running while either recognition is active or the export window is showing.
        return asrRunning.get() || savingFlag.get()
    }

    fun isSaving() = savingFlag.get()


    /**
     * Synchronized on this instance. When a prompt sound is needed, the callback runs only after
     * the prompt's onFinished; otherwise it runs synchronously on the calling thread.
     */
    @Synchronized
    fun openAsrAfterMixPrompt(onMixAudioComplete: () -> Unit) {
        val mixManager = MixPromptAudioManager
        if (mixManager.isNeedMixAudio()) {
            AppLog.debug("GlobalSubtitleWorkManager", "subtitle mixVoipStartPromptAudio")
            val uid = callBundle?.getInt("uid")
            mixManager.startVoipPromptAudio(
                uid,
                callBundle?.getString("callPackageName"),
                object : MixPromptAudioManager.PromptListener {
                    override fun onFinished() {
                        AppLog.debug("GlobalSubtitleWorkManager", "subtitle onMixAudioComplete  openAsr")
                        onMixAudioComplete()
                    }
                }, "3"
            )
        } else {
            AppLog.debug("GlobalSubtitleWorkManager", "subtitle openAsr")
            onMixAudioComplete()
        }
    }

    fun openAsr(callBundle: Bundle? = this.callBundle, rebuild: Boolean) {
        AppLog.info("GlobalSubtitleWorkManager", "openAsr() start, rebuild = $rebuild")
        // Any exception thrown during setup is caught here and surfaced as a no-voice error tip
        // instead of propagating.
        runCatching {
            val asrEngine = GlobalRecordManager
            val isForce = asrEngine.isForceStartAsr()
            asrEngine.hasStartAsr()
            // With no recording yet, this session configures the engine under its own callbackId
            // and starts recording with asrCallback.
            if (!asrEngine.hasStartRecord()) {
                AppLog.info("GlobalSubtitleWorkManager", "openAsr(), startRecord")
                asrEngine.notifyAsrUuidChanged(callbackId)
                asrEngine.setBasicParam(
                    callbackId,
                    callBundle?.getString("callPackageName"), callBundle?.getInt("uid", -1),
                    callBundle?.getInt("callType")
                )
                TranslateClients.getTranslateEngine().checkGlobalRtasrEngine()
                asrEngine.configSubtitleLanguage(asrEngine.recorder.isUserOfflineModel())
                asrEngine.startRecord(asrCallback)
            } else {
                // When recording already exists, the session adopts the engine's current ASR id,
                // with null becoming an empty string, and attaches asrCallback under that id.
                val newId = asrEngine.asrCallId ?: ""
                updateCallIdIfChanged(callbackId, newId)
                asrEngine.addCallBack(asrCallback, callbackId)
            }
            // ASR is reconnected when asked to rebuild, when it has not started, or when forced,
            // and isError is cleared first so results flow again. Otherwise only the current
            // running type is re-applied through the callback.
            if (rebuild || !asrEngine.hasStartAsr() || isForce) {
                AppLog.info("GlobalSubtitleWorkManager", "openAsr(), startAsr，rebuild = $rebuild")
                isError = false
                asrEngine.retryConnectAsr(callbackId, callId)
                SupportLanguageRequest.requestSupportLanguage()
            } else {
                asrCallback.setRunningType(asrEngine.recorder.getUserOfflineModel())
            }
            AppLog.info("GlobalSubtitleWorkManager", "openAsr(), end")
        }.onFailure {
            AppLog.error("GlobalSubtitleWorkManager", "openAsr(),error ${it.message}")
            notifyError(R.string.no_recognize_voice, false)
        }

    }

    /**
     * 打开字幕并建立服务连接，连接成功后开启识别流程
     */
    fun openSubtitle(bundle: Bundle?) {
        AppLog.debug("GlobalSubtitleWorkManager", "openSubtitle")
        // asrRunning is set before connecting, so results are accepted once recognition begins.
        asrRunning.set(true)
        callBundle = bundle
        callId = bundle?.getString("callId")
        GlobalRecordManager.startConnect(connectCallback)
        cachedResults.clear()
    }

    /**
     * Unlike setState, this leaves isError unchanged.
     */
    fun updateRunningType(type: Int) {
        runningType = type
    }

    fun setSummaryFlag(flag: Boolean) {
        isSummaryFlag = flag
    }

    /**
     * While true, incoming results are rejected but isSubtitleRunning still reports true.
     */
    fun setSaving(savingFlag: Boolean) {
        this.savingFlag.set(savingFlag)
    }

    fun stopRecognize() {
        AppLog.debug("GlobalSubtitleWorkManager", "stopRecognize()")
        // Detaches this session's callback from recognition; the service connection and listeners
        // stay in place.
        GlobalRecordManager.stopRecognize(asrCallback)
    }

    fun onAsrIdChanged(oldId: String, newId: String) {
        //更新通路id
        if (updateCallIdIfChanged(oldId, newId)) {
            GlobalRecordManager.updateCallBackId(asrCallback, oldId, newId)
            GlobalBusinessCacheManager.updateAsrUUID(oldId, newId)
        }
    }

    /**
     * Returns the telephony call id from the bundle, not the callbackId.
     */
    override fun getCallId(): String? {
        return callId
    }

    /**
     * Merges updated call info from extras into the stored callBundle in place; nothing is stored
     * when no bundle was opened.
     */
    fun modifyAppInfo(extras: Bundle?) {
        if (extras == null) {
            AppLog.info("GlobalSubtitleServiceProxy", "changeAudioInfo, extras is null")
            return
        }

        // 1. 获取旧数据
        val oldCallType = callBundle?.getInt("callType")
        val oldPackage = callBundle?.getString("callPackageName", "")
        val oldNickName = callBundle?.getString("nickName")

        // 2. 获取新数据
        val newCallType = extras.getInt("callType")
        val newNickName = extras.getString("nickName")
        val newPackage = extras.getString("callPackageName")

        // 3. 旧数据是TTS流而新数据不是时，更新名称
        val updateName = AudioStreamClassifier.isTtsStream(oldCallType) && !AudioStreamClassifier.isTtsStream(newCallType)
        AppLog.info(
            "GlobalSubtitleWorkManager", "modifyAppInfo updateName:$updateName " +
                " oldData.nickName:${oldNickName.isNullOrEmpty()} " +
                "newData.nickName:${newNickName.isNullOrEmpty()} " +
                "package:${oldPackage == newPackage}"
        )
        // When the stream changes from TTS to non-TTS, the name comes from extras. Otherwise
        // nickName and callName are filled only if the old nickname was empty, the new one is not,
        // and the package is unchanged.
        if (updateName) {
            callBundle?.putString("callName", extras.getString("callName"))
            callBundle?.putBoolean("isMultiplePeopleMode", extras.getBoolean("isMultiplePeopleMode"))
        } else {
            if (oldNickName.isNullOrEmpty() && !newNickName.isNullOrEmpty() && oldPackage == newPackage
            ) {
                callBundle?.putString("nickName", newNickName)
                callBundle?.putString("callName", newNickName)
                callBundle?.putBoolean("isMultiplePeopleMode", extras.getBoolean("isMultiplePeopleMode"))
            }
        }

        // The dialog flags are always overwritten from extras, even when the keys are absent, in
        // which case Bundle yields false.
        callBundle?.apply {
            putBoolean(
                "subtitleDialogShowCancel",
                extras.getBoolean("subtitleDialogShowCancel")
            )
            putBoolean(
                "subtitleDialogIsNeedShow",
                extras.getBoolean("subtitleDialogIsNeedShow")
            )
        }
    }

    fun closeSubtitle() {
        AppLog.debug("GlobalSubtitleWorkManager", "closeSubtitle")
        // The flag is cleared first so late results are rejected, then listeners, connection and
        // recognition callbacks, engine state and cache records are released in turn.
        asrRunning.set(false)
        listeners.clear()
        val recorderEngine = GlobalRecordManager
        recorderEngine.removeConnectCallBack(connectCallback)
        recorderEngine.removeCallBack(asrCallback, callbackId)
        recorderEngine.destroy(callbackId, callId)
        GlobalBusinessCacheManager.removeBusinessData(callbackId, callId)
    }

    fun isConnected(): Boolean {
        // Connectivity means connectCallback is still registered with the record manager.
        return GlobalRecordManager.hasConnectCallBack(connectCallback)
    }

    // 导出逻辑
    override fun stop(args: Bundle?) {
        // An empty result set only signals the end of subtitles through the service binder;
        // otherwise the results are handed to the call's export dialog.
        val results: MutableList<SubtitleItem> = collectResults()
        if (results.isEmpty()) {
            GlobalSubtitleServiceProxy.instance.getBinder().onSubtitleEnd(callId)
            AppLog.warn("GlobalSubtitleWorkManager", "stop result is empty")
            return
        }
        ExitSpeechTextDialog.getDialog(callId).dealWithExportToNote(results, args)
    }

    /**
     * Same value as getCallId.
     */
    fun getTelCallId(): String? {
        return callId
    }

    fun collectResults(forceRefresh: Boolean = false): MutableList<SubtitleItem> {
        // The returned list is cachedResults itself, so callers share and can change the cache. An
        // empty pool leaves the cache empty, and the next call queries the pool again.
        if (cachedResults.isNotEmpty() && !forceRefresh) {
            return cachedResults
        }
        cachedResults.clear()
        // 从数据池获取结果
        val pooledResults = SubtitleDataPool.getInstance(callId)?.getRealShowResult()
        if (!pooledResults.isNullOrEmpty()) {
            for (segment in pooledResults) {
                cachedResults.add(segment)
            }
        }
        return cachedResults
    }

    /**
     * Callbacks are invoked on the main thread from posted tasks, except onNoContent and
     * setRunningType, which run on the thread delivering the service callback.
     */
    interface SubtitleListener {
        fun setRunningType(runningType: Int)
        fun onErrorTip(@StringRes msgId: Int, showIgnoreBtn: Boolean)
        fun onDisconnected()
        fun onResultsUpdated(callId: String?, isSubtitleEnabledState: Boolean)
        fun onNoContent()
    }

    companion object
}
