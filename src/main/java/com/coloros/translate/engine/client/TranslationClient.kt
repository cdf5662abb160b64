/*
 * Binds to a remote translation service, keeps its binder, and hands out engines for several
 * real-time recognition variants, TTS, text polishing and understanding, file recognition and
 * mixed-language audio, each wrapped in a lazily created handler. Every handler has a flag that is
 * set when the handler is created or checked. After each connection, onServiceConnected fetches
 * fresh engines only for flagged handlers, so callers may touch handlers before binding finishes.
 * Binder death and stopTranslationService drop the binder and null the engines, and a death also
 * schedules a rebind. Callers register a TranslationCallback with setCallback, then call
 * startTranslationService, and learn about binding, errors and death through that callback.
 */
package com.coloros.translate.engine.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.translate.util.LogUtils
import app.translate.util.PrefUtil
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.coloros.translate.engine.IFileAsrEngine
import com.coloros.translate.engine.IMixAudioEngine
import com.coloros.translate.engine.IRegisterListener
import com.coloros.translate.engine.IRtasrEngine
import com.coloros.translate.engine.IEldaTorEngine
import com.coloros.translate.engine.ITranslateServiceBinder
import com.coloros.translate.engine.ITtsEngine
import com.coloros.translate.engine.R
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.remote.FileAsrEngineHandler
import com.coloros.translate.engine.remote.MixAudioEngineHandler
import com.coloros.translate.engine.remote.RtasrEngineHandler
import com.coloros.translate.engine.remote.EldaTorEngineHandler
import com.coloros.translate.engine.remote.TtsEngineHandler

/**
 * registerNameOnBind decides whether every successful connection also asks the service to register
 * its notification listener through registerNameService.
 */
