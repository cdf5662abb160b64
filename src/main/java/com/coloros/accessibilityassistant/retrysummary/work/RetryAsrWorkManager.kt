/*
 * Runs one retry of a call note from a saved record. It copies the stored lrc or summary-content
 * file to a temp file, loads it into a RetrySummaryWorkManager, binds the translation service, and
 * starts the retry summary once the first bind succeeds. startAsrRetry prepares the data through
 * startConnect and combinationRetryCheck, then calls connectAsr; the first onServiceBound calls
 * startCreateSummary, which passes through asyncStartSummary to startRetrySummary or
 * startCombinationRetry, depending on the retry kind. The plain state fields are written from
 * service callbacks and main-thread posts. stopAsrOrSummary acts at most once per instance, and
 * destroy detaches the engine callback and deletes the temp files.
 */
package com.coloros.accessibilityassistant.retrysummary.work

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.retrysummary.RecordSummaryFileHelper
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.work.RetryCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.work.RetrySummaryWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.SummaryWorkManager
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CallAsrInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.note.FormatSaveNoteDataBean
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CallTypeHelper
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.coloros.translate.engine.client.TranslationClient
import com.google.gson.reflect.TypeToken
import errorcode.SummaryErrorCode
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 重试Asr work类
 */
class RetryAsrWorkManager(
    private val telCallId: String,
    private val listener: RetryCallBack?,
    private val asrUuid: String,
    private val callSummaryInfo: RetrySummaryInfo,
) {
    companion object {
        private const val TAG = "RetryAsrWorkManager"
    }

    /**
     * 是否已连接上asr
     */
    @Volatile
    private var connected = false

    /**
     * 是否已结束asr流程
     */
    @Volatile
    private var asrDone = false

    /**
     * 结束asr错误码
     */
    @Volatile
    private var errorCode = 0

    /**
     * 是否已开始录音
     */
    @Volatile
    private var recordStarted = false

    /**
     * 是否需要重新处理asr
     */
    @Volatile
    private var needAsrDeal = false

    /**
     * 复制录音lrc文件的本地路径
     */
    private var lrcFile: File? = null

    /**
     * 复制合并重试字符文件的本地路径
     */
    private var summaryContentFile: File? = null

    /**
     * 记录所有录音片段 时间戳:录音片段
     */
    private val recordMap = TreeMap<Long, CallAsrInfo>()

    /**
     * asr管理类
     */
    private val asrManager = RetrySummaryWorkManager(
        telCallId,
        listener,
        asrUuid,
        callSummaryInfo.realNoteType,
        callSummaryInfo.noteId
    )

    /**
     * lrc文件解析出的笔记数据
     */
    private var noteData = FormatSaveNoteDataBean()

    /**
     * 是否首次连接
     */
    private val isFirstConnect = AtomicBoolean(true)

    /**
     * 是否属于断连状态
     */
    private val isDiedFlag = AtomicBoolean(false)

    /**
     * 是否已停止asr或总结
     */
    private val stopped = AtomicBoolean(false)

    /**
     * asr录音回调
     */
    private val asrCallback = object : SummaryWorkManager.SummaryCallBack {
        // Calls grantMp3Uri, which only logs, and then returns the outer getAudioUri, which always
        // gives null.
        override fun getAudioUri(): Uri? {
            grantMp3Uri()
            return this@RetryAsrWorkManager.getAudioUri()
        }

        override fun getAudioPath(): String {
            return this@RetryAsrWorkManager.getAudioPath()
        }

        override fun reCreateSummary(forceStop: Boolean) {
            // Posted to the main thread. The outer reCreateSummary ignores forceStop and calls
            // startCreateSummary(true), so nothing starts while asrFlowRunning is still set.
            ThreadUtils.postToMainDelayed {
                this@RetryAsrWorkManager.reCreateSummary(forceStop)
            }
        }

        // Reads the recording length with MediaMetadataRetriever and returns it in whole seconds
        // as the first element of the pair. The second element is always 0.
        override fun getRecordTimeInfo(): Pair<Long, Long> {
            var audioDuration = 0
            try {
                val mmr = MediaMetadataRetriever()
                // The inner try/finally releases the retriever even when setDataSource throws. The
                // outer catch then keeps audioDuration at 0 and logs the error.
                val duration = try {
                    mmr.setDataSource(AccessibilityApplication.getAppContext(), Uri.parse(getAudioPath()))
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } finally {
                    mmr.release() // 重要：释放资源
                }
                // A missing duration key leaves 0. A non-numeric string makes toInt throw, which
                // the outer catch also turns into 0.
                if (duration != null) {
                    // duration 是以毫秒为单位的字符串
                    audioDuration = duration.toInt()
                }
                AppLog.debug(TAG, "getAudioDuration: duration = " + audioDuration)
            } catch (e: Throwable) {
                AppLog.error(TAG, "getAudioDuration: error " + e.message)
            }
            // Integer division truncates: a metadata value of "65432" ms gives 65432 / 1000 = 65
            // seconds.
            return Pair(audioDuration / 1000L, 0L)
        }

        // Returns the current errorCode at once; nothing here waits. The value is 0 until a
        // failure or stop path sets a code.
        override fun blockWaitAsrError(): Int {
            return errorCode
        }

        // The stop is posted to the main thread. Repeated calls are harmless because
        // stopAsrOrSummary returns early once stopped is set.
        override fun stopSummary() {
            ThreadUtils.postToMainDelayed {
                AppLog.info(TAG, "stopSummary")
                stopAsrOrSummary()
            }
        }

        override fun onSummaryFinish() {
        }

        override fun isAsrStopped(): Boolean {
            // The answer comes entirely from asrManager.supportEntityCombination().
            return asrManager.supportEntityCombination()
        }

        override fun stopAsrResult(stopResult: Boolean) {
            ThreadUtils.postToMainDelayed {
                // Clearing the flag lets startCreateSummary start a new flow, for example from
                // reCreateSummary.
                asrFlowRunning.set(false)
                AppLog.debug(TAG, "stopAsrResult")
            }
        }

        // This status always reports asrShort = true, while the status built in
        // asyncStartSummary uses false.
        override fun getCacheAsrStatus(): CacheAsrStatus {
            return CacheAsrStatus().apply {
                errorCode = this@RetryAsrWorkManager.errorCode
                length = recordMap.size
                asrShort = true
            }
        }

        override fun isSummaryAvailable(): Boolean {
            // Reports asrManager's summaryRunning flag as it is at the moment of the call.
            return asrManager.summaryRunning.get()
        }
    }

    /**
     * asr与总结流程是否进行中
     */
    private val asrFlowRunning = AtomicBoolean(false)

    /**
     * 是否为重试发起的总结
     */
    private val retrySummary = AtomicBoolean(false)

    /**
     * Logs through grantMp3Uri and returns an empty path; this class keeps no audio file path.
     */
    private fun getAudioPath(): String {
        grantMp3Uri()
        return ""
    }

    private fun getAudioUri(): Uri? {
        return null
    }

    /**
     * Only writes a debug log. It is still called before audio access and after each service bind.
     */
    private fun grantMp3Uri() {
        AppLog.debug(TAG, "grantMp3Uri")
    }

    private fun reportTrack(trackMessage: String) {
        // Every event carries this call's telCallId and asrUuid, and the message is prefixed with
        // TAG so it can be told apart in tracking.
        SummaryDataTrackReporter.reportTrackEvent(
            "1",
            "",
            telCallId,
            asrUuid,
            "$TAG $trackMessage"
        )
    }

    /**
     * 重新发起总结
     */
    private fun reCreateSummary(bForceStop: Boolean) {
        AppLog.debug(TAG, "reCreateSummary ")
        // Marks the new flow as a retry, so startCreateSummary reports a retry tracking event
        // after it dispatches.
        startCreateSummary(true)
    }

    /**
     * 连接Asr服务
     */
    private fun connectAsr() {
        // The callback is set before the service start is scheduled at the end of this method, so
        // the bind callbacks reach this instance.
        TranslateClients.getTranslateEngine().setCallback(object : TranslationClient.TranslationCallback() {
            override fun onServiceBound() {
                // 指向Asr连接成功的回调
                AppLog.warn(TAG, "onConnectSuccess")
                ThreadUtils.postToMainDelayed { grantMp3Uri() }
                connected = true
                // The listener is asked only until it reports that recording has started. A null
                // listener counts as not started.
                if (!recordStarted) {
                    recordStarted = listener?.onAsrConnectSuccess(connected, asrDone, errorCode) ?: false
                }
                AppLog.debug(TAG, "onConnectSuccess isRecordStart:$recordStarted")
                if (recordStarted) {
                    val isSummaryEnabled: Boolean =
                        listener?.isSummaryEnabled() == true
                    if (isSummaryEnabled) {
                        AppLog.error(TAG, "onConnectSuccess call died")
                    }
                } else {
                    AppLog.error(TAG, "onConnectSuccess call died")
                }
                // Only the first successful bind starts the summary. Any later bind is treated as
                // a reconnect after the binder died.
                if (isFirstConnect.get()) {
                    ThreadUtils.postToMainDelayed {
                        if (!NetUtils.isNetworkAvailable()) {
                            CallTypeHelper.showMessageByIdWithDuration(
                                R.string.please_connect_to_internet,
                                R.drawable.global_logo
                            )
                        }
                    }
                    // This is cleared before startCreateSummary so that any later onServiceBound
                    // takes the reconnect branch.
                    isFirstConnect.set(false)
                    startCreateSummary()
                    AppLog.info(TAG, "onConnectSuccess isFirst = true")
                } else {
                    AppLog.info(TAG, "onConnectSuccess " + "isDiedFlag = true isFirst = false")
                    isDiedFlag.set(true)
                    // On a reconnect during a running flow, a retry that loaded no ASR lines is
                    // marked finished with the connect-fail code, so the summary status reports
                    // that failure.
                    if (asrFlowRunning.get()) {
                        if (needAsrDeal) {
                            asrDone = true
                            errorCode = SummaryErrorCode.ASR_CONNECT_TRANSLATE_FAIL.code
                            AppLog.info(TAG,
                                "onConnectSuccess asrFlow isDiedFlag = true isFirst = false")
                        }
                    }
                }
            }

            override fun onError(error: String?) {
                //  连接失败
                AppLog.warn(TAG, "onConnectFailed: $error")
                connected = false
                // Reports the failure with connected already cleared, along with the current
                // asrDone and errorCode.
                listener?.onAsrConnectFailed(connected, asrDone, errorCode)
            }

            override fun onBinderDied() {
                // Binder死亡
                AppLog.warn(TAG, "onBinderDied")
                reportTrack("onBinderDied")
                connected = false
                // The listener hears about a binder death only before the first bind has finished
                // and only when the retry had no ASR lines. In every other case the death just
                // clears connected.
                if (isFirstConnect.get() && needAsrDeal) {
                    asrDone = true
                    errorCode = SummaryErrorCode.ASR_CONNECT_TRANSLATE_FAIL.code
                    AppLog.info(TAG, "onBinderDied isDiedFlag = true isFirst = false")
                    listener?.onAsrConnectDied(connected, asrDone, errorCode)
                }
            }
        })
        // The service start runs on the thread pool, with 200 passed to executeOnPool, after the
        // callback above is in place.
        ThreadUtils.executeOnPool(200) { this@RetryAsrWorkManager.releaseAsrClient() }
    }

    /**
     * 启动Asr服务
     */
    private fun releaseAsrClient() {
        // Starts the translation service. Its only caller is the pool task scheduled by
        // connectAsr.
        TranslateClients.getTranslateEngine().startTranslationService()
    }

    /**
     * 初始化Asr会话
     */
    private fun initAsrSession() {
        // Starts the note service. startAsrRetry posts this call to the main thread before binding
        // the translation service.
        TranslateClients.getNoteEngine().startNoteService()
    }

    /**
     * 停止Asr逻辑
     */
    private fun stopAsrFlow() {
        AppLog.debug(TAG, "stopAsrFlow")
        // Ends the ASR stage in asrManager through scheduleCallEnd. flushAsrPool makes the same
        // call for speech retries.
        asrManager.scheduleCallEnd()
    }

    /**
     * 读取录音lrc文件并准备重试数据
     *
     * @return 复制文件失败时返回true
     */
    private fun startConnect(): Boolean {
        // Only speech retries read the lrc copy. Every other kind skips this block and returns
        // false, so the start continues.
        if (callSummaryInfo.isRetryableSpeech) {
            lrcFile = RecordSummaryFileHelper.copyTempLrcFile(AccessibilityApplication.getAppContext(),
                callSummaryInfo.lrcUri)
            if (lrcFile == null) {
                AppLog.debug(TAG, "startConnect lrcFile == null")
                // A failed copy is reported through onCopyMp3Failed, and returning true makes
                // startAsrRetry stop before the service is touched.
                listener?.onCopyMp3Failed()
                return true
            } else {
                listener?.onRetryStart()
                var content = ""
                // The whole temp file is read into memory as a single string before it is parsed.
                BufferedReader(FileReader(lrcFile!!)).use { reader ->
                    content = reader.readText()
                }
                val type = object : TypeToken<FormatSaveNoteDataBean>(){}.type
                // A null parse result becomes an empty FormatSaveNoteDataBean, so
                // transformRetryMap always has a bean to work on.
                noteData = GsonUtil.fromJson2(content, type)?: FormatSaveNoteDataBean()
                AppLog.debug(TAG, "startConnect recordData:" + recordMap.size)
                val retryMap = noteData.transformRetryMap(asrUuid, getSummaryType())
                // needAsrDeal means that no ASR lines came out of the file. For example, an empty
                // retry map sets asrDone to true and the code to ASR_CONNECT_TIMEOUT, and
                // recordMap stays empty, so the status sent later has length 0.
                needAsrDeal = retryMap.isEmpty()
                if (needAsrDeal) {
                    asrDone = true
                    errorCode = SummaryErrorCode.ASR_CONNECT_TIMEOUT.code
                }
                if (!needAsrDeal) {
                    // Each loaded line is put into recordMap by timestamp, passed through
                    // asyncDealWithSensitiveWord, converted to a CallDialogInfo with the
                    // listener's default footer (null without a listener), and handed to
                    // asrManager.
                    recordMap.putAll(retryMap)
                    for (callAsrInfo in retryMap.values) {
                        callAsrInfo.asyncDealWithSensitiveWord()
                        val asrInfo = CallDialogInfo()
                        callAsrInfo.toCallDialogInfo(asrInfo, listener?.getDefaultFooter())
                        asrManager.addCallDialogInfo(asrInfo)
                    }
                }
            }
        }
        return false
    }

    /**
     * 发起总结
     */
    private fun asyncStartSummary(bNeedExecuteNow: Boolean = false, hmsCallAndGroupId:Bundle? = null) {
        // Once the flow is stopped, only stopAsrOrSummary gets through, because it passes
        // bNeedExecuteNow = true to push out the final summary.
        if (stopped.get() && !bNeedExecuteNow) {
            AppLog.info(TAG, "stopSummary stop...")
            return
        }
        AppLog.info(TAG, "asyncStartSummaryExecute startRecordSummary")
        // The running flag is cleared before dispatch. After startCreateSummary returns, a stop
        // therefore takes the summary-stop branch rather than the ASR-stop branch.
        asrFlowRunning.set(false)
        flushAsrPool()
        // Speech retries send the loaded line count and the current error code. Summary retries
        // also pass the combined content text. Any other kind only logs, and nothing starts.
        if (callSummaryInfo.isRetryableSpeech) {
            asrManager.startRetrySummary(asrCallback, CacheAsrStatus().apply {
                errorCode = this@RetryAsrWorkManager.errorCode
                length = recordMap.size
                asrShort = false
            }, hmsCallAndGroupId)
        } else if (callSummaryInfo.isRetryableSummary) {
            asrManager.startCombinationRetry(asrCallback, CacheAsrStatus().apply {
                errorCode = this@RetryAsrWorkManager.errorCode
                length = recordMap.size
                asrShort = false
            }, summaryCombination)
        } else {
            AppLog.error(TAG, "asyncStartSummaryExecute not support asr retry")
        }
    }
    /**
     * Holds the full text read by combinationRetryCheck. It stays empty for speech retries.
     */
    private  var summaryCombination: String = ""
    /**
     * 读取合并重试内容文件，复制失败时返回true
     */
    private fun combinationRetryCheck():Boolean {
        if (callSummaryInfo.isRetryableSummary) {
            // Summary retries never take the empty-record path, so needAsrDeal is cleared before
            // the content is read.
            needAsrDeal = false
            summaryContentFile = RecordSummaryFileHelper.copyTempLrcFile(AccessibilityApplication.getAppContext(),
                callSummaryInfo.summaryContentUri)
            if (summaryContentFile == null) {
                AppLog.debug(TAG, "combinationRetryCheck summaryContentFile == null")
                // The content copy failure uses the same onCopyMp3Failed report as the lrc path,
                // and returning true stops startAsrRetry.
                listener?.onCopyMp3Failed()
                return true
            } else {
                listener?.onRetryStart()
                BufferedReader(FileReader(summaryContentFile!!)).use { reader ->
                    summaryCombination = reader.readText()
                }
                AppLog.debug(TAG, "combinationRetryCheck recordSummaryCombination:" + summaryCombination.length)
            }
        }
        return false
    }
    /**
     * 刷新asr结果
     */
    private fun flushAsrPool() {
        AppLog.info(TAG, "flushAsrPool(), flush asr result:$asrDone")
        // Only speech retries end the ASR stage before the summary starts; summary retries have no
        // ASR stage to flush.
        if (callSummaryInfo.isRetryableSpeech) {
            asrManager.scheduleCallEnd()
        }
    }
    fun isAsrDone(): Boolean {
        // A lost or never-made connection also counts as done, so callers treat a disconnected
        // retry as finished.
        return asrDone || !connected
    }

    fun getAsrUuid(): String {
        return asrUuid
    }

    fun getAsrStatus(): CacheAsrStatus {
        return asrManager.getCacheAsrStatusWithLog()
    }
    fun getAsrLength(): Int {
        return asrManager.getCombineCount()
    }
    fun getAsrText(): String {
        return asrManager.getNoteId()
    }
    fun getSummaryType(): Int {
        return callSummaryInfo.realNoteType
    }
    fun hasPendingSummary(): Boolean {
        // Summary retries answer false for this check and the next two. Other kinds read the
        // matching asrManager state.
        if (callSummaryInfo.isRetryableSummary) {
            return false
        }
        return asrManager.isNetworkError
    }
    fun isSummaryPending(): Boolean {
        if (callSummaryInfo.isRetryableSummary) {
            return false
        }
        return asrManager.aiUnitDead
    }
    fun isAsrRetryable(): Boolean {
        if (callSummaryInfo.isRetryableSummary) {
            return false
        }
        return asrManager.isOver14k()
    }
    fun isAsrRetrying(): Boolean {
        // This check does not depend on the retry kind and reads asrManager's limit error
        // directly.
        return asrManager.hasLimitError()
    }

    fun getAsrManager(): RetrySummaryWorkManager {
        return asrManager
    }
    fun getTelCallId(): String {
        return telCallId
    }
    fun getListener(): RetryCallBack? {
        return listener
    }
    fun isRecordEmpty(): Boolean {
        // For summary retries the record is never considered empty, because they load no ASR lines
        // into recordMap.
        if (callSummaryInfo.isRetryableSummary) {
            return false
        }
        return recordMap.isEmpty()
    }
    fun isAsrReady(): Boolean {
        // Summary retries are always ready. Other kinds depend on asrManager already holding
        // summary text.
        if (callSummaryInfo.isRetryableSummary) {
            return true
        }
        return asrManager.hasSummaryText()
    }

    fun isAsrRecordStopped(): Boolean {
        return asrManager.isNoteCreated()
    }

    fun isStopExitFlagSet(): Boolean {
        return asrManager.stopExitFlag.get()
    }

    fun startAsrRetry() {
        // Prepares the speech data first and the summary content second. A copy failure in either
        // one returns before any service is started or bound.
        if (startConnect()) return
        if (combinationRetryCheck()) return
        reportTrack("isNeedAsrDealWith:$needAsrDeal")
        AppLog.debug(TAG, "startConnect isNeedAsrDealWith:$needAsrDeal")
        ThreadUtils.postToMainDelayed { this@RetryAsrWorkManager.initAsrSession() }
        connectAsr()
    }
    fun startCreateSummary(bRetry: Boolean = false, hmsCallAndGroupId:Bundle? = null) {
        AppLog.debug(TAG,
            "startCreateSummary(),asrFlowStatus:" + asrFlowRunning.get() + " isRetry:" + bRetry)

        // Blocks a second start while a flow is marked running. asyncStartSummary and
        // stopAsrResult both clear this flag.
        if (asrFlowRunning.get()) {
            // 已在总结中
            return
        }
        // Both flags are set before asyncStartSummary runs, so a stop that arrives in between
        // takes the ASR-stop branch.
        retrySummary.set(bRetry)
        asrFlowRunning.set(true)

        grantMp3Uri()
        AppLog.debug(TAG, "startCreateSummary retrySummaryFlag:$retrySummary")
        asyncStartSummary(hmsCallAndGroupId = hmsCallAndGroupId)
        AppLog.debug(TAG, "startCreateSummary(),retrySummary")
        if (bRetry) {
            // A retry that had no ASR lines and is marked done counts as an ASR retry. For
            // example, with an empty retry map, needAsrDeal and asrDone are both true, so
            // reportEventAsrRetry fires. Any other retry counts as a summary retry.
            if (needAsrDeal && asrDone) {
                SummaryDataTrackReporter.reportEventAsrRetry(SummaryDataTrackReporter.buildStatusParams(getSummaryType()))
            } else {
                SummaryDataTrackReporter.reportEventSummaryRetry(SummaryDataTrackReporter.buildStatusParams(getSummaryType()))
            }
        }
    }

    fun stopAsrOrSummary() {
        // Acts once: stopped is set here and never cleared, and destroy does not reset it either.
        if (stopped.get()) {
            AppLog.info(TAG, "stopAsrOrSummary stop...")
            return
        }
        stopped.set(true)
        AppLog.debug(TAG, "stopAsrOrSummary asrFlowStatus:" + asrFlowRunning.get())
        // A stop while the service is still connecting, before the flow's summary start, stops
        // that flow too: asyncStartSummary would otherwise drop its summary start.
        if (asrFlowRunning.get() || isFirstConnect.get()) {
            SummaryDataTrackReporter.reportEventStopAsrBtn(SummaryDataTrackReporter.buildStatusParams(getSummaryType()))
            stopAsrFlow()
            // The abort code and asrDone are set before asyncStartSummary(true), so the status it
            // builds carries SUMMARY_ABORT_STREAM together with the current line count.
            errorCode = SummaryErrorCode.SUMMARY_ABORT_STREAM.code
            asrDone = true
            asyncStartSummary(true)
        } else {
            SummaryDataTrackReporter.reportEventStopSummaryBtn(SummaryDataTrackReporter.buildStatusParams(getSummaryType()))
            // With no ASR flow pending, only the summary is stopped. Summary retries pass true to
            // stopSummaryExit, and speech retries use the single-argument form.
            if (callSummaryInfo.isRetryableSpeech) {
                asrManager.stopSummaryExit(asrUuid)
            } else if (callSummaryInfo.isRetryableSummary) {
                asrManager.stopSummaryExit(asrUuid, true)
            }
        }
    }

    fun destroy() {
        AppLog.debug(TAG, "destroy")
        // The manager is torn down first, then this instance's records and its callback on the
        // shared engine.
        asrManager.destroy()
        recordMap.clear()
        val engine = TranslateClients.getTranslateEngine()
        // Clearing the callback keeps late bind, error or death events from reaching this
        // torn-down instance.
        engine.setCallback(null)
        // Only the flow flags are reset here. stopped stays set, so stopAsrOrSummary stays blocked
        // on this instance.
        asrFlowRunning.set(false)
        retrySummary.set(false)
        try {
            // The copied temp file is deleted right away.
            var b = lrcFile?.delete()
            AppLog.debug(TAG, "destroy delete lrc:$b")
        } catch (e: Throwable) {
            // 删除失败时忽略
        }
        try {
            // The summary-content temp copy is deleted the same way, and any error is ignored.
            var b = summaryContentFile?.delete()
            AppLog.debug(TAG, "destroy delete lrc:$b")
        } catch (e: Throwable) {
            // 删除失败时忽略
        }
    }
    fun getErrorCode(): Int {
        // Returns 0 until a timeout, connect-fail or abort path sets a code.
        return errorCode
    }
}
