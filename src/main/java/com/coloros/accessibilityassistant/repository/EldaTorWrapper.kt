/*
 * Forwards text-smoothing requests to an optional EldaTorEngineHandler and tears that engine down;
 * when the engine is null, every call does nothing.
 */
package com.coloros.accessibilityassistant.repository

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.remote.EldaTorEngineHandler

/**
 * 处理文本流畅实现类，只为包裹异常
 */
class EldaTorWrapper(private var engine: EldaTorEngineHandler?) {

    companion object {
        private const val TAG = "WrapEldaTorHandler"
    }

    fun playText(text: String, listener: EldaTorEngineHandler.SmoothListener?) {
        engine?.smoothText(text, listener)
    }

    /**
     * 销毁引擎
     */
    fun destroy() {
        AppLog.debug(TAG, "destroy()")
        // Any exception from destroyEngine is logged and swallowed, so teardown never throws to
        // the caller.
        runCatching {
            engine?.destroyEngine()
        }.exceptionOrNull()?.let {
            AppLog.error(TAG, "destroy(),error${it.message}")
        }
    }
}
