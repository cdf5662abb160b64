/*
 * Runs an entity combination request on a background pool and reports its outcome on the main
 * thread through CombinationCallback. combine records the summary text and starts the model call
 * with one shared listener. The first listener callback, or an exception thrown while starting,
 * becomes an EntityCombinationData that postResult tags with that text. The result's code and
 * failure flag are kept in volatile fields that callers can read, overwrite or reset.
 * setDisposed(true) makes the listener drop any callbacks that arrive later.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.EntityCombinationData
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.callsummary.SummaryEntityListener
import com.coloros.translate.engine.callsummary.SummaryModel
import com.oplus.unified.summary.sdk.process.EntityCombination

class EntityCombineWorkManager(private val callBack: CombinationCallback) {

    companion object {
        private const val TAG = "EntityCombineWorkManager"
    }

    interface CombinationCallback {
        fun onCombinationResult(data: EntityCombinationData?, code: Int, failed: Boolean)
    }

    /**
     * Last reported result code, written on the main thread in postResult and set back to 0 by
     * reset.
     */
    @Volatile
    private var code = 0

    @Volatile
    private var failed = false

    /**
     * Text of the latest combine call, attached to whichever result is posted next.
     */
    private var localSummaryText = ""

    private val listener = object : SummaryEntityListener {

        // Once a result or status has been handled, later callbacks are ignored
        private var mDispose = false

        override fun onEntities(combination: EntityCombination?) {
            if (mDispose) {
                AppLog.info(TAG, "entityCombine onSummaryResult dispose")
                return
            }
            mDispose = true
            AppLog.info(TAG, "entityCombine onSummaryResult :" + (combination != null))
            // A null combination is still reported, marked with code -9002 and a message.
            if (combination == null) {
                postResult(EntityCombinationData(combination).apply {
                    this.code = -9002
                    this.message = "entityCombine onSummaryResult == null"
                })
            } else {
                postResult(EntityCombinationData(combination))
            }
        }

        override fun onStatus(statusCode: Int, statusMessage: String?) {
            if (mDispose) {
                AppLog.info(TAG, "entityCombine onStatus dispose")
                return
            }
            mDispose = true
            AppLog.info(TAG, "entityCombine onStatus code:$statusCode")
            // This outcome carries no entity data, only the code and message from the model.
            val data = EntityCombinationData().apply {
                this.code = statusCode
                this.message = statusMessage
            }
            postResult(data)
        }

        fun setDisposed(dispose: Boolean) {
            mDispose = dispose
        }
    }

    private fun postResult(data: EntityCombinationData) {
        data.localSummaryText = localSummaryText
        ThreadUtils.postToMain {
            AppLog.warn(TAG, "onSummaryResult(),entityCombinationFinish:" + data.code)
            // The code and failed fields are set before the callback, so getCodeValue called
            // inside onCombinationResult sees this result.
            code = data.code
            failed = !data.isSuccess
            callBack.onCombinationResult(data, code, failed)
        }
    }

    fun setDisposed(dispose: Boolean) {
        AppLog.warn(TAG, "isDispose :$dispose")
        listener.setDisposed(dispose)
    }

    fun getCodeValue(): Int {
        return code
    }

    fun reset() {
        code = 0
        failed = false
    }

    fun setCodeValue(code: Int) {
        this.code = code
    }

    fun setFailed(failed: Boolean) {
        this.failed = failed
    }

    fun combine(
        summaryModel: SummaryModel, asrUUID: String, summaryType: String, summaryText: String
    ) {
        localSummaryText = summaryText
        ThreadUtils.executeOnPool {
            // Re-arms the listener so that a previous disposal does not swallow this request's
            // result.
            listener.setDisposed(false)
            runCatching {
                summaryModel.startEntityCombination(summaryType, summaryText, listener)
            }.onFailure {
                AppLog.error(TAG, "startCombination(), error")
                val data = EntityCombinationData().apply {
                    this.code = -9002
                    this.message = "startCombination aidl == null"
                }
                postResult(data)
            }
        }
    }
}
