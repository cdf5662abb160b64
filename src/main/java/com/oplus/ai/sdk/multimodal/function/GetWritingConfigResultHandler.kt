/*
 * Turns a JSON result string into calls on an IHttpRequestCallback, choosing the branch by the
 * callback type string. The success branch reads requestId and the nested ret object, then maps
 * ret to GetWriteConfigResult through Gson. The error branch reads requestId, errorCode and
 * errorMsg.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.GetWriteConfigResult

internal class GetWritingConfigResultHandler(private val callback: IHttpRequestCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        // The payload must be a JSON object, or asJsonObject throws before the callback type is
        // checked; a type matching neither branch is ignored.
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                val writeConfigResultJson = if (mainObj.get("ret") != null) {
                    mainObj.get("ret").asJsonObject
                } else {
                    null
                }

                val writeConfigResultType =
                    object : TypeToken<GetWriteConfigResult>() {}.type

                // Gson returns null for a null element, so with no ret field the assertion in the
                // onSuccess call throws.
                val writingConfigResult = Gson().fromJson<GetWriteConfigResult>(
                    writeConfigResultJson,
                    writeConfigResultType
                )

                this.callback?.onSuccess(requestId, writingConfigResult!!)
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                // errorCode is required: without it get returns null and asInt throws.
                val errorCode = mainObj.get("errorCode").asInt

                val errorMsg =
                    if (mainObj.get("errorMsg") != null) mainObj.get("errorMsg").asString else null

                this.callback?.onError(requestId, errorCode, errorMsg)
            }
        }
    }
}
