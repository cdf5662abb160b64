/*
 * Decodes a JSON reply for a markdown transform request and passes it to an IHttpRequestCallback,
 * choosing the branch by callback type. On success the ret object becomes a
 * MarkDownTransFormResult, and on error the code and message go to onError. Both branches send the
 * requestId, which falls back to an empty string when absent.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.MarkDownTransFormResult

internal class MarkDownTransFormResultHandler(private val callback: IHttpRequestCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                // A missing ret leaves this null, Gson then yields null, and the assertion in the
                // onSuccess call throws.
                val markdownTransFormResultJson = if (mainObj.get("ret") != null) {
                    mainObj.get("ret").asJsonObject
                } else {
                    null
                }

                val markdownTransFormResultType =
                    object : TypeToken<MarkDownTransFormResult>() {}.type

                val markdownTransFormResult = Gson().fromJson<MarkDownTransFormResult>(
                    markdownTransFormResultJson,
                    markdownTransFormResultType
                )

                this.callback?.onSuccess(requestId, markdownTransFormResult!!)
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                // This field is required, and its absence throws instead of reaching onError,
                // while a missing errorMsg just becomes null.
                val errorCode = mainObj.get("errorCode").asInt

                val errorMsg =
                    if (mainObj.get("errorMsg") != null) mainObj.get("errorMsg").asString else null

                this.callback?.onError(requestId, errorCode, errorMsg)
            }
        }
    }
}
