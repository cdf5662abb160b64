/*
 * Supplies default speech-synthesis callbacks that only log at debug level, so subclasses override
 * just the events they need.
 */
package com.coloros.accessibilityassistant.floatpanel

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.remote.TtsEngineHandler

abstract class WrapTTSListener : TtsEngineHandler.TtsListener() {

    companion object {
        private const val TAG = "WrapTTSListener"
    }

    override fun onStart() {
        AppLog.d(TAG, "onStart()")
    }

    override fun onStop() {
        AppLog.d(TAG, "onStop()")
    }

    override fun onStatus(status: Int, message: String?) {
        AppLog.d(TAG, "onStatus()")
    }

    /**
     * Empty with no log, so synthesized bytes are discarded unless a subclass overrides it.
     */
    override fun onTtsResult(bytes: ByteArray?) {

    }

    override fun onTtsEndWord() {
        AppLog.d(TAG, "onTtsEndWord()")
    }
}
