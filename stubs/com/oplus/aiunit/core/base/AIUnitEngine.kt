package com.oplus.aiunit.core.base

import com.oplus.aiunit.core.FramePackage
import com.oplus.aiunit.core.ParamPackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode
import com.oplus.aiunit.core.utils.AILog
import com.oplus.aiunit.nlp.slot.NlpInputSlot
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Stand-in for the AI Unit platform service behind FrameDetector.process: the capabilities the
 * project calls, computed in-process from what each request carries (a summary is built from the
 * given transcript or text, smoothing rewrites the given text). A capability it does not serve is
 * refused.
 */
object AIUnitEngine {
    private const val TAG = "AIUnitEngine"

    /** Characters of dialog plus inner summary that one on-device summary pass takes. */
    const val SUMMARY_CONTEXT_CHARS = 4000

    private val CALL_SUMMARY = setOf("aigc_call_summary", "aigc_call_summary_phone", "smart_voice_summary")

    /** The capabilities this stand-in serves. */
    private val SERVED = CALL_SUMMARY + setOf(
        "unified_summary", "nlp_text_smooth", "note_export_doc", "rule_detect", "persistent_authentication",
        "audio_asr", "audio_asr_exp", "realtime_asr"
    )

    @JvmStatic
    fun serves(detectName: String?): Boolean = detectName != null && detectName in SERVED

    @JvmStatic
    fun process(
        detector: AIContext,
        input: FrameInputSlot,
        output: FrameOutputSlot,
        messenger: IAIMessenger?
    ): ErrorCode {
        val name = detector.detectName
        if (!serves(name)) {
            AILog.w(TAG, "process: $name not served")
            output.jsonResult = ErrorCode.kErrorInvalidParam.value().toString()
            return ErrorCode.kErrorInvalidParam
        }
        return try {
            when (name) {
                in CALL_SUMMARY -> callSummary(input, output, messenger)
                "unified_summary" -> UnifiedSummaryEngine.process(input, output, messenger)
                "nlp_text_smooth" -> smooth(input, output)
                "note_export_doc" -> NoteExportEngine.process(input, output)
                "rule_detect" -> rules(output)
                "persistent_authentication" -> authenticate(input, output)
                else -> {
                    output.jsonResult = ErrorCode.kErrorInvalidParam.value().toString()
                    ErrorCode.kErrorInvalidParam
                }
            }
        } catch (e: Exception) {
            AILog.e(TAG, "process $name error", e)
            output.jsonResult = JSONObject().put("code", ErrorCode.kErrorProcessFail.value())
                .put("message", e.toString()).toString()
            ErrorCode.kErrorProcessFail
        }
    }

    /** Sends one result frame with the given params and json_result to the client's messenger. */
    internal fun send(messenger: IAIMessenger?, params: Map<String, String>, jsonResult: String) {
        if (messenger == null) {
            return
        }
        val frame = FramePackage()
        params.forEach { (key, value) -> frame.setParamStr(key, value) }
        frame.setParamStr(FrameOutputSlot.KEY_JSON_RESULT, jsonResult)
        messenger.send(frame)
    }

    /**
     * The call/record summary capability. summary_data holds {callId, dialogContent, innerSummary};
     * the methods: token size (room left in the context, negative when the text does not fit),
     * summary get / finish (a summary of inner summary plus dialog, returned as the new inner
     * summary; the finish also streams it to "ai_chat_callback" or the messenger), stop, entity
     * combination and the support queries.
     */
    private fun callSummary(input: FrameInputSlot, output: FrameOutputSlot, messenger: IAIMessenger?): ErrorCode {
        val method = input.getCustomParam("summary_method")
        val nlp = input as? NlpInputSlot
        val summaryData = nlp?.jsonValue?.let { JSONObject(it).optString("summary_data") }
        val data = if (summaryData.isNullOrEmpty()) JSONObject() else JSONObject(summaryData)
        val callId = data.optString("callId")
        // Local passes send {callId, dialogContent, innerSummary}; cloud passes the whole request
        // with its "dialog" items.
        val items = data.optJSONArray("dialog")
        val dialog = data.optString("dialogContent").ifEmpty {
            if (items == null) "" else (0 until items.length()).mapNotNull { items.optJSONObject(it) }
                .joinToString("\n") { it.optString("content") }
        }
        val inner = data.optString("innerSummary")
        when (method) {
            "method_get_token_size" -> {
                output.jsonResult = (SUMMARY_CONTEXT_CHARS - dialog.length - inner.length).toString()
            }
            "method_summary_get", "method_summary_get_finish" -> {
                val source = listOf(inner, dialog).filter { it.isNotBlank() }.joinToString("\n")
                if (source.isBlank()) {
                    output.jsonResult = failure(ErrorCode.kErrorInvalidParam, "empty dialog")
                    return ErrorCode.kErrorInvalidParam
                }
                val summary = TextWorks.summarize(source)
                val finish = method == "method_summary_get_finish"
                if (finish) {
                    streamLocalSummary(nlp, messenger, callId, summary)
                }
                output.jsonResult = JSONObject()
                    .put("code", 0)
                    .put("message", "success")
                    .put("finish_reason", if (finish) "stop" else "")
                    .put("data", JSONObject().put("extend", JSONObject().put("innerSummary", summary)))
                    .toString()
            }
            "method_entity_combination" -> {
                val text = dialog.ifEmpty { nlp?.jsonValue.orEmpty() }
                output.jsonResult = JSONObject().put("code", "0").put("message", "success")
                    .put("entityCombination", TextWorks.entities(text)).toString()
            }
            "method_support_entity_combination", "method_support_global_summary" -> output.jsonResult = "1"
            else -> output.jsonResult = ""
        }
        return ErrorCode.kErrorNone
    }

