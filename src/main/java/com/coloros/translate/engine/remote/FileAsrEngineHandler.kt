package com.coloros.translate.engine.remote

import app.translate.util.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ThreadHelper
import com.coloros.translate.engine.IFileAsrEngine
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.ISummaryCountListener
import java.util.concurrent.CountDownLatch

class FileAsrEngineHandler {

    private var latch: CountDownLatch? = null
    private var fileAsrEngine: IFileAsrEngine? = null
    private val lock = Object()

    fun setFileAsrEngine(fileAsrEngine: IFileAsrEngine?) {
        LogUtils.logError(TAG, "setFileAsrEngine $fileAsrEngine")
        this@FileAsrEngineHandler.fileAsrEngine = fileAsrEngine
        // Release any waiter once an engine is present; reset the latch when it is cleared.
        ThreadHelper.runOnBackground {
            synchronized(lock) {
                // Rereads the field, not the argument, so if the engine was cleared before this
                // background task runs, the latch is reset instead of released.
                if (this@FileAsrEngineHandler.fileAsrEngine != null) {
                    // Creating and then counting down leaves an open latch, so a later wait on it
                    // returns at once.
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


    abstract class FileAsrEngineListener : IFileAsrListener.Stub()

    abstract class SummaryCountListener : ISummaryCountListener.Stub() {
        /**
         * Only logs by default, so subclasses override it to react to a timeout.
         */
        open fun waitTimeOut() {
            LogUtils.logDebug(TAG, "waitTimeOut")
        }
    }

    companion object {
        private const val TAG: String = "FileAsrEngineHandler"
    }

}
