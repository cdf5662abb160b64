/*
 * Runs the summary flow for one recognition session. Dialog lines collected in dialogIndex are
 * sent in segments to a summary engine chosen by summaryType. Engine events return through
 * summaryEngineListener, and noteSaver writes the results into a note, sometimes after an entity
 * combination pass run by combineManager. Three atomic flags coordinate the work: summaryRunning
 * marks a segment or entity round in flight, summarying marks the final summary flow, and
 * createNoteRunning marks note creation; most entry points return early when the relevant flag is
 * set. Entry points do their checks on the caller's thread and hand the heavy steps to
 * DelayedTaskUtil, and engine callbacks post their follow-up steps the same way. After
 * stopSummaryExit sets stopExitFlag, engine results and status codes are dropped.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work

import android.net.Uri
import android.os.RemoteException
import android.os.SystemClock
import android.util.Base64
import com.coloros.accessibilityassistant.FeatureConfig
import com.coloros.accessibilityassistant.SummaryModelType
import com.coloros.accessibilityassistant.repository.AiRepository
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SummaryEngineHolder
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryCallback
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUIStatus
import com.coloros.translate.engine.callsummary.CallSummaryUtil
import com.coloros.translate.engine.callsummary.SummaryModel
import appcontext.AppContextHolder
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.asr.CacheAsrStatus
import com.coloros.translate.engine.callsummary.data.CallDialogInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.CallSummaryParams
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.EntityCombinationData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.ExSummaryData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.MessageData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.MsgErrorData
import com.coloros.accessibilityassistant.subtitle.callsummary.work.entity.summary.SummaryEntitiesData
import com.coloros.accessibilityassistant.subtitle.recordsummary.RecordSummaryCallback
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.utils.DelayedTaskUtil
import com.coloros.accessibilityassistant.utils.JsonUtils
import com.coloros.translate.engine.remote.SummaryEngineHandler
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import errorcode.ErrorCodeHelper
import errorcode.SummaryErrorChecker
import errorcode.SummaryErrorCode
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通话摘要流程控制
 * 管理一次asr过程中的摘要生成、实体合并以及摘要结果保存便签等流程
 */
