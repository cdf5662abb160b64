/*
 * Routes a JSON callback message for a PPT category request to a GetPPTCategoryCallback. The
 * caller supplies a callback type and a JSON string. The string is parsed into an object first,
 * and then the type selects the success branch or the error branch. Any other type has no effect.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.JsonParser
import com.oplus.ai.sdk.multimodal.callback.GetPPTCategoryCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.GeneratePPTCategoryResult
import com.oplus.ai.sdk.multimodal.utils.AILogHelper

internal class PptCategoryResultHandler(private val callback: GetPPTCategoryCallback?) : (String, String) -> Unit {
    override fun invoke(callbackType: String, jsonString: String) {
        AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTCategoryResult callbackType: $callbackType")
        AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTCategoryResult jsonString: $jsonString")
        // Parsing happens before the type check, so the payload must be a JSON object even for
        // callback types that no branch handles.
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                val result = jsonObject.get("ret")?.asJsonObject
                // The data is passed on as a raw string rather than deserialized into a typed
                // result. A missing ret or data field gives an empty string.
                val responseStr = result?.get("data")?.asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT CALLBACK_ON_SUCCESS dataString: $responseStr")
                callback?.onSuccess(requestId, GeneratePPTCategoryResult(responseStr))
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
