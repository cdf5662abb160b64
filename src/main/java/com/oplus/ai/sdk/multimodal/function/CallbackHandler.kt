/*
 * Turns result packages from the AI unit into calls on the SDK's typed callbacks. Each public
 * handler passes its package to handleCallback, which reads the callback type and the JSON text,
 * logs the JSON and runs a parsing lambda. That lambda picks the callback method from the type and
 * pulls requestId and other fields out of the JSON. A failure during parsing or inside the
 * callback is caught and logged, and that event then reaches no callback. The export and generate
 * PPT handlers pass error codes through pptGenerateErrorCodeMap before calling onError.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.GeneratePPTCallback
import com.oplus.ai.sdk.multimodal.callback.GeneratePPTExportCallback
import com.oplus.ai.sdk.multimodal.callback.GeneratePPTMessageData
import com.oplus.ai.sdk.multimodal.callback.GetPPTCategoryCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTOutlineCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTPreviewCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTRecommendedCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTTemplateCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpSseChatAssistantCallback
import com.oplus.ai.sdk.multimodal.callback.IHttpSseWritingCallback
import com.oplus.ai.sdk.multimodal.callback.KitInitCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.LlmStreamContent
import com.oplus.ai.sdk.multimodal.result.GeneratePPTExportResult
import com.oplus.ai.sdk.multimodal.result.GenerateReplyWithTextResult
import com.oplus.ai.sdk.multimodal.utils.AILogHelper
import com.oplus.aiunit.core.FramePackage
import org.json.JSONObject

/**
 * Holds no fields; every handler creates its Gson instances per event instead of sharing one.
 */
object CallbackHandler {

    /**
     * The callback type is read before the try block, so only a failure in reading the JSON, in
     * logging or inside block is caught; that failure, including one thrown by the caller's
     * callback, is logged with its stack trace and not rethrown.
     */
    private fun handleCallback(fp: FramePackage?, block: (callbackType: String, jsonString: String) -> Unit) {
        // A null package returns with no callback and no log.
        fp ?: return

        val callbackType = fp.getParamStr(RequestParamConstant.KEY_MULTIMODAL_CALLBACK_TYPE)

        try {
            val jsonString = fp.getParamStr("package::json_result")
            // The whole JSON result is logged at info level for every event, before any parsing.
            AILogHelper.i(MultimodalClient.TAG, "handleCallback jsonString: $jsonString")
            block(callbackType, jsonString)
        } catch (e: Exception) {
            AILogHelper.e(MultimodalClient.TAG, e.stackTraceToString())
        }
    }

    // Maps server-side PPT error codes to the SDK's 6000xx codes; other codes pass through unchanged.
    fun pptGenerateErrorCodeMap(originCode: Int) : Int {
        // For example 200003 becomes 600005, while 500 matches no branch and is returned as 500.
        return when (originCode) {
            100007 -> 600000
            100018 -> 600001
            100050 -> 600002
            200001 -> 600003
            200002 -> 600004
            200003 -> 600005
            200004 -> 600006
            200005 -> 600007
            200006 -> 600008
            else -> originCode
        }
    }

