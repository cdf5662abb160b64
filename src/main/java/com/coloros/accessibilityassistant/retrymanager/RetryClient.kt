/*
 * Runs a summary retry, either for one calling card (globalMode false) or for global cards tracked
 * in cardViews (globalMode true). When a view needs ASR rerun, the client grants access to its
 * audio files, uploads them through the lazily created FileAsrWorkManager, and relays status to
 * retryListener. Otherwise it asks the view to retry the summary directly. fileAsrListener turns
 * status codes into progress or failure reports, while retryCallback handles results, binder death
 * and upload failure according to the current mode. All work shares one sessionId, created when
 * the client is built, and release stops that session and frees the worker.
 */
package com.coloros.accessibilityassistant.retrymanager

import android.os.Bundle
import app.asr.AikitObserver
import app.asr.FileAsrWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.translate.engine.remote.FileAsrEngineHandler
import errorcode.SummaryErrorCode
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 重试客户端类，用于管理重试
 */
class RetryClient {
    companion object {
        private const val TAG = "RetryClient"
    }

    /**
     * The single calling card used in non-global mode. It is cleared when the retry binder dies.
     */
    private var summaryCardView: CallingSummaryCardProxyView? = null
    private var retryListener: RetryListener? = null
    /**
     * Incremented on each upload-success status. advanceProgress reports progress only for counts
     * 1 and 2, except for global retries of a type other than meet or call.
     */
    private var retryCount = 0
    /**
     * Global cards keyed by the id given to startGlobalRetry. The binder-death loop removes
     * entries while iterating, which ConcurrentHashMap allows.
     */
    private val cardViews = ConcurrentHashMap<String, GlobalSummaryCardProxyView>()

    //标记当前重试是用的新流程还是老流程
    private var globalMode: Boolean = true

    private val retryRunning = AtomicBoolean(false)

    private val engine by lazy { FileAsrWorkManager() }

    // 当前重试的id
    private var sessionId: String = UUID.randomUUID().toString()

    //记录当前重试的类型，取自checkIsMeetOrCallType()
    private var isMeetOrCall = true

    /**
     * Observer for the worker's retry channel. Its reaction depends on globalMode at the moment of
     * the callback, not at the moment the retry started.
     */
    private val retryCallback = object : AikitObserver {
        override fun onRetryResult(id: String?, result: String?) {
            // 如果有结果，直接刷新底部按钮
            if (!result.isNullOrEmpty()) {
                // Null or empty results are dropped. Any other result goes to the global manager
                // under this sessionId, whatever the mode.
                BaseGlobalSummaryManager.onRetryAsrResult(sessionId, result)
            }
        }

        override fun onRetryBinderDied() {
            AppLog.debug(TAG, "retry binder died sessionId: $sessionId")
            if(globalMode){
                // Each global card is told about the death, unregistered from the manager and
                // removed, so the map ends up empty.
                for ((cardId, cardView) in cardViews) {
                    cardView.onRetryBinderDied()
                    BaseGlobalSummaryManager.removeCardProxyView(cardId)
                    cardViews.remove(cardId)
                }
            } else {
                summaryCardView?.onRetryBinderDied()
                // Cleared so that later non-global callbacks no longer reach the dead card.
                summaryCardView = null
            }
        }

        override fun onUploadFailProgress(result: Int) {
            AppLog.debug(TAG, "progress current result is $result")
            //上传没成功时刷新底部按钮
            if (result == 1) {
                if (globalMode){
                    BaseGlobalSummaryManager.retryStopRunning(sessionId, SummaryErrorCode.ASR_READ_FILE_UPLOAD_FAIL.code)
                } else {
                    summaryCardView?.stopRetrySummaryFromUpload()
                }
            }
        }
    }