    /** Streams a summary line by line as "message" events, then the "messageFinish" event. */
    private fun streamLocalSummary(nlp: NlpInputSlot?, messenger: IAIMessenger?, callId: String, summary: String) {
        val chunks = summary.lines().filter { it.isNotEmpty() }.mapIndexed { index, line ->
            JSONObject()
                .put("id", callId)
                .put("object", "chat.completion.chunk")
                .put("created", System.currentTimeMillis() / 1000)
                .put("model", "aiunit-stand-in")
                .put(
                    "choices", JSONArray().put(
                        JSONObject().put("index", index)
                            .put("delta", JSONObject().put("role", "assistant").put("content", "$line\n"))
                    )
                ).toString()
        }
        val finish = JSONObject()
            .put("code", 0)
            .put("message", "success")
            .put("finish_reason", "stop")
            .put("callId", callId)
            .put("summaryEntities", JSONArray())
            .put("last_summary", summary)
            .toString()
        val chat = nlp?.processCallbacks?.firstOrNull { it.name() == "ai_chat_callback" }
        // Each message is an "event:" line (message or messageFinish) followed by its "data:" line.
        (chunks.map { "message" to it } + ("messageFinish" to finish)).forEach { (event, message) ->
            listOf("event:$event", "data:$message").forEach { line ->
                if (chat != null) {
                    chat.onCallback(ParamPackage().apply { setParamStr("chat_result", line) })
                } else {
                    send(messenger, emptyMap(), line)
                }
            }
        }
    }

    /** Text smoothing: json_source holds the text, or {"text": ...}; the result is {code, message, data}. */
    private fun smooth(input: FrameInputSlot, output: FrameOutputSlot): ErrorCode {
        val source = input.jsonSource.orEmpty()
        val text = runCatching { JSONObject(source).optString("text", source) }.getOrDefault(source)
        if (text.isBlank()) {
            output.jsonResult = failure(ErrorCode.kErrorInvalidParam, "empty text")
            return ErrorCode.kErrorInvalidParam
        }
        output.jsonResult = JSONObject().put("code", 0).put("message", "success")
            .put("data", TextWorks.smooth(text)).toString()
        return ErrorCode.kErrorNone
    }

    /** Password rules: the stand-in holds none, so both queries answer an empty list. */
    private fun rules(output: FrameOutputSlot): ErrorCode {
        output.jsonResult = JSONArray().toString()
        return ErrorCode.kErrorNone
    }

    /** Continuous authentication: answers the size and SHA-256 fingerprint of the given data. */
    private fun authenticate(input: FrameInputSlot, output: FrameOutputSlot): ErrorCode {
        val bytes = (input as? com.oplus.aiunit.common.slot.PersistentAuthenticationInputSlot)?.readInput()
        if (bytes == null) {
            output.jsonResult = failure(ErrorCode.kErrorInvalidParam, "no input")
            return ErrorCode.kErrorInvalidParam
        }
        val digest = java.security.MessageDigest.getInstance("SHA-256").digest(bytes)
        output.jsonResult = JSONObject().put("code", 0).put("size", bytes.size)
            .put("fingerprint", digest.joinToString("") { "%02x".format(it) }).toString()
        return ErrorCode.kErrorNone
    }

    internal fun failure(code: ErrorCode, msg: String): String =
        JSONObject().put("code", code.value()).put("msg", msg).put("message", msg).toString()

    /** Text of a file path, or null when path names no readable file. */
    internal fun readFile(path: String?): String? =
        path?.takeIf { it.isNotEmpty() }?.let { File(it) }?.takeIf { it.isFile && it.canRead() }?.readText()
}