    fun handleChatAssistant(fp:FramePackage?, callback:IHttpSseChatAssistantCallback?) {
        handleCallback(fp){ callbackType, jsonString->
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
            // A missing requestId becomes an empty string, as in every inline handler in this
            // object.
            val requestID = jsonObject.get("requestId")?.asString ?: ""
            val extendJson = Gson().fromJson<Map<String, Any>>(jsonString, object : TypeToken<Map<String, Any>>() {}.type)
            // extendMap is null when extend is absent or not a JSON object; Gson's map decoding
            // delivers its numbers as Double.
            val extendMap = extendJson["extend"] as? Map<String, Any>

            // A callback type not listed here is ignored with no log.
            when(callbackType) {
                RequestParamConstant.CALLBACK_ON_START -> callback?.onStart(requestID, extendMap)
                RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                    // contents holds JSON text that is decoded again into LlmStreamContent; if
                    // contents is missing, asString throws and handleCallback drops the whole
                    // event.
                    val contentStr = jsonObject.get("contents").asString
                    val strReply = Gson().fromJson<LlmStreamContent>(contentStr, object : TypeToken<LlmStreamContent>() {}.type)
                    val extendResult = jsonObject.get("extend")
                    // This branch passes extend decoded from the JsonElement instead of extendMap;
                    // when extend is missing, Gson gets null input and returns a null map.
                    val extend = Gson().fromJson<Map<String, Any>>(extendResult, object : TypeToken<Map<String, Any>>() {}.type)
                    callback?.onDataAvailable(requestID, strReply, extend)
                }

                RequestParamConstant.CALLBACK_ON_FINISH -> {
                    // finishReason is read as an Int and fullText must be an array of strings;
                    // only title may be absent.
                    val finishReason = jsonObject.get("finishReason").asInt
                    val fullTextContentsArray = jsonObject.getAsJsonArray("fullText")
                    val strFullText = ArrayList<String>()
                    fullTextContentsArray.forEach {
                        strFullText.add(it.asString)
                    }
                    val title = jsonObject.get("title")?.asString
                    callback?.onFinished(requestID, finishReason, strFullText, title, extendMap)
                }
                RequestParamConstant.CALLBACK_ON_STOP ->  callback?.onStop(requestID, extendMap)

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val code = jsonObject.get("errorCode").asInt
                    // The message stays nullable here, while the other error branches default it
                    // to an empty string.
                    val msg = jsonObject.get("errorMsg")?.asString
                    callback?.onError(requestID, code, msg)
                }
            }

        }
    }

    fun handleChatReplyResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp){ callbackType, jsonString ->
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
            if (callbackType == RequestParamConstant.CALLBACK_ON_SUCCESS) {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                // ret must be a JSON object when present; when it is missing, Gson receives null
                // and returns null.
                val dataObject = jsonObject.get("ret")?.asJsonObject
                val json = Gson().fromJson<GenerateReplyWithTextResult>(dataObject, object : TypeToken<GenerateReplyWithTextResult>() {}.type)
                callback?.onSuccess(requestId, json)
            } else if (callbackType == RequestParamConstant.CALLBACK_ON_ERROR) {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val code = jsonObject.get("errorCode").asInt
                val msg = jsonObject.get("errorMsg")?.asString ?: ""
                callback?.onError(requestId, code, msg)
            }
        }
    }

    fun handleExportPPTResult(fp: FramePackage?, callback: GeneratePPTExportCallback?) {
        handleCallback(fp) { callbackType, jsonString ->
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
            if (callbackType == RequestParamConstant.CALLBACK_ON_SUCCESS) {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val dataObject = jsonObject.get("ret")?.asJsonObject
                // The export result sits one level deeper than the chat reply, under ret.data.
                val resultObject = dataObject?.get("data")
                val json = Gson().fromJson<GeneratePPTExportResult>(resultObject, object : TypeToken<GeneratePPTExportResult>() {}.type)
                callback?.onSuccess(requestId, json)
            } else if (callbackType == RequestParamConstant.CALLBACK_ON_ERROR) {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val code = jsonObject.get("errorCode").asInt
                val msg = jsonObject.get("errorMsg")?.asString ?: ""
                // Only the error code is remapped; for example 100018 reaches onError as 600001.
                callback?.onError(requestId, pptGenerateErrorCodeMap(code), msg)
            }
        }
    }

    fun handleGeneratePPTResult(fp: FramePackage?, callback: GeneratePPTCallback?) {
        handleCallback(fp) { callbackType, jsonString ->
            val jsonObject = JsonParser.parseString(jsonString).asJsonObject
            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val requestId = jsonObject.get("requestId")?.asString ?: ""
                    val code = jsonObject.get("errorCode").asInt
                    val msg = jsonObject.get("errorMsg")?.asString ?: ""
                    callback?.onError(requestId, pptGenerateErrorCodeMap(code), msg)
                }

                RequestParamConstant.CALLBACK_ON_FINISH -> {
                    val requestId = jsonObject.get("requestId")?.asString ?: ""
                    // finishReason is read as a String here, unlike the Int read in
                    // handleChatAssistant.
                    val finishReason = jsonObject.get("finishReason").asString
                    callback?.onFinished(requestId, finishReason)
                }

                RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                    val requestId = jsonObject.get("requestId")?.asString ?: ""
                    AILogHelper.i(MultimodalClient.TAG, "GPPT handleGeneratePPTResult requestId: $requestId")
                    // contents is JSON text parsed with org.json, and each missing key falls back
                    // to an empty string or 0, so contents {"index":2,"total":10} gives taskId "",
                    // thumbUrl "", index 2 and total 10.
                    val dataObj = JSONObject(jsonObject.get("contents").asString)
                    AILogHelper.i(MultimodalClient.TAG, "GPPT handleGeneratePPTResult dataObj: $dataObj")
                    val taskId = if (dataObj.has("task_id")) dataObj.getString("task_id") else ""
                    val thumbUrl = if (dataObj.has("thumb_url")) dataObj.getString("thumb_url") else ""
                    val index = if (dataObj.has("index")) dataObj.getInt("index") else 0
                    val total = if (dataObj.has("total")) dataObj.getInt("total") else 0
                    val msgData = GeneratePPTMessageData(taskId, thumbUrl, index, total)
                    AILogHelper.i(MultimodalClient.TAG, "GPPT handleGeneratePPTResult msgData: $msgData")
                    callback?.onDataAvailable(requestId, msgData)
                }

                RequestParamConstant.CALLBACK_ON_START -> {
                    val requestId = jsonObject.get("requestId")?.asString ?: ""
                    callback?.onStart(requestId)
                }

                RequestParamConstant.CALLBACK_ON_STOP -> {
                    val requestId = jsonObject.get("requestId")?.asString ?: ""
                    callback?.onStop(requestId)
                }
            }
        }
    }

    /**
     * The handlers from here on build their parsing lambda from a handler class. They share
     * handleCallback's rules: a null package is skipped, and parse errors are only logged.
     */
    fun handleGetPPTCategoryResult(fp: FramePackage?, callback: GetPPTCategoryCallback?) {
        // Each call builds a new handler around the callback; handleCallback calls it as a
        // function with the callback type and JSON text, so every handler class must accept those
        // two strings.
        handleCallback(fp, PptCategoryResultHandler(callback))
    }

    fun handleGetPPTOutlineResult(fp: FramePackage?, callback: GetPPTOutlineCallback?) {
        handleCallback(fp, PptOutlineResultHandler(callback))
    }

    fun handleGetPPTPreviewResult(fp: FramePackage?, callback: GetPPTPreviewCallback?) {
        handleCallback(fp, PptPreviewResultHandler(callback))
    }

    fun handleGetPPTRecommendedResult(fp: FramePackage?, callback: GetPPTRecommendedCallback?) {
        handleCallback(fp, PptRecommendedResultHandler(callback))
    }

    fun handleGetPPTTemplateResult(fp: FramePackage?, callback: GetPPTTemplateCallback?) {
        handleCallback(fp, PptTemplateResultHandler(callback))
    }

    /**
     * Several methods take an IHttpRequestCallback, so the handler class, not the callback type,
     * decides how each result is parsed.
     */
    fun handleGetWritingConfigResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp, GetWritingConfigResultHandler(callback))
    }

    fun handleKitInitResult(fp: FramePackage?, callback: KitInitCallback?) {
        handleCallback(fp, KitInitResultHandler(callback))
    }

    fun handleMarkDownTransFormResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp, MarkDownTransFormResultHandler(callback))
    }

    /**
     * This and two later methods share IHttpSseWritingCallback, but each one uses its own handler
     * class.
     */
    fun handleMultiToWritingResult(fp: FramePackage?, callback: IHttpSseWritingCallback?) {
        handleCallback(fp, MultiToWritingResultHandler(callback))
    }

    fun handleSupportLanListResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp, SupportLanListResultHandler(callback))
    }

    fun handleTextToWritingResult(fp: FramePackage?, callback: IHttpSseWritingCallback?) {
        handleCallback(fp, TextToWritingResultHandler(callback))
    }

    fun handleThemeWritingGenerateTextResult(fp: FramePackage?, callback: IHttpSseWritingCallback?) {
        handleCallback(fp, ThemeWritingGenerateTextResultHandler(callback))
    }

    fun handleThemeWritingQueryPromptResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp, ThemeWritingQueryPromptResultHandler(callback))
    }

    fun handleThemeWritingQueryThemeResult(fp: FramePackage?, callback: IHttpRequestCallback?) {
        handleCallback(fp, ThemeWritingQueryThemeResultHandler(callback))
    }

}
