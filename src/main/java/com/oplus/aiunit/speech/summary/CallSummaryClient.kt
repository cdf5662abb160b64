/*
 * Wraps an AI unit detector so that callers can request call summaries, entity combination,
 * capability checks and translation config through one connector. Each request is built as an
 * NlpInputSlot tagged with a method name, the summary type, an SDK version code and antispam data,
 * then run through detector.process inside runAction. Streamed text comes back through binder
 * messengers to the registered CallSummaryCallback. When runningType is 0, the summary calls take
 * an offline path: dialog items are queued per call id, partial summaries are computed in the
 * background on one worker thread, and a finish call summarizes the rest and resets the stream.
 * The stop and call-end flags are shared by all paths and are exposed as 1 or 0 through process
 * callbacks.
 */
package com.oplus.aiunit.speech.summary

import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import com.oplus.aiunit.core.AIConnector
import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.ParamPackage
import com.oplus.aiunit.core.base.FrameOutputSlot
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.callback.IProcessCallback
import com.oplus.aiunit.core.data.Parameters
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.nlp.slot.NlpInputSlot
import com.oplus.aiunit.speech.summary.config.TranslateConfigCallback
import com.oplus.aiunit.speech.summary.config.TranslateConfigRequest
import org.json.JSONObject
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The summary type is kept for every request's custom params and is also passed to the detector
 * together with the antispam flag and detect name. Constructing the client wires up the detector
 * and may start it, as done by the init block below.
 */
