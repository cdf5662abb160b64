/*
 * Wraps an optional TtsEngineHandler so callers can play, stop and destroy speech output. Each
 * call is skipped when the engine is null, and stopPlay and destroy log exceptions instead of
 * throwing them.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.info.TtsParams
import com.coloros.translate.engine.remote.TtsEngineHandler

/**
 * 处理TTS实现类，只为包裹异常
 */
class TtsEngineWrapper(private var engine: TtsEngineHandler?) {

    companion object {
        private const val TAG = "WrapTTSEngineHandler"
    }

    /**
     * 开始进行语音播报
     */
    fun playText(text: String, params: TtsParams?, listener: TtsEngineHandler.TtsListener?) {
        // The engine reference is logged, so a null engine shows up in the log when the call does
        // nothing.
        AppLog.debug(TAG, "playText(),$engine")
        // Unlike stopPlay and destroy, this call catches nothing, so engine exceptions reach the
        // caller.
        engine?.playText(text, params, listener)
    }


    /**
     * 停止语音播报
     */
    fun stopPlay() {
        AppLog.debug(TAG, "stopPlay()")
        runCatching {
            engine?.stopPlay()
        }.exceptionOrNull()?.let {
            AppLog.error(TAG, "stopPlay(),error${it.message}")
        }
    }

    /**
     * 销毁引擎
     */
    fun destroy() {
        AppLog.debug(TAG, "destroy()")
        runCatching {
            engine?.destroyEngine()
        }.exceptionOrNull()?.let {
            AppLog.error(TAG, "destroy(),error${it.message}")
        }
    }
}