    private val fileAsrListener = object : FileAsrEngineHandler.FileAsrEngineListener() {
        override fun onFileAsrResult(result: String?) {
            AppLog.debug(TAG, "current result is $result  currentIsMeetOrCall $isMeetOrCall")
            if(result != null){
                // A null result is not forwarded, but the session's ASR is stopped either way once
                // a result arrives.
                retryListener?.onRetryAsrResult(result)
            }
            engine.stopAsr(sessionId)
        }

        override fun onStatus(code: Int, message: String?, recordId: String) {
            AppLog.info(TAG, "onStatus(),code $code")
            when (code) {
                SummaryErrorCode.ASR_READ_FILE_UPLOAD_SUCCESS.code -> {
                    AppLog.debug(TAG, "onStatus(),ignore....file upload success")
                    // Each upload success moves the progress forward. For example, a meet or call
                    // retry reports 40 to 60 on the first success and 60 to 80 on the second.
                    advanceProgress()
                }

                // Init, no-network and query failures are reported with their own code and pending
                // handler tasks are dropped. ASR is left running here, unlike in the upload-fail
                // case.
                SummaryErrorCode.ASR_INIT_ERROR.code, SummaryErrorCode.ASR_READ_FILE_NO_NET_UPLOAD.code,
                    SummaryErrorCode.ASR_READ_FILE_NET_STATUS_NO_NET.code, SummaryErrorCode.ASR_READ_FILE_QUERY_FAIL.code -> {
                    retryListener?.onRetryCountChanged(code)
                    engine.removeHandlerTasks()
                }

                SummaryErrorCode.ASR_READ_FILE_UPLOAD_FAIL.code -> {
                    AppLog.debug(TAG, "onStatus(),ignore....file upload failed")
                    retryListener?.onRetryCountChanged(SummaryErrorCode.ASR_READ_FILE_UPLOAD_FAIL.code)
                    engine.removeHandlerTasks()
                    // An upload failure also stops this session's ASR after the pending tasks are
                    // removed.
                    engine.stopAsr(sessionId)
                }

                SummaryErrorCode.ASR_OFFLINE_HEART_BEAT.code -> {
                    AppLog.debug(TAG, "onStatus(),heat....")
                }

                else -> {
                    AppLog.info(TAG, "onStatus(),code:$code, ignore....")
                }
            }
        }
    }

    /**
     * Worked values: a global meet or call retry, and any non-global retry, reports 40 to 60 at
     * count 1, 60 to 80 at count 2, and nothing afterwards. A global retry of another type reports
     * 40 to 80 on every success.
     */
    private fun advanceProgress(){
        if(globalMode){
            retryCount++
            if (isMeetOrCall){
                when(retryCount){
                    1 -> {
                        retryListener?.onRetryProgress(40,60)
                    }
                    2 -> {
                        retryListener?.onRetryProgress(60,80)
                    }
                }
            } else {
                retryListener?.onRetryProgress(40,80)
            }
        } else {
            retryCount++
            when(retryCount){
                1 -> {
                    retryListener?.onRetryProgress(40,60)
                }
                2 -> {
                    retryListener?.onRetryProgress(60,80)
                }
            }
        }
    }


