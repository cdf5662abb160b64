/*
 * Routes a theme-query response to an IHttpRequestCallback according to its callback type. On
 * success, the "ret" object is decoded with the TypeToken from ThemeWritingQueryThemeResultType
 * and passed to onSuccess. On error, the code and message are passed to onError. Any other type is
 * ignored, and a missing requestId becomes an empty string.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.oplus.ai.sdk.multimodal.callback.IHttpRequestCallback
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.result.ThemeWritingQueryThemeResult

/**
 * 写作主题查询回调
 */
internal class ThemeWritingQueryThemeResultHandler(private val callback: IHttpRequestCallback?) :
    Function2<String, String, Unit> {
    override fun invoke(callbackType: String, jsonString: String) {
        val json = JsonParser.parseString(jsonString).asJsonObject
        when (callbackType) {
            RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                val requestId = json["requestId"]?.asString.orEmpty()
                val bean = json["ret"]
                // If "ret" is absent, bean is null, Gson returns null, and onSuccess receives a
                // null result.
                val result = Gson().fromJson<ThemeWritingQueryThemeResult>(
                    bean?.asJsonObject,
                    ThemeWritingQueryThemeResultType().type
                )
                callback?.onSuccess(requestId, result)
            }

            RequestParamConstant.CALLBACK_ON_ERROR -> {
                val requestId = json["requestId"]?.asString.orEmpty()
                // "errorCode" must be present, while errorMsg may be null.
                val errorCode = json["errorCode"].asInt
                val errorMsg = json["errorMsg"]?.asString
                callback?.onError(requestId, errorCode, errorMsg)
            }
        }
    }
}
