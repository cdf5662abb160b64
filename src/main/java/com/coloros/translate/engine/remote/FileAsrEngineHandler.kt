/*
 * Wraps a remote file speech-recognition engine behind nullable forwarding calls: each operation
 * goes to the current IFileAsrEngine and does nothing while none is set. setFileAsrEngine swaps
 * the engine. Then, on a background thread and under lock, it counts down a one-shot latch if an
 * engine is present, or drops the latch if the engine was cleared. isEngineAlive checks the
 * engine's binder and turns any thrown error into false. The nested abstract listeners are the
 * binder stubs that callers extend to receive recognition and summary-count callbacks.
 */
package com.coloros.translate.engine.remote

import android.os.Bundle
import app.translate.util.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.coloros.translate.engine.IFileAsrEngine
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.ISummaryCountListener
import java.util.concurrent.CountDownLatch

class FileAsrEngineHandler {

    /**
     * Guarded by lock. It is created on demand, and when an engine is set it is counted down at
     * once, so the latch stored then is already open.
     */
    private var latch: CountDownLatch? = null
    private var fileAsrEngine: IFileAsrEngine? = null
    private val lock = Object()

    fun setFileAsrEngine(fileAsrEngine: IFileAsrEngine?) {
        LogUtils.logError(TAG, "setFileAsrEngine $fileAsrEngine")
        this@FileAsrEngineHandler.fileAsrEngine = fileAsrEngine
        // Release any waiter once an engine is present; reset the latch when it is cleared.
        ThreadHelper.runOnBackground {
            synchronized(lock) {
                // Reads the field, not the argument, so the background task acts on whichever
                // engine is current when it runs, not when it was queued.
                if (this@FileAsrEngineHandler.fileAsrEngine != null) {
                    if (latch == null) {
                        latch = CountDownLatch(1)
                    }
                    latch?.countDown()
                } else {
                    latch = null
                }
            }
        }
    }


    fun isEngineAlive(): Boolean {
        // False when no engine is set, when the binder is dead, or when the binder call throws.
        val alive = runCatching { fileAsrEngine?.asBinder()?.isBinderAlive == true }.getOrElse {
            LogUtils.logError(TAG, "isEngineAlive , error ${it.message}")
            false
        }
        LogUtils.logDebug(TAG, "isEngineAlive ,$alive")
        return alive
    }

    fun init(extras: Bundle?) {
        fileAsrEngine?.init(extras)
    }

    fun stopAsr(callId: String?) {
        fileAsrEngine?.stop(callId)
    }

    fun uploadAudioFile(extras: Bundle?) {
        fileAsrEngine?.uploadAudioFile(extras)
    }

    fun registerFileAsrListener(tag: String?, listener: FileAsrEngineListener?) {
        LogUtils.logDebug(TAG, "registerFileAsrListener $tag, engine = $fileAsrEngine")
        fileAsrEngine?.registerFileAsrListener(tag, listener)
    }

    fun unRegisterFileAsrListener(tag: String?) {
        LogUtils.logDebug(TAG, "unRegisterFileAsrListener $tag")
        fileAsrEngine?.unRegisterFileAsrListener(tag)
    }

    fun release(callId: String?) {
        fileAsrEngine?.release(callId)
    }

    fun retry(callId: String?) {
        fileAsrEngine?.retry(callId)
    }

    fun consumeSummaryCount(duid: String?) {
        fileAsrEngine?.consumeSummaryCount(duid)
    }

    /**
     * The listener's timeout is armed before asking, so it still hears -1 when no engine answers.
     */
    fun querySummaryCount(duid: String?, listener: SummaryCountListener?) {
        listener?.waitTimeOut()
        fileAsrEngine?.querySummaryCount(duid, listener)
    }

    abstract class FileAsrEngineListener : IFileAsrListener.Stub()

    /**
     * waitTimeOut is open so subclasses can replace this default, which only logs.
     */
    abstract class SummaryCountListener : ISummaryCountListener.Stub() {
        open fun waitTimeOut() {
            LogUtils.logDebug(TAG, "waitTimeOut")
        }
    }

    companion object {
        private const val TAG: String = "FileAsrEngineHandler"
    }

}