@Suppress("TooManyFunctions")
class TranslationClient(
    val context: Context,
    private val registerNameOnBind: Boolean,
) {
    companion object {
        private const val TAG = "TranslationClient"
    }

    //翻译服务 binder
    private var serviceBinder: ITranslateServiceBinder? = null

    //长录音注册标识
    private var longRecorderFlag = false

    //短录音注册标识
    private var shortRecorderFlag = false

    //tts注册标识
    private var ttsFlag = false

    //文本优化注册标识
    private var eldaTorFlag = false
    /**
     * Flag for the text-understanding handler: set when aiUnitHandler is built or
     * checkAiUnitEngine runs, and cleared only by resetAllEngines.
     */
    private var aiUnitFlag = false

    // 通话录音 长录音注册标识
    private var recordCallFlag = false

    // 伴唱字幕 长录音注册标识
    private var thirdCallFlag = false

    //全局录音 长录音注册标识
    private var globalCallFlag = false

    //音视频转文字 长录音注册标识
    private var fileAsrFlag = false

    //中英混说 长录音注册标识
    private var mixAudioFlag = true

    // 识别参数
    val asrParams = AsrParams(3000, "zh", "en", 2, "", "")

    //录音类型
    val longRecorderType = "long_rtasr_recorder"
    /**
     * Type strings go unchanged to generateRtasrEngine. The call variants are inline literals
     * repeated in the lazy handlers, the check methods and onServiceConnected, so they must stay
     * identical in all three places.
     */
    val shortRecorderType = "short_rtasr_recorder_support_record_media"

    /**
     * Only one callback is held. stopTranslationService sets it to null, so a connection that
     * completes afterwards sends nothing.
     */
    private var callback: TranslationCallback? = null

    //是否注册语言监听
    private var registrationPending = false

    /**
     * Linked to the binder on each connection and unlinked in stopTranslationService and
     * binderDied, so cleanup and rebind run when the service process dies.
     */
    private val deathRecipient = BinderDeathHandler()

    /**
     * Registered with the service during connection, where it receives the supported-language
     * report.
     */
    private val languageListener = LanguageSupportListener()

    /**
     * The same connection object is passed to bindService and unbindService; unbinding needs the
     * identical instance.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // The binder calls below are cross-process and may block, so they run off the main
            // thread. Only onServiceBound is posted back to the main thread.
            ThreadHelper.runOnBackground(runnable = {
                LogUtils.logInfo(TAG, "onServiceConnected start")
                try {
                    // If the binder is null, asInterface yields null and the safe calls below do
                    // nothing.
                    serviceBinder = ITranslateServiceBinder.Stub.asInterface(iBinder)
                    serviceBinder?.asBinder()
                        ?.linkToDeath(
                            deathRecipient,
                            0
                        )
                    if (registrationPending) {
                        serviceBinder?.registerClient(languageListener)
                    }
                    if (registerNameOnBind) {
                        registerNameService()
                    }
                } catch (e: Throwable) {
                    // A failure while linking or registering stops all further handling. No
                    // engines are fetched and onServiceBound is not sent; onError runs on this
                    // background thread.
                    callback?.onError(e.message)
                    LogUtils.logError(TAG, "onServiceConnected ${e.message}")
                    return@runOnBackground
                }
                if (isLongRecorderFlagSet) {
                    longRecorderHandler.setRtasrEngine(getRtasrEngine(longRecorderType))
                }
                if (isShortRecorderFlagSet) {
                    shortRecorderHandler.setRtasrEngine(getRtasrEngine(shortRecorderType))
                }
                if (isTtsFlagSet) {
                    ttsHandler.setEngine(getTtsEngine())
                }
                if (isEldaTorFlagSet) {
                    eldaTorHandler.setEngine(getEldaTorEngine())
                }
                if (isAiUnitFlagSet) {
                    aiUnitHandler.setEngine(getAiUnitEngine())
                }
                if (isRecordCallFlagSet) {
                    recordCallHandler.setRtasrEngine(getRtasrEngine("long_rtasr_recorder_support_record_call"))
                }
                if (isThirdCallFlagSet) {
                    thirdCallHandler.setRtasrEngine(getRtasrEngine("long_rtasr_recorder_support_third_call"))
                }
                if (isGlobalCallFlagSet) {
                    globalCallHandler.setRtasrEngine(
                        getRtasrEngine(
                            "long_rtasr_recorder_support_global_call"
                        )
                    )
                }
                if (isFileAsrFlagSet) {
                    fileAsrHandler.setFileAsrEngine(getOfflineEngine("file_asr_record"))
                }
                if (isMixAudioFlagSet) {
                    // mixAudioFlag starts true, so the first connection creates mixAudioHandler
                    // here even if no caller has touched it.
                    mixAudioHandler.setMixAudioEngine(createMixAudioEngine())
                }
                ThreadHelper.runOnMain {
                    callback?.onServiceBound()
                }
                LogUtils.logInfo(TAG, "onServiceConnected end")
            })
        }

        // Only forwards to the callback. It does not clear serviceBinder or engines; that cleanup
        // happens in BinderDeathHandler.
        override fun onServiceDisconnected(componentName: ComponentName?) {
            LogUtils.logDebug(TAG, "onServiceDisconnected")
            callback?.onServiceDisconnected(componentName)
        }
    }

    // 长录音引擎
    val longRecorderHandler by lazy {
        // Created on first access. The flag is set in both branches so later connections refill
        // this handler. While unbound, the engine starts as null and is filled once the service
        // connects.
        RtasrEngineHandler().also {
            it.setRtasrEngine(
                if (null == serviceBinder) {
                    setLongRecorderFlag(true)
                    null
                } else {
                    setLongRecorderFlag(true)
                    getRtasrEngine(longRecorderType)
                }
            )
        }
    }

    // 通话录音引擎
    val recordCallHandler by lazy {
        // Same pattern as longRecorderHandler, using the record-call type that onServiceConnected
        // and checkRecordCallEngine also pass.
        RtasrEngineHandler().also {
            it.setRtasrEngine(
                if (null == serviceBinder) {
                    setRecordCallFlag(true)
                    null
                } else {
                    setRecordCallFlag(true)
                    getRtasrEngine("long_rtasr_recorder_support_record_call")
                }
            )
        }
    }

    // 伴唱字幕 引擎
    val thirdCallHandler by lazy {
        RtasrEngineHandler().also {
            it.setRtasrEngine(
                if (null == serviceBinder) {
                    setThirdCallFlag(true)
                    null
                } else {
                    setThirdCallFlag(true)
                    getRtasrEngine("long_rtasr_recorder_support_third_call")
                }
            )
        }
    }

    // 全局录音引擎
    val globalCallHandler by lazy {
        RtasrEngineHandler().also {
            it.setRtasrEngine(
                if (null == serviceBinder) {
                    setGlobalCallFlag(true)
                    null
                } else {
                    setGlobalCallFlag(true)
                    getRtasrEngine("long_rtasr_recorder_support_global_call")
                }
            )
        }
    }

    // 短录音引擎
    val shortRecorderHandler by lazy {
        RtasrEngineHandler().also {
            it.setRtasrEngine(
                if (null == serviceBinder) {
                    setShortRecorderFlag(true)
                    null
                } else {
                    setShortRecorderFlag(true)
                    getRtasrEngine(shortRecorderType)
                }
            )
        }
    }

    // Tts引擎
    val ttsHandler by lazy {
        TtsEngineHandler().also {
            it.setEngine(
                if (null == serviceBinder) {
                    setTtsFlag(true)
                    null
                } else {
                    setTtsFlag(true)
                    getTtsEngine()
                }
            )
        }
    }

    // 文本润色
    val eldaTorHandler by lazy {
        EldaTorEngineHandler().also {
            it.setEngine(
                if (null == serviceBinder) {
                    setEldaTorFlag(true)
                    null
                } else {
                    setEldaTorFlag(true)
                    getEldaTorEngine()
                }
            )
        }
    }

    //文本理解
    val aiUnitHandler by lazy {
        EldaTorEngineHandler().also {
            it.setEngine(
                if (null == serviceBinder) {
                    setAiUnitFlag(true)
                    null
                } else {
                    setAiUnitFlag(true)
                    getAiUnitEngine()
                }
            )
        }
    }

    // 文件录音引擎
    val fileAsrHandler by lazy {
        FileAsrEngineHandler().also {
            it.setFileAsrEngine(
                if (null == serviceBinder) {
                    setFileAsrFlag(true)
                    null
                } else {
                    setFileAsrFlag(true)
                    getOfflineEngine("file_asr_record")
                }
            )
        }
    }

    // 中英混说 引擎
    val mixAudioHandler by lazy {
        // Unlike the other handlers, this does not test serviceBinder; createMixAudioEngine
        // already returns null when unbound.
        MixAudioEngineHandler().also {
            setMixAudioFlag(true)
            it.setMixAudioEngine(createMixAudioEngine())
        }
    }

    // 解绑翻译服务
    fun stopTranslationService(isUnbundler: Boolean = false) {
        // The order matters: unlink while serviceBinder is still set, then clear state, then
        // unbind. Each step has its own try so one failure does not skip the rest.
        LogUtils.logInfo(
            TAG,
            "解绑翻译服务 stopTranslationService()," + serviceBinder
        )
        try {
            serviceBinder?.asBinder()
                ?.unlinkToDeath(
                    deathRecipient,
                    0
                )
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "stopTranslationService(), error:" + e.message)
        }
        // releaseEngineHandlers nulls engines but keeps the flags, so a later
        // startTranslationService refills the same handlers. Clearing callback here silences
        // onServiceDisconnected.
        try {
            serviceBinder = null
            callback = null
            releaseEngineHandlers()
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "stopTranslationService(), error:" + e.message)
        }
        try {
            // unbindService throws when the connection is not bound; that exception is caught and
            // logged, so a repeated call is tolerated.
            context.unbindService(serviceConnection)
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "stopTranslationService(), error:" + e.message)
        }
    }

    /**
     * 获取实时录音引擎
     */
    fun getRtasrEngine(type: String): IRtasrEngine? {
        // Returns null when unbound or when the remote call throws, for example on a dead binder.
        // Handlers must therefore accept a null engine.
        LogUtils.logInfo(
            TAG,
            "getRtasrEngine(), type = $type $serviceBinder"
        )
        return try {
            serviceBinder?.generateRtasrEngine(type)
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getRtasrEngine(), error:" + e.message)
            null
        }
    }

    /**
     * 获取文件录音引擎
     */
    fun getOfflineEngine(type: String): IFileAsrEngine? {
        // Same null-on-unbound and null-on-error rule as getRtasrEngine, for file recognition
        // engines.
        LogUtils.logDebug(
            TAG, "getOfflineEngine(), type = $type $serviceBinder"
        )
        return try {
            serviceBinder?.generateFileAsrEngine(type)
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getOfflineEngine(), error:" + e.message)
            null
        }
    }

    /**
     * 获取中英混说引擎
     */
    fun createMixAudioEngine(): IMixAudioEngine? {
        LogUtils.logDebug(TAG, "getMixAudioEngine(), $serviceBinder")
        return try {
            serviceBinder?.generateMixAudioEngine("ali")
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getMixAudioEngine(), error:" + e.message)
            null
        }
    }

    /**
     * 检测全局录音引擎
     */
    fun checkGlobalRtasrEngine() {
        // Marks the global-call handler as wanted, so later connections refill it. A new engine is
        // requested only when isEngineAlive reports false; while unbound the new engine is null.
        LogUtils.logInfo(TAG, "checkLongGlobalRtasrEngineHandler $globalCallFlag")
        globalCallFlag = true
        if (!globalCallHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkLongGlobalRtasrEngineHandler isEngineAlive set")
            globalCallHandler.setRtasrEngine(
                getRtasrEngine(
                    "long_rtasr_recorder_support_global_call"
                )
            )
        }
    }

    fun checkShortRtasrEngine() {
        // resetAllEngines runs first and empties every flagged handler, including this one, then
        // clears those flags. Starting short recognition therefore drops the other engines; only
        // longRecorderHandler keeps its engine.
        resetAllEngines()
        LogUtils.logInfo(TAG, "checkShortRtasrEngineHandler $shortRecorderFlag")
        shortRecorderFlag = true
        if (!shortRecorderHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkShortRtasrEngineHandler isEngineAlive set")
            shortRecorderHandler.setRtasrEngine(getRtasrEngine(shortRecorderType))
        }
    }

    /**
     * Same check pattern for the record-call handler.
     */
    fun checkRecordCallEngine() {
        LogUtils.logInfo(TAG, "checkLongRtasrCallEngineHandler $recordCallFlag")
        recordCallFlag = true
        if (!recordCallHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkLongRtasrCallEngineHandler isEngineAlive set")
            recordCallHandler.setRtasrEngine(
                getRtasrEngine(
                    "long_rtasr_recorder_support_record_call"
                )
            )
        }
    }

    /**
     * Same check pattern for the third-call handler.
     */
    fun checkThirdCallEngine() {
        LogUtils.logInfo(TAG, "checkLongRtasrThirdCallEngineHandler $thirdCallFlag")
        thirdCallFlag = true
        if (!thirdCallHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkLongRtasrThirdCallEngineHandler isEngineAlive set")
            thirdCallHandler.setRtasrEngine(
                getRtasrEngine(
                    "long_rtasr_recorder_support_third_call"
                )
            )
        }
    }

    /**
     * 检测文件录音引擎
     */
    fun checkFileAsrEngine() {
        // Same check pattern for the file recognition handler, using the type string shared with
        // fileAsrHandler and onServiceConnected.
        LogUtils.logInfo(TAG, "checkFileAsrEngineHandler $fileAsrFlag")
        fileAsrFlag = true
        if (!fileAsrHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkFileAsrEngineHandler isEngineAlive set")
            fileAsrHandler.setFileAsrEngine(getOfflineEngine("file_asr_record"))
        }
    }

    /**
     * Like the others, this re-creates the engine only when its binder is gone.
     */
    fun checkMixAudioEngine() {
        LogUtils.logInfo(TAG, "checkMixAudioEngineHandler $mixAudioHandler")
        mixAudioFlag = true
        if (!mixAudioHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkMixAudioEngineHandler isEngineAlive set")
            mixAudioHandler.setMixAudioEngine(createMixAudioEngine())
        }
    }

    /**
     * 检测文本润色引擎是否可用
     */
    fun checkEldaTorEngine() {
        // Same check pattern for the text polishing handler.
        LogUtils.logInfo(TAG, "checkEldaTorEngineHandler $eldaTorFlag")
        eldaTorFlag = true
        if (!eldaTorHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkEldaTorEngineHandler isEngineAlive set")
            eldaTorHandler.setEngine(getEldaTorEngine())
        }
    }

    /**
     * Same check pattern for the text-understanding handler, which reuses EldaTorEngineHandler
     * with a different engine type.
     */
    fun checkAiUnitEngine() {
        LogUtils.logInfo(TAG, "checkEldaTorAIEngineHandler $aiUnitFlag")
        aiUnitFlag = true
        if (!aiUnitHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkEldaTorAIEngineHandler isEngineAlive set")
            aiUnitHandler.setEngine(getAiUnitEngine())
        }
    }

    /**
     * 获取文本理解引擎
     */
    fun getAiUnitEngine(): IEldaTorEngine? {
        // Differs from getEldaTorEngine only in the type string passed to generateEldaTorEngine;
        // both return null when unbound or on error.
        LogUtils.logDebug(
            TAG,
            "getEldaTorAiUnitEngine() $serviceBinder"
        )
        return try {
            serviceBinder?.generateEldaTorEngine("text_smooth_aiUnit")
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getEldaTorAiUnitEngine(), error:" + e.message)
            null
        }
    }

    /**
     * 获取文本优化引擎
     */
    fun getEldaTorEngine(): IEldaTorEngine? {
        LogUtils.logDebug(TAG, "getEldaTorEngine() $serviceBinder")
        return try {
            serviceBinder?.generateEldaTorEngine("")
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "getEldaTorEngine(), error:" + e.message)
            null
        }
    }

    /**
     * 检测tts引擎是否可用
     */
    fun checkTtsEngine() {
        LogUtils.logInfo(
            TAG,
            "checkTtsEngineHandler $shortRecorderFlag"
        )
        // Same check pattern for TTS: the flag is set first so later connections refill the
        // handler even if this fetch returns null.
        ttsFlag = true
        if (!ttsHandler.isEngineAlive()) {
            LogUtils.logInfo(TAG, "checkTtsEngineHandler isEngineAlive set")
            ttsHandler.setEngine(getTtsEngine())
        }
    }

    /**
     * The public flag setters change only the flag. A flag set without touching its handler makes
     * the next onServiceConnected, resetAllEngines or releaseEngineHandlers create that handler.
     */
    fun setMixAudioFlag(flag: Boolean) {
        mixAudioFlag = flag
    }

    fun setGlobalCallFlag(flag: Boolean) {
        globalCallFlag = flag
    }

    fun setThirdCallFlag(flag: Boolean) {
        thirdCallFlag = flag
    }

    fun setRecordCallFlag(flag: Boolean) {
        recordCallFlag = flag
    }

    fun setFileAsrFlag(flag: Boolean) {
        fileAsrFlag = flag
    }

    fun setEldaTorFlag(flag: Boolean) {
        eldaTorFlag = flag
    }

    fun setAiUnitFlag(flag: Boolean) {
        aiUnitFlag = flag
    }

    fun setLongRecorderFlag(flag: Boolean) {
        longRecorderFlag = flag
    }

    fun setShortRecorderFlag(flag: Boolean) {
        shortRecorderFlag = flag
    }

    fun setTtsFlag(flag: Boolean) {
        ttsFlag = flag
    }

    /**
     * 获取tts引擎
     */
    fun getTtsEngine(): ITtsEngine? {
        LogUtils.logDebug(TAG, "getTtsEngine() $serviceBinder")
        return try {
            serviceBinder?.generateTtsEngine("ali")
        } catch (e: Throwable) {

            LogUtils.logError(TAG, "getTtsEngine(), error:" + e.message)
            null
        }
    }

    /**
     * Replaces any earlier callback; pass null to stop receiving events.
     */
    fun setCallback(cb: TranslationCallback?) {
        callback = cb
    }

    /**
     * Subclasses must implement onServiceBound, which arrives on the main thread, and onError,
     * which arrives on a background thread. onBinderDied may be overridden; onServiceDisconnected
     * is final and only logs.
     */
    abstract class TranslationCallback {
        /**
         * Binder 通道连接成功
         */
        abstract fun onServiceBound()

        /**
         * 连接异常回调
         */
        abstract fun onError(msg: String?)

        /**
         * 服务进程死亡
         */
        open fun onBinderDied() {
            LogUtils.logDebug(TAG, "onServiceDisconnected()")
        }

        /**
         * 服务断开连接
         */
        fun onServiceDisconnected(name: ComponentName?) {
            LogUtils.logDebug(TAG, "onServiceDisconnected()")
        }
    }

    /**
     * 翻译服务进程死亡回调
     */
    private inner class BinderDeathHandler : IBinder.DeathRecipient {
        /**
         * Runs on a binder thread. The null check skips cleanup when the binder was already
         * cleared, but the rebind 500 ms later is scheduled in every case, even if cleanup threw.
         */
        override fun binderDied() {
            try {
                LogUtils.logDebug(TAG, "binderDied")
                if (serviceBinder != null) {
                    serviceBinder?.asBinder()?.unlinkToDeath(this, 0)
                    // Once this is null, isServiceDead returns true and every engine getter
                    // returns null until the rebind connects.
                    serviceBinder = null
                    releaseEngineHandlers()
                    callback?.onBinderDied()
                }
            } catch (throwable: Throwable) {
                LogUtils.logError(TAG, "binderDied: ${throwable.message}")
            }
            ThreadHelper.runDelayed(500L) {
                startTranslationService()
            }
        }
    }

    /**
     * 多语言支持监听 根据结果设置对应的语言
     */
    private inner class LanguageSupportListener : IRegisterListener.Stub() {
        /**
         * Only result code 100 is handled. The stored index is that of "ko" in the language_code
         * array when data contains both "ja" and "ko", otherwise that of "en". indexOf yields -1
         * for a code that is absent.
         */
        override fun callback(resultCode: Int, data: String?) {
            val array = context.resources.getStringArray(R.array.language_code)
            if (resultCode == 100) {
                LogUtils.logDebug(TAG, "support language is $data")
                // The preference defaults to 1 and is written only when it differs from the
                // target. With a hypothetical array [zh, en, ja, ko] and data "en,ja,ko", index 3
                // is stored.
                var index = PrefUtil.getValue(context, "support_language_size", 1) as Int
                if (data != null) {
                    // contains checks substrings, so any occurrence of these letters in data
                    // counts.
                    val targetIndex: Int = if (data.contains("ja") && data.contains("ko")) {
                        LogUtils.logDebug(TAG, "support jap and ko language")
                        array.indexOf("ko")
                    } else {
                        array.indexOf("en")
                    }
                    if (index != targetIndex) {
                        index = targetIndex
                        PrefUtil.setValue(context, "support_language_size", index)
                    }
                }
            }
        }
    }

    fun startTranslationService() {
        // Both branches bind. When the binder is already alive, onServiceBound is also posted
        // directly, because binding an existing connection may not call onServiceConnected again.
        val isServiceBind = serviceBinder?.asBinder()?.isBinderAlive == true
        LogUtils.logDebug(
            TAG,
            "startTranslationService isServiceBind = $isServiceBind"
        )
        if (!isServiceBind) {
            bindTranslateService(serviceConnection)
        } else {
            bindTranslateService(serviceConnection)
            ThreadHelper.runOnMain {
                callback?.onServiceBound()
            }
        }
    }

    private fun bindTranslateService(conn: ServiceConnection) {
        LogUtils.logDebug(TAG, "bindTranslateService(): $conn")
        // Setting the package makes this an explicit intent aimed at that one app's service.
        val intent = Intent("coloros.intent.action.INNER_TRANSLATE_SERVICE")
        intent.setPackage("com.coloros.accessibilityassistant")
        try {
            // BIND_AUTO_CREATE starts the service if needed, and the second flag is ORed in as
            // given. The boolean result is not checked, so a bind that does not happen sends
            // neither onServiceBound nor onError.
            context.bindService(
                intent,
                conn,
                Context.BIND_AUTO_CREATE or 0x200
            )
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "startTranslationService(),error:" + e.message)
        }
    }

    /**
     * 检测权限
     * @param listener 回调
     */
    fun checkAudioPermission(context: Context, listener: PermissionCallback) {
        // Reports synchronously on the calling thread. The value passed is never null, even though
        // the callback type allows null.
        LogUtils.logDebug(TAG, "getAudioPermissionState")
        listener.onResult(checkRecordPermission(context))
    }

    // 录音权限检测
    fun checkRecordPermission(context: Context): Boolean {
        return try {
            // Any exception is treated as denied.
            ContextCompat.checkSelfPermission(context.applicationContext, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED
        } catch (th: Throwable) {
            LogUtils.logWarn(TAG, "checkRecordPermission error: ${th.message}")
            false
        }
    }

    /**
     * Read by onServiceConnected to decide which handlers to refill.
     */
    val isLongRecorderFlagSet: Boolean
        get() = longRecorderFlag

    val isShortRecorderFlagSet: Boolean
        get() = shortRecorderFlag

    val isTtsFlagSet: Boolean
        get() = ttsFlag

    val isEldaTorFlagSet: Boolean
        get() = eldaTorFlag

    val isAiUnitFlagSet: Boolean
        get() = aiUnitFlag

    val isRecordCallFlagSet: Boolean
        get() = recordCallFlag
    val isThirdCallFlagSet: Boolean
        get() = thirdCallFlag
    val isGlobalCallFlagSet: Boolean
        get() = globalCallFlag

    val isFileAsrFlagSet: Boolean
        get() = fileAsrFlag

    val isMixAudioFlagSet: Boolean
        get() = mixAudioFlag

    /**
     * Returns true when no binder is held or when its process has died.
     */
    fun isServiceDead(): Boolean {
        return serviceBinder?.asBinder()?.isBinderAlive != true
    }

    fun isRegisterNameOnBind(): Boolean {
        return registerNameOnBind
    }

    /**
     * Runs in the background because invokeMethod is a blocking binder call; the result is
     * discarded.
     */
    private fun registerNameService() {
        ThreadHelper.runOnBackground {
            LogUtils.logDebug(TAG, "registerNameService")
            // Blocking binder call, so it runs on a background thread. The result is discarded,
            // and nothing happens while unbound.
            invokeMethod(
                "register_notification_listener",
                "",
                null
            )
        }
    }

    /**
     * Blocking call on the caller's thread. Dots and newlines are removed from user_name, so
     * "A.B\nC" becomes "ABC". Returns null when unbound, on error, or when the bundle has no
     * user_name; only the length is logged.
     */
    fun getNotificationName(packageName: String): String? {
        val notificationName =
            invokeMethod(
                "get_notification_name",
                packageName,
                null
            )
        var data = notificationName?.getString("user_name")
        if (data != null) {
            val regex = Regex("[.\n]")
            data = regex.replace(data, "")
        }
        LogUtils.logDebug(TAG, "getNotificationName: ${data?.length}")
        return data
    }

    fun resetNotificationName(packageName: String?, isSync: Boolean = false) {
        // Returns at once and does the work on a background thread. A null packageName does
        // nothing, and isSync is sent in the bundle under "isSync".
        ThreadHelper.runOnBackground {
            if (packageName != null) {
                invokeMethod(
                    "reset_notification_name",
                    packageName,
                    bundleOf("isSync" to isSync)
                )
            }
        }
    }

    /**
     * 调用翻译引擎 service 的 invokeMethod 方法
     */
    fun invokeMethod(method: String, argument: String, arg: Bundle?): Bundle? {
        // Generic pass-through used by the notification and status-bar helpers. Because it returns
        // null both when unbound and on error, a null result cannot be told apart from a service
        // that returned null.
        return try {
            serviceBinder?.invokeMethod(method, argument, arg)
        } catch (th: Throwable) {
            LogUtils.logError(TAG, "invokeMethod(), error:${th.message}")
            null
        }
    }

    /**
     * 调用翻译引擎 service 的 clearMap 方法
     */
    fun clearMap(type: String) {
        // Does nothing when unbound; remote errors are logged and swallowed.
        LogUtils.logDebug(TAG, "clearMap")
        try {
            serviceBinder?.clearMap(type)
        } catch (th: Throwable) {
            LogUtils.logError(TAG, "clearMap(), error:${th.message}")
        }
    }

    /**
     * 重置所有引擎
     */
    fun resetAllEngines() {
        // Unlike releaseEngineHandlers, this also clears each flag, so later connections skip
        // these handlers until they are checked again. longRecorderHandler is left alone. Because
        // mixAudioFlag starts true, the first call creates mixAudioHandler only to null its
        // engine.
        LogUtils.logInfo(TAG, "resetAllEngine()")
        if (fileAsrFlag) {
            fileAsrHandler.setFileAsrEngine(null)
            fileAsrFlag = false
        }
        if (globalCallFlag) {
            globalCallHandler.setRtasrEngine(null)
            globalCallFlag = false
        }
        if (recordCallFlag) {
            recordCallHandler.setRtasrEngine(null)
            recordCallFlag = false
        }
        if (thirdCallFlag) {
            thirdCallHandler.setRtasrEngine(null)
            thirdCallFlag = false
        }
        if (aiUnitFlag) {
            aiUnitHandler.setEngine(null)
            aiUnitFlag = false
        }
        if (shortRecorderFlag) {
            shortRecorderHandler.setRtasrEngine(null)
            shortRecorderFlag = false
        }
        if (ttsFlag) {
            ttsHandler.setEngine(null)
            ttsFlag = false
        }
        if (eldaTorFlag) {
            eldaTorHandler.setEngine(null)
            eldaTorFlag = false
        }
        if (mixAudioFlag) {
            mixAudioHandler.setMixAudioEngine(null)
            mixAudioFlag = false
        }
    }

    /**
     * 仅释放全局录音引擎
     */
    fun resetGlobalCallEngine() {
        // Global-call counterpart of resetAllEngines; all other handlers keep their engines and
        // flags.
        if (globalCallFlag) {
            globalCallHandler.setRtasrEngine(null)
            globalCallFlag = false
        }
    }

    /**
     * 释放引擎句柄
     */
    private fun releaseEngineHandlers() {
        // Nulls engines but keeps flags, so the next onServiceConnected refills the same set.
        // Testing the flag first avoids creating lazy handlers that were never used.
        if (longRecorderFlag) {
            longRecorderHandler.setRtasrEngine(null)
        }
        if (shortRecorderFlag) {
            shortRecorderHandler.setRtasrEngine(null)
        }
        if (ttsFlag) {
            ttsHandler.setEngine(null)
        }
        if (eldaTorFlag) {
            eldaTorHandler.setEngine(null)
        }
        if (aiUnitFlag) {
            aiUnitHandler.setEngine(null)
        }
        if (recordCallFlag) {
            recordCallHandler.setRtasrEngine(null)
        }
        if (thirdCallFlag) {
            thirdCallHandler.setRtasrEngine(null)
        }
        if (globalCallFlag) {
            globalCallHandler.setRtasrEngine(null)
        }
        if (fileAsrFlag) {
            fileAsrHandler.setFileAsrEngine(null)
        }
        if (mixAudioFlag) {
            mixAudioHandler.setMixAudioEngine(null)
        }
    }

    /**
     * 收起状态栏面板
     */
    fun collapseStatusBarPanels() {
        // Blocking call on the caller's thread; it does nothing when unbound.
        invokeMethod("collapseStatusBarPanels", "", null)
    }
    /**
     * isAllow is nullable in the signature, but checkAudioPermission always passes a non-null
     * Boolean.
     */
    interface PermissionCallback {
        /**
         * 检测权限
         * @param isAllow 是否为授权
         */
        fun onResult(isAllow: Boolean?)
    }
}