class CallSummaryClient(
    context: Context,
    private val type: Int = CallSummaryDetector.TYPE_SUMMARY_CALL,
    antispam: Boolean = false,
    detectName: String = CallSummaryDetector.DETECT_NAME_NLP_CALL_SUMMARY
) : AIConnector<NlpInputSlot, FrameOutputSlot>(
    context,
    CallSummaryDetector(context, type, antispam, detectName),
    TAG
) {

    /**
     * Built lazily and handed to the detector in the init block. Any frame carrying
     * "package::json_result" is forwarded as-is to summaryCallback. Frames without that key, or
     * sent while no callback is set, are dropped. It always replies kErrorNone.
     */
    private val messenger: IAIMessenger by lazy {
        object : IAIMessenger.Stub() {
            override fun send(framePackage: FramePackage?): Int {
                framePackage?.getParamStr("package::json_result")?.let {
                    summaryCallback?.getSummaryStream(it)
                }
                return ErrorCode.kErrorNone.value()
            }
        }
    }

    /**
     * This callback is attached to every slot built by process. It forwards the "chat_result"
     * string to summaryCallback and always reports success.
     */
    private val callback: IProcessCallback by lazy {
        object : IProcessCallback.Stub() {
            override fun name(): String {
                return "ai_chat_callback"
            }

            override fun onCallback(paramPackage: ParamPackage?): Int {
                paramPackage?.getParamStr("chat_result")?.let {
                    summaryCallback?.getSummaryStream(it)
                }
                return ErrorCode.kErrorNone.value()
            }
        }
    }
    /**
     * One instance is shared by all requests, so every in-flight request observes the same stop
     * flag.
     */
    private val stopSummaryCallback: StopSummaryCallback by lazy {
        StopSummaryCallback()
    }
    private val callEndCallback: CallEndCallback by lazy {
        CallEndCallback()
    }
    /**
     * These antispam settings are changed only by initAntispam and are copied into the antispam
     * JSON of every process call.
     */
    private var antispam_sample = false
    private var antispam_sceneid = "100"

    private var summaryCallback: CallSummaryCallback? = null

    /**
     * "session_default" acts as a marker. While it is set, process sends a new "M-" prefixed
     * random UUID on each call instead of a fixed session id. getSummary and getSummaryFinish
     * overwrite this field with their sessionId argument on every call.
     */
    private var antispam_sessionId = "session_default"

    /**
     * Set to true by a stop request and by stopSummary, and cleared by every other process call.
     * StopSummaryCallback reports it as 1 or 0.
     */
    private val stop = AtomicBoolean(false)

    /**
     * Set through callEnd and reset to false by processFinalSummary. While it is true, the offline
     * path skips or aborts partial summarization.
     */
    private val callEndState = AtomicBoolean(false)
    /**
     * Maps each call id to its SummaryStream. Entries are added by enqueueSummaryStream and are
     * not removed here; processFinalSummary only resets a stream's fields.
     */
    private val summaryStreamMap: HashMap<String, SummaryStream>
    private var processErrorCodeCallback: ProcessErrorCodeCallback? = null
    /**
     * A single worker thread, so offline partial-summary tasks run one at a time in the order they
     * were queued.
     */
    private val singleThreadPool = Executors.newSingleThreadExecutor()

    /**
     * These keys and method names travel as custom params or frame params between this client and
     * the processing side, so both ends must use the same strings.
     */
    companion object {
        const val PARAM_KEY_ERROR_CODE = "errorCode"
        const val PARAM_CONFIG_JSON = "param_config_json"
        const val PARAM_KEY_ERROR_REASON = "errorReason"
        const val CALLBACK_METHOD_ONSUCCESS = "callback_method_onsuccess"
        const val CALLBACK_METHOD_ONERROR = "callback_method_onerror"
        const val METHOD_SUMMARY_GET = "method_summary_get"
        const val METHOD_SUMMARY_GET_FINISH = "method_summary_get_finish"
        const val METHOD_SUMMARY_STOP = "method_summary_stop"
        const val METHOD_ENTITY_COMBINATION = "method_entity_combination"
        const val METHOD_SUPPORT_ENTITY_COMBINATION = "method_support_entity_combination"
        const val METHOD_SUPPORT_THREEPARTY_SUMMARY = "method_support_global_summary"
        const val KEY_SUMMARY_CALL_ID = "summary_call_id"
        const val KEY_SUMMARY_METHOD = "summary_method"
        const val KEY_SUMMARY_TYPE = "summary_type"
        const val KEY_SUMMARY_DATA = "summary_data"
        const val KEY_SUMMARY_ANTISPAM = "summary_antispam"
        const val METHOD_GET_TOKEN_SIZE = "method_get_token_size"
        const val KEY_SUMMARY_SDK_VERSION_CODE = "summary_sdk_version_code"
        const val METHOD_GET_ONLINE_CONFIG = "method_get_online_config"
        const val KEY_CALLBACK_TYPE = "summary_callback_type"
        private const val TAG = "CallSummaryClient"
    }

    /**
     * The order matters. The messenger must be on the detector before init() can start it, and the
     * stream map is assigned last, so nothing during init() may use it.
     */
    init {
        getDetector().setMessenger(messenger)
        removeUnitCache()
        init()
        summaryStreamMap = HashMap<String, SummaryStream>()
    }

    /**
     * The new values take effect from the next process call onward, because the antispam JSON is
     * rebuilt per request.
     */
    fun initAntispam(sceneid: String, antispam_sample: Boolean) {
        antispam_sceneid = sceneid
        this.antispam_sample = antispam_sample
    }

    interface CallSummaryCallback {
        fun getSummaryStream(summary: String)
    }

    interface ProcessErrorCodeCallback {
        fun getSummaryErrorCode(callId: String, errorCode: Int)
    }

    /**
     * Reports the shared stop flag: 1 after a stop request, 0 otherwise.
     */
    inner class StopSummaryCallback : IProcessCallback.Stub() {
        override fun name(): String {
            return "stop_summary_callback"
        }

        override fun onCallback(pp: ParamPackage): Int {
            return if (stop.get()) {
                1
            } else {
                0
            }
        }
    }

    /**
     * Reports callEndState the same way: 1 once callEnd(true) has been called and the flag has not
     * yet been reset.
     */
    inner class CallEndCallback : IProcessCallback.Stub() {
        override fun name(): String {
            return "stop_call_callback"
        }

        override fun onCallback(pp: ParamPackage): Int {
            return if (callEndState.get()) {
                1
            } else {
                0
            }
        }
    }

    /**
     * This is the common request path. It returns the detector's JSON result on success, or a JSON
     * object with "code", "msg" and "message" on any failure.
     */
    private fun process(
        jsonStr: String,
        method: String,
        powerSaveLevel: Int = 0
    ): String? {
        return runAction(object : AIConnector.Action<String?> {
            // The error JSON repeats msg under both "msg" and "message", so callers can read
            // either key.
            override fun failure(code: ErrorCode, msg: String): String? {
                super.failure(code, msg)
                val jsonObject = JSONObject().apply {
                    put("code", code.value())
                    put("msg", msg)
                    put("message", msg)
                }
                AILog.e(TAG, "process failure:$jsonObject")
                return jsonObject.toString()
            }

            // The user's JSON is nested as a string under KEY_SUMMARY_DATA rather than merged into
            // the outer object.
            override fun run(): String? {
                val jsonObject = JSONObject().apply {
                    put(KEY_SUMMARY_DATA, jsonStr)
                }
                val inputSlot = detector.createInputSlot() as NlpInputSlot
                val outputSlot = detector.createOutputSlot()
                // A stop request raises the shared flag before any processing. In the offline mode
                // (runningType 0) there is nothing to send, so the request returns an empty
                // string. Every other method clears the flag, so a previous stop does not cancel
                // the next request.
                if (method == METHOD_SUMMARY_STOP) {
                    stop.set(true)
                    if (runningType == 0) {
                        AILog.w(TAG, "process return compat for local.")
                        return ""
                    }
                } else {
                    stop.set(false)
                }

                // Each request gets its own messenger, which forwards json_result frames to
                // summaryCallback just like the detector-level messenger.
                val resultMessenger = object : IAIMessenger.Stub() {
                    override fun send(framePackage: FramePackage?): Int {
                        framePackage?.getParamStr("package::json_result")?.let {
                            summaryCallback?.getSummaryStream(it)
                        }
                        return ErrorCode.kErrorNone.value()
                    }
                }

                inputSlot.setMessenger(resultMessenger)
                inputSlot.setJsonValue(jsonObject.toString())
                inputSlot.setCustomParam("powerSaveLevel", powerSaveLevel.toString())
                // All three process callbacks are attached to every request, so the processing
                // side can pull chat text, the stop state and the call-end state for this slot.
                inputSlot.setProcessCallback(callback)
                inputSlot.setProcessCallback(stopSummaryCallback)
                inputSlot.setProcessCallback(callEndCallback)
                inputSlot.setCustomParam(KEY_SUMMARY_METHOD, method)
                inputSlot.setCustomParam(KEY_SUMMARY_TYPE, type.toString())
                inputSlot.setCustomParam(KEY_SUMMARY_SDK_VERSION_CODE, "146")
                AILog.i(TAG, "sdkVersionCode:146")

                // Example: with the defaults, sample false and sceneid "100", and with no session
                // set, this yields a JSON object whose session id is "M-" followed by a fresh
                // UUID, so two such requests never share a session id.
                val antispamJson = JSONObject().apply {
                    put("antispam_sample", antispam_sample)
                    put("antispam_sceneid", antispam_sceneid)
                    //append randomId
                    put(
                        "antispam_sessionId",
                        if (antispam_sessionId == "session_default") "M-${UUID.randomUUID()}" else antispam_sessionId
                    )
                }
                inputSlot.setCustomParam(KEY_SUMMARY_ANTISPAM, antispamJson.toString())
                AILog.i(TAG, "SDK callSummary process start.")
                val code = detector.process(inputSlot, outputSlot)
                AILog.i(TAG, "SDK callSummary process end.")
                // A non-success code replaces the detector output with the generic "process fail"
                // JSON from runFailure.
                if (code != ErrorCode.kErrorNone) {
                    AILog.i(TAG, "code = $code")
                    return runFailure(code!!)
                } else {
                    AILog.iMask(TAG, "jsonResult = ${outputSlot?.jsonResult?.length}")
                    return outputSlot.jsonResult
                }
            }
        })
    }

    /**
     * Only stores the flag. A pending offline partial-summary task reads it before starting and
     * between window shrinks.
     */
    fun callEnd(ended: Boolean) {
        callEndState.set(ended)
    }

    /**
     * Sends the same input with METHOD_GET_TOKEN_SIZE. The reply is either a number, or an error
     * JSON containing "code" that processInnerSummary checks for.
     */
    private fun doSummaryBefore(
        jsonStr: String,
        powerSaveLevel: Int = 0
    ): String? {
        return process(jsonStr, METHOD_GET_TOKEN_SIZE, powerSaveLevel)
    }

    /**
     * This is the offline step for one batch of dialog. It returns null when the input is empty,
     * and otherwise returns whatever processInnerSummary returns.
     */
    private fun doSummary(
        jsonStr: String,
        powerSaveLevel: Int = 0
    ): String? {
        AILog.i(TAG, "SDK method: offline doSummary.")
        val streamData = enqueueSummaryStream(jsonStr)
        if (streamData == null) {
            return null
        } else {
            return processInnerSummary(streamData, powerSaveLevel)
        }
    }

    /**
     * Starts as the serialized empty CallSummaryResponse. execute() only queues the task, so this
     * method returns without waiting for the background work; that work reports progress through
     * summaryCallback and processErrorCodeCallback.
     */
    private fun processInnerSummary(
        streamData: SummaryStream,
        powerSaveLevel: Int = 0
    ): String? {
        var result: String? = Gson().toJson(CallSummaryResponse())
        var tmpTokenSize: Int

        AILog.d(TAG, "doSummary callEndState: $callEndState")
        if (!callEndState.get()) {
            // Locking the stream keeps this task, new enqueues and processFinalSummary from
            // touching the same stream at once. callEndState is checked again because the call may
            // have ended while the task waited in the queue.
            singleThreadPool.execute() { synchronized(streamData) {
                AILog.d(TAG, "threadPool callEndState: $callEndState")
                if (!callEndState.get()) {
                    var dialogContentSize = streamData.dataPool.size
                    val contentBefore =
                        streamData.getDialogContent(streamData.checkTokenStartId,
                            dialogContentSize)
                    val jsonDataBefore = getSummaryInputData(streamData.callId,
                        contentBefore,
                        streamData.innerSummary)

                    // The first check covers everything from checkTokenStartId to the end of the
                    // pool. Any reply containing "code" is treated as an error: the token size is
                    // forced to 0 and the error is reported.
                    val getTokenSize = doSummaryBefore(jsonDataBefore)!!
                    if (getTokenSize.contains("code")) {
                        tmpTokenSize = 0
                        val code = getErrorCode(getTokenSize)
                        // get tokenSize error code
                        processErrorCodeCallback?.getSummaryErrorCode(streamData.callId, code)
                    } else {
                        AILog.d(TAG, "SDK getTokenSize: $getTokenSize")
                        tmpTokenSize = getTokenSize.toInt()
                    }
                    // Only a negative token size leads to summarizing. A zero (error) or positive
                    // size ends the task without consuming any items, so they stay queued for the
                    // next batch or for the final summary.
                    if (tmpTokenSize < 0) {
                        dialogContentSize = streamData.dataPool.size
                        // The end of the window shrinks by one item per try until the token check
                        // turns positive, the window has one item left, or the call ends. Example:
                        // with 10 items in the pool, tries use end 9, then 8; if 8 turns positive,
                        // the window up to 8 is summarized.
                        while (dialogContentSize > 1 && !callEndState.get()) {
                            dialogContentSize -= 1
                            streamData.dialogContent = streamData.getDialogContent(
                                streamData.checkTokenStartId,
                                dialogContentSize
                            )
                            val jsonData =
                                getSummaryInputData(
                                    streamData.callId,
                                    streamData.dialogContent,
                                    streamData.innerSummary
                                )
                            val tmpTokenSizeBefore = doSummaryBefore(jsonData)
                            AILog.d(TAG, "SDK getTokenSize: $tmpTokenSizeBefore")
                            if (tmpTokenSizeBefore!!.contains("code")) {
                                tmpTokenSize = 0
                                val code = getErrorCode(tmpTokenSizeBefore)
                                // get tokenSize error code
                                processErrorCodeCallback?.getSummaryErrorCode(streamData.callId, code)
                            } else {
                                AILog.d(TAG, "SDK getTokenSize: $tmpTokenSizeBefore")
                                tmpTokenSize = tmpTokenSizeBefore.toInt()
                            }
                            // Only the first window that turns positive is summarized, and then
                            // the loop breaks. The error code is reported whether or not the
                            // summary succeeded.
                            if (tmpTokenSize > 0) {
                                AILog.d(TAG, "init innerSummary length: ${streamData.innerSummary.length}")
                                AILog.i(TAG, "SDK method: inner getSummary.")
                                val summary = process(jsonData, METHOD_SUMMARY_GET, powerSaveLevel)
                                val errorCode = getErrorCode(summary)
                                result = summary
                                // On success, both start ids move past the summarized window (to 9
                                // in the example above), and the new inner summary is carried into
                                // later requests. On failure, or if the call ended meanwhile, the
                                // stream is left untouched.
                                if (errorCode == ErrorCode.kErrorNone.value() && !callEndState.get()) {
                                    AILog.d(TAG, "doSummary process list start id: ${streamData.processStartId}")
                                    AILog.d(TAG, "doSummary process list end id: $dialogContentSize")

                                    streamData.checkTokenStartId = dialogContentSize + 1
                                    streamData.processStartId = dialogContentSize + 1
                                    streamData.innerSummary = getInnerSummary(result)
                                    AILog.d(TAG, "end innerSummary length: ${streamData.innerSummary.length}")
                                }

                                // error code call back
                                processErrorCodeCallback?.getSummaryErrorCode(streamData.callId, errorCode)
                                break
                            }
                        }
                    }
                }

            } }
        }
        AILog.d(TAG, "processInnerSummary result: ${result?.length}")
        return result
    }

    /**
     * Returns null for empty input. Otherwise it parses the request and finds or creates the
     * stream keyed by its callId, then appends the request's dialog items under the stream lock.
     * Repeated calls with the same callId share one stream.
     */
    private fun enqueueSummaryStream(jsonStr: String): SummaryStream? {
        AILog.i(TAG, "SDK method: offline enqueueSummaryStream.")
        if (jsonStr.isNullOrEmpty()) {
            AILog.e(TAG, "SDK method: offline enqueueSummaryStream. jsonStr is null")
            return null
        }
        val summaryData = Gson().fromJson(jsonStr, CallSummaryRequest::class.java)
        val streamKey = summaryData.callId
        var streamData: SummaryStream?
        if (summaryStreamMap[streamKey] == null) {
            streamData = SummaryStream()
            summaryStreamMap[streamKey] = streamData
        } else {
            streamData = summaryStreamMap[streamKey]
        }
        synchronized(streamData!!) {
            streamData!!.enqueueDialogItems(type, summaryData)
        }

        return streamData
    }

    /**
     * This is the offline end-of-call step. It queues the final batch, then summarizes everything
     * not yet covered by an inner summary.
     */
    private fun doSummaryFinish(
        jsonStr: String,
        powerSaveLevel: Int = 0
    ): String? {
        AILog.i(TAG, "SDK method: offline doSummaryFinish.")
        val streamData = enqueueSummaryStream(jsonStr)
        if (streamData == null) {
            return null
        } else {
            return processFinalSummary(streamData, powerSaveLevel)
        }
    }

    /**
     * This holds the stream lock for the whole request, so any queued partial step runs either
     * entirely before it or entirely after it.
     */
    private fun processFinalSummary(streamData: SummaryStream, powerSaveLevel: Int = 0): String? {
        synchronized(streamData) {
        AILog.d(TAG, "doSummaryFinish callEndState: $callEndState")
        // process list get complete conversation from start to end by process list start id and last contents id
        streamData.dialogContent = streamData.getDialogContent(
            streamData.processStartId, streamData.dataPool.size
        )
        AILog.d(TAG, "doSummaryFinish process list start id: ${streamData.processStartId}")
        AILog.d(TAG, "doSummaryFinish process list end id: ${streamData.dataPool.size}")
        // Sends only the items from processStartId onward, along with the carried inner summary.
        // Items already condensed into that summary are not sent again.
        val summaryFinish = process(
            getSummaryInputData(
                streamData.callId, streamData.dialogContent,
                streamData.innerSummary
            ), METHOD_SUMMARY_GET_FINISH, powerSaveLevel
        )
        // Resets the stream to its initial state (empty pool, both ids at 1), so the same call id
        // can start over. It also clears callEndState so that partial summarization works for the
        // next call.
        streamData.dataPool.clear()
        streamData.dialogContent = ""
        streamData.innerSummary = ""
        streamData.processStartId = 1
        streamData.checkTokenStartId = 1

        callEndState.set(false)
        return summaryFinish
        }
    }

    /**
     * Raises the shared stop flag first, so any running request sees it through
     * StopSummaryCallback. In offline mode it returns an empty string without contacting the
     * detector. Online, it sends a stop request for callId and returns the raw jsonResult without
     * checking the process code.
     */
    fun stopSummary(callId: String): String? {
        AILog.i(TAG, "SDK method: stopSummary.")
        return runAction(object : AIConnector.Action<String?> {
            override fun failure(code: ErrorCode, msg: String): String? {
                return super.failure(code, msg)
            }

            override fun run(): String? {
                stop.set(true)
                if (runningType == 0) {
                    AILog.w(TAG, "offline stopSummary.")
                    return ""
                }

                val inputSlot = detector.createInputSlot() as NlpInputSlot
                val outputSlot = detector.createOutputSlot()

                inputSlot.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUMMARY_STOP)
                inputSlot.setCustomParam(KEY_SUMMARY_CALL_ID, callId)

                detector.process(inputSlot, outputSlot)
                AILog.iMask(TAG, "stop Summary, callId: $callId, jsonResult = ${
                    outputSlot.jsonResult?.length
                }")
                return outputSlot.jsonResult
            }
        })
    }

    fun getEntityCombination(
        jsonStr: String,
        powerSaveLevel: Int = 0
    ): String? {
        AILog.i(TAG, "SDK method: getEntityCombination.")
        return process(jsonStr, METHOD_ENTITY_COMBINATION, powerSaveLevel)
    }

    /**
     * Returns true only when the detector answers exactly "1". On failure, it falls back to
     * super.failure's value, or to false if that is null.
     */
    fun isSupportEntityCombination(): Boolean? {
        AILog.i(TAG, "SDK method: isSupportEntityCombination.")
        return runAction(object : AIConnector.Action<Boolean> {
            override fun failure(code: ErrorCode, msg: String): Boolean {
                return super.failure(code, msg) ?: false
            }

            override fun run(): Boolean {
                val inputSlot = detector.createInputSlot() as NlpInputSlot
                val outputSlot = detector.createOutputSlot()
                inputSlot.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUPPORT_ENTITY_COMBINATION)
                detector.process(inputSlot, outputSlot)
                return outputSlot.jsonResult == "1"
            }
        })
    }

    /**
     * Uses the same "1"-means-supported rule as isSupportEntityCombination, but asks with
     * METHOD_SUPPORT_THREEPARTY_SUMMARY.
     */
    fun isSupportThreePartySummary(): Boolean? {
        AILog.i(TAG, "SDK method: isSupportGlobalSummary.")
        return runAction(object : AIConnector.Action<Boolean> {
            override fun failure(code: ErrorCode, msg: String): Boolean {
                return super.failure(code, msg) ?: false
            }

            override fun run(): Boolean {
                val inputSlot = detector.createInputSlot() as NlpInputSlot
                val outputSlot = detector.createOutputSlot()
                inputSlot.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUPPORT_THREEPARTY_SUMMARY)
                detector.process(inputSlot, outputSlot)
                return outputSlot.jsonResult == "1"
            }
        })
    }

    /**
     * The session id is stored before dispatching, so both paths send it with their antispam data.
     * Any runningType other than 0 sends the request directly; 0 goes through the offline stream
     * path.
     */
    fun getSummary(
        jsonStr: String,
        sessionId: String = "session_default",
        powerSaveLevel: Int = 0
    ): String? {
        AILog.i(TAG, "SDK method: getSummary.")
        antispam_sessionId = sessionId
        if (runningType != 0) {
            return process(jsonStr, METHOD_SUMMARY_GET, powerSaveLevel)
        } else {
            return doSummary(jsonStr, powerSaveLevel)
        }
    }

    /**
     * Mirrors getSummary: it sends METHOD_SUMMARY_GET_FINISH directly, or, offline, summarizes the
     * rest of the stream and resets it.
     */
    fun getSummaryFinish(
        jsonStr: String,
        sessionId: String = "session_default",
        powerSaveLevel: Int = 0
    ): String? {
        AILog.i(TAG, "SDK method: getSummaryFinish. runningType = $runningType")
        antispam_sessionId = sessionId
        if (runningType != 0) {
            return process(jsonStr, METHOD_SUMMARY_GET_FINISH, powerSaveLevel)
        } else {
            return doSummaryFinish(jsonStr, powerSaveLevel)
        }
    }

    /**
     * Builds the fixed error JSON used when detector.process returns a non-success code; only the
     * code varies.
     */
    private fun runFailure(code: ErrorCode): String {
        return JSONObject().run {
            put("code", code.value())
            put("msg", "process fail")
            put("message", "process fail")
            toString()
        }
    }

    /**
     * The result is delivered only through the callback. Failures inside runAction call onError
     * before super.failure. A successful process call only logs its code, and the config arrives
     * later through the messenger.
     */
    fun getTranslationConfig(request: TranslateConfigRequest, callback: TranslateConfigCallback) {
        runAction(object : AIConnector.Action<Unit> {
            override fun failure(code: ErrorCode, msg: String) {
                callback.onError(code.value(), msg)
                super.failure(code, msg)
            }

            override fun run() {
                AILog.d(TAG, "start getTranslationConfig")
                val inputSlot = detector.createInputSlot() as NlpInputSlot
                inputSlot.setCustomParam(KEY_SUMMARY_METHOD, METHOD_GET_ONLINE_CONFIG)
                inputSlot.setJsonSource(Gson().toJson(request))
                // A null frame throws IllegalStateException inside the binder call instead of
                // reaching the callback.
                inputSlot.setMessenger(object : IAIMessenger.Stub() {
                    override fun send(framePackage: FramePackage?): Int {
                        if (framePackage != null) {
                            handleResult(framePackage, callback)
                        } else {
                            throw IllegalStateException("IAIMessenger framePackage null")
                        }
                        return ErrorCode.kErrorNone.value()
                    }
                })
                val outputSlot = detector.createOutputSlot()
                val code = detector.process(inputSlot, outputSlot)
                AILog.d(TAG, "getTranslationConfig, process code: $code")
            }
        })
    }

    /**
     * Success is recognized only when KEY_CALLBACK_TYPE equals CALLBACK_METHOD_ONSUCCESS. Any
     * other value goes to onError with the error code parsed from its string, which throws if that
     * string is not a valid integer.
     */
    fun handleResult(framePackage: FramePackage?, resultCallback: TranslateConfigCallback) {
        if (framePackage != null) {
            if (framePackage.getParamStr(KEY_CALLBACK_TYPE).equals(CALLBACK_METHOD_ONSUCCESS)) {
                val configJson = framePackage.getParamStr(PARAM_CONFIG_JSON)
                resultCallback.onSuccess(configJson!!)
            } else {
                val errorReason = framePackage.getParamStr(PARAM_KEY_ERROR_REASON)
                val errorCode = framePackage.getParamStr(PARAM_KEY_ERROR_CODE).toInt()
                AILog.i(TAG,
                    "handleGetOnlineResult onError errorCode:$errorCode,errorString:$errorReason")
                resultCallback.onError(errorCode, errorReason)
            }
        }
    }

    /**
     * Registers the summary type as a detector parameter, then starts the detector only when the
     * detected run type is 1. A missing detectData counts as -2, so the detector is not started.
     */
    fun init() {
        getDetector().setParameters(object : Parameters() {
            override fun applyParam(): ParamPackage {
                val params = ParamPackage()
                params.setParamStr("custom::summary_type", type.toString())
                return params
            }
        })
        val runType = getDetector().detectData?.runType ?: -2
        AILog.i(TAG, "init()-> runType state: $runType")
        if (runType == 1) {
            // On the main thread, start() is moved to a new thread so it does not run on the main
            // looper. Elsewhere it runs synchronously.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                Thread { start() }.start()
            } else {
                start()
            }
        }
    }

    /**
     * Only the last callback set is kept. It receives token-size and summary error codes from the
     * offline path, tagged with the call id.
     */
    fun setErrorCodeCallback(callback: ProcessErrorCodeCallback) {
        this.processErrorCodeCallback = callback
    }


    /**
     * Only the last callback set is kept. All messengers and the chat callback forward streamed
     * text to it, and text arriving while it is null is dropped.
     */
    fun setCallSummaryCallback(c: CallSummaryCallback) {
        this.summaryCallback = c
    }
}
