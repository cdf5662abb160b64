/*
 * Forwards an init result, given as a callback type and a JSON string, to a KitInitCallback:
 * onSuccess takes no arguments, while onError receives errorCode and an optional errorMsg.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.JsonParser
import com.oplus.ai.sdk.multimodal.callback.KitInitCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant

internal class KitInitResultHandler(private val callback: KitInitCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val jsonElement = JsonParser.parseString(jsonString)
        val mainObj = jsonElement.asJsonObject

        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                this.callback?.onSuccess()
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                // errorCode must be present, since a missing field makes get return null and asInt
                // throw.
                val errorCode = mainObj.get("errorCode").asInt

                val errorMsg =
                    if (mainObj.get("errorMsg") != null) mainObj.get("errorMsg").asString else null

                this.callback?.onError(errorCode, errorMsg)
            }
        }
    }
}
