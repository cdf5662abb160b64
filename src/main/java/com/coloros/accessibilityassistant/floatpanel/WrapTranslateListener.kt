/*
 * Gives recognition-and-translation listeners default callbacks that mostly log at debug level or
 * do nothing, so subclasses override only the events they handle.
 */
package com.coloros.accessibilityassistant.floatpanel

import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.coloros.translate.engine.remote.RtasrEngineHandler

abstract class WrapTranslateListener : RtasrEngineHandler.RtasrListener() {

    companion object {
        private const val TAG = "WrapTranslateListener"
    }

    /**
     * Open rather than an override, so subclasses can react when a call id is replaced; by default
     * only both ids are logged.
     */
    open fun updateAsrId(oldCallId: String, newCallId: String) {
        AppLog.d(TAG, "updateAsrID, oldCallId = $oldCallId, newCallId = $newCallId")
    }

    override fun setRunningType(type: Int) {
        AppLog.d(TAG, "setRunningType, type = $type")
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
     * Empty, so recognition results are dropped unless a subclass overrides this.
     */
    override fun onRtasrResult(result: AsrResult?) {

    }

    override fun onTranslateResult(result: AsrTranslateResult?) {

    }

    /**
     * Unlike the other callbacks here, this keeps the parent's handling by calling super before
     * logging.
     */
    override fun onResultStatus(action: Int, line: Int, callId: String?) {
        super.onResultStatus(action, line, callId)
        AppLog.d(TAG, "onResultStatus()")
    }

    override fun onRetryAsrResult(result: String?) {
        AppLog.d(TAG, "onRetryAsrResult $result")
    }

    override fun onVoiceVolume(volume: Double) {

    }
}
