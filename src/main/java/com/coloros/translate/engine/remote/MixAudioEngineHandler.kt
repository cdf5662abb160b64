/*
 * Forwards prompt-audio mixing requests to a remote IMixAudioEngine that is set through
 * setMixAudioEngine. Before forwarding, mixPromptAudio and stopMixPromptAudio check that the
 * engine's binder is alive. mixPromptAudio reports completion itself when it cannot forward.
 */
package com.coloros.translate.engine.remote

import app.translate.util.LogUtils
import com.coloros.translate.engine.IMixAudioEngine
import com.coloros.translate.engine.IMixAudioListener

class MixAudioEngineHandler {

    private var mixAudioEngine: IMixAudioEngine? = null

    /**
     * False when the engine is null, its binder is dead, or asking the binder throws; the error is
     * logged, not rethrown.
     */
    fun isEngineAlive(): Boolean {
        var isServiceRunning = false
        try {
            val client = mixAudioEngine?.asBinder()
            isServiceRunning = client?.isBinderAlive == true
        } catch (e: Throwable) {
            LogUtils.logError(TAG, "isEngineAlive , error ${e.message}")
        }
        LogUtils.logDebug(TAG, "isEngineAlive ,$isServiceRunning, ${mixAudioEngine == null}")
        return isServiceRunning
    }

    fun mixPromptAudio(uid: String?, loop: Boolean, playType: Int, mixAudioListener: IMixAudioListener?) {
        // An empty or null uid and a dead engine both call onPlayComplete straight away, so a
        // listener waiting for the end of playback is not left waiting.
        if (uid.isNullOrEmpty()) {
            LogUtils.logWarn(TAG, "mixPromptAudio uid is null")
            mixAudioListener?.onPlayComplete(uid, playType)
            return
        }
        if (!isEngineAlive()) {
            LogUtils.logWarn(TAG, "mixPromptAudio  MixAudioEngine is not alive")
            mixAudioListener?.onPlayComplete(uid, playType)
            return
        }
        mixAudioEngine?.mixPromptAudio(uid, loop, playType, mixAudioListener)
    }

    fun setMixAudioEngine(mixAudioEngine: IMixAudioEngine?) {
        LogUtils.logDebug(TAG,"setMixAudioEngine engine:$mixAudioEngine")
        this@MixAudioEngineHandler.mixAudioEngine = mixAudioEngine
    }

    fun stopMixPromptAudio(uid: String?) {
        LogUtils.logDebug(TAG, "stopMixPromptAudio")
        if (!isEngineAlive()) {
            LogUtils.logWarn(TAG, "stopMixPromptAudio  MixAudioEngine is not alive")
            return
        }
        // A null uid is skipped without logging, after the liveness check has passed.
        if (uid != null) {
            mixAudioEngine?.stopMixPromptAudio(uid)
        }
    }


    companion object {
        private const val TAG = "MixAudioEngineHandler"

    }

    abstract class MixAudioListener : IMixAudioListener.Stub()

}
