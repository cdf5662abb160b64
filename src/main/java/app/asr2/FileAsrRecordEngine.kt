/*
 * Exposes a file transcription engine across a binder interface and forwards each call to a client
 * chosen once, at construction. Each public override queues the matching private run method on the
 * "asr" task runner. Each run method logs the call, calls the client if one is set, and catches
 * any Throwable, so a failing client call only writes an error log. The client field is the only
 * shared state: construction sets it only when the type matches and ASR is supported, and release
 * clears it. After that, queued calls do nothing beyond logging and isReleased reports true.
 */
package app.asr2

import android.content.Context
import android.os.Bundle
import com.coloros.translate.engine.IFileAsrEngine
import com.coloros.translate.engine.IFileAsrListener
import com.coloros.translate.engine.ISummaryCountListener
import engine.EngineLifecycle
import app.util2.AsrTaskRunner
import app.util2.LogUtils

/**
 * 录音文件转录引擎，所有调用都交给 [FileAsrClient] 在 "asr" 任务中执行
 **/
class FileAsrRecordEngine(
    context: Context,
    type: String,
) : IFileAsrEngine.Stub(), EngineLifecycle {

    companion object {
        private const val TAG = "FileAsrRecordEngine"
        /**
         * Only this type string produces a client; any other value leaves client null from the
         * start, so isReleased is already true and every call only logs.
         */
        private const val TYPE_FILE_ASR_RECORD = "file_asr_record"
    }

    /**
     * Null both when no client was created and after release; every run method reaches it through
     * a safe call, so a null client turns the call into a log line.
     */
    private var client: FileAsrClient? = null

    /**
     * The run methods share one shape: debug log, optional client call, and an error log of the
     * caught Throwable instead of letting it escape the queued task.
     */
    private fun runInit(extras: Bundle?) {
        runCatching {
            LogUtils.debug(TAG, "init()")
            client?.init(extras)
        }.onFailure {
            LogUtils.error(TAG, "init error: $it")
        }
    }

    /**
     * The listener is only handed to the client, so with a null client it never receives a
     * callback.
     */
    private fun runQuerySummaryCount(duid: String, listener: ISummaryCountListener?) {
        runCatching {
            LogUtils.debug(TAG, "querySummaryCount")
            client?.querySummaryCount(duid, listener)
        }.onFailure {
            LogUtils.error(TAG, "querySummaryCount error: $it")
        }
    }

    private fun runConsumeSummaryCount(duid: String) {
        runCatching {
            LogUtils.debug(TAG, "consumeSummaryCount")
            client?.consumeSummaryCount(duid)
        }.onFailure {
            LogUtils.error(TAG, "consumeSummaryCount error: $it")
        }
    }

    private fun runRetryAudioFile(extras: Bundle?) {
        runCatching {
            LogUtils.debug(TAG, "retryAudioFile")
            client?.retryAudioFile(extras)
        }.onFailure {
            LogUtils.error(TAG, "uploadAudioFile error: $it")
        }
    }

    private fun runUploadAudioFile(extras: Bundle?) {
        runCatching {
            LogUtils.debug(TAG, "uploadAudioFile")
            client?.uploadAudioFile(extras)
        }.onFailure {
            LogUtils.error(TAG, "uploadAudioFile error: $it")
        }
    }

    private fun runRelease(extras: String?) {
        runCatching {
            LogUtils.debug(TAG, "release")
            client?.release(extras)
            // Cleared only after release returns, so if release throws the client stays set. Once
            // cleared, later calls do nothing and the engine cannot be used again (isReleased).
            client = null
        }.onFailure {
            LogUtils.error(TAG, "release error: $it")
        }
    }

    private fun runRegisterFileAsrListener(tag: String, listener: IFileAsrListener?) {
        runCatching {
            LogUtils.debug(
                TAG,
                "registerFileAsrListener, tag = $tag, listener null = ${listener == null}"
            )
            client?.registerListener(tag, listener)
        }.onFailure {
            LogUtils.error(TAG, "registerFileAsrListener error: $it")
        }
    }

    private fun runUnRegisterFileAsrListener(tag: String) {
        runCatching {
            LogUtils.debug(TAG, "unRegisterFileAsrListener, tag = $tag")
            client?.unregisterListener(tag)
        }.onFailure {
            LogUtils.error(TAG, "unRegisterFileAsrListener error: $it")
        }
    }

    private fun runRetry(callId: String) {
        runCatching {
            LogUtils.debug(TAG, "retry, callId = $callId")
            client?.retry(callId)
        }.onFailure {
            LogUtils.error(TAG, "retry error: $it")
        }
    }

    private fun runStop(callId: String) {
        runCatching {
            LogUtils.debug(TAG, "stop, callId = $callId")
            client?.stop(callId)
        }.onFailure {
            LogUtils.error(TAG, "stop error: $it")
        }
    }

    /**
     * Both conditions must hold to create a client: a matching type and
     * FileAsrDefaultClient.isAsrSupported returning true for this context.
     */
    init {
        if (type == TYPE_FILE_ASR_RECORD && FileAsrDefaultClient.isAsrSupported(context)) {
            client = FileAsrDefaultClient(context).also {
                LogUtils.debug(TAG, "file asr client init success")
            }
        } else {
            LogUtils.error(TAG, "asr not support, client not init")
        }
    }

    override fun init(extras: Bundle?) {
        AsrTaskRunner.execute("asr") { runInit(extras) }
    }

    override fun querySummaryCount(duid: String, listener: ISummaryCountListener?) {
        AsrTaskRunner.execute("asr") { runQuerySummaryCount(duid, listener) }
    }

    override fun consumeSummaryCount(duid: String) {
        AsrTaskRunner.execute("asr") { runConsumeSummaryCount(duid) }
    }

    /**
     * Stop is the only call queued through executeWithFlag with the flag set to true; all the
     * others use plain execute.
     */
    override fun stop(callId: String) {
        AsrTaskRunner.executeWithFlag("asr", true) { runStop(callId) }
    }

    override fun retry(callId: String) {
        AsrTaskRunner.execute("asr") { runRetry(callId) }
    }

    override fun retryAudioFile(extras: Bundle?) {
        AsrTaskRunner.execute("asr") { runRetryAudioFile(extras) }
    }

    override fun uploadAudioFile(extras: Bundle?) {
        AsrTaskRunner.execute("asr") { runUploadAudioFile(extras) }
    }

    /**
     * Reads the field directly instead of going through the task runner. It turns true only after
     * runRelease has cleared the client, so a release that is queued but not yet run still reads
     * as false.
     */
    override fun isReleased(): Boolean = client == null

    /**
     * Goes through the same queued release path as an explicit release call.
     */
    override fun destroy() {
        release("")
    }

    override fun release(extras: String?) {
        AsrTaskRunner.execute("asr") { runRelease(extras) }
    }

    /**
     * Registration is queued like every other call, so a listener registered when no client is set
     * is never passed to any client.
     */
    override fun registerFileAsrListener(tag: String, listener: IFileAsrListener?) {
        AsrTaskRunner.execute("asr") { runRegisterFileAsrListener(tag, listener) }
    }

    override fun unRegisterFileAsrListener(tag: String) {
        AsrTaskRunner.execute("asr") { runUnRegisterFileAsrListener(tag) }
    }
}
