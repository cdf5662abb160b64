/*
 * Turns each streamed writing-generation event, given as a callback type plus a JSON string, into
 * one call on the IHttpSseWritingCallback. The JSON is parsed twice: once as a tree for typed
 * fields, and once into a generic map so that the "extend" object can be passed on as a map. Data
 * events decode a nested LlmStreamContent, while finish and error events read numeric codes.
 * Unknown callback types are ignored, and a null callback turns every event into a no-op once
 * parsing is done.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpSseWritingCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

/**
 * 创意写作生文回调
 */
internal class ThemeWritingGenerateTextResultHandler(private val callback: IHttpSseWritingCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject

        // A missing requestId becomes an empty string, so every callback receives a non-null id.
        val requestId = jsonObject["requestId"]?.asString ?: ""
        val mapType = object : TypeToken<Map<String, Any>>() {}.type
        val map = Gson().fromJson<Map<String, Any>>(jsonString, mapType)
        // Null when "extend" is absent or not an object; with Gson's untyped parsing, numbers
        // inside it come back as Double.
        val extend = map["extend"] as? Map<String, Any>

        when (callbackType) {
            //流式返回数据
            RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                // "contents" must be present and holds a JSON document encoded as a string, so it
                // is decoded in a second step.
                val contents = jsonObject["contents"].asString
                val contentType = object : TypeToken<LlmStreamContent>() {}.type
                val llmStreamContent = Gson().fromJson<LlmStreamContent>(contents, contentType)
                val bean = jsonObject["extend"]
                // Data events re-read "extend" from the tree as Map<String, String>, unlike the
                // Map<String, Any> that the other events receive.
                val mapExtend = Gson().fromJson<Map<String, String>>(
                    bean, object : TypeToken<Map<String, String>>() {}.type
                )
                callback?.onDataAvailable(requestId, llmStreamContent, mapExtend)

            }
            //开始返回数据
            RequestParamConstant.CALLBACK_ON_START -> {
                callback?.onStart(requestId, extend)
            }

            //结束返回数据
            RequestParamConstant.CALLBACK_ON_FINISH -> {
                // "finishReason" must be present, while fullText and title may be absent and are
                // then passed as null.
                val finishReason = jsonObject["finishReason"].asInt
                val fullText = jsonObject["fullText"]?.asString
                val title = jsonObject["title"]?.asString
                callback?.onFinished(
                    requestId,
                    finishReason,
                    fullText, title, extend
                )
            }

            //取消返回
            RequestParamConstant.CALLBACK_ON_STOP -> {
                callback?.onStop(requestId, extend)
            }

            //异常返回
            RequestParamConstant.CALLBACK_ON_ERROR -> {
                // "errorCode" must be present, while an absent errorMsg is passed as null.
                val errorCode = jsonObject["errorCode"].asInt
                val errorMsg = jsonObject["errorMsg"]?.asString
                callback?.onError(requestId, errorCode, errorMsg)
            }

            else -> {

            }
        }
    }
}
