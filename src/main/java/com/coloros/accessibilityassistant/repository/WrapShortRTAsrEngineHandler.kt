/*
 * Wraps a remote real-time speech recognition handler that may be null, so that each call is
 * forwarded with a debug log. Most forwards also catch any Throwable and log it instead of
 * throwing. A null handler turns every forward into a no-op, and the getters fall back to a
 * default of false, -1 or null. The companion holds the static checks: a run type of 0 counts as
 * offline, the offline flag is read from AIUnit running info, and a status code is computed and
 * handed back on the main thread. OfflineModelRepository exposes those companion checks again
 * through an object.
 */
package com.coloros.accessibilityassistant.repository

import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.net.NetworkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.info.AsrParams
import com.coloros.translate.engine.remote.RtasrEngineHandler
import com.oplus.aiunit.core.AIUnit

/**
 * The handler is held in a var but is only read in this class. Every member reaches it with a safe
 * call, so constructing with null is allowed.
 */
class WrapShortRTAsrEngineHandler(private var engineHandler: RtasrEngineHandler?) {

    companion object {
        /**
         * These are the status codes given to the checkCallState callback. 904 and 900 are also
         * the values compared against SettingUtils.getCallSummaryState(), so a matching summary
         * state is passed through unchanged.
         */
        private const val NETWORK_UNAVAIABLE = 5
        private const val SUFFIX_ERR = 904
        private const val NO_DATA = 900

        private const val TAG = "WrapShortRTAsrEngineHandler"
        /**
         * Only exactly 0 counts as offline. The fallback 1 used below and the no-handler value -1
         * from getUserOfflineModel both give false.
         */
        fun isOfflineStatus(status: Int): Boolean{
            return status == 0
        }

        /**
         * Reads the run type from the AIUnit bundle for "aigc_call_summary" under
         * "ai::key::detect_data_run_type". It returns true only when that value is 0.
         */
        fun getUnstableUserOfflineModel(): Boolean {
            val unstableRunningInfo = AIUnit.getUnstableRunningInfo(
                AccessibilityApplication.sContext, "aigc_call_summary", null
            )
            // A missing run type falls back to 1, so it reads as online mode.
            val mode = unstableRunningInfo.getInt("ai::key::detect_data_run_type", 1)
            AppLog.info(TAG, "getUnstableUserOfflineModel(), result = $mode")
            return isOfflineStatus(mode)
        }
    
        /**
         * Starts from 1 and overwrites it with at most one code. Traced: online with no connection
         * gives 5. Offline with summary state 904 gives 904, with 900 gives 900, and with any
         * other state stays 1. Online and connected stays 1.
         */
        private fun checkCallState(callback: (Int) -> Unit) {
    
            var openTalkBackAsrStatus = 1
            val offlineMode = getUnstableUserOfflineModel()
            AppLog.debug(TAG, "[WrapShortRTAsrEngineHandler] OfflineMode=$offlineMode")
    
            val isNetWorkConnected = NetworkManager.refreshConnectState()
            AppLog.debug(TAG, "[WrapShortRTAsrEngineHandler] Network is connected=$isNetWorkConnected")

            // The decision uses NetUtils.isNetworkConnected(); the
            // NetworkManager.refreshConnectState() result above is only logged. In offline mode
            // the network state is not consulted at all.
            if (!NetUtils.isNetworkConnected() && !offlineMode) {
                openTalkBackAsrStatus = NETWORK_UNAVAIABLE
            } else if (offlineMode) {
                val summaryState = SettingUtils.getCallSummaryState()
                if (summaryState == SUFFIX_ERR) {
                    openTalkBackAsrStatus = SUFFIX_ERR
                } else if (summaryState == NO_DATA) {
                    openTalkBackAsrStatus = NO_DATA
                }
            }
    
            // The callback is posted to the main thread rather than called inline, so callers
            // always receive it there.
            ThreadUtils.postToMainDelayed {
                callback.invoke(openTalkBackAsrStatus)
            }
        }

        /**
         * The check itself is also posted to the main thread, so the AIUnit and settings reads run
         * there. The callback then arrives after two posted hops and never before this method
         * returns.
         */
        fun checkCallStateAsync(callback: (Int) -> Unit) {

            ThreadUtils.postToMainDelayed {
                checkCallState(callback)
            }
        }
    }

