/*
 * Runs one recording session for a call or meeting and saves its audio into a folder under the
 * public Music directory. startConnect binds to the translation service, and connectCallback
 * starts recording through startCallAsr once the service is bound and record permission is
 * granted, sometimes after a prompt audio finishes. recordCallback receives recording events and
 * passes status and errors to the listener. startSaveAudioFile then stops ASR, finalizes and
 * renames the file, and caches its location, and destroy or destroyQuietly detaches the callbacks.
 * The state flags are volatile or atomic because the callbacks and startSaveAudioFile all read and
 * change them.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import android.os.Environment
import androidx.core.os.bundleOf
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.accessibilityassistant.mixaudio.MixPromptAudioManager
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.subtitle.callsummary.work.AsrTimeTracker
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryInfo
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.RecordCacheType
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import errorcode.ErrorCodeHelper
import errorcode.SummaryErrorCode

/**
 * callInfo may be null. In that case the path falls back to the standard folder, the extension to
 * the wav type, and the file name to the local callId. listener receives every connection, status
 * and reset event.
 */
class GlobalRecordWorkManager(
    private val cardProxyView: GlobalRecordCardProxyView,
    val callInfo: GlobalSummaryInfo?,
    val listener: GlobalRecordBase?
) {

    /**
     * Set true only on the accepted path of onServiceBound and set false on a connect error or
     * binder death. It is passed to the listener with each report.
     */
    @Volatile private var isConnected = false
    /**
     * Nothing in this class sets hasError back to false, so one failure stays recorded for the
     * rest of the session.
     */
    @Volatile private var hasError = false
    /**
     * Holds the latest error code, or 0 if none was seen. startSaveAudioFile reports it as the
     * session's exception code.
     */
    @Volatile private var errorCode = 0
    /**
     * Takes the value that listener.onAsrConnectSuccess returns, or false when there is no
     * listener. It gates voice-data notifications and rejects later bindings.
     */
    @Volatile private var isRecordStarted = false

    /**
     * The local ASR id starts as a random UUID and is replaced when the engine reports a different
     * id. It keys the record callback, the business cache and file-name fallbacks.
     */
    private var callId = UUID.randomUUID().toString()
    /**
     * filePath and fileName stay empty until startCallAsr first fills them. updateAppInfo and
     * resumeRecordSecretly rely on these cached values.
     */
    private var filePath = ""
    private var fileName = ""
    private val pendingCallbacks: TreeMap<Any, Any> = TreeMap()
    /**
     * Its start time feeds the formatted file name. The start is cached when recording is accepted
     * and the end duration when ASR stops.
     */
    val workManager = AsrTimeTracker()

    /**
     * Set by the first startSaveAudioFile call, which turns later save calls into no-ops and makes
     * a late binding an error. destroy clears it.
     */
    private val isWaitingQuery = AtomicBoolean(false)
    private val isRetry = AtomicBoolean(false)
    /**
     * This flag only goes one way, since nothing here resets it. Once stopAsrOrSummary sets it,
     * bindings are rejected and result callbacks are ignored.
     */
    private val isStopped = AtomicBoolean(false)

    private val connectCallback = object : TranslationClient.TranslationCallback() {

        // A binding is rejected if recording already started or the session was stopped. Otherwise
        // the engine is checked before the branches that decide between error, waiting and
        // starting ASR.
        override fun onServiceBound() {
            when {
                isRecordStarted ->
                    AppLog.warn(TAG, "onConnectSuccess isRecordStarted reject")

                isStopped.get() ->
                    AppLog.warn(TAG, "onConnectSuccess isStopFlag reject")

                else -> {
                    AppLog.warn(TAG, "onConnectSuccess isThirdCall")
                    // The engine is prepared before isConnected is set.
                    TranslateClients.getTranslateEngine().checkGlobalRtasrEngine()
                    AppLog.warn(TAG, "onConnectSuccess")
                    isConnected = true

                    when {
                        isRetry.get() -> AppLog.error(TAG, "onConnectSuccess retry process")

                        // A save has already begun (startSaveAudioFile set the flag), so a late
                        // connection is recorded as an ASR_CONNECT_AFTER_SUMMARY error instead of
                        // starting ASR.
                        isWaitingQuery.get() -> {
                            hasError = true
                            errorCode = SummaryErrorCode.ASR_CONNECT_AFTER_SUMMARY.code
                            AppLog.error(TAG, "onConnectSuccess  summary... wait asr")
                            trackEvent("wait asr end")
                        }

                        cardProxyView.isSaveFileProcessRunning() -> {
                            if (isWaitingQuery.get()) {
                                hasError = true
                                errorCode = SummaryErrorCode.ASR_CONNECT_AFTER_SUMMARY.code
                            }
                            AppLog.error(TAG, "onConnectSuccess summary...")
                            trackEvent("wait summing")
                        }

                        else -> {
                            // If permission is missing, recording never starts and the listener is
                            // asked on the main thread to show the permission prompt.
                            val engineReady = TranslateClients.getTranslateEngine()
                                .checkRecordPermission(AccessibilityApplication.getContext())

                            if (engineReady) {
                                // The listener is asked only once per session. A repeat binding
                                // after success skips this and reuses the stored result.
                                if (!isRecordStarted) {
                                    workManager.cacheStartTime()
                                    isRecordStarted = listener?.onAsrConnectSuccess(
                                        isConnected, hasError, errorCode
                                    ) ?: false
                                }
                                AppLog.debug(TAG, "isRecordStart:$isRecordStarted")

                                // ASR starts only when the listener accepted the recording and
                                // summary is not enabled. Every other case, including an enabled
                                // summary, falls to the call-died branch and is only tracked.
                                if (isRecordStarted && listener?.isSummaryEnabled() != true) {
                                    // When prompt audio must be mixed in, startCallAsr and the
                                    // cache write wait until the prompt's onFinished callback.
                                    if (MixPromptAudioManager.isNeedMixAudio()) {
                                        AppLog.debug(TAG, "record mixVoipStartPromptAudio")
                                        MixPromptAudioManager.startVoipPromptAudio(
                                            callInfo?.uid,
                                            callInfo?.callPackageName,
                                            object : MixPromptAudioManager.PromptListener {
                                                override fun onFinished() {
                                                    AppLog.debug(TAG, "record onMixAudioComplete  startCallAsr")
                                                    startCallAsr()
                                                    scheduleCacheCommonData()
                                                }
                                            },
                                            "1"
                                        )
                                    } else {
                                        AppLog.debug(TAG, "record startCallAsr")
                                        startCallAsr()
                                        scheduleCacheCommonData()
                                    }
                                } else {
                                    AppLog.error(TAG, "onConnectSuccess call died")
                                    trackEvent("onConnectSuccess call died")
                                }
                            } else {
                                ThreadUtils.postToMainDelayed {
                                    listener?.showAudioPermission()
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onError(errorMsg: String?) {
            AppLog.warn(TAG, "onConnectFailed: $errorMsg")
            // A connect failure clears isConnected before reporting, so the listener always sees
            // false here.
            isConnected = false
            listener?.onAsrConnectFailed(isConnected, hasError, errorCode)
        }

        override fun onBinderDied() {
            AppLog.warn(TAG, "onBinderDied")
            // A dead binder is reported through onRecordStatus with the stored error state, not as
            // a connect failure.
            isConnected = false
            listener?.onRecordStatus(hasError, errorCode)
        }
    }

    private val recordCallback = object : WrapTranslateListener() {

        // The audio bytes are not used here. Each chunk that arrives while recording is started
        // just signals onRecordStart to the listener.
        override fun onVoiceData(voiceData: ByteArray?) {
            AppLog.info(TAG, "onVoiceData isRecordStarted:$isRecordStarted")

            if (isRecordStarted) notifyVoiceData()
        }

        override fun onVoiceVolume(volume: Double) {}

        override fun onStart() {
            AppLog.debug(TAG, "onStart()")
            listener?.onAsrStart()
        }

        override fun onStop() {
            AppLog.debug(TAG, "onStop()")
            listener?.onAsrStop()
        }

        override fun onRetryAsrResult(retryResult: String?) {
            AppLog.warn(TAG, "onRetryAsrResult $retryResult")
        }

        // Any status that arrives before stop is stored as an error. Codes that ErrorCodeHelper
        // accepts are always forwarded. Other codes are forwarded only when type is 1 or lower, so
        // type 2 with such a code is logged but still kept in errorCode.
        override fun onResultStatus(type: Int, code: Int, msg: String?) {
            if (isStopped.get()) {
                AppLog.warn(TAG, "onResultStatus reject")
                return
            }

            hasError = true
            errorCode = code
            AppLog.debug(TAG, "onResultStatus() type: $type, code: $code, msg: $msg")

            when {
                ErrorCodeHelper.isCorrectAsrCode(code) ->
                    listener?.onRecordStatus(hasError, errorCode)

                type > 1 ->
                    AppLog.info(TAG, "onResultStatus() reject")

                else -> listener?.onRecordStatus(hasError, errorCode)
            }
        }

        // The recognized text is only logged, with its length. Nothing is forwarded.
        override fun onRtasrResult(result: AsrResult?) {
            if (isStopped.get()) {
                AppLog.warn(TAG, "onRtasrResult reject")
                return
            }

            AppLog.debug(TAG, "onRtasrResult(),${result?.voiceResult?.length}")
        }

        override fun onTranslateResult(result: AsrTranslateResult?) {
            AppLog.debug(TAG, "onTranslateResult()")
        }

        // The base class handles the update first, and then this session re-keys its own
        // registrations to the new id.
        override fun updateAsrId(oldId: String, newId: String) {
            super.updateAsrId(oldId, newId)
            onCallIdChanged(oldId, newId)
        }
    }

    /**
     * The path is computed from the current callInfo on each call, so after callInfo changes it
     * can differ from the cached filePath. updateAppInfo compares the two to decide on a rename.
     */
    private fun getFilePath(): String {
        AppLog.debug(TAG, "getFilePath, type = ${callInfo?.callType}")
        // Call types 4 and 5 are saved as call recordings, 7 as a meeting recording
        return when (callInfo?.callType) {
            4,
            5 -> CALL_RECORD
            7 -> MEETING_RECORD
            else -> STANDARD_RECORD
        }
    }

    private fun getFileExtension(): String {
        // Meeting-and-call sessions are saved as aac, and all others use the manager's wav type.
        return if (callInfo?.isMeetAndCallType == true) "aac"
        else GlobalRecordManager.wavType
    }

    private fun trackEvent(description: String) {
        // Each event carries both the call's own id, or an empty string when callInfo is null, and
        // the local ASR id.
        val callId = callInfo?.callId ?: ""
        SummaryDataTrackReporter.reportEventWithCallIds(
            "1",
            "",
            callId,
            this.callId,
            "$TAG $description"
        )
    }

    /**
     * Nothing is propagated unless the id really changes. In that case the record callback and the
     * cached business data move from oldId to newId.
     */
    fun onCallIdChanged(oldId: String, newId: String) {
        if (updateCallId(oldId, newId)) {
            GlobalRecordManager.updateCallBackId(recordCallback, oldId, newId)
            GlobalBusinessCacheManager.updateAsrUUID(oldId, newId)
        }
    }

    private fun notifyVoiceData() {
        listener?.onRecordStart()
    }

    /**
     * The record entry is written on a pool thread, so it may land after the caller returns.
     * Nothing happens when callInfo is null.
     */
    fun scheduleCacheCommonData() {
        ThreadUtils.executeOnPool {
            callInfo?.let {
                AppLog.info(TAG, "cacheCommonData callId = ${it.callId}, package = ${it.callPackageName}")
                GlobalBusinessCacheManager.addRecord(
                    RecordCacheType.TYPE_RECORD,
                    it.callId,
                    callId,
                    it.callType,
                    it.callPackageName,
                    it.uid
                )
            }
        }
    }

    /**
     * The click event is always reported when callInfo exists. Binding is skipped while the
     * listener reports an active call.
     */
    fun startConnect() {
        callInfo?.apply {
            SummaryDataTrackReporter.reportEventClickFluidFunctionBtnStart(
                "1",
                callPackageName ?: "com.coloros.accessibilityassistant",
                getRecordAudioSource()
            )
        }

        if (listener?.isCallActive() == true) {
            AppLog.debug(TAG, "startConnect reject")
        } else {
            GlobalRecordManager.startConnect(connectCallback)
        }
    }

    /**
     * There are two paths. With no recording running, this session becomes the owner: it publishes
     * its id, sets the parameters and starts recording with recordCallback. Otherwise it joins the
     * running recording by taking the engine's ASR id. In both cases the save file is then
     * configured, and trackEvent runs even after a failure.
     */
    fun startCallAsr() {
        try {
            val instance = GlobalRecordManager

            when {
                !instance.hasStartRecord() -> {
                    AppLog.info(TAG, "startCallAsr(), haven't start record, callType = ${callInfo?.callType}")
                    instance.notifyAsrUuidChanged(callId)
                    instance.setBasicParam(
                        callId,
                        callInfo?.callPackageName,
                        callInfo?.uid ?: -1,
                        callInfo?.callType
                    )
                    instance.startRecord(recordCallback)
                }

                else -> {
                    notifyVoiceData()
                    // This must run before addCallBack, because the callback is keyed by the
                    // updated callId.
                    updateCallId(callId, instance.asrCallId ?: "")
                    instance.addCallBack(recordCallback, callId)
                }
            }

            // The path and name are fixed only once, so a second start keeps the first values,
            // including the start time baked into the name.
            if (filePath.isEmpty()) filePath = getFilePath()
            if (fileName.isEmpty()) fileName = getFileName()

            instance.configSaveFile(filePath, fileName, "com.coloros.soundrecorder")
            AppLog.info(TAG, "startCallAsr(), end")

        } catch (e: Throwable) {
            // Any throwable, including one from configSaveFile, is turned into ASR_START_ERROR and
            // reported through onAsrAidlError.
            AppLog.error(TAG, "startCallAsr(),error ${e.message}")
            hasError = true
            errorCode = SummaryErrorCode.ASR_START_ERROR.code
            listener?.onAsrAidlError(isConnected, hasError, errorCode)
        }

        trackEvent("startCallAsr")
    }

    /**
     * The stop runs at most once per session. The isStopped check and set make repeated calls
     * return early, before the duration is cached or the callback removed.
     */
    private fun stopAsrOrSummary() {
        AppLog.debug(TAG, "stopAsrOrSummary isStopFlag:${isStopped.get()}")

        if (isStopped.get()) return
        isStopped.set(true)

        workManager.cacheEndDuration()

        val instance = GlobalRecordManager
        instance.removeCallBack(recordCallback, callId)
        // ASR is stopped only for this session's id, after its callback has been removed so no
        // further results reach it.
        instance.stopAsrToTxt(asrUUID = callId)

        GlobalBusinessCacheManager.removeBusinessData(callId, callInfo?.callId)
    }

    /**
     * The steps run in order. The save state is marked, ASR stops, the file is finalized, the name
     * is appended, app info updates and the file is renamed, its location is cached and scanned,
     * and the listener resets.
     */
    fun startSaveAudioFile(needRetry: Boolean, newInfo: GlobalSummaryInfo?) {
        AppLog.debug(TAG, "startSaveAudioFile(),waitQueryTime:${isWaitingQuery.get()} isRetry:$needRetry")

        // A second call does nothing until destroy clears the flag, so a save cannot run twice.
        if (isWaitingQuery.get()) return

        isRetry.set(needRetry)
        isWaitingQuery.set(true)
        stopAsrOrSummary()

        // The bundle uses a freshly computed path and name, not the cached filePath and fileName.
        GlobalRecordManager.stopAudioFileWithVersionControl(
            bundleOf(
                "asr_param_file_path" to getFilePath(),
                "asr_param_file_name" to getFileName(),
                "audio_param_destroy" to true
            )
        )

        callInfo?.let { oldInfo ->
            val nickname = newInfo?.nickName ?: oldInfo.nickName
            val appName = newInfo?.appName ?: oldInfo.appName

            if (!nickname.isNullOrBlank()) {
                GlobalRecordManager.appendCallNameToFileEnd(
                    getFileExtension(),
                    getFilePath(),
                    getFileName(),
                    nickname,
                    appName
                )
            }
        }

        // App info updates before cacheFileInfo and syncFileInfo, so the cache and the media scan
        // see the renamed file.
        newInfo?.let { updateAppInfo(it) }
        cacheFileInfo()
        syncFileInfo()
        listener?.onReset()

        SummaryDataTrackReporter.reportEventGlobalRecordException(errorCode)
    }

    /**
     * Returns whether the id changed. For example, ("a","a") returns false and leaves callId
     * alone, while ("a","b") sets callId to "b" and returns true.
     */
    private fun updateCallId(oldId: String, newId: String): Boolean {
        if (oldId == newId) {
            AppLog.debug(TAG, "updateCallId, two ids are the same")
            return false
        }
        callId = newId
        return true
    }

    private fun cacheFileInfo() {
        val callCardParams = LinkedHashMap<String, String>()
        // The map keeps insertion order, so file_path always comes before file_name.
        callCardParams["file_path"] = getFilePath()
        callCardParams["file_name"] = getFileName()

        // The entry is keyed by the card view's call id, not the local ASR id.
        val callId = cardProxyView.getCallId()
        SummaryCardDataBuilder.getRecordParamsMap()["$callId"] = callCardParams
    }

    private fun updateAppInfo(newInfo: GlobalSummaryInfo) {
        // The rename runs inside modifyAppInfo's block, so getFilePath and getFileName give the
        // new location while filePath and fileName still hold the old one.
        callInfo?.modifyAppInfo(newInfo) {
            // A rename only happens if startCallAsr already fixed a file path; before that there
            // is no configured file to move.
            if (filePath.isNotEmpty()) {
                GlobalRecordManager.changeAudioFile(
                    filePath, fileName,
                    getFilePath(), getFileName()
                )
                AppLog.info(TAG, "changeAudioFile rename file")
            } else {
                AppLog.info(TAG, "changeAudioFile reject")
            }
        }
    }

    /**
     * The name depends on workManager.startWallTime, so it is stable only after the start time was
     * cached. Without callInfo it is "<callId>.<extension>".
     */
    private fun getFileName(): String {
        val extension = getFileExtension()
        return callInfo?.getFormatSaveFileName(extension, workManager.startWallTime)
            ?: "$callId.$extension"
    }

    /**
     * The scan uses the current computed location, so after a rename it points at the new file.
     */
    fun syncFileInfo() {
        GlobalRecordManager.scanFile(getFilePath(), getFileName())
    }

    /**
     * This only re-registers the callback and the save target on a recording that is already
     * running, without binding or starting. It uses the cached filePath and fileName, which stay
     * empty if startCallAsr never ran. Errors are only logged.
     */
    fun resumeRecordSecretly() {
        try {
            AppLog.warn(TAG, "resumeRecordSecretly")
            GlobalRecordManager.apply {
                addCallBack(recordCallback, callId)
                configSaveFile(filePath, fileName, "com.coloros.soundrecorder")
            }
        } catch (e: Throwable) {
            AppLog.warn(TAG, "resumeRecordSecretly error: $e")
        }
    }

    /**
     * This removes the business cache, detaches both callbacks and clears the save and retry flags
     * so a new save is accepted. isStopped stays set. Any throwable is logged and swallowed.
     */
    fun destroy() {
        try {
            GlobalBusinessCacheManager.removeBusinessData(callId, callInfo?.callId)

            GlobalRecordManager.apply {
                removeConnectCallBack(connectCallback)
                removeCallBack(recordCallback, callId)
            }

            AppLog.debug(TAG, "destroy")
            pendingCallbacks.clear()
            isWaitingQuery.set(false)
            isRetry.set(false)

            GlobalRecordManager.destroy(callId, callInfo?.callId)

        } catch (e: Throwable) {
            AppLog.error(TAG, "destroy error:${e.message}")
        }
    }

    /**
     * This matches destroy but leaves the business cache and the manager's session state in place,
     * detaching only this object's callbacks.
     */
    fun destroyQuietly() {
        try {
            GlobalRecordManager.apply {
                removeConnectCallBack(connectCallback)
                removeCallBack(recordCallback, callId)
            }

            AppLog.debug(TAG, "destroy")
            pendingCallbacks.clear()
            isWaitingQuery.set(false)
            isRetry.set(false)

        } catch (e: Throwable) {
            AppLog.error(TAG, "destroy error:${e.message}")
        }
    }

    companion object {
        private const val TAG = "GlobalRecordWorkManager"

        /**
         * The directory is resolved once, when the class is first used, and all three record
         * folders are built from it.
         */
        private val musicDir: String = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC
        ).absolutePath

        private val CALL_RECORD = "$musicDir/Recordings/Call Recordings"
        private val MEETING_RECORD = "$musicDir/Recordings/Meeting Recordings"
        private val STANDARD_RECORD = "$musicDir/Recordings/Standard Recordings"
    }
}
