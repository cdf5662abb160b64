/*
 * Fills the custom parameters and JSON body of an input slot for the client. Each setter first
 * records the method name under KEY_UNIFIED_SUMMARY_METHOD. The summary and parse setters then add
 * a business-type parameter derived from the request's subclass. Every setter serializes the
 * request with a new Gson instance into the JSON source.
 */
package com.oplus.unified.summary.sdk.function

import com.google.gson.Gson
import com.oplus.aiunit.core.base.AIContext
import com.oplus.unified.summary.sdk.common.BaseInputSlot
import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
import com.oplus.unified.summary.sdk.common.RequestParamConstant
import com.oplus.unified.summary.sdk.doc.DocParseRequest
import com.oplus.unified.summary.sdk.doc.DocSummaryRequest
import com.oplus.unified.summary.sdk.mindmap.MindMapRequest
import com.oplus.unified.summary.sdk.model.CommonObject
import com.oplus.unified.summary.sdk.speech.SpeechSummaryRequest
import com.oplus.unified.summary.sdk.text.TextRequest
import com.oplus.unified.summary.sdk.utils.AILogHelper

/**
 *  SummaryInputSlot 相关
 */
class SummaryInputSlot(context: AIContext) : BaseInputSlot(context) {
    /**
     * Maps the summary request's subclass to its business constant; for example, a MindMapRequest
     * sends SUMMARY_BUSINESS_MIND_MAP. An unmatched subclass still sets the key, with an empty
     * value.
     */
    private fun addBusinessType(request: BaseSummaryRequest) {
        val businessType = when(request) {
            is MindMapRequest -> RequestParamConstant.SUMMARY_BUSINESS_MIND_MAP
            is DocSummaryRequest -> RequestParamConstant.SUMMARY_BUSINESS_DOCUMENT
            is TextRequest -> RequestParamConstant.SUMMARY_BUSINESS_TEXT
            is SpeechSummaryRequest -> RequestParamConstant.SUMMARY_BUSINESS_SPEECH
            else -> {
                ""
            }
        }
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_BUSINESS, businessType)
    }

    /**
     * Only DocParseRequest has a parse business type; other parse requests get an empty value
     * under the same key.
     */
    private fun addParseType(request: BaseParseRequest) {
        val businessType = when(request) {
            is DocParseRequest -> RequestParamConstant.SUMMARY_BUSINESS_DOC_PARSE
            else -> {
                ""
            }
        }
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_BUSINESS, businessType)
    }

    fun setInputCommonObject(commonObject: CommonObject?, method: String) {
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_METHOD, method)
        // A null commonObject serializes as the Gson text "null" rather than failing.
        val jsonString = Gson().toJson(commonObject)
        AILogHelper.i(TAG,
            "method = $method, setInputCommonObject jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    fun setInputRequestData(request: BaseSummaryRequest?, method: String) {
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_METHOD, method)
        // The business type is skipped for a null request, which still serializes as "null".
        request?.let { addBusinessType(it) }

        val jsonString = Gson().toJson(request)
        AILogHelper.i(TAG,
            "method = $method, setInputRequestData jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    fun setParseRequestData(request: BaseParseRequest?, method: String) {
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_METHOD, method)
        request?.let { addParseType(it) }

        val jsonString = Gson().toJson(request)
        AILogHelper.i(TAG,
            "method = $method, setInputRequestData jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    /**
     * Process requests get only the method parameter and the JSON body, with no business type and
     * no log line.
     */
    fun setProcessRequestData(request: BaseProcessRequest?, method: String) {
        setCustomParam(RequestParamConstant.KEY_UNIFIED_SUMMARY_METHOD, method)

        val jsonString = Gson().toJson(request)
        setJsonSource(jsonString)
    }

    companion object {
        const val TAG = "SummaryInputSlot"
    }
}
