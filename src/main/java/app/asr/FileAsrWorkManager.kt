/*
 * Runs file speech-recognition client work on one dedicated background HandlerThread, so every
 * client call executes in post order on that thread. initFileAsrClient must come first: it starts
 * the thread and posts client init and listener registration. The upload, retry and stop methods
 * only post to the existing handler, and do nothing while it is null. Either release method clears
 * pending tasks and ends the thread; a later init starts a new thread but reuses the same client
 * object.
 */
package app.asr

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import app.asr2.FileAsrDefaultClient
import app.request.AudioUploadRequests
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.remote.FileAsrEngineHandler

class FileAsrWorkManager {
    companion object {
    }

    private var handler: Handler? = null
    private var handlerThread: HandlerThread? = null
    private var fileAsrEngineClient: FileAsrDefaultClient? = null

    /**
     * Creates a thread only when none exists, so repeated init calls share one thread; its only
     * caller holds the instance lock.
     */
    private fun createHandler() {
        AppLog.i("RetryAsrWorkManager", "createHandler")
        if (handler == null) {
            val worker = HandlerThread("RetryAsrWorkManager")
            worker.start()
            handler = Handler(worker.looper)
            handlerThread = worker
        }
    }

    // lock for handler thread
    @Synchronized
    fun initFileAsrClient(asrUUID: String, rtaListener: FileAsrEngineHandler.FileAsrEngineListener, observe: AikitObserver) {
        AppLog.i("RetryAsrWorkManager", "initFileAsrClient start")
        createHandler()
        // The client is built once and kept across releases, since neither release method clears
        // this field.
        if (fileAsrEngineClient == null) {
            AppLog.i("RetryAsrWorkManager", "initFileAsrClient fileAsrEngineAsrClient is not null")
            fileAsrEngineClient = FileAsrDefaultClient(AccessibilityApplication.getContext())
        }
        AppLog.i("RetryAsrWorkManager", "initFileAsrClient before")
        // init and registerListener run on the worker thread, and the looper runs posts in order,
        // so any upload or stop posted after this call runs after init.
        handler?.post {
            AppLog.i("RetryAsrWorkManager", "initFileAsrClient before $")
            fileAsrEngineClient?.init(Bundle().apply {
                putString("asr_param_call_id", asrUUID)
                putBoolean("asr_param_exclude_sensitive", SubtitlePrefDb.isSubtitleAvailable())
                putString("asr_param_share_audio_package_name", "com.coloros.note")
                putInt("asr_param_request_duration", 60 * 1000)
                putInt("asr_param_query_duration", 5 * 2000)
                putInt("asr_param_end_query_duration", 2 * 1000)
                putInt("asr_param_end_timeout", 15 * 1000)
                putBoolean("asr_param_offline_version", true)
            })
            fileAsrEngineClient?.registerListener("RetryAsrWorkManager", rtaListener)
        }
    }

    @Synchronized
    fun releaseWorker() {
        AppLog.i("RetryAsrWorkManager", "releaseRetryAsrWorker")
        // quit discards anything still queued, and a task already running finishes; the next init
        // then creates a fresh thread.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        handlerThread?.quit()
        handlerThread = null
    }

    @Synchronized
    fun removeHandlerTasks() {
        AppLog.i("RetryAsrWorkManager", "removeHandlerTask")
        // Unlike releaseWorker, this does nothing when no handler exists, and it ends the thread
        // with quitSafely after the queue has been emptied.
        handler?.run {
            removeCallbacksAndMessages(null)
            handlerThread?.quitSafely()
            handlerThread = null
            handler = null
        }
    }

    /**
     * Not synchronized; before init or after a release the handler is null and the stop is never
     * posted.
     */
    fun stopAsr(asrUUID: String) {
        handler?.post {
            fileAsrEngineClient?.stop(asrUUID)
        }
    }

    // lock for handler thread
    @Synchronized
    fun uploadDoubleAsr(duid: String, filePath: String, url: String?, moduleUrl: String?) {
        AppLog.i("RetryAsrWorkManager", "uploadDoubleAsr start")
        // A missing handler is only logged; the retry is then dropped, not queued.
        if (handler == null) {
            AppLog.i("RetryAsrWorkManager", "uploadDoubleAsr failed handler == null")
        }
        handler?.post {
            AppLog.i("RetryAsrWorkManager", "uploadDoubleAsr real")
            if (fileAsrEngineClient == null) {
                AppLog.i("RetryAsrWorkManager", "uploadDoubleAsr failed fileAsrEngineAsrClient == null")
            }
            fileAsrEngineClient?.retryAudioFile(AudioUploadRequests.buildRetryRequest(duid, filePath, url, moduleUrl))
        }
    }

    fun uploadAudioFile(duid: String, filePath: String) {
        handler?.post {
            fileAsrEngineClient?.uploadAudioFile(AudioUploadRequests.buildUploadRequest(duid, filePath))
        }
    }
}
