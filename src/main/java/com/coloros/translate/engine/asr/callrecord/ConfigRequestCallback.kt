/*
 * Receives the answer to a translation-config request and hands it to an IRtasrResultListener
 * through AsrTaskRunner.execute. A success wraps the JSON text in a Bundle under the key "asr". An
 * error passes its code and message through unchanged, and with a null listener both paths do
 * nothing.
 */
package com.coloros.translate.engine.asr.callrecord

import android.os.Bundle
import app.util2.AsrTaskRunner
import app.util2.LogUtils
import com.coloros.translate.engine.IRtasrResultListener
import com.oplus.aiunit.speech.asr.callback.RequestCallback

class ConfigRequestCallback(private val listener: IRtasrResultListener?): RequestCallback {

    /**
     * 通知配置信息
     */
    private fun notifyResult(jsonString: String?, listener: IRtasrResultListener?) {
        val bundleResult = Bundle()
        bundleResult.putString("asr", jsonString)
        listener?.onResult(bundleResult)
    }

    /**
     * 通知错误信息
     */
    private fun notifyError(listener: IRtasrResultListener?, code: Int, msg: String?) {
        listener?.onStatus(code, msg)
    }

    override fun onError(code: Int, msg: String?) {
        LogUtils.info("AsrForCallRecord", "getConfigInfo-onError, original info [$msg]")
        AsrTaskRunner.execute {
            notifyError(listener, code, msg)
        }
    }

    override fun onSuccess(jsonString: String?) {
        LogUtils.debug("AsrForCallRecord", "onSuccess jsonString : $jsonString")
        AsrTaskRunner.execute {
            notifyResult(jsonString, listener)
        }
    }
}
