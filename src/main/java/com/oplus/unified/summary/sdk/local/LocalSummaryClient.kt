/*
 * Produces call summaries through an AI unit detector: short incremental summaries while a call is
 * running, and a final summary when it ends. It also offers stop, support queries, token size
 * checks and entity combination. Dialog items collect in a SummaryStream, and getSummary hands
 * each round to a single-thread executor. That job checks the token size, trims items from the end
 * until the check passes, then asks for an inner summary and moves the start ids forward.
 * getSummaryFinish sends the remaining items with the inner summary and resets the stream. Flags
 * for stop and call end are read by callbacks that travel with every request, and callEnd(true)
 * makes pending inner work return early.
 */
package com.oplus.unified.summary.sdk.local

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
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The detector is built from the same type and forceCloud values. type is also sent as the summary
 * type on every processed request.
 */
class LocalSummaryClient(context: Context, private val type: Int = 0, forceCloud: Boolean = false) :
    AIConnector<NlpInputSlot, FrameOutputSlot>(
        context,
        LocalSummaryDetector(context, type, forceCloud),
        TAG
    ) {

    companion object {
        private const val TAG = "LocalSummaryClient"

        /**
         * These keys name custom params set on the NlpInputSlot. Only KEY_SUMMARY_METHOD and
         * KEY_SUMMARY_CALL_ID are used on their own. KEY_SUMMARY_DATA wraps the payload, and
         * KEY_SUMMARY_TYPE carries type.
         */
        const val KEY_SUMMARY_METHOD = "summary_method"
        const val KEY_SUMMARY_CALL_ID = "summary_call_id"
        const val KEY_SUMMARY_DATA = "summary_data"
        const val KEY_SUMMARY_TYPE = "summary_type"

        /**
         * These values go under KEY_SUMMARY_METHOD and pick the detector operation. In process,
         * only METHOD_SUMMARY_STOP sets the stop flag; every other method clears it.
         */
        const val METHOD_SUMMARY_GET = "method_summary_get"
        const val METHOD_SUMMARY_STOP = "method_summary_stop"
        const val METHOD_SUMMARY_GET_FINISH = "method_summary_get_finish"
        const val METHOD_SUPPORT_THREEPARTY_SUMMARY = "method_support_global_summary"
        const val METHOD_GET_TOKEN_SIZE = "method_get_token_size"
        const val METHOD_ENTITY_COMBINATION ="method_entity_combination"
        const val METHOD_SUPPORT_ENTITY_COMBINATION ="method_support_entity_combination"
    }

    /**
     * Gets streamed summary text from two routes: the messenger frames and the process callback
     * both forward to the same instance.
     */
    interface CallSummaryCallback {
        fun getSummaryStream(summary: String)
    }

    /**
     * Gets the code from each background inner-summary round. This includes the kErrorNone value
     * after a successful summary, not only failures.
     */
    interface ProcessErrorCodeCallback {
        fun getSummaryErrorCode(errorCode: Int)
    }

    /**
     * Set to true by stopSummary and by a METHOD_SUMMARY_STOP process call. Cleared by any other
     * process call. Read by StopSummaryCallback.
     */
    internal val stop: AtomicBoolean = AtomicBoolean(false)
    internal var summaryCallback: CallSummaryCallback? = null
    private var processErrorCodeCallback: ProcessErrorCodeCallback? = null
    /**
     * Holds dataPool, the start ids, dialogContent and innerSummary. The calling thread (enqueue,
     * finish, reset) and the executor thread both read and write it.
     */
    private val summaryStream = SummaryStream()
    /**
     * A single thread means inner-summary rounds run one at a time, in the order getSummary
     * submits them.
     */
    private var singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Attached to the detector in the init block. Each frame's "package::json_result" text goes to
     * summaryCallback, and frames without it are ignored.
     */
    private val messenger by lazy {
        object : IAIMessenger.Stub() {
            override fun send(framePackage: FramePackage?): Int {
                framePackage?.getParamStr("package::json_result")?.let { data ->
                    summaryCallback?.getSummaryStream(data)
                }
                return ErrorCode.kErrorNone.value()
            }
        }
    }

    /**
     * Sent with every process request. It forwards "chat_result" text to summaryCallback and
     * reports kErrorNone even when no callback is set.
     */
    internal val callback: IProcessCallback by lazy {
        object : IProcessCallback.Stub() {
            override fun name(): String {
                return "ai_chat_callback"
            }

            override fun onCallback(params: ParamPackage?): Int {
                params?.getParamStr("chat_result")?.let { data ->
                    summaryCallback?.getSummaryStream(data)
                }
                return ErrorCode.kErrorNone.value()
            }
        }
    }

    internal val stopSummaryCallback: StopSummaryCallback by lazy {
        StopSummaryCallback()
    }

    inner class StopSummaryCallback : IProcessCallback.Stub() {
        override fun name(): String {
            return "stop_summary_callback"
        }

        /**
         * Returns 1 while stop is set and 0 otherwise. The detector can query this during a
         * request to learn of a stop.
         */
        override fun onCallback(paramPackage: ParamPackage): Int {
            return if (stop.get()) 1 else 0
        }
    }

    fun setCallSummaryCallback(callSummaryCallback: CallSummaryCallback) {
        summaryCallback = callSummaryCallback
        AILog.i(TAG, "[setCallSummaryCallback] callback=$summaryCallback")
    }

    fun setErrorCodeCallback(callback: ProcessErrorCodeCallback) {
        processErrorCodeCallback = callback
    }

    /**
     * The messenger is attached before init() because init may call start() at once. The unit
     * cache is removed before the parameters are applied.
     */
    init {
        detector.messenger = messenger
        removeUnitCache()
        init()
    }

    /**
     * The summary type is applied before the detect data is read, so runType reflects it. A null
     * detect data gives -2, and then start() is not called. Only runType 1 starts the connection.
     * On the main thread, start() runs on a new thread so the main thread is not blocked.
     */
    private fun init() {
        val params = object : Parameters() {
            override fun applyParam(): ParamPackage {
                val params = ParamPackage()
                params.setParamStr("custom::summary_type", type.toString())
                return params
            }
        }
        detector.setParameters(params)
        val runType = detector.getDetectData()?.runType ?: -2
        AILog.i(TAG, "init()-> runType state: $runType")
        if (runType == 1) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                Thread { start() }.start()
            } else {
                start()
            }
        }
    }

    @Suppress("LocalVariableName")
    private fun process(jsonSource: String, method: String, powerSaveLevel: Int = 0): String? {
        return runAction(action = object : Action<String?> {
            override fun run(): String? {
                val jsonReq = JSONObject()
                jsonReq.put(KEY_SUMMARY_DATA, jsonSource)
                val input = detector.createInputSlot() as NlpInputSlot
                val output = detector.createOutputSlot()
                if (method == METHOD_SUMMARY_STOP) {
                    stop.set(true)
                    if (runningType == 0) {
                        AILog.w(TAG, "process return compat for local.")
                        return ""
                    }
                } else {
                    stop.set(false)
                }
                input.jsonValue = jsonReq.toString()
                input.setCustomParam("powerSaveLevel", "$powerSaveLevel")
                // All three callbacks travel with each request: streamed text, the stop flag and
                // the call-end flag.
                input.setProcessCallback(callback)
                input.setProcessCallback(stopSummaryCallback)
                input.setProcessCallback(callEndCallback)
                input.setCustomParam(KEY_SUMMARY_METHOD, method)
                input.setCustomParam(KEY_SUMMARY_TYPE, type.toString())
                AILog.i(TAG, "[process] jsonSource=$jsonReq")
                AILog.i(TAG, "[process] powerSaveLevel=$powerSaveLevel")
                AILog.i(TAG, "[process] callback=$callback")
                AILog.i(TAG, "[process] stopSummaryCallback=$stopSummaryCallback")
                AILog.i(TAG, "[process] callEndCallback=$callEndCallback")
                AILog.i(TAG, "[process] method=$method")
                AILog.i(TAG, "[process] summary type=$type")
                AILog.i(TAG, "SDK callSummary process start.")
                val code = detector.process(input, output)
                AILog.i(TAG, "SDK callSummary process end.")
                if (code != ErrorCode.kErrorNone) {
                    AILog.i(TAG, "code = $code")
                    return runFailure(code!!)
                }
                AILog.iMask(TAG, "jsonResult = ${output?.jsonResult?.length}")
                return output.jsonResult
            }

            // Builds the same code/msg/message JSON shape as runFailure, but with the message from
            // runAction.
            override fun failure(code: ErrorCode, msg: String): String? {
                super.failure(code, msg)
                val jsonErrorResult = JSONObject()
                jsonErrorResult.put("code", code.value())
                jsonErrorResult.put("msg", msg)
                jsonErrorResult.put("message", msg)
                return jsonErrorResult.toString()
            }
        })
    }

    @Suppress("LocalVariableName")
    private fun doSummary(jsonSource: String, powerSaveLevel: Int = 0): String {
        AILog.i(TAG, "SDK method: offline doSummary.")
        summaryStream.enqueueDialogItems(type, jsonSource)
        return processInnerSummary(powerSaveLevel)
    }

    /**
     * Unlike doSummary, this runs the final request on the calling thread and returns its result.
     */
    private fun doSummaryFinish(jsonSource: String, powerSaveLevel: Int = 0): String? {
        AILog.i(TAG, "SDK method: offline doSummaryFinish.")
        summaryStream.enqueueDialogItems(type, jsonSource)
        return processFinalSummary(powerSaveLevel)
    }

    /**
     * The detector answers with either a number string, where a negative value means too many
     * tokens, or an error JSON that contains "code".
     */
    private fun doSummaryBefore(summary: String, powerSaveLevel: Int = 0): String? {
        return process(summary, METHOD_GET_TOKEN_SIZE, powerSaveLevel)
    }

    /**
     * Only items from processStartId up to dataPool.size are sent. Items before that are already
     * folded into innerSummary. The stream and callEndState are reset whatever the result, so the
     * next call starts with processStartId 1. If an exception is thrown, the reset is skipped and
     * "" is returned.
     */
    private fun processFinalSummary(powerSaveLevel: Int = 0): String? {
        try {
            AILog.i(TAG, "doSummaryFinish callEndState: ${callEndState.get()}")
            val result: String?
            summaryStream.dialogContent = summaryStream.getDialogContent(
                summaryStream.processStartId,
                summaryStream.dataPool.size
            )
            AILog.i(TAG, "doSummaryFinish process list start id: ${summaryStream.processStartId}")
            AILog.i(TAG, "doSummaryFinish process list end id: ${summaryStream.dataPool.size}")
            result = process(
                getSummaryInputData(
                    summaryStream.callId,
                    summaryStream.dialogContent,
                    summaryStream.innerSummary
                ), METHOD_SUMMARY_GET_FINISH, powerSaveLevel
            )
            summaryStream.dataPool.clear()
            summaryStream.dialogContent = ""
            summaryStream.innerSummary = ""
            summaryStream.processStartId = 1
            summaryStream.checkTokenStartId = summaryStream.processStartId
            callEndState.set(false)
            return result
        } catch (e: Exception) {
            AILog.e(TAG, "[processFinalSummary] e=${e.message}")
        }
        return ""
    }

    /**
     * Set through callEnd and cleared by processFinalSummary. CallEndCallback and the
     * inner-summary job both read it.
     */
    private val callEndState : AtomicBoolean = AtomicBoolean(false)
    internal val callEndCallback : CallEndCallback by lazy{
        CallEndCallback()
    }
    inner class CallEndCallback : IProcessCallback.Stub() {
        override fun name(): String {
            return "stop_call_callback"
        }
        override fun onCallback(paramPackage: ParamPackage): Int {
            return if (callEndState.get()) 1 else 0
        }
    }

    /**
     * Calling with true makes getSummary return at once and stops background rounds at their next
     * check.
     */
    fun callEnd(state: Boolean){
        AILog.i(TAG, "[callEnd] state=$state")
        callEndState.set(state)
    }

    /**
     * For a code c, this gives {"code":c,"msg":"process fail","message":"process fail"}.
     */
    private fun runFailure(code: ErrorCode): String {
        val jsonErrorResult = JSONObject()
        jsonErrorResult.put("code", code.value())
        jsonErrorResult.put("msg", "process fail")
        jsonErrorResult.put("message", "process fail")
        return jsonErrorResult.toString()
    }

    private fun  safeParseInt(str: String?, default: Int = 0): Int {
        // Only a valid integer string is parsed. "42" gives 42 and "-3" gives -3, while "" and "4a"
        // give default.
        return str?.toIntOrNull() ?: default
    }

    /**
     * If the call has already ended, this returns the default response without scheduling work.
     * Otherwise it queues one round and returns the same default JSON.
     */
    private fun processInnerSummary(powerSaveLevel: Int = 0): String {
        val callSummaryResponse = CallSummaryResponse()
        var result = Gson().toJson(callSummaryResponse)
        try {
            AILog.i(TAG, "doSummary callEndState: ${callEndState.get()}")
            if (callEndState.get()) {
                AILog.i(TAG, "processInnerSummary result: ${result?.length}")
                return result
            }
            singleThreadPool.execute {
                try {
                    AILog.i(TAG, "threadPool callEndState: ${callEndState.get()}")
                    if (callEndState.get()) return@execute
                    var tokenSize = 0
                    with(summaryStream) {
                        // The check covers every item not yet summarized, from checkTokenStartId
                        // to the end of dataPool.
                        val checkDialogContent = getDialogContent(checkTokenStartId, dataPool.size)
                        var summaryInputData: String
                        val response = doSummaryBefore(
                            getSummaryInputData(
                                callId,
                                checkDialogContent,
                                innerSummary
                            )
                        )
                        // Any response containing "code" counts as an error, and tokenSize stays
                        // 0. A non-negative size ends the round without summarizing, so only an
                        // over-budget (negative) check leads to an inner summary.
                        if (response!!.contains("code")) {
                            val errorCode = getErrorCode(response)
                            processErrorCodeCallback?.getSummaryErrorCode(errorCode)
                        } else {
                            AILog.i(TAG, "SDK getTokenSize: $response")
                            tokenSize = safeParseInt(response)
                        }
                        // Example: dataPool has 10 items, checkTokenStartId is 4, and the check
                        // gives -20. The loop then tries items 4..9. If that gives 15, items 4..9
                        // are summarized, and on success both start ids become 10.
                        if (tokenSize < 0) {
                            val startId = checkTokenStartId
                            var endIndex = dataPool.size
                            // Drop dialog items from the end until the token size check passes.
                            do {
                                // The round is dropped, with no summary, once only one item would
                                // remain or the call has ended. Error responses leave tokenSize
                                // negative, so trimming goes on.
                                if (endIndex <= 1 || callEndState.get()) return@execute
                                endIndex--
                                dialogContent = getDialogContent(startId, endIndex)
                                summaryInputData =
                                    getSummaryInputData(callId, dialogContent, innerSummary)
                                val newResponse = doSummaryBefore(summaryInputData)
                                AILog.i(TAG, "SDK getTokenSize: $newResponse")
                                if (newResponse!!.contains("code")) {
                                    val errorCode = getErrorCode(newResponse)
                                    processErrorCodeCallback?.getSummaryErrorCode(errorCode)
                                } else {
                                    AILog.i(TAG, "SDK getTokenSize: $newResponse")
                                    tokenSize = safeParseInt(newResponse)
                                }
                            } while (tokenSize <= 0)
                            AILog.i(TAG, "init innerSummary length: ${summaryStream.innerSummary.length}")
                            AILog.i(TAG, "SDK method: inner getSummary.")
                            // Uses the last trimmed input, the one whose token check passed.
                            result = process(summaryInputData, METHOD_SUMMARY_GET, powerSaveLevel)
                            val errorCode = getErrorCode(result)
                            // The start ids and innerSummary move forward only on success while
                            // the call is still active. A failed or late round keeps the same
                            // items for the next attempt.
                            if (errorCode == ErrorCode.kErrorNone.value() && !callEndState.get()) {
                                AILog.i(TAG, "doSummary process list start id: ${summaryStream.processStartId}")
                                AILog.i(TAG, "doSummary process list end id: $endIndex")
                                checkTokenStartId = endIndex + 1
                                processStartId = checkTokenStartId
                                innerSummary = getInnerSummary(result)
                                AILog.i(TAG, "end innerSummary length: ${innerSummary.length}")
                            }
                            processErrorCodeCallback?.getSummaryErrorCode(errorCode)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions in the background round are only logged. The caller has already
                    // received its default result.
                    AILog.e(TAG, "子线程业务逻辑异常: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            AILog.e(TAG, "message=${e.message}")
        }
        AILog.i(TAG, "processInnerSummary result: ${result.length}")
        return result
    }

    @Suppress("LocalVariableName")
    fun getSummary(jsonStr: String, powerSaveLevel: Int = 0): String {
        AILog.i(TAG, "SDK method: getSummary.")
        return doSummary(jsonStr, powerSaveLevel)
    }

    fun getSummaryFinish(jsonStr: String, powerSaveLevel: Int = 0): String? {
        AILog.i(
            TAG,
            "SDK method: getSummaryFinish. runningType = $runningType"
        )
        return doSummaryFinish(jsonStr, powerSaveLevel)
    }

    /**
     * Returns the runningType of the AIConnector base class. Elsewhere, 0 is treated as the
     * offline path that skips stop requests.
     */
    fun getRunType(): Int {
        val runType = runningType
        AILog.i(TAG, "[getRunType] runningType=$runType")
        return runType
    }

    /**
     * The action answers true only when jsonResult is exactly "1". Its process return code is not
     * checked.
     */
    fun isSupportThreePartySummary(): Boolean? {
        AILog.i(TAG, "SDK method: isSupportGlobalSummary.")
        return runAction(object : Action<Boolean> {
            override fun run(): Boolean {
                val input = detector.createInputSlot() as NlpInputSlot
                val output = detector.createOutputSlot()
                input.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUPPORT_THREEPARTY_SUMMARY)
                detector.process(input, output)
                return output.jsonResult == "1"
            }
        })
    }

    /**
     * The stop flag is set before the offline check, so even with runningType 0 the
     * StopSummaryCallback reports 1. Only the online path sends the callId to the detector.
     */
    fun stopSummary(callId: String): String? {
        AILog.i(TAG, "SDK method: stopSummary.")
        return runAction(action = object : Action<String?> {
            override fun run(): String? {
                stop.set(true)
                if (runningType == 0) {
                    AILog.w(TAG, "offline stopSummary.")
                    return ""
                }
                val input = detector.createInputSlot() as NlpInputSlot
                val output = detector.createOutputSlot()
                input.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUMMARY_STOP)
                input.setCustomParam(KEY_SUMMARY_CALL_ID, callId)
                detector.process(input, output)
                AILog.iMask(
                    TAG,
                    "stop Summary, callId: $callId, jsonResult = ${output.jsonResult?.length}"
                )
                return output.jsonResult
            }
        })
    }

    /**
     * Uses the same pattern as isSupportThreePartySummary: true only when jsonResult is exactly
     * "1".
     */
    fun isSupportEntityCombination(): Boolean? {
        AILog.i(TAG, "SDK method: isSupportEntityCombination.")
        return runAction(object : Action<Boolean> {
            override fun run(): Boolean {

                val input = detector.createInputSlot() as NlpInputSlot
                val output = detector.createOutputSlot()
                input.setCustomParam(KEY_SUMMARY_METHOD, METHOD_SUPPORT_ENTITY_COMBINATION)
                detector.process(input, output)
                return output.jsonResult == "1"
            }
        })
    }

    /**
     * Goes through process, so it clears the stop flag and sends all three callbacks, as summary
     * requests do.
     */
    fun getEntityCombination(jsonStr: String, powerSaveLevel: Int = 0) : String?{
        AILog.i(TAG, "SDK method: getEntityCombination.")
        return process(jsonStr, METHOD_ENTITY_COMBINATION, powerSaveLevel)
    }
}
