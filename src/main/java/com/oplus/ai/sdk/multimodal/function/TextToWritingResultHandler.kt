/*
 * Handles the callbacks of a text-to-writing stream, passing each event type with its decoded JSON
 * fields to an IHttpSseWritingCallback. requestId and the outer extend map are computed once per
 * event, so every call parses the string twice, even for types no branch matches. Finish reports
 * finishReason as an integer with optional fullText and title, and data events decode a nested
 * contents string into LlmStreamContent.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpSseWritingCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

internal class TextToWritingResultHandler(private val callback: IHttpSseWritingCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject
        val requestId = mainObj.get("requestId")?.asString ?: ""

        val mapType = object : TypeToken<Map<String, Any>>() {}.type
        val wordMap = Gson().fromJson<Map<String, Any>>(jsonString, mapType)
        // extend comes from the Map view rather than the tree, so it stays null unless the field
        // is a JSON object.
        val extendMapFromOuter = wordMap["extend"] as? Map<String, Any>

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_STOP -> {
                this.callback?.onStop(requestId, extendMapFromOuter)
            }

            RequestParamConstant.CALLBACK_ON_START -> {
                this.callback?.onStart(requestId, extendMapFromOuter)
            }


            RequestParamConstant.CALLBACK_ON_FINISH -> {
                // finishReason is required and must read as an int, while fullText and title may
                // be absent and then stay null.
                val returnCode = mainObj.get("finishReason").asInt

                val fullText = mainObj.get("fullText")?.asString

                val title = mainObj.get("title")?.asString

                this.callback?.onFinished(requestId, returnCode, fullText, title, extendMapFromOuter)
            }

            RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                val contentJson = mainObj.get("contents").asString

                val contentsType = object : TypeToken<LlmStreamContent>() {}.type

                val contents = Gson().fromJson<LlmStreamContent>(contentJson, contentsType)

                val extendJson = mainObj.get("extend")

                val extendMapType = object : TypeToken<Map<String, Any>>() {}.type

                // This is a second decode of the same extend field, and a missing extend yields
                // null here.
                val extendMap = Gson().fromJson<Map<String, Any>>(extendJson, extendMapType)

                this.callback?.onDataAvailable(requestId, contents!!, extendMap)
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val errorCode = mainObj.get("errorCode").asInt

                val errorMsg =
                    if (mainObj.get("errorMsg") != null) mainObj.get("errorMsg").asString else null

                this.callback?.onError(requestId, errorCode, errorMsg)
            }
        }
    }
}
