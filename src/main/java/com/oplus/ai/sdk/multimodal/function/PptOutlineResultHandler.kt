/*
 * Dispatches streamed callback messages for a PPT outline request to a GetPPTOutlineCallback. Each
 * call carries one event type and one JSON object. Start, data, toast, finish, stop and error
 * events each map to the matching callback method. The handler keeps no state between calls, so
 * events reach the callback in whatever order the sender delivers them, and unknown types are
 * ignored.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.JsonParser
import com.oplus.ai.sdk.multimodal.callback.GetPPTOutlineCallback
import com.oplus.ai.sdk.multimodal.callback.GetPPTOutlineMessageData
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.utils.AILogHelper

/**
 * Because the class is a (String, String) -> Unit, one instance can serve every event of a
 * request. A null callback silently drops them all.
 */
internal class PptOutlineResultHandler(private val callback: GetPPTOutlineCallback?): (String, String) -> Unit {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonObject = JsonParser.parseString(jsonString).asJsonObject
        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_START -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTOutlineResult CALLBACK_ON_START requestId:$requestId")
                callback?.onStart(requestId)
            }
            RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                // The contents string of each data event is wrapped in GetPPTOutlineMessageData. A
                // missing field yields empty content rather than an error.
                val content = jsonObject.get("contents")?.asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTOutlineResult CALLBACK_ON_DATA_AVAILABLE content:$content")
                val outlineMessageData = GetPPTOutlineMessageData(content)
                callback?.onDataAvailable(requestId, outlineMessageData)
            }
            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                // Here errorCode must be present. requestId and errorMsg fall back to
                // empty.
                val errorCode = jsonObject.get("errorCode").asInt
                val errorMsg = jsonObject.get("errorMsg")?.asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTOutlineResult CALLBACK_ON_ERROR errorCode:$errorCode")
                callback?.onError(requestId, CallbackHandler.pptGenerateErrorCodeMap(errorCode), errorMsg)
            }
            RequestParamConstant.CALLBACK_ON_TOAST -> {
                // Toast messages carry no requestId. Their numeric code must be present, and it
                // goes through the same error code mapping as onError.
                val code = jsonObject.get("code").asInt
                val content = jsonObject.get("contents")?.asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTOutlineResult CALLBACK_ON_TOAST content:$content")
                val outlineMessageData = GetPPTOutlineMessageData(content)
                callback?.onToast(CallbackHandler.pptGenerateErrorCodeMap(code), outlineMessageData)
            }
            RequestParamConstant.CALLBACK_ON_FINISH -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                // finishReason is read without a null-safe call, so this field must be present for
                // this branch.
                val finishReason = jsonObject.get("finishReason").asString ?: ""
                AILogHelper.i(MultimodalClient.TAG, "GPPT handleGetPPTOutlineResult CALLBACK_ON_FINISH finishReason:$finishReason")
                callback?.onFinished(requestId, finishReason)
            }
            RequestParamConstant.CALLBACK_ON_STOP -> {
                val requestId = jsonObject.get("requestId")?.asString ?: ""
                callback?.onStop(requestId)
            }
        }
    }
}
