/*
 * Routes streamed writing events, each a callback type plus a JSON string, to an
 * IHttpSseWritingCallback. Before branching it reads requestId and parses the whole string a
 * second time into a Map to lift out the extend object, which start, stop and finish pass along
 * unchanged. Data events carry contents as a JSON-encoded string that is decoded again into
 * LlmStreamContent, and errors pass errorCode and errorMsg.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpSseWritingCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.LlmStreamContent

internal class MultiToWritingResultHandler(private val callback: IHttpSseWritingCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject
        val requestId = mainObj.get("requestId")?.asString ?: ""

        val mapType = object : TypeToken<Map<String, Any>>() {}.type
        val wordMap = Gson().fromJson<Map<String, Any>>(jsonString, mapType)
        // The safe cast gives null when extend is absent or not a JSON object; under an Any value
        // type Gson decodes its numbers as Double.
        val extendMapFromOuter = wordMap["extend"] as? Map<String, Any>

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_STOP -> {
                this.callback?.onStop(requestId, extendMapFromOuter)
            }

            RequestParamConstant.CALLBACK_ON_START -> {
                this.callback?.onStart(requestId, extendMapFromOuter)
            }


            RequestParamConstant.CALLBACK_ON_FINISH -> {
                val returnCode = mainObj.get("finishReason").asInt

                val fullText = mainObj.get("fullText")?.asString

                val title = mainObj.get("title")?.asString

                this.callback?.onFinished(requestId, returnCode, fullText, title, extendMapFromOuter)
            }

            RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                // contents holds a string, not an object, so it gets its own parse; a missing
                // field throws here.
                val contentJson = mainObj.get("contents").asString

                val contentsType = object : TypeToken<LlmStreamContent>() {}.type

                val contents = Gson().fromJson<LlmStreamContent>(contentJson, contentsType)

                val extendJson = mainObj.get("extend")

                val extendMapType = object : TypeToken<Map<String, Any>>() {}.type

                // This map is decoded from the tree element, so a missing extend gives null rather
                // than an empty map.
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
