package com.oplus.aiunit.core.base

import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the AI Unit platform's "unified_summary" capability. The request is the JSON
 * source, the method custom::unified_summary_method; results go to the messenger as frames with
 * custom::unified_summary_callback_type and a json_result of {sessionId, jsonResult | data, extras}.
 * The process result itself is "0" (accepted).
 */
internal object UnifiedSummaryEngine {
    private const val KEY_METHOD = "custom::unified_summary_method"
    private const val KEY_CALLBACK_TYPE = "custom::unified_summary_callback_type"

    fun process(input: FrameInputSlot, output: FrameOutputSlot, messenger: IAIMessenger?): ErrorCode {
        val method = input.getCustomParam(KEY_METHOD)
        val request = input.jsonSource?.takeIf { it != "null" }?.let { JSONObject(it) } ?: JSONObject()
        val sessionId = request.optString("sessionId")
        val reply = Reply(messenger, sessionId)
        when (method) {
            "method_init_kit" -> reply.send("CALLBACK_ON_SUCCESS", JSONObject().put("bizTag", request.optString("bizTag")))
            "method_get_summary" -> summary(request, reply)
            "method_parse_file" -> parseFile(request, reply)
            "method_trace_origin_location" -> trace(request, reply)
            "getSupportLanguage" -> reply.send(
                "CALLBACK_ON_SUCCESS",
                JSONObject().put("data", JSONObject().put("supportLanguage", supportedLanguages()))
            )
            "entityComposition" -> {
                val text = contentsText(request)
                if (text.isBlank()) {
                    reply.error(ErrorCode.kErrorInvalidParam.value(), "no contents")
                } else {
                    reply.send(
                        "CALLBACK_ON_SUCCESS",
                        JSONObject().put("data", JSONObject().put("entityCombination", TextWorks.entities(text)))
                    )
                }
            }
            // Share links live on a cloud service that the stand-in does not have.
            "summaryShare" -> reply.error(ErrorCode.kErrorNoInternet.value(), "share links are not available")
            else -> Unit // release, stop task: nothing is kept between requests
        }
        output.jsonResult = ErrorCode.kErrorNone.value().toString()
        return ErrorCode.kErrorNone
    }

    private class Reply(private val messenger: IAIMessenger?, private val sessionId: String) {
        fun send(type: String, body: JSONObject) {
            body.put("sessionId", sessionId)
            AIUnitEngine.send(messenger, mapOf(KEY_CALLBACK_TYPE to type), body.toString())
        }

        fun error(code: Int, msg: String) =
            send("CALLBACK_ON_ERROR", JSONObject().put("errorCode", code).put("errorMsg", msg))
    }

    /** The languages the stand-in's sentence splitting handles. */
    private fun supportedLanguages(): JSONObject = JSONObject().put("zh", "中文").put("en", "English")

    /** The text of a summary request: its dialogs as "speaker: content" lines, else its content. */
    private fun requestText(request: JSONObject): String {
        val dialogs = request.optJSONArray("dialogs")
        if (dialogs != null && dialogs.length() > 0) {
            return (0 until dialogs.length()).mapNotNull { dialogs.optJSONObject(it) }
                .joinToString("\n") { it.optString("content") }
        }
        val content = request.optString("content")
        return if (request.optString("contentType") == "file") AIUnitEngine.readFile(content) ?: "" else content
    }

    private fun contentsText(request: JSONObject): String {
        val contents = request.optJSONArray("contents") ?: return ""
        return (0 until contents.length()).mapNotNull { contents.optJSONObject(it)?.optString("content") }
            .joinToString("\n")
    }

