/*
 * Holds one IRtasrEngine reference, set by setRtasrEngine, and wraps it so callers need no null
 * checks. Methods that return a value yield null without an engine, except getRunningType, which
 * yields -1. The nested classes are binder stubs that callers pass to registerRtasrListener and
 * getConfigInfo. RtasrListener lets a subclass override only the callbacks it needs.
 * RemoteExceptions from the engine are not caught here, except in isEngineAlive.
 */
package com.coloros.translate.engine.remote

import android.os.Bundle
import app.translate.util.LogUtils
import com.coloros.translate.engine.IRtasrEngine
import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.IRtasrResultListener
import com.coloros.translate.engine.ISaveAuidoFileCallback
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult

/**
 * 实时语音识别引擎句柄
 *
 * Every call forwards to the current engine and does nothing while none is set.
 */
class RtasrEngineHandler {

    /**
     * Volatile so a swap made through setRtasrEngine is seen by other threads. Each method reads
     * the field once, so a call already in progress finishes on the engine it read.
     */
    @Volatile
    private var rtasrEngine: IRtasrEngine? = null

    fun setRtasrEngine(engine: IRtasrEngine?) {
        LogUtils.logDebug(TAG, "setRtasrEngine $engine")
        rtasrEngine = engine
    }

    /**
     * The raw reference, which may be null.
     */
    fun getEngine(): IRtasrEngine? = rtasrEngine

    /**
     * A null engine or any exception from the binder check both count as not alive.
     */
    fun isEngineAlive(): Boolean {
        // isBinderAlive follows the engine's process, so an engine whose host has died reports
        // false while the reference is still held.
        val alive = runCatching { rtasrEngine?.asBinder()?.isBinderAlive == true }.getOrElse {
            LogUtils.logError(TAG, "isEngineAlive , error ${it.message}")
            false
        }
        LogUtils.logDebug(TAG, "isEngineAlive ,$alive")
        return alive
    }

    fun abandon(callId: String?) {
        rtasrEngine?.abandon(callId)
    }

    fun appendCallNameToFileEnd(extras: Bundle?) {
        rtasrEngine?.appendCallNameToFileEnd(extras)
    }

    fun changeAudioFile(extras: Bundle?) {
        rtasrEngine?.changeAudioFile(extras)
    }

    fun changeLanguage(language: String?) {
        rtasrEngine?.changeLanguage(language)
    }

    fun changeRecorderType(recordType: String?) {
        rtasrEngine?.changeRecorderType(recordType)
    }

    /**
     * A forced destroy tears the engine down; otherwise it only stops and stays for the next use.
     */
    fun destroyEngine(force: Boolean = true) {
        LogUtils.logDebug(TAG, "destroyEngine force = $force")
        // force defaults to true, so calling destroyEngine() with no argument destroys the engine.
        if (force) {
            rtasrEngine?.destroy()
        } else {
            rtasrEngine?.stop()
        }
    }

    /**
     * The engine answers through this stub. AsrWrapper's base version replies with an
     * ASR_NOT_SUPPORT status.
     */
    fun getConfigInfo(listener: RtasrResultListener?) {
        rtasrEngine?.getConfigInfo(listener)
    }

    /** -1 while no engine is set. */
    fun getRunningType(): Int = rtasrEngine?.runningType ?: -1

    /**
     * Null with no engine. AsrWrapper's base version returns an empty string.
     */
    fun getTmpPath(): String? = rtasrEngine?.tmpPath

    /**
     * Null both when no engine is set and when the engine returns no bundle, so callers cannot
     * tell these apart.
     */
    fun invokeMethod(method: String?, arg: String?, extras: Bundle?): Bundle? =
        rtasrEngine?.invokeMethod(method, arg, extras)

    fun pauseRecord() {
        rtasrEngine?.pauseRecord()
    }

    fun registerRtasrListener(tag: String?, listener: RtasrListener?) {
        // The engine is logged, so a registration skipped for lack of an engine shows up in the
        // log.
        LogUtils.logDebug(TAG, "registerRtasrListener $tag, engine = $rtasrEngine")
        rtasrEngine?.registerRtasrListener(tag, listener)
    }

    fun resumeRecord() {
        rtasrEngine?.resumeRecord()
    }

    fun retry(callId: String?) {
        rtasrEngine?.retry(callId)
    }

    fun saveAudioFile(extras: Bundle?) {
        rtasrEngine?.saveAudioFile(extras)
    }

    fun saveTmpAudioFile(extras: Bundle?) {
        rtasrEngine?.saveTmpAudioFile(extras)
    }

    fun sendAudioBytes(data: ByteArray?) {
        // Audio bytes sent while no engine is set are dropped.
        rtasrEngine?.sendAudioBytes(data)
    }

    fun setConfig(params: AsrParams?) {
        // With no engine, the params are not kept anywhere, so an engine set later needs its own
        // setConfig.
        rtasrEngine?.setConfig(params)
    }

    fun setNotSaveToRecorder() {
        rtasrEngine?.setNotSaveToRecorder()
    }

    fun startAsr(extras: Bundle?) {
        rtasrEngine?.startAsr(extras)
    }

    fun startRecord() {
        rtasrEngine?.startRecord()
    }

    fun stop() {
        rtasrEngine?.stop()
    }

    fun stopAsr() {
        rtasrEngine?.stopAsr()
    }

    fun stopAudioFile() {
        rtasrEngine?.stopAudioFile()
    }

    /**
     * Closes the audio files named in extras; callback runs once the engine has closed them.
     */
    fun stopAudioFile(extras: Bundle?, callback: (() -> Unit)?) {
        // Each call makes a new binder stub. The callback runs on whatever thread the engine calls
        // onSuccess from; with AsrWrapper's base version, that is within this call. With no
        // engine, the callback never runs.
        rtasrEngine?.saveAudioFileSync(extras, object : ISaveAuidoFileCallback.Stub() {
            override fun onSuccess() {
                callback?.invoke()
            }
        })
    }

    fun stopRecord() {
        rtasrEngine?.stopRecord()
    }

    fun unRegisterRtasrListener(tag: String?) {
        LogUtils.logDebug(TAG, "unRegisterRtasrListener $tag")
        rtasrEngine?.unRegisterRtasrListener(tag)
    }

    /**
     * 识别监听器，每个回调默认什么都不做
     */
    abstract class RtasrListener : IRtasrListener.Stub() {
        override fun onStart() = Unit
        override fun onStop() = Unit
        override fun onStatus(status: Int, message: String?) = Unit
        override fun onRtasrResult(result: AsrResult?) = Unit
        override fun onTranslateResult(result: AsrTranslateResult?) = Unit
        override fun onResultStatus(action: Int, code: Int, message: String?) = Unit
        override fun onRetryAsrResult(result: String?) = Unit
        override fun onVoiceVolume(volume: Double) = Unit
        override fun onVoiceData(data: ByteArray?) = Unit
        override fun setRunningType(runningType: Int) = Unit
    }

    /**
     * Implements nothing itself: a subclass must supply every IRtasrResultListener callback,
     * including onStatus, which AsrWrapper calls.
     */
    abstract class RtasrResultListener : IRtasrResultListener.Stub()

    companion object {
        private const val TAG = "RtasrEngineHandler"
    }
}