    /**
     * The call path needs exactly two audio paths. With null or any other count it returns before
     * the client is initialized, although the listener has already been set and freezing reset. A
     * card that needs no ASR just retries its summary with the bundle.
     */
    fun startCallSummaryRetry(id: String?, callingSummaryCardProxyView: CallingSummaryCardProxyView, bundle: Bundle?, targetDialedPackage: String?){
        AppLog.debug(TAG, "callSummaryStartRetry")
        globalMode = false
        this.summaryCardView = callingSummaryCardProxyView
        if(summaryCardView?.checkIsNeedAsrRetry() == true){
            retryListener = summaryCardView?.retryAsrListener
            summaryCardView?.resetFluidFreezingEvent()
            var asrPath = summaryCardView?.retryAsrPath
            if(asrPath == null || asrPath.size != 2) {
                AppLog.debug(TAG, "retry failed file is null or do not have two audio file")
                return
            }
            // The client is initialized before the retry UI starts and before any upload, so
            // status callbacks already have their listeners.
            engine.initFileAsrClient(sessionId, fileAsrListener, retryCallback)
            summaryCardView?.startAsrRetryUi()
            AppLog.debug(TAG, "retry path is ${asrPath.size}")
            val file1 = NoteUtils.getFileUri(asrPath[0])
            // Access to each file URI is granted to the consuming package before the URIs are
            // passed as strings to uploadDoubleAsr.
            NoteUtils.grantNotePermission(file1, "com.oplus.aiunit")
            val file2 = NoteUtils.getFileUri(asrPath[1])
            NoteUtils.grantNotePermission(file2, "com.oplus.aiunit")
            // targetDialedPackage is forwarded here, while the global path passes null instead.
            engine.uploadDoubleAsr(sessionId, "$file1", "$file2", targetDialedPackage)
        } else {
            AppLog.debug(TAG, "callSummaryStartRetry clickRetrySummary ")
            summaryCardView?.clickRetrySummary(bundle)
        }
    }


     /**
      * Drops the listener and clears the global cards; the calling card is cleared only when
      * global cards existed. It then stops this session's ASR and frees the worker.
      */
     fun release(){
        retryListener?.let {
            retryListener = null
        }
        if(cardViews.size != 0){
            cardViews.clear()
            summaryCardView = null
        }
        engine.stopAsr(sessionId)
        engine.releaseWorker()
    }

    /**
     * A null id or view aborts with nothing changed. Otherwise the view is stored under id,
     * replacing any earlier view with that id, and its meet or call type is recorded for
     * advanceProgress.
     */
    fun startGlobalRetry(id: String?, view: GlobalSummaryCardProxyView?, bundle: Bundle?){
        AppLog.debug(TAG, "start global retry")
        if(id == null || view == null){
            AppLog.debug(TAG, "retry failed params is null")
            return
        }
        globalMode = true
        cardViews[id] = view
        isMeetOrCall = view.checkIsMeetOrCallType()
        val needAsrRetry = view.judgeIsNeedAsrRetry()
        if(needAsrRetry){
            view.resetFluidFreezingEvent()
            AppLog.debug(TAG,"need retry asr")
            retryListener = view.retryAsrListener
            view.startAsrRetryUi()
            // Here the client is initialized and the retry UI started before the paths are
            // checked, so a null path list is reported to the listener as an upload failure.
            engine.initFileAsrClient(sessionId, fileAsrListener, retryCallback)
            val retryAsrPath = view.retryAsrPath
            if(retryAsrPath == null){
                retryListener?.onRetryCountChanged(SummaryErrorCode.ASR_READ_FILE_UPLOAD_FAIL.code)
                AppLog.info(TAG,"do not get retry file , return")
                return
            }
            // Two paths go up as one double upload. Any other count, including zero, uploads each
            // file separately under the same sessionId.
            if(retryAsrPath.size == 2){
                AppLog.debug(TAG, "retry path is ${retryAsrPath.size}")
                val file1 = NoteUtils.getFileUri(retryAsrPath[0])
                NoteUtils.grantNotePermission(file1, "com.oplus.aiunit")
                val file2 = NoteUtils.getFileUri(retryAsrPath[1])
                NoteUtils.grantNotePermission(file2, "com.oplus.aiunit")
                engine.uploadDoubleAsr(sessionId, "$file1", "$file2", null)
            } else {
                retryAsrPath?.forEach {
                    AppLog.debug(TAG, "retry path is $it")
                    val file = NoteUtils.getFileUri(it)
                    NoteUtils.grantNotePermission(file, "com.oplus.aiunit")
                    engine.uploadAudioFile(sessionId, "$file")
                }
            }

        } else {
            // No ASR rerun is needed, so the view retries the summary itself with the given
            // bundle.
            view.clickRetrySummary(bundle)
        }
    }
}
