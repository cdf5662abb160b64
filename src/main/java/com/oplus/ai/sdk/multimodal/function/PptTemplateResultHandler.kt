/*
 * Forwards a JSON callback message for a PPT template request to a GetPPTTemplateCallback. The
 * JSON is parsed once, and the callback type chooses between two branches. On success, Gson
 * deserializes ret.data into GeneratePPTTemplateResult via PptTemplateResultType. On error, the
 * mapped error code and the message are reported together with the requestId. Other types, or a
 * null callback, lead to no call.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.oplus.ai.sdk.multimodal.callback.GetPPTTemplateCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.GeneratePPTTemplateResult
import com.oplus.ai.sdk.multimodal.utils.AILogHelper

internal class PptTemplateResultHandler(private val callback: GetPPTTemplateCallback?): (String, String) -> Unit {
    override fun invoke(callbackType: String, jsonString: String) {
        // Both the callback type and the full JSON payload are logged before parsing, so a payload
        // that fails to parse still appears in the log.
        AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTTemplateResult callbackType: $callbackType")
        AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTTemplateResult jsonString: $jsonString")
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val result = jsonObject.get("ret")?.asJsonObject
                val list: GeneratePPTTemplateResult? = Gson().fromJson(result?.get("data"), PptTemplateResultType().type)
                AILogHelper.i(MultimodalClient.TAG, "GPPT CALLBACK_ON_SUCCESS result: $list")
                callback?.onSuccess(requestId, list!!)
            }
            RequestParamConstant.CALLBACK_ON_ERROR -> {
                AILogHelper.i(MultimodalClient.TAG, "GPPT CALLBACK_ON_ERROR")
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val errorCode = jsonObject.get("errorCode").asInt
                val errorMsg = jsonObject.get("errorMsg")?.asString ?: ""
                callback?.onError(requestId, CallbackHandler.pptGenerateErrorCodeMap(errorCode), errorMsg)
            }
        }
    }
}