    fun startAsr(extras: Bundle) {
        AppLog.debug(TAG, "startAsr(), engineHandler = $engineHandler")
        try {
            engineHandler?.startAsr(extras)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "isUserOfflineModel(), error:${e.message}")
        }
    }

    /**
     * A null handler yields run type 1 and therefore false. A handler that throws also yields
     * false.
     */
    fun isUserOfflineModel(): Boolean {
        AppLog.debug(TAG, "isUserOfflineModel(), engineHandler = $engineHandler")
        return try {
            val status = engineHandler?.getRunningType() ?: 1
            isOfflineStatus(status)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "isUserOfflineModel(),error:${e.message}")
            false
        }
    }

    /**
     * Returns the raw run type. The value -1 covers both a null handler and a caught error, so
     * callers cannot tell those two cases apart from the result.
     */
    fun getUserOfflineModel(): Int {
        AppLog.debug(TAG, "getUserOfflineModel(), engineHandler = $engineHandler")
        return try {
            engineHandler?.getRunningType() ?: -1
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "isUserOfflineModel(),error:${e.message}")
            -1
        }
    }

    fun changeAudioFile(extras: Bundle) {
        AppLog.debug(TAG, "changeAudioFile(), engineHandler = $engineHandler")
        try {
            engineHandler?.changeAudioFile(extras)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "changeAudioFile(), error:${e.message}")
        }
    }

    /**
     * The callback is handed to stopAudioFile. If the handler is null or throws, this method never
     * invokes the callback.
     */
    fun stopAudioFileWithParam(extras: Bundle, callback: (() -> Unit)?) {
        AppLog.debug(TAG, "stopAudioFileWithParam(), engineHandler = $engineHandler")
        try {
            engineHandler?.stopAudioFile(extras, callback)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "stopAudioFileWithParam(), error:${e.message}")
        }
    }

    fun appendCallNameToFileEnd(extras: Bundle) {
        AppLog.debug(TAG, "appendCallNameToFileEnd(), engineHandler = $engineHandler")
        try {
            engineHandler?.appendCallNameToFileEnd(extras)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "appendCallNameToFileEnd(), error:${e.message}")
        }
    }

    fun saveAudioFile(extras: Bundle) {
        AppLog.debug(TAG, "saveAudioFile(), engineHandler = $engineHandler")
        try {
            engineHandler?.saveAudioFile(extras)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "saveAudioFile(), error:${e.message}")
        }
    }

    fun stopRecord() {
        AppLog.debug(TAG, "stopRecord(), engineHandler = $engineHandler")
        try {
            engineHandler?.stopRecord()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "stopRecord(), error:${e.message}")
        }
    }

    /**
     * A null result means there is no handler, the handler returned a null path, or an error was
     * caught.
     */
    fun getTmpPath(): String? {
        return try {
            engineHandler?.getTmpPath()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "getTmpPath(), error:${e.message}")
            null
        }
    }

    fun setNotSaveToRecorder() {
        AppLog.debug(TAG, "setNotSaveToRecorder")
        try {
            engineHandler?.setNotSaveToRecorder()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "stop(),error:${e.message}")
        }
    }

    fun stopAsr() {
        AppLog.debug(TAG, "stopAsr(), engineHandler = $engineHandler")
        try {
            engineHandler?.stopAsr()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "stopAsr(), error:${e.message}")
        }
    }

    /**
     * Unlike most forwards here, this method and resumeRecord have no try/catch, so an exception
     * from the handler reaches the caller.
     */
    fun pauseRecord() {
        AppLog.debug(TAG, "pauseRecord()")
        engineHandler?.pauseRecord()
    }

    fun stop() {
        AppLog.debug(TAG, "stop(),success")
        try {
            engineHandler?.stop()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "stop(),error:${e.message}")
        }
    }

    fun setConfig(asrParams: AsrParams) {
        AppLog.debug(TAG, "setConfig()")
        try {
            engineHandler?.setConfig(asrParams)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "setConfig(),error:${e.message}")
        }
    }

    fun resumeRecord() {
        AppLog.debug(TAG, "resumeRecord()")
        engineHandler?.resumeRecord()
    }

    fun startRecord() {
        AppLog.debug(TAG, "startRecord()")
        try {
            engineHandler?.startRecord()
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "startRecord(),error${e.message}")
        }
    }

    /**
     * Returns true only when a handler exists and reports its engine alive; a null handler gives
     * false.
     */
    fun isRecording(): Boolean {
        return engineHandler?.isEngineAlive() == true
    }

    fun registerRtasrListener(tag: String, rtasrListener: RtasrEngineHandler.RtasrListener) {
        AppLog.debug(TAG, "registerRtasrListener(),$tag")
        try {
            engineHandler?.registerRtasrListener(tag, rtasrListener)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "registerRtasrListener(),error:${e.message}")
        }
    }

    fun unRegisterRtasrListener(tag: String) {
        AppLog.debug(TAG, "unRegisterRtasrListener(),$tag")
        try {
            engineHandler?.unRegisterRtasrListener(tag)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "unRegisterRtasrListener(),error${e.message}")
        }
    }

    /**
     * force defaults to true and is passed straight to destroyEngine.
     */
    fun destroy(force: Boolean = true) {
        AppLog.debug(TAG, "destroy()")
        try {
            engineHandler?.destroyEngine(force)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "destroy(),error:${e.message}")
        }
    }

    /**
     * Forwards the call id to the handler's retry.
     */
    fun flushAsrResult(callId: String) {
        AppLog.debug(TAG, "flushAsrResult(),callId:$callId")
        try {
            engineHandler?.retry(callId)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "flushAsrResult(),error:${e.message}")
        }
    }

    /**
     * Calls the handler's generic invokeMethod with "grantPermission" and an empty second
     * argument. It returns true only when a result bundle comes back with "shareResult" set to
     * true. A null handler, a null bundle or a caught error all give false.
     */
    fun grantUri(bundle: Bundle): Boolean {
        AppLog.debug(TAG, "grantUri()")
        return try {
            engineHandler?.invokeMethod("grantPermission", "", bundle)
                ?.getBoolean("shareResult") == true
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "grantUri(),error:${e.message}")
            false
        }
    }

    fun changeLanguage(lang: String?) {
        AppLog.debug(TAG, "changeLanguage engineHandler : $engineHandler, language : $lang")
        try {
            engineHandler?.changeLanguage(lang)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "changeLanguage error : ${e.message}")
        }
    }

    /**
     * Forwards to saveTmpAudioFile, while its log lines reuse the saveAudioFile label.
     */
    fun saveAudioFileWithExtras(extras: Bundle) {
        AppLog.debug(TAG, "saveAudioFile(), engineHandler = $engineHandler")
        try {
            engineHandler?.saveTmpAudioFile(extras)
        } catch (e: Throwable) {
            AppLog.errorForBug(TAG, "saveAudioFile(), error:${e.message}")
        }
    }
}

/**
 * Whether recognition runs on the on-device (offline) model; the answers come from the AI Unit
 * through WrapShortRTAsrEngineHandler.
 */
object OfflineModelRepository {
    /**
     * Delegates to the companion rule, so only a runningType of 0 gives true.
     */
    fun isOfflineModel(runningType: Int): Boolean = WrapShortRTAsrEngineHandler.isOfflineStatus(runningType)

    /**
     * Gives the same result as isOfflineModel; for example, 0 gives true and 1 gives false.
     */
    fun offlineModelOf(runningType: Int): Boolean = isOfflineModel(runningType)

    /**
     * Queries AIUnit on every call, since nothing is cached here.
     */
    fun hasOfflineModel(): Boolean = WrapShortRTAsrEngineHandler.getUnstableUserOfflineModel()

    /** The callback gets 5 (no network), 904, 900 or 1 (ready) on the main thread. */
    fun checkModelState(callback: (Int) -> Unit) = WrapShortRTAsrEngineHandler.checkCallStateAsync(callback)
}