open class SummaryWorkManager(
    private var telCallId: String,
    private var summarySession: CallSummaryCallback?,
    private var asrUUID: String,
    private var summaryType: Int = 0,
    private var extraData: String? = null,
) {
    companion object {
        private const val TAG = "SummaryWorkManager"
    }

    /**
     * 摘要事件回调，处理摘要服务的事件、摘要生成异常/结果
     */
    private val summaryEngineListener = object : SummaryEngineHandler.SummaryEngineListener() {
        override fun onStart() {
            AppLogger.debug(TAG, "onStart()")
        }

        // The engine stopping clears both flags, so later startAsyncSummary, startSummary and
        // startRecordSummary calls are not refused as busy.
        override fun onStop() {
            AppLogger.debug(TAG, "onStop()")
            summaryRunning.set(false)
            summarying.set(false)
        }

        // Dispatches on the event name. "message" streams partial text, "extend" closes one
        // segment round, "messageFinish" carries the final entities, and "error" carries an error
        // body. Any other name is ignored.
        override fun onSummaryResult(event: String?, jsonStr: String?) {
            AppLogger.debug(TAG, "onSummaryResult(),event $event")
            // Once a stop has been requested, results are discarded. If errorCode already holds
            // the abort-stream code nothing more happens; otherwise stopSummary for asrUUID is
            // issued again on the executor.
            if (stopExitFlag.get()) {
                AppLogger.debug(TAG, "onSummaryResult(),isStopExitSummary reject")
                if (errorCode == SummaryErrorCode.SUMMARY_ABORT_STREAM.code) {
                    AppLogger.debug(TAG, "onSummaryResult(),isStopExitSummary 2")
                } else {
                    DelayedTaskUtil.execute {
                        reportSummaryCount()
                    }
                }
                return
            }
            if (event == "message") {
                //返回摘要字段
                val info: MessageData? = jsonStr?.let {
                    val type = object : TypeToken<MessageData>() {}.type
                    JsonUtils.fromJson(it, type) as MessageData?
                }
                info?.let {
                    // summaryBuffer is handed to formatShow here on the callback thread; only the
                    // display and note update are posted.
                    it.formatShow(summaryBuffer)
                    DelayedTaskUtil.post { showMessageText(it) }
                }
            } else if (event == "extend") {
                //返回扩展字段
                val exSummaryData = ExSummaryData()
                if (jsonStr != null) {
                    // If the body cannot be parsed as an object, the error is only logged and
                    // extend keeps its default, but the round still completes below.
                    try {
                        val jsonObject = JsonParser.parseString(jsonStr).asJsonObject
                        val extend = jsonObject.getAsJsonObject("extend")
                        exSummaryData.extend = extend
                    } catch (e: Throwable) {
                        AppLogger.debug(TAG, "jsonToMap error")
                    }
                }
                AppLogger.debug(TAG, "onSummaryResult(),extend")
                // indexMap holds the segment that was sent last. Its Int half tells dialogIndex
                // which position the returned extend data belongs to.
                indexMap?.let {
                    dialogIndex.updateIndex(exSummaryData, it.second)
                }
                // While a final summary is wanted, the round ends in finishEntityStep. Otherwise
                // this was an in-call round, and clearing summaryRunning lets the next
                // startAsyncSummary send another segment.
                if (summarying.get()) {
                    DelayedTaskUtil.post {
                        finishEntityStep()
                    }
                } else {
                    AppLogger.debug(TAG, "onSummaryResult(),一次实体流程结束")
                    summaryRunning.set(false)
                }
            } else if (event == "messageFinish") {
                AppLogger.info(TAG, "onSummaryResult(),messageFinish")
                // A null body leaves info null. The timing report below still runs, but nothing is
                // saved and summarying is left as it is.
                val info: SummaryEntitiesData? = if (jsonStr != null) {
                    val type = object : TypeToken<SummaryEntitiesData>() {}.type
                    JsonUtils.fromJson(jsonStr, type) as SummaryEntitiesData?
                } else {
                    null
                }
                if (info != null) {
                    // One entry is added per finished summary; every reader in this class uses
                    // only the last entry.
                    entities.add(info)
                    over14kSize = info.isOver14kSize()
                    AppLogger.verbose(
                        TAG,
                        "onSummaryResult(), summary = ${summaryBuffer.length}, " +
                                "lastSummary = ${info.last_summary?.length}"
                    )
                    // 超大摘要结果或内容安全时不进行实体合并
                    val limited = over14kSize || isContentSafety()
                    if (supportEntityCombination() && !limited) {
                        // noteSaver decides from the newest entity whether combining is possible.
                        // When it refuses, the summary is saved as-is with combination marked not
                        // done, and the flow ends here.
                        if (noteSaver.canCombineEntities(entities.lastOrNull())) {
                            AppLogger.info(TAG, "onSummaryResult(), start combining...")
                            //需要合并实体
                            val summary =
                                entities.lastOrNull()?.last_summary ?: summaryBuffer.toString()
                            startCombination(summary)
                        } else {
                            AppLogger.info(TAG, "onSummaryResult(), start combining..error.")
                            noteSaver.saveSummaryResult(
                                summaryBuffer.toString(),
                                entities.lastOrNull(),
                                false,
                                over14kSize,
                                isContentSafety()
                            )
                            reportSummaryTrack()
                            // Cleared only after the save and the track report, so a startSummary
                            // call during the save is still refused.
                            summarying.set(false)
                        }
                    } else {
                        //保存摘要结果
                        DelayedTaskUtil.post { saveEntitiesResult(info) }
                        summarying.set(false)
                    }
                }
                //摘要耗时上报
                SummaryDataTrackReporter.reportSummaryTime(
                    SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
                    summarySession?.getDuration() ?: 0L,
                    summaryBuffer.length,
                    dialogIndex.totalTextLength()
                )
            } else if (event == "error") {
                //返回异常
                dealWithResultError(jsonStr)
            }
        }

        // Parses the error body; a null body reaches handleResultError as null, which only clears
        // the flags.
        private fun dealWithResultError(jsonStr: String?) {
            val info: MsgErrorData? = if (jsonStr != null) {
                val type = object : TypeToken<MsgErrorData>() {}.type
                JsonUtils.fromJson(jsonStr, type) as MsgErrorData?
            } else {
                null
            }
            handleResultError(info)
        }

        private fun handleResultError(msgError: MsgErrorData?) {
            if (msgError != null) {
                // An error that arrives while only an in-call segment round is running
                // (summaryRunning set, summarying clear) is swallowed. The flags are still cleared
                // at the end of this method.
                if (!summarying.get() && summaryRunning.get()) {
                    AppLogger.debug(TAG, "onSummaryResult(),一次实体流程错误拦截")
                } else {
                    // A rate-limit code retries at once with the whole dialog through lastSummary.
                    // It returns before the flags are cleared, so the flow stays busy during the
                    // retry.
                    if (SummaryErrorChecker.isHttpSummaryLimit(msgError.getCode())) {
                        AppLogger.debug(TAG, "dealWithResultError(),isHttpSummaryLimit")
                        DelayedTaskUtil.post { retryLimitedSummary() }
                        return
                    }
                    if (summaryRunning.get()) {
                        AppLogger.debug(TAG, "onSummaryResult(),一次摘要生成实体错误")
                    } else {
                        AppLogger.debug(TAG, "onSummaryResult(),一次摘要生成错误")
                    }
                    // Recording the code and setting countZero makes hasLimitError return true and
                    // feeds isContentSafety, isNetworkError and aiUnitDead.
                    errorCode = msgError.getCode()
                    countZero = true
                    noteSaver.onSummaryResultError(summaryBuffer.toString(), entities.lastOrNull(), msgError)
                }
            }
            summaryRunning.set(false)
            summarying.set(false)
        }

        // The name notwithstanding, this only asks the engine to stop the summary for asrUUID.
        private fun reportSummaryCount() {
            getSummaryModel().stopSummary(asrUUID)
        }

        // Status codes are filtered by flag state. Codes that arrive while idle or during an
        // in-call round never reach the note; codes during the final flow do.
        override fun onStatus(code: Int, msg: String?) {
            if (stopExitFlag.get()) {
                AppLogger.debug(TAG, "onSummaryResult(),isStopExitSummary reject")
                return
            }
            AppLogger.debug(TAG, "onStatus(),code ${code}msg $msg")
            // An error while only a segment round runs just ends that round, so the next
            // startAsyncSummary can try again.
            if (!summarying.get() && summaryRunning.get()) {
                AppLogger.debug(TAG, "onStatus(),一次实体流程错误拦截")
                summaryRunning.set(false)
                return
            }
            // When neither flag is set, every code is ignored. The branches differ only in what
            // they log.
            if (!summarying.get() && !summaryRunning.get()) {
                if (SummaryErrorChecker.isAiUnitDied(code)) {
                    AppLogger.debug(TAG, "onStatus(),isAiUnitDied reject")
                    return
                }
                if (!SummaryErrorChecker.isSummaryLowMemory(code) && !SummaryErrorChecker.isEngineLowMemory(code)) {
                    AppLogger.debug(TAG, "onStatus(),asr过程没结束 reject")
                    return
                }
                AppLogger.debug(TAG, "onStatus(),isSummaryLowMemory reject")
                return
            }
            // The same rate-limit retry as for error bodies: the whole dialog is resent and the
            // flags stay set.
            if (SummaryErrorChecker.isHttpSummaryLimit(code)) {
                AppLogger.debug(TAG, "onStatus(),isHttpSummaryLimit")
                DelayedTaskUtil.post { retrySummaryAfterLimit() }
                return
            }
            if (summaryRunning.get()) {
                AppLogger.debug(TAG, "onStatus(),一次摘要生成实体错误")
            } else {
                AppLogger.debug(TAG, "onStatus(),一次摘要生成错误")
            }
            // These two fields make hasLimitError true and let isContentSafety see the code even
            // though errorCode is untouched.
            limitReached = true
            pendingErrorCode = code
            // For content-safety codes this returns before the note is told of the error and
            // before either flag is cleared.
            if (SummaryErrorChecker.isContentSafety(code) || SummaryErrorChecker.isContentSafetyExport(code)) {
                // 内容安全，不保存便签
                AppLogger.info(TAG, "onStatus(),ContentSafety return ")
                return
            }
            noteSaver.onSummaryError(summaryBuffer.toString(), entities.lastOrNull(), code, msg ?: "")
            summarying.set(false)
            summaryRunning.set(false)
        }

        // Like retryLimitedSummary, it resends the whole dialog with nerFinish set.
        private fun retrySummaryAfterLimit() {
            lastSummary()
        }

        private fun retryLimitedSummary() {
            lastSummary()
        }

        // If summaryRunning is still set, a final summary was requested while a segment round ran.
        // dealWithOverLimit declined to start then, so the note is created here first and that
        // path continues with startNextEntityExtraction. Otherwise the next extraction starts
        // directly.
        private fun finishEntityStep() {
            if (summaryRunning.get()) {
                AppLogger.debug(TAG, "onSummaryResult(),一次摘要生成，实体流程结束,需要先保存便签")
                dealWithOverLimitCallBack()
            } else {
                AppLogger.debug(TAG, "onSummaryResult(),一次摘要生成，实体流程结束")
                startNextEntityExtraction()
            }
            // Cleared in both branches, after the next step has been issued.
            summaryRunning.set(false)
            AppLogger.debug(TAG, "onSummaryResult(),nextEntityExtraction")
        }

        private fun showMessageText(messageData: MessageData) {
            // Uses the current telCallId, so a later setter change is reflected here.
            FluidSummaryCardUIStatus.resetFreezingEvent(getTelCallId())
            val msg = messageData.formatShowText()
            if (msg.isNotEmpty()) {
                // Zero means not yet recorded, so only the first non-empty text sets the time. A
                // reset in runStartSummary or runRecordCreateNote allows it to be set again.
                if (trackTimer.getFirstResultTime() == 0L) {         //记录第一次摘要结果时间
                    trackTimer.setFirstResultTime(SystemClock.elapsedRealtime())
                }
                //摘要生成过程保存便签
                noteSaver.updateSummaryNote(msg, null)
            }
        }

        private fun saveEntitiesResult(entity: SummaryEntitiesData) {
            // This path does not combine entities. The last_summary of the finished result is
            // passed, or an empty string when it is null.
            noteSaver.saveSummaryResult(
                summaryBuffer.toString(),
                entities.lastOrNull(),
                false, over14kSize,
                isContentSafety(),
                entity.last_summary ?: ""
            )
            reportSummaryTrack()
        }

    }

    /**
     * Holds every dialog line given to addCallDialogInfo. nextSummaryData hands out unsent
     * segments, and allInfo gives the whole dialog for the final request.
     */
    protected val dialogIndex = CacheSummaryQueue()
    /**
     * Read both on the engine callback thread and in tasks posted through DelayedTaskUtil;
     * StringBuffer synchronizes each single call.
     */
    protected val summaryBuffer = StringBuffer()
    //摘要提取实体结果
    protected val entities = ArrayList<SummaryEntitiesData>()
    /**
     * summaryType is read only on first access. For example, 0 loads the call engine, and a later
     * setSummaryType call does not swap the engine. A type that matches none of the three checks
     * gets the record engine.
     */
    private val modelHolder: Lazy<SummaryEngineHolder> = lazy {
        if (summaryType == 0) {
            AppLogger.debug(TAG, "load call summary model")
            SummaryEngineHolder(AiRepository.getInstance().getCallSummaryEngine())
        } else if (SummaryModelType.isVideoSummary(summaryType)) {
            AppLogger.debug(TAG, "load video summary model")
            SummaryEngineHolder(AiRepository.getInstance().getVideoSummaryEngine())
        } else if (SummaryModelType.isThirdCallSummary(summaryType)) {
            AppLogger.debug(TAG, "load third call summary model")
            SummaryEngineHolder(AiRepository.getInstance().getThirdCallSummaryEngine())
        } else {
            AppLogger.debug(TAG, "load record call summary model")
            SummaryEngineHolder(AiRepository.getInstance().getRecordSummaryEngine())
        }
    }
    /**
     * Built with the constructor values. Later setAsrUUID or setSummaryType calls change only this
     * class's fields, not what noteSaver was given.
     */
    protected val noteSaver = NoteWorkManager(summarySession, telCallId, asrUUID, summaryType, extraData)
    /**
     * A separate model used only for entity combination, created on the first startCombination
     * that is not stopped.
     */
    internal val combineModel by lazy { SummaryModel(AppContextHolder.context) }
    /**
     * Read by haveCacheData and loadSummaryData.
     */
    val summaryData = SummaryDataManager()
    protected val trackTimer = SummaryDataTrackReporter.SummaryTimeRecord()      //耗时统计

    /**
     * Whatever path ends combination, it lands in saveCombinedResult. A null result becomes an
     * empty EntityCombinationData, and the code and failure flag are passed on in order.
     */
    protected val combineManager = EntityCombineWorkManager(object : EntityCombineWorkManager.CombinationCallback {
        override fun onCombinationResult(data: EntityCombinationData?, code: Int, failed: Boolean) {
            saveCombinedResult(data ?: EntityCombinationData(), code, failed)
        }
    })

    val summaryRunning = AtomicBoolean(false)   // 标记一次摘要/实体提取流程进行中
    val summarying = AtomicBoolean(false)               // 标记摘要流程进行中
    protected val createNoteRunning = AtomicBoolean(false) // 标记创建便签流程进行中
    protected val cacheAsrStatus = CacheAsrStatus()
    /**
     * Only the first startSummary or startRecordSummary reports the ASR status.
     */
    var firstSummary = true
    /**
     * Set once a record summary has used up a count, so later record summaries on this instance do
     * not consume another.
     */
    private val consumeCountFlag = AtomicBoolean(false) //标记是否消耗了次数
    /**
     * Set only by stopSummaryExit; nothing in this class sets it back to false.
     */
    val stopExitFlag = AtomicBoolean(false)     //标记摘要停止退出

    /**
     * The segment sent last: its dialog lines and the Int that the "extend" handler passes to
     * dialogIndex.updateIndex.
     */
    @Volatile
    private var indexMap: Pair<List<CallDialogInfo>, Int>? = null
    /**
     * Set from engine error bodies or markCountZero and cleared by resetErrorCode.
     * runRecordSummary checks it for the count-zero code.
     */
    @Volatile
    private var errorCode = 0
    @Volatile
    private var countZero = false
    /**
     * Set from status codes and from the local stop, language and count paths; isContentSafety
     * checks it as well as errorCode.
     */
    @Volatile
    private var pendingErrorCode = 0
    @Volatile
    private var limitReached = false
    /**
     * Stays null until initModelType succeeds. Reports read null as false, and handleCallEnd skips
     * callEnd.
     */
    @Volatile
    private var offlineModel: Boolean? = null     //标记是否离线模型

    /**
     * Replaced by each start or create-note call and cleared only through unregisterCallback; most
     * note paths read it rather than their own argument.
     */
    protected var summaryCallBack: SummaryCallBack? = null

    /**
     * 是否超大摘要结果
     */
    private var over14kSize = false

    /**
     * 启动下一次摘要：无剩余分段时走最终摘要，否则继续发送分段数据
     */
    private fun startNextEntityExtraction() {
        AppLogger.debug(TAG, "nextEntityExtraction(), start 开始递归摘要")
        traceTrackEvent("SummaryWorkManager nextEntityExtraction")
        // Takes the next unsent segment. Null means every segment has gone out, so the final
        // request with the whole dialog is sent.
        indexMap = dialogIndex.nextSummaryData()
        if (indexMap == null) {
            AppLogger.debug(TAG, "nextEntityExtraction(), indexMap == null")
            try {
                registerSummaryListener()
                val summaryParams = CallSummaryParams()
                summaryParams.callId = asrUUID
                val msgSize = dialogIndex.allInfo().size
                summaryParams.dialog = dialogIndex.allInfo()
                // Clamped to the dialog size. For example, startId() 12 with 10 lines gives
                // min(13, 10) = 10, while startId() 4 gives 5.
                summaryParams.startId = minOf(
                        dialogIndex.startId() + 1,
                        msgSize
                    )
                summaryParams.extend = dialogIndex.currentExtend()
                summaryParams.isAbstract = SubtitlePrefDb.isAbstractEnabled()
                summaryParams.isEntityex = SubtitlePrefDb.isEntityExtractEnabled()
                // nerFinish true marks the final request, and it goes through startSummary rather
                // than setSummaryData.
                summaryParams.nerFinish = true
                summaryParams.speakerName = getSpeakerName()
                summaryParams.configSummaryType(summaryType)
                AppLogger.verbose(
                    TAG,
                    "startSummary: ${getSummaryModel()}, asrUUID = ${asrUUID}"
                )
                getSummaryModel()
                    .startSummary(JsonUtils.toJson(summaryParams))
                // Logging only; runCatching keeps a logging failure from reaching the catch below
                // and reporting a start error.
                kotlin.runCatching {
                    AppLogger.verbose(
                        TAG,
                        "nextEntityExtraction startSummary(), start flow...  ${
                            Base64.encodeToString(
                                asrUUID.toByteArray(Charsets.UTF_8),
                                Base64.DEFAULT
                            )
                        }"
                    )
                }
                traceTrackEvent("SummaryWorkManager nextEntityExtraction startSummary ${getSummaryModel().isSupportEntityCombination()}, asrUUID = ${asrUUID}")
            } catch (e: Throwable) {
                AppLogger.debug(TAG, "nextEntityExtraction startSummary(), error ${e.message}")
                summarySession?.onSummaryStartError()
                summarying.set(false)
            }
        } else {
            // A segment is left: it is sent with setSummaryData, and its "extend" reply brings
            // control back here.
            val first = indexMap?.first
            if (first == null) {
                AppLogger.debug(TAG, "nextEntityExtraction(), indexMap first == null")
                return
            }
            try {
                registerSummaryListener()
                val summaryParams = CallSummaryParams()
                summaryParams.callId = asrUUID
                summaryParams.dialog = first
                // Unlike the final request, this startId is not clamped.
                summaryParams.startId = dialogIndex.startId() + 1
                summaryParams.extend = dialogIndex.currentExtend()
                summaryParams.isAbstract = SubtitlePrefDb.isAbstractEnabled()
                summaryParams.isEntityex = SubtitlePrefDb.isEntityExtractEnabled()
                summaryParams.nerFinish = false
                summaryParams.speakerName = getSpeakerName()
                summaryParams.configSummaryType(summaryType)
                getSummaryModel()
                    .setSummaryData(JsonUtils.toJson(summaryParams))
                AppLogger.verbose(
                    TAG,
                    "nextEntityExtraction setSummaryData(): ${getSummaryModel()}, asrUUID = ${asrUUID}"
                )
                traceTrackEvent("SummaryWorkManager nextEntityExtraction setSummaryData")
            } catch (e: Throwable) {
                summarySession?.onSummaryDataError(e.message ?: "")
                AppLogger.error(TAG, "nextEntityExtraction() , error:${e.message}")
                summarying.set(false)
            }
        }
    }

    /**
     * 通话过程中异步发送分段摘要数据
     */
    fun startAsyncSummary() {
        // Each guard returns with no side effect. Only after all three pass is summaryRunning
        // claimed.
        initModelType()
        if (createNoteRunning.get()) {
            AppLogger.debug(TAG, "asyncCallingSummaryData(), mCreateNote...")
            return
        }
        if (summarying.get()) {
            AppLogger.debug(TAG, "asyncCallingSummaryData(), last finish doing")
            return
        }
        AppLogger.debug(TAG, "asyncCallingSummaryData()")
        if (summaryRunning.get()) {
            AppLogger.debug(TAG, "asyncCallingSummaryData(), doing")
            return
        }
        // Claimed before a segment is taken, so a concurrent call sees the flag and returns.
        summaryRunning.set(true)
        indexMap = dialogIndex.nextSummaryData()
        // Nothing unsent is left: the claim is released so the next call can look again.
        if (indexMap == null) {
            AppLogger.debug(TAG, "asyncSummaryData(), indexMap == null")
            summaryRunning.set(false)
            return
        }
        val first = indexMap?.first
        if (first == null) {
            AppLogger.debug(TAG, "asyncSummaryData(), indexMap first == null")
            summaryRunning.set(false)
            return
        }
        // The send runs 100 ms later; indexMap has already been stored for the "extend" handler.
        DelayedTaskUtil.postDelayed(100L) { sendSummaryDataAsync(first) }
    }

    /**
     * Builds the same segment request as startNextEntityExtraction, with nerFinish false.
     */
    private fun sendSummaryDataAsync(first: List<CallDialogInfo>) {
        try {
            registerSummaryListener()
            val summaryParams = CallSummaryParams()
            summaryParams.callId = asrUUID
            summaryParams.dialog = first
            summaryParams.startId = dialogIndex.startId() + 1
            summaryParams.extend = dialogIndex.currentExtend()
            summaryParams.isAbstract = SubtitlePrefDb.isAbstractEnabled()
            summaryParams.isEntityex = SubtitlePrefDb.isEntityExtractEnabled()
            summaryParams.nerFinish = false
            summaryParams.speakerName = getSpeakerName()
            summaryParams.configSummaryType(summaryType)
            getSummaryModel()
                .setSummaryData(JsonUtils.toJson(summaryParams))
            AppLogger.verbose(
                TAG,
                "asyncCallingSummaryData setSummaryData(), asrUUID = ${asrUUID}, ${summaryEngineListener}"
            )
            traceTrackEvent("SummaryWorkManager asyncCallingSummaryData setSummaryData")
        } catch (e: Throwable) {
            // Releases the round so the next startAsyncSummary can send again.
            summaryRunning.set(false)
            AppLogger.debug(TAG, "asyncSummaryData() , error:${e.message}")
        }
    }

    /**
     * 上报摘要流程埋点
     */
    protected fun traceTrackEvent(param: String) {
        // Tags every event with telCallId and asrUUID; the first two arguments are fixed.
        SummaryDataTrackReporter.trackSummaryEvent(
            "2",
            "",
            telCallId,
            asrUUID,
            param,
        )
    }

    /**
     * 通话结束，离线模型时通知摘要服务
     */
    fun scheduleCallEnd() {
        // Runs off the caller's thread because it may load the model and call the engine.
        DelayedTaskUtil.execute {
            handleCallEnd()
        }
    }

    private fun handleCallEnd() {
        try {
            initModelType()
            AppLogger.verbose(TAG, "callEnd,isInitModelType:$offlineModel ${getSummaryModel()}, asrUUID = ${asrUUID}")
            // Only an offline model hears about the call end; null, meaning the model type is
            // still unknown, is treated as online.
            if (offlineModel == true) {
                getSummaryModel().callEnd()
            }
        } catch (e: Throwable) {
            AppLogger.info(TAG, "callEnd(), error: $e")
        }
    }

    fun setCallingFlag(success: Boolean) {
        // The flag is passed unchanged to dialogIndex.setPaused.
        dialogIndex.setPaused(success)
    }

    /**
     * 创建便签
     */
    fun recordCreateNote(
        callBack: SummaryCallBack,
        success: (Boolean) -> Unit
    ) {
        initModelType()
        summaryCallBack = callBack
        AppLogger.debug(TAG, "recordCreateNote()")
        // When the session intercepts, ASR results are stopped without deleting and
        // createNoteRunning is never claimed.
        if (summarySession?.isStartSummaryIntercept() == true) {
            AppLogger.debug(TAG, "recordCreateNote(),startSummaryIntercept")
            summaryCallBack?.stopAsrResult(false)
            return
        }
        // Claimed here on the caller's thread and released in runRecordCreateNote on both
        // outcomes.
        if (createNoteRunning.get()) {
            AppLogger.debug(TAG, "recordCreateNote(), doing")
            return
        }
        createNoteRunning.set(true)
        AppLogger.debug(TAG, "recordCreateNote(), 标记创建便签开始true")
        DelayedTaskUtil.execute {
            runRecordCreateNote(callBack, success)
        }
    }

    private fun runRecordCreateNote(
        callBack: SummaryCallBack,
        success: (Boolean) -> Unit
    ) {
        // Resets the timing record so this note's duration and create time start fresh.
        trackTimer.reset()
        trackTimer.setDuration(summarySession?.getDuration() ?: 0L)
        trackTimer.setCreateNoteTime(SystemClock.elapsedRealtime())

        summarySession?.onNoteCreating()
        val onCreateNotePre = noteSaver.onCreateNotePre(
            telCallId,
            callBack.getAudioPath(),
            cacheAsrStatus,
            summaryCallBack,
        )
        if (onCreateNotePre) {
            (summarySession as? RecordSummaryCallback)
                ?.setNoteId(noteSaver.getNoteId())
            AppLogger.debug(TAG, "recordCreateNote(), onCreateNotePre(), true ")
            noteSaver.updateSummaryData()
            success(true)
            // Released after the success callback has returned.
            createNoteRunning.set(false)
        } else {
            AppLogger.debug(TAG, "recordCreateNote(), onCreateNotePre(), false ")
            createNoteRunning.set(false)
            // The default delete=true is used here, unlike the intercept paths, which pass false.
            summaryCallBack?.stopAsrResult()
            success(false)
        }
    }

    /**
     * Called again before every send so the engine routes asrUUID's events to this listener; it
     * uses asrUUID as it is at call time.
     */
    @Throws(RemoteException::class)
    fun registerSummaryListener() {
        AppLogger.verbose(TAG, "registerSummaryListener: ${getSummaryModel()}, asrUUID = ${asrUUID}")
        getSummaryModel().registerSummaryListener(asrUUID, summaryEngineListener)
    }

    /**
     * 录音摘要生成耗时统计
     */
    fun recordSummaryTime(summaryModelTime: Long) {
        // Unlike recordSummaryTrack, this also overwrites the duration with the model time passed
        // in.
        trackTimer.setDuration(summaryModelTime)
        trackTimer.setEndTime(SystemClock.elapsedRealtime())
        SummaryDataTrackReporter.reportRecordSummary(
            SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
            trackTimer
        )
    }

    /**
     * The argument shadows the errorCode field; only the argument is reported.
     */
    fun recordSummaryTrack(errorCode: Int) {
        //录音摘要上报
        trackTimer.setEndTime(SystemClock.elapsedRealtime())
        SummaryDataTrackReporter.reportRecordSummary(
            SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
            trackTimer,
            errorCode,
        )
    }

    /**
     * Clears errors, combination state, streamed text and entities before a new summary. It runs
     * from runStartSummary and runRecordSummary when the text is long enough, and from destroy.
     */
    fun resetErrorCode() {
        errorCode = 0
        countZero = false
        pendingErrorCode = 0
        limitReached = false
        //清除组合实体结果
        combineManager.reset()
        over14kSize = false
        summaryBuffer.setLength(0)
        entities.clear()
        traceTrackEvent("SummaryWorkManager resetErrorCode")
    }

    protected fun dealWithOverLimit(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        traceTrackEvent("SummaryWorkManager dealWithOverLimit")
        // An in-call round is still running: nothing is scheduled, createNoteRunning stays
        // claimed, and finishEntityStep later continues through dealWithOverLimitCallBack.
        if (summaryRunning.get()) {
            AppLogger.debug(TAG, "dealWithOverLimit(), 当前生成实体没结束，等待实体处理结果")
            return
        }
        DelayedTaskUtil.execute {
            runOverLimit(callBack, cacheAsrStatus)
        }
    }

    private fun runOverLimit(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        // The summary starts only after the note exists; if creation fails, the flow ends and no
        // summary is requested.
        if (noteSaver.onCreateNote(
                telCallId,
                callBack.getAudioPath(),
                cacheAsrStatus,
                summaryCallBack,
            )
        ) {
            AppLogger.debug(TAG, "dealWithOverLimit(), 开始摘要:${summarying.get()}")
            // Checked again after note creation because the flags may have changed while it ran.
            // If a round has restarted or the flow has ended, nothing is sent.
            if (summaryRunning.get() || !summarying.get()) {
                AppLogger.verbose(TAG, "dealWithOverLimit(), 开始摘要前先保存便签，error")
            } else {
                AppLogger.debug(TAG, "dealWithOverLimit(), 开始摘要前先保存便签，同时开始摘要递归")
                trackTimer.setSummaryStartTime(SystemClock.elapsedRealtime())
                startNextEntityExtraction()
            }
        } else {
            summarying.set(false)
        }
        AppLogger.debug(TAG, "dealWithOverLimit(), end ")
        // Released on every outcome.
        createNoteRunning.set(false)
    }

    private fun dealWithOverLimitCallBack() {
        traceTrackEvent("SummaryWorkManager dealWithOverLimitCallBack")
        AppLogger.debug(TAG, "dealWithOverLimitCallBack mCallBack =$summaryCallBack")
        // Without a host callback it returns early and leaves createNoteRunning as it is.
        val callBack = summaryCallBack ?: return
        if (noteSaver.onCreateNote(telCallId, callBack.getAudioPath(), cacheAsrStatus, summaryCallBack)) {
            if (summarying.get()) {
                AppLogger.debug(TAG, "dealWithOverLimitCallBack(), 开始摘要前先保存便签，同时开始摘要递归")
                trackTimer.setSummaryStartTime(SystemClock.elapsedRealtime())
                startNextEntityExtraction()
            } else {
                AppLogger.verbose(TAG, "dealWithOverLimitCallBack(), 开始摘要前先保存便签，error")
            }
        } else {
            summarying.set(false)
        }
        AppLogger.debug(TAG, "dealWithOverLimitCallBack(), end ")
        createNoteRunning.set(false)
    }

    /**
     * 次数为0
     */
    fun markCountZero() {
        // The next runRecordSummary sees this code and goes straight to dealWithCountZero.
        this.countZero = true
        this.errorCode = SummaryErrorCode.RECORD_SUMMARY_COUNT_ZERO.code
    }

    /**
     * 开始实体合并
     */
    protected fun startCombination(summaryText: String) {
        // After a stop, combination is disposed rather than started, and no combination result is
        // saved from here.
        if (stopExitFlag.get()) {
            AppLogger.info(TAG, "startCombination(),isStopExitSummary reject")
            combineManager.setDisposed(true)
            return
        }
        // The note is first marked as combining with no data; saveCombinedResult later writes the
        // real result.
        noteSaver.saveCombinationResult(null, false)
        // summaryType is passed as its decimal string, for example 0 becomes "0".
        combineManager.combine(combineModel, asrUUID, summaryType.toString(), summaryText)
    }

    protected fun dealWithTextLess(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus,
        sessionLength: Int
    ) {
        traceTrackEvent("SummaryWorkManager dealWithTextLess")
        // The note work runs on the executor; the log below may print before it starts.
        DelayedTaskUtil.execute {
            runTextLess(callBack, cacheAsrStatus, sessionLength)
        }
        AppLogger.debug(TAG, "dealWithTextLess(),isLessThanTextLengthLimit")
    }

    private fun runTextLess(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus, sessionLength: Int
    ) {
        AppLogger.debug(TAG, "dealWithTextLess()")
        val onCreateNote = noteSaver.onCreateNote(
            telCallId,
            callBack.getAudioPath(),
            cacheAsrStatus,
            summaryCallBack,
        )
        if (onCreateNote) {
            AppLogger.debug(TAG, "dealWithTextLess(), start ")
            trackTimer.setSummaryStartTime(SystemClock.elapsedRealtime())
            // Both times are set to now because no engine result will arrive for short text.
            trackTimer.setFirstResultTime(SystemClock.elapsedRealtime())
            // onTextLess receives the measured length only when the text-less note is saved.
            if (noteSaver.saveTextLessNote(1)) {
                summarySession?.onTextLess(sessionLength)
            }
        }
        AppLogger.debug(TAG, "dealWithTextLess(), end ")
        // Both flags are released whether or not the note was created.
        createNoteRunning.set(false)
        summarying.set(false)
    }

    private fun dealNotSupportLanguage(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        AppLogger.debug(TAG, "dealNotSupportLanguage()")
        // Set before the task runs, so hasLimitError is already true when this returns.
        limitReached = true
        pendingErrorCode = SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE.code
        DelayedTaskUtil.execute {
            runNotSupportLanguage(callBack, cacheAsrStatus)
        }
    }

    private fun runNotSupportLanguage(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        if (noteSaver.onCreateNote(telCallId, callBack.getAudioPath(), cacheAsrStatus, summaryCallBack)) {
            AppLogger.debug(TAG, "dealNotSupportLanguage(), start")
            // The note gets the error with no text and no entities.
            noteSaver.onSummaryError("", null, pendingErrorCode, "")
        }
        summarying.set(false)
        AppLogger.debug(TAG, "dealNotSupportLanguage(), end ")
        createNoteRunning.set(false)
    }

    private fun dealWithCountZero(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        AppLogger.debug(TAG, "dealWithCountZero()")
        // Set before the task runs, so hasLimitError is already true when this returns.
        limitReached = true
        pendingErrorCode = SummaryErrorCode.RECORD_SUMMARY_COUNT_ZERO.code
        DelayedTaskUtil.execute {
            runCountZero(callBack, cacheAsrStatus)
        }
    }

    private fun runCountZero(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        val onCreateNote = noteSaver.onCreateNote(
            telCallId,
            callBack.getAudioPath(),
            cacheAsrStatus,
            summaryCallBack,
        )
        if (onCreateNote) {
            AppLogger.debug(TAG, "dealWithCountZero(), start")
            noteSaver.onSummaryError("", null, pendingErrorCode, "")
        }
        // Only summarying is released here; createNoteRunning is left as it was.
        summarying.set(false)
        AppLogger.debug(TAG, "dealWithCountZero(), end ")
    }

    private fun dealWithStopSummaryError(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        AppLogger.debug(TAG, "dealWithStopSummaryError()")
        DelayedTaskUtil.execute {
            runStopSummaryError(callBack, cacheAsrStatus)
        }
    }

    private fun runStopSummaryError(
        callBack: SummaryCallBack,
        cacheAsrStatus: CacheAsrStatus
    ) {
        // Used for user stops and for an unreadable remaining count; pendingErrorCode must already
        // hold the code.
        val onCreateNote = noteSaver.onCreateNote(
            telCallId,
            callBack.getAudioPath(),
            cacheAsrStatus,
            summaryCallBack,
        )
        if (onCreateNote) {
            AppLogger.debug(TAG, "dealWithStopSummaryError(), start")
            // Text streamed so far is kept in the error note; entities are not.
            val text = summaryBuffer.toString()
            noteSaver.onSummaryError(text, null, pendingErrorCode, "")
        }
        summarying.set(false)
        AppLogger.debug(TAG, "dealWithStopSummaryError(), end ")
    }

    /**
     * 录音摘要
     */
    fun startRecordSummary(
        callBack: SummaryCallBack,
        cacheAsr: CacheAsrStatus,
        uniqueId: String
    ) {
        // Record summaries measure byte length against 200, while call summaries in startSummary
        // measure text length against 100.
        initModelType()
        val length = dialogIndex.textByteLength()
        if (firstSummary) {
            firstSummary = false
            SummaryDataTrackReporter.reportAsrStatus(
                SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
                cacheAsr.errorCode,
                length,
            )
        }
        this.cacheAsrStatus.errorCode = cacheAsr.errorCode
        this.cacheAsrStatus.length = cacheAsr.length
        // For example, 180 bytes gives asrShort true, and 250 bytes gives false.
        this.cacheAsrStatus.asrShort = length <= 200
        this.summaryCallBack = callBack
        traceTrackEvent("SummaryWorkManager startRecordSummary summaryEnd:${summarying.get()} createNote:${createNoteRunning.get()}")
        // Busy: the cache status and callback above were still updated, but no new run starts.
        if (summarying.get()) {
            AppLogger.debug(TAG, "startRecordSummary(), summary doing")
            return
        }
        // Claimed on the caller's thread before the task is queued, so a second call returns
        // early.
        summarying.set(true)
        DelayedTaskUtil.execute {
            runRecordSummary(callBack, uniqueId)
        }
    }

    private fun runRecordSummary(
        callBack: SummaryCallBack,
        uniqueId: String
    ) {
        val length = dialogIndex.textByteLength()
        // The host's current status replaces what startRecordSummary copied; a null status keeps
        // it.
        summaryCallBack?.getCacheAsrStatus()?.let {
            cacheAsrStatus.errorCode = it.errorCode
            cacheAsrStatus.length = it.length
            cacheAsrStatus.asrShort = length <= 200
        }
        summarying.set(true)
        // A count-zero mark from markCountZero or an earlier error body wins over the length
        // check.
        if (errorCode == SummaryErrorCode.RECORD_SUMMARY_COUNT_ZERO.code) {
            dealWithCountZero(callBack, cacheAsrStatus)
            return
        }
        if (length > 200) {
            AppLogger.debug(TAG, "startRecordSummary(),isMoreThanTextLengthLimit")
            // Clears the earlier errors, including a count-zero code, before a new summary.
            resetErrorCode()
            AppLogger.verbose(TAG, "startRecordSummary(), start isConsumeSummaryCountFlag:${consumeCountFlag.get()}")
            if (consumeCountFlag.get()) {
                //已消耗了次数
                dealWithOverLimit(callBack, cacheAsrStatus)
            } else {
                val laveCount = CallSummaryUtil.getRecordSummaryLaveCount()
                AppLogger.info(TAG, "getRecordSummaryLaveCount count:$laveCount")
                // The remaining count picks the path. For example, 3 stores the count, consumes
                // once and starts the summary; 0 writes a count-zero note; a negative value
                // records SUMMARY_ERROR_OTHER and writes a stop-error note.
                if (laveCount > 0L) {
                    (summarySession as? RecordSummaryCallback)
                        ?.setLaveCount(laveCount)
                    consumeCountFlag.set(true)
                    (summaryCallBack as? SummaryCountCallBack)
                        ?.consumeSummaryCount(uniqueId)
                    dealWithOverLimit(callBack, cacheAsrStatus)
                } else if (laveCount == 0L) {
                    dealWithCountZero(callBack, cacheAsrStatus)
                } else {
                    limitReached = true
                    pendingErrorCode = SummaryErrorCode.SUMMARY_ERROR_OTHER.code
                    dealWithStopSummaryError(callBack, cacheAsrStatus)
                }
            }
        } else {
            AppLogger.verbose(TAG, "startRecordSummary(), 标记无摘要开始")
            // 200 bytes or fewer produces the text-less note and no engine request.
            dealWithTextLess(callBack, cacheAsrStatus, length)
        }
    }

    fun destroy() {
        // Clears local state before the engine is detached.
        dialogIndex.clear()
        summaryBuffer.setLength(0)
        entities.clear()
        resetErrorCode()
        getSummaryModel()
            .unregisterSummaryListener(asrUUID)
        // releaseSession releases only this asrUUID's session; otherwise release is called on the
        // whole engine.
        if (FeatureConfig.getInstance().containsCall(telCallId)) {
            getSummaryModel()
                .releaseSession(asrUUID)
        } else {
            getSummaryModel().release()
        }
        noteSaver.destroy()
        AppLogger.debug(TAG, "destroy()")
    }

    /**
     * 通话摘要
     */
    fun startSummary(
        callBack: SummaryCallBack,
        cacheAsr: CacheAsrStatus,
        firstTake: Boolean = true,
    ) {
        initModelType()
        // Call summaries use text length against 100; the value is measured again after
        // recognition has been waited for.
        val length = dialogIndex.totalTextLength()
        if (firstSummary) {
            firstSummary = false
            SummaryDataTrackReporter.reportAsrStatus(
                SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
                cacheAsr.errorCode,
                length,
            )
        }
        this.cacheAsrStatus.errorCode = cacheAsr.errorCode
        this.cacheAsrStatus.length = cacheAsr.length
        this.cacheAsrStatus.asrShort = length <= 100
        this.summaryCallBack = callBack
        traceTrackEvent("SummaryWorkManager startSummary")
        AppLogger.debug(TAG, "startSummary()")
        // When the session intercepts, ASR results are stopped without deleting, and the flags
        // stay untouched.
        if (summarySession?.isStartSummaryIntercept() == true) {
            AppLogger.debug(TAG, "startSummary(),startSummaryIntercept")
            summaryCallBack?.stopAsrResult(false)
            return
        }
        traceTrackEvent("SummaryWorkManager startSummary summaryEnd:${summarying.get()} createNote:${createNoteRunning.get()}")
        if (summarying.get()) {
            AppLogger.debug(TAG, "startSummary(), summary doing")
            return
        }
        if (createNoteRunning.get()) {
            AppLogger.debug(TAG, "startSummary(), doing")
            return
        }
        // Claimed here, then released inside whichever path runStartSummary takes.
        createNoteRunning.set(true)
        AppLogger.debug(TAG, "startSummary(), 标记创建便签开始true")
        DelayedTaskUtil.execute {
            runStartSummary(callBack, firstTake)
        }
    }

    private fun runStartSummary(
        callBack: SummaryCallBack,
        firstTake: Boolean,
    ) {
        // Resets timing so the report covers only this summary.
        trackTimer.reset()
        trackTimer.setDuration(summarySession?.getDuration() ?: 0L)
        trackTimer.setCreateNoteTime(SystemClock.elapsedRealtime())

        val onCreateNote = noteSaver.onCreateNotePre(
            telCallId,
            callBack.getAudioPath(),
            cacheAsrStatus,
            summaryCallBack,
        )
        if (onCreateNote) {
            AppLogger.debug(TAG, "startSummary(), onCreateNotePre(), true ")
            summarySession?.onNoteCreating()
            noteSaver.updateSummaryData()
            val isAsrInitFail = SummaryErrorChecker.isAsrInitFail(cacheAsrStatus.errorCode)
            AppLogger.info(TAG, "startSummary(), errorCode = ${cacheAsrStatus.errorCode}, isAsrInitFail = $isAsrInitFail")
            // Waits for recognition's results; the error code is read again below. Skipped when
            // ASR init failed.
            if (!isAsrInitFail) summaryCallBack?.blockWaitAsrError()
            // A stop during the wait returns with createNoteRunning still claimed, and summarying
            // is not set.
            if (stopExitFlag.get()) {
                AppLogger.verbose(TAG, "startSummary(), isStopExitSummary reject")
                return
            }
            // Read after the wait so lines that arrived while waiting count toward the limit.
            val length = dialogIndex.totalTextLength()
            summaryCallBack?.getCacheAsrStatus()?.let {
                cacheAsrStatus.errorCode = it.errorCode
                cacheAsrStatus.length = it.length
                cacheAsrStatus.asrShort = length <= 100
            }
            summarying.set(true)
            // For example, 150 characters with firstTake true starts the summary and 150 with
            // firstTake false writes a not-supported-language note, while 80 characters writes a
            // text-less note either way.
            if (length > 100) {
                AppLogger.debug(TAG, "startSummary(),isMoreThanTextLengthLimit")
                resetErrorCode()
                AppLogger.verbose(TAG, "startSummary(), 标记摘要开始")
                if (!firstTake) {
                    dealNotSupportLanguage(callBack, cacheAsrStatus)
                } else {
                    dealWithOverLimit(callBack, cacheAsrStatus)
                }
            } else {
                AppLogger.verbose(TAG, "startSummary(), 标记无摘要开始")
                dealWithTextLess(callBack, cacheAsrStatus, length)
            }
        } else {
            AppLogger.debug(TAG, "startSummary(), onCreateNotePre(), false ")
            createNoteRunning.set(false)
            summarying.set(false)
            // The default delete=true is used when the note could not be prepared.
            summaryCallBack?.stopAsrResult()
        }
    }

    /**
     * Stops the flow calling back into a host that is going away; another host's callback stays.
     */
    fun unregisterCallback(callBack: SummaryCallBack) {
        // Compared by reference, so only the same callback object is cleared.
        if (summaryCallBack === callBack) summaryCallBack = null
    }

    fun getAsrUUID(): String {
        return asrUUID
    }

    /**
     * Later registrations and requests use the new id; noteSaver keeps the id from construction.
     */
    fun setAsrUUID(asrUUID: String) {
        this.asrUUID = asrUUID
    }

    fun getSummaryType(): Int {
        return summaryType
    }

    /**
     * Does not change the engine if modelHolder has already loaded.
     */
    fun setSummaryType(summaryType: Int) {
        this.summaryType = summaryType
    }

    /**
     * Returns the live object, not a copy, so changes by the caller affect this instance.
     */
    fun getCacheAsrStatusWithLog(): CacheAsrStatus {
        AppLogger.verbose(
            TAG,
            "getCacheAsrStatus()," +
                    "asrShort:${cacheAsrStatus.asrShort} " +
                    "errorCode:${cacheAsrStatus.errorCode} " +
                    "length:${cacheAsrStatus.length}"
        )
        return cacheAsrStatus
    }

    /**
     * 退出摘要生成/实体生成流程
     */
    fun stopSummaryExit(
        asrUUID: String,
        cardStop: Boolean = false
    ) {
        traceTrackEvent("SummaryWorkManager isStopExitSummary asrUUID:$asrUUID cardStop:$cardStop")
        // A second stop for this instance does nothing.
        if (stopExitFlag.get()) return
        stopExitFlag.set(true)
        // The engine is told to stop using the id passed in, not the asrUUID field.
        getSummaryModel().stopSummary(asrUUID)
        // A stop during summary generation records the abort as a pending error. A stop from the
        // card instead marks combination as aborted and failed.
        if (!cardStop) {
            limitReached = true
            pendingErrorCode = SummaryErrorCode.SUMMARY_ABORT_STREAM.code
        } else {
            combineManager.setCodeValue(SummaryErrorCode.SUMMARY_ABORT_STREAM.code)
            combineManager.setFailed(true)
        }
        // Refreshes the cached ASR status from the host before the note is written.
        updateAsrStatus(this@SummaryWorkManager.summaryCallBack?.getCacheAsrStatus())
        DelayedTaskUtil.execute {
            runStopSummaryExit(cardStop)
        }
    }

    private fun runStopSummaryExit(cardStop: Boolean) {
        AppLogger.debug(TAG, "stopSummaryExit() mSummaryCallBack:$summaryCallBack")
        // Without a host callback the stop only affects the engine and flags; nothing is written
        // to the note.
        val callBack = summaryCallBack ?: return
        if (cardStop) {
            val data = EntityCombinationData()
            val abortStream = SummaryErrorCode.SUMMARY_ABORT_STREAM
            data.code = abortStream.code
            data.message = "stop abort combination"
            // A card stop finishes combination with an abort-stream result, which clears
            // summarying and reports tracking.
            saveCombinedResult(data, abortStream.code, true)
        } else {
            // This schedules one more executor task for the error note.
            dealWithStopSummaryError(callBack, cacheAsrStatus)
        }
    }

    /**
     * 实体合并结束，保存合并结果
     */
    private fun saveCombinedResult(data: EntityCombinationData, combineCount: Int, isLastEntity: Boolean) {
        // True only when the newest entity converts to note data with at least one entity.
        val hasEntities = entities.lastOrNull()?.toNoteEntityData()?.entities?.isNotEmpty() == true
        // The note gets the data, the flag that combination finished, and whether summary text and
        // entities exist.
        noteSaver.saveCombinationResult(data, true, summaryBuffer.length > 0, hasEntities, over14kSize, false)
        SummaryDataTrackReporter.reportCombination(
            SummaryDataTrackReporter.getSummaryTypeName(summaryType, offlineModel ?: false),
            combineCount
        )
        // Released before the track report, which ends the summary flow.
        summarying.set(false)
        reportSummaryTrack()
    }

    private fun reportSummaryTrack() {
        // Duration is sent in whole seconds; for example, 125400 ms becomes "125".
        noteSaver.reportSummary(
            trackTimer.getStartTimeText(),
            trackTimer.getEndTimeText(),
            ((summarySession?.getDuration() ?: 0L) / 1000).toString()
        )
    }

    /**
     * 最终摘要
     */
    private fun lastSummary() {
        // Sends the whole dialog with nerFinish true; used to retry after a rate-limit code.
        AppLogger.debug(TAG, "lastSummary(), start")
        try {
            registerSummaryListener()
            val summaryParams = CallSummaryParams()
            summaryParams.callId = asrUUID
            val msgSize = dialogIndex.allInfo().size
            summaryParams.dialog = dialogIndex.allInfo()
            // Clamped like the final request: startId() 12 with 10 lines gives 10.
            summaryParams.startId = minOf(dialogIndex.startId() + 1, msgSize)
            summaryParams.extend = dialogIndex.currentExtend()
            summaryParams.isAbstract = SubtitlePrefDb.isAbstractEnabled()
            summaryParams.isEntityex = SubtitlePrefDb.isEntityExtractEnabled()
            summaryParams.nerFinish = true
            summaryParams.speakerName = getSpeakerName()
            summaryParams.configSummaryType(summaryType)
            AppLogger.verbose(TAG, "lastSummary: ${getSummaryModel()}, asrUUID = ${asrUUID}")
            getSummaryModel().startSummary(JsonUtils.toJson(summaryParams))
            kotlin.runCatching {
                AppLogger.verbose(
                    TAG,
                    "lastSummary startSummary(), start flow...  ${
                        Base64.encodeToString(
                            asrUUID.toByteArray(Charsets.UTF_8),
                            Base64.DEFAULT
                        )
                    }"
                )
            }
        } catch (e: Throwable) {
            // A failure reports a start error to the session and ends the final flow.
            AppLogger.error(TAG, "lastSummary startSummary(), error ${e.message}")
            summarySession?.onSummaryStartError()
            summarying.set(false)
        }
    }

    fun modifyGlobalSummaryModel(summaryLanguage: String) {
        // Forwards the language to dialogIndex; nothing else changes here.
        dialogIndex.modifyVideoScene(summaryLanguage)
        AppLogger.debug(TAG, "modifyGlobalSummaryModel(), reject")
    }

    /**
     * 摘要提取时的说话人名称
     */
    private fun getSpeakerName(): String? {
        // Record and media speaker types use the session's record speaker name as given, which may
        // be null.
        return if (SummaryModelType.isRecordSpeakerType(summaryType) ||
            SummaryModelType.isMediaSpeakerType(summaryType)) {
            summarySession?.getRecordSpeakerName()
        } else {
            // For other types the name is dropped to "" when it is null or equals the local name.
            val speakerName = summarySession?.getSpeakerName()
            if (speakerName == summarySession?.getLocalName() ||
                speakerName == null) {
                ""
            } else {
                speakerName
            }
        }
    }

    fun getCombineCount(): Int {
        // Returns whatever code value combineManager holds, such as the abort code set by a card
        // stop.
        return combineManager.getCodeValue()
    }

    /**
     * 是否支持摘要实体合并功能
     *
     * @return true 支持，false 不支持
     */
    fun supportEntityCombination(): Boolean {
        // Both the engine capability and the note's entity setting must allow it.
        val supportEntityCombination = getSummaryModel().isSupportEntityCombination() && noteSaver.isEntityEnabled()
        AppLogger.verbose(
            TAG,
            "supportEntityCombinateFunction() start:$supportEntityCombination, ${summaryEngineListener}, asrUUID = ${asrUUID}"
        )
        return supportEntityCombination
    }

    fun updateAsrStatus(cacheAsr: CacheAsrStatus?): Int {
        // Record summaries measure bytes against 200, other types measure text against 100. The
        // length is returned even when cacheAsr is null and nothing is copied.
        return if (SummaryModelType.isRecordSummary(summaryType)) {
            val length = dialogIndex.textByteLength()
            cacheAsr?.let {
                cacheAsrStatus.errorCode = it.errorCode
                cacheAsrStatus.length = it.length
                cacheAsrStatus.asrShort = length <= 200
            }
            length
        } else {
            val length = dialogIndex.totalTextLength()
            cacheAsr?.let {
                cacheAsrStatus.errorCode = it.errorCode
                cacheAsrStatus.length = it.length
                cacheAsrStatus.asrShort = length <= 100
            }
            length
        }
    }

    fun isContentSafety(): Boolean {
        // Checks both fields, because error bodies set errorCode while status codes set
        // pendingErrorCode.
        return (errorCode == SummaryErrorCode.SUMMARY_CONTENT_SAFETY.code || pendingErrorCode == SummaryErrorCode.SUMMARY_CONTENT_SAFETY.code)
    }

    fun isContentSafetyExport(): Boolean {
        return (errorCode == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT.code || pendingErrorCode == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT.code)
    }

    /**
     * The first call loads the engine selected by summaryType.
     */
    private fun getSummaryModel() = modelHolder.value

    fun isOver14k(): Boolean {
        return over14kSize
    }

    fun hasLimitError(): Boolean {
        // True after an error body, a status error, a count-zero or language path, or a stop
        // during summary generation, until resetErrorCode runs.
        return countZero || limitReached
    }

    /** The summary ended on a network error. */
    val isNetworkError: Boolean get() = ErrorCodeHelper.isNetworkError(errorCode)

    /** The AI platform's service went away under the summary. */
    val aiUnitDead: Boolean get() = ErrorCodeHelper.isServiceInterrupted(errorCode)

    fun getTelCallId(): String {
        return telCallId
    }

    fun getSummarySession(): CallSummaryCallback? {
        return summarySession
    }

    fun getNoteId(): String {
        return noteSaver.getNoteId()
    }

    fun addCallDialogInfo(info: CallDialogInfo) {
        // The only place shown that adds dialog lines to the queue.
        dialogIndex.addInfo(info)
    }

    fun hasSummaryText(): Boolean {
        // True once any streamed text has reached the buffer; resetErrorCode and destroy empty it.
        return summaryBuffer.length > 0
    }

    /** A finished summary is cached for the theme when its code and type match the current theme. */
    fun haveCacheData(themeCode: Long?, themeType: Int?): Boolean {
        // With no theme recorded it returns false. Otherwise all four conditions must hold; for
        // example, a finished summary cached for code 5 does not match a request for code 6.
        val theme = summaryData.themeInfo ?: return false
        return summaryData.finished && summaryData.lastFinishData != null &&
            theme.getThemeCode() == themeCode && theme.getSummaryType() == themeType
    }

    /** Saves the summary so far into the note: (0, noteId) when a note exists, else (-1, ""). */
    fun loadSummaryData(): Pair<Int, String> {
        // Requires an existing note. The summaryData text is used when non-empty, otherwise the
        // streamed buffer.
        if (!isNoteCreated()) return Pair(-1, "")
        noteSaver.updateSummaryNote(summaryData.summaryText.ifEmpty { summaryBuffer.toString() }, entities.lastOrNull())
        return Pair(0, getNoteId())
    }

    /** Creates the note again off the main thread: (0, noteId) or (-1, null); null without a callback. */
    suspend fun retrySummary(): Pair<Int, String?>? {
        // Unlike recordCreateNote, this does not check the intercept or createNoteRunning.
        val callBack = summaryCallBack ?: return null
        var created = false
        // runRecordCreateNote calls the lambda before returning, so created is set by the time
        // withContext finishes.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { runRecordCreateNote(callBack) { created = it } }
        return if (created) Pair(0, getNoteId()) else Pair(-1, null)
    }

    fun isNoteCreated(): Boolean {
        return noteSaver.isNoteCreated()
    }

    fun refreshNote() {
        noteSaver.refreshNote()
    }

    /**
     * 初始化模型类型（是否离线模型）
     */
    protected fun initModelType() {
        try {
            // Runs only while the type is unknown. A thrown error leaves it null, so the next
            // entry call tries again.
            if (offlineModel == null) {
                val isOfflineModel = getSummaryModel().isOfflineModel()
                offlineModel = isOfflineModel
                // dialogIndex gets the same offline flag that the reports and handleCallEnd use.
                dialogIndex.setOfflineMode(isOfflineModel)
                AppLogger.info(TAG, "initModelType(), isOfflineModelType:$isOfflineModel")
            }
        } catch (e: Throwable) {
            AppLogger.info(TAG, "initModelType(), error: $e")
        }
    }

    fun getModelTypeFlag(): Boolean? {
        AppLogger.verbose(TAG, "isInitModelType,isInitModelType:$offlineModel ")
        // Null means the model type has not been determined yet.
        return offlineModel
    }

    /**
     * 摘要流程回调
     * Implemented by the call, global and retry recognition work. Members with a body are ones
     * that not every host has; a host without them keeps the body.
     */
    interface SummaryCallBack {

        /**
         * 音频文件地址, as the string the note is created with
         */
        fun getAudioPath(): String

        /**
         * Waits until recognition has handed in its results and returns its error code.
         */
        fun blockWaitAsrError(): Int

        /**
         * Called with false on the intercept paths and with the default true when note preparation
         * fails.
         */
        fun stopAsrResult(delete: Boolean = true)

        /**
         * Read to refresh cacheAsrStatus; null leaves the cached values unchanged.
         */
        fun getCacheAsrStatus(): CacheAsrStatus?

        fun reCreateSummary(saveLocalFile: Boolean)

        /**
         * Recording end and start, in seconds.
         */
        fun getRecordTimeInfo(): Pair<Long, Long>

        fun stopSummary()

        /**
         * 音频文件地址
         */
        @Throws(IOException::class)
        fun getAudioUri(): Uri? = null

        fun getTxtFileUri(): Uri? = null

        fun getAppInfo(): String? = null

        fun saveContent() {}

        fun isCallRecordExist(): Boolean = false

        fun isSaveFileFlag(): Boolean = false

        fun onSummaryFinish() {}

        fun isAsrStopped(): Boolean = false

        fun isSummaryAvailable(): Boolean = true
    }

    interface SummaryCountCallBack : SummaryCallBack {
        fun getRecordId(): String
        /**
         * runRecordSummary calls this with its uniqueId when the host implements this interface
         * and a count is left.
         */
        fun consumeSummaryCount(recordId: String)
    }

    interface SummaryCallBackWithId : SummaryCallBack {
        fun getUniqueId(): String
    }
}