    /** Streams a summary of the request's text: start, one data chunk per line, finish. */
    private fun summary(request: JSONObject, reply: Reply) {
        val summary = TextWorks.summarize(requestText(request))
        if (summary.isEmpty()) {
            reply.error(ErrorCode.kErrorInvalidParam.value(), "nothing to summarize")
            return
        }
        val language = request.optString("outputLanguage").ifEmpty { request.optString("inputLanguage") }
        reply.send("CALLBACK_ON_START", JSONObject().put("extras", JSONObject()))
        summary.lines().forEachIndexed { index, line ->
            val chunk = JSONObject()
                .put("choices", JSONArray().put(JSONObject().put("index", index)
                    .put("delta", JSONObject().put("content", "$line\n"))))
                .put("summaryLanguage", language)
            if (index == 0) chunk.put("themeInfo", themeInfo(request, summary))
            reply.send("CALLBACK_ON_DATA_AVAILABLE", JSONObject().put("jsonResult", chunk.toString()))
        }
        val finish = JSONObject()
            .put("code", 0)
            .put("message", "success")
            .put("finish_reason", "stop")
            .put("last_summary", summary)
            .put("data", JSONObject().put("extend", JSONObject().put("refs", JSONArray())))
            .put("summaryEntities", JSONArray())
            .put("timeStamp", System.currentTimeMillis().toString())
        reply.send("CALLBACK_ON_FINISH", JSONObject().put("jsonResult", finish.toString()))
    }

    /** The stand-in's summary themes: code, English and Chinese name, and the words that make a text one. */
    private class Theme(val code: Long, val en: String, val zh: String, val words: List<String>)

    private val THEMES = listOf(
        Theme(1000, "General", "通用", emptyList()),
        Theme(1001, "Meeting", "会议", listOf("meeting", "agenda", "minutes", "decided", "会议")),
        Theme(1002, "News", "新闻", listOf("announced", "reported", "council", "government", "新闻")),
        Theme(1003, "Study", "学习", listOf("lesson", "course", "exam", "chapter", "学习")),
    )
    private const val THEME_VERSION = "1"

    /**
     * The theme of a summary: the requested theme, else the one whose words the text uses most
     * (General when none); its title is the summary's first line; the style is the requested summary
     * type's, detail when none was asked; all themes the stand-in has come along, so the caller can offer them.
     */
    private fun themeInfo(request: JSONObject, summary: String): JSONObject {
        val text = requestText(request).lowercase()
        val code = if (request.has("themeCode")) request.optLong("themeCode")
        else THEMES.maxByOrNull { t -> t.words.sumOf { text.split(it).size - 1 } }!!.code
        val themes = JSONArray()
        THEMES.forEach {
            themes.put(JSONObject().put("themeCode", it.code)
                .put("names", JSONObject().put("en", it.en).put("zh", it.zh))
                .put("tips", JSONArray().put(JSONObject().put("en", "${it.en} summary").put("zh", "${it.zh}摘要")))
                .put("thumbnails", JSONArray()))
        }
        return JSONObject()
            .put("themeCode", code)
            .put("title", summary.lines().first().removePrefix("- ").take(40))
            .put("abstractStyle", listOf("default", "mini", "detail").getOrNull(request.optInt("summaryType", 2)))
            .put("themeVersion", THEME_VERSION)
            .put("supportThemes", themes)
    }

    /** Parses a document: a file's text or the markdown given, returned whole under the session id. */
    private fun parseFile(request: JSONObject, reply: Reply) {
        val content = request.optString("content")
        val text = AIUnitEngine.readFile(content) ?: content
        if (text.isBlank()) {
            reply.error(ErrorCode.kErrorInvalidParam.value(), "empty document")
            return
        }
        reply.send("CALLBACK_ON_UPLOADING", JSONObject().put("extras", JSONObject()))
        reply.send(
            "CALLBACK_ON_SUCCESS",
            JSONObject().put("taskID", request.optString("sessionId")).put("jsonResult", text)
        )
    }

    /** The source sentences of the request's text that share words with its summary. */
    private fun trace(request: JSONObject, reply: Reply) {
        val text = requestText(request)
        val summaryWords = TextWorks.summarize(text).lowercase()
        val chunks = JSONArray()
        TextWorks.sentences(text).filter { summaryWords.contains(it.lowercase()) }.forEach { chunks.put(it) }
        reply.send("CALLBACK_ON_SUCCESS", JSONObject().put("fileId", request.optString("sessionId")).put("leafChunks", chunks))
    }
}
