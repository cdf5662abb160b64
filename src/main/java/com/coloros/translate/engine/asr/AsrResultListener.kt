/*
 * Fans the engine callbacks out to every client listener held in a keyed map. Clients join with
 * registerRtasrListener and leave with unRegisterRtasrListener. Each open callback runs the same
 * loop through each. setUnable gates only the two result callbacks.
 */
package com.coloros.translate.engine.asr

import com.coloros.translate.engine.IRtasrListener
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import app.util2.LogUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands an engine's recognition events to every client listener registered under a key. A client
 * whose binder fails is only logged. While unable (after the engine stopped the recognizer), the
 * results are dropped; statuses still go out.
 */
open class AsrResultListener {
    /**
     * Keyed by the client's tag. A ConcurrentHashMap lets clients register and unregister while a
     * callback is iterating the values, without a ConcurrentModificationException.
     */
    private val listeners = ConcurrentHashMap<String, IRtasrListener>()

    /**
     * Volatile so that a setUnable call made on one thread is seen by the next result callback on
     * another thread.
     */
    @Volatile
    private var unable = false

    fun registerRtasrListener(key: String?, listener: IRtasrListener?) {
        // A null or empty key, or a null listener, is ignored with a warning. Registering an
        // existing key replaces the earlier listener.
        if (key.isNullOrEmpty() || listener == null) {
            LogUtils.warn(TAG, "registerRtasrListener, key or listener is empty")
            return
        }
        listeners[key] = listener
    }

    fun unRegisterRtasrListener(key: String?) {
        if (!key.isNullOrEmpty()) {
            listeners.remove(key)
        }
    }

    fun setUnable(unable: Boolean) {
        this.unable = unable
    }

    fun release() {
        listeners.clear()
    }

    /**
     * Calls call on each listener in turn. An Exception from one listener, such as a
     * RemoteException from a dead client, is logged under name, and the loop moves on to the rest.
     */
    private fun each(name: String, call: (IRtasrListener) -> Unit) {
        listeners.values.forEach {
            try {
                call(it)
            } catch (e: Exception) {
                LogUtils.error(TAG, "$name error: $e")
            }
        }
    }

    open fun onStart() = each("onStart") { it.onStart() }

    open fun onStop() = each("onStop") { it.onStop() }

    open fun onStatus(status: Int, message: String?) = each("onStatus") { it.onStatus(status, message) }

    /**
     * The flag is read once before the loop, so a setUnable(true) arriving mid-loop does not stop
     * the listeners already being called.
     */
    open fun onRtasrResult(result: AsrResult?) {
        if (!unable) {
            each("onRtasrResult") { it.onRtasrResult(result) }
        }
    }

    open fun onTranslateResult(result: AsrTranslateResult?) {
        if (!unable) {
            each("onTranslateResult") { it.onTranslateResult(result) }
        }
    }

    open fun onResultStatus(action: Int, code: Int, message: String?) =
        each("onResultStatus") { it.onResultStatus(action, code, message) }

    open fun onRetryAsrResult(result: String?) = each("onRetryAsrResult") { it.onRetryAsrResult(result) }

    open fun onVoiceVolume(volume: Double) = each("onVoiceVolume") { it.onVoiceVolume(volume) }

    /**
     * The annotation declares RemoteException for Java callers, although each catches it per
     * listener.
     */
    @Throws(android.os.RemoteException::class)
    open fun onVoiceData(data: ByteArray?) = each("onVoiceData") { it.onVoiceData(data) }

    open fun setRunningType(runningType: Int) = each("setRunningType") { it.setRunningType(runningType) }

    companion object {
        private const val TAG = "AsrResultListener"
    }
}
