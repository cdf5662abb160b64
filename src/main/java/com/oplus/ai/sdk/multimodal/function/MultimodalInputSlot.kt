/*
 * Packs one call into an input slot. Each setter stores the method name under
 * KEY_MULTIMODAL_METHOD and sets the Gson JSON of the given object as the JSON source. The three
 * setters differ only in parameter type and log text.
 */
package com.oplus.ai.sdk.multimodal.function

import com.google.gson.Gson
import com.oplus.ai.sdk.multimodal.common.BaseInputSlot
import com.oplus.ai.sdk.multimodal.common.RequestParamConstant
import com.oplus.ai.sdk.multimodal.model.CommonObject
import com.oplus.ai.sdk.multimodal.model.KitInitParam
import com.oplus.ai.sdk.multimodal.request.BaseRequest
import com.oplus.ai.sdk.multimodal.utils.AILogHelper
import com.oplus.aiunit.core.base.AIContext

class MultimodalInputSlot(context: AIContext) : BaseInputSlot(context) {
    fun setInputRequestData(requestData: BaseRequest?, method: String) {
        setCustomParam(RequestParamConstant.KEY_MULTIMODAL_METHOD, method)
        // A new Gson instance is built on every call. A null argument serialises to the text null,
        // which is still set as the source.
        val requestStr: String = Gson().toJson(requestData)
        AILogHelper.i(TAG, "method = $method, setInputRequestData")
        setJsonSource(requestStr)
    }

    fun setInputCommonObject(requestData: CommonObject?, method: String) {
        setCustomParam(RequestParamConstant.KEY_MULTIMODAL_METHOD, method)
        val requestStr: String = Gson().toJson(requestData)
        AILogHelper.i(TAG, "method = $method, setInputCommonObject")
        setJsonSource(requestStr)
    }

    fun setInputKitInitParam(requestData: KitInitParam?, method: String) {
        setCustomParam(RequestParamConstant.KEY_MULTIMODAL_METHOD, method)
        val requestStr: String = Gson().toJson(requestData)
        AILogHelper.i(TAG, "method = $method, setInputKitInitParam")
        setJsonSource(requestStr)
    }

    companion object {
        const val TAG: String = "MultimodalInputSlot"
    }
}
