/*
 * Converts the reply to a supported-language list request into IHttpRequestCallback calls, keyed
 * on the callback type. Success maps the ret object to GetSupportLanListResult with Gson and
 * reports it with the requestId. Error reports the requestId, errorCode and an errorMsg that is
 * null when the field is missing.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.GetSupportLanListResult

internal class SupportLanListResultHandler(private val callback: IHttpRequestCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        // parseString accepts any JSON, but asJsonObject throws for arrays or primitives, so the
        // payload must be an object.
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                val getSupportLanListResultJson = if (mainObj.get("ret") != null) {
                    mainObj.get("ret").asJsonObject
                } else {
                    null
                }

                val getSupportLanListResultType =
                    object : TypeToken<GetSupportLanListResult>() {}.type

                val getSupportLanListResult = Gson().fromJson<GetSupportLanListResult>(
                    getSupportLanListResultJson,
                    getSupportLanListResultType
                )

                // The assertion throws when ret was missing, because Gson returns null when given
                // a null element.
                this.callback?.onSuccess(requestId, getSupportLanListResult!!)
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val requestId = mainObj.get("requestId")?.asString ?: ""

                val errorCode = mainObj.get("errorCode").asInt

                val errorMsg =
                    if (mainObj.get("errorMsg") != null) mainObj.get("errorMsg").asString else null

                this.callback?.onError(requestId, errorCode, errorMsg)
            }
        }
    }
}
