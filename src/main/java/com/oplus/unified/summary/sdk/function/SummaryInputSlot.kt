package com.oplus.unified.summary.sdk.function

import com.google.gson.Gson
import com.oplus.aiunit.core.base.AIContext
import com.oplus.unified.summary.sdk.common.BaseInputSlot
import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.BaseProcessRequest
import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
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
     * Maps the request subclass to a business tag. Any other subclass still sets the parameter,
     * with an empty string.
     */
    private fun addBusinessType(request: BaseSummaryRequest) {
        val businessType = when(request) {
            is MindMapRequest -> "BusinessMindMap"
            is DocSummaryRequest -> "business_document"
            is TextRequest -> "business_text"
            is SpeechSummaryRequest -> "business_speech"
            else -> {
                ""
            }
        }
        setCustomParam("custom::unified_summary_business", businessType)
    }

    private fun addParseType(request: BaseParseRequest) {
        val businessType = when(request) {
            is DocParseRequest -> "business_doc_parse"
            else -> {
                ""
            }
        }
        // This shares its key with addBusinessType, so a parse request sends only its parse tag.
        setCustomParam("custom::unified_summary_business", businessType)
    }

    fun setInputCommonObject(commonObject: CommonObject?, method: String) {
        // The method is recorded before the payload, so it is present even when the request is
        // null.
        setCustomParam("custom::unified_summary_method", method)
        val jsonString = Gson().toJson(commonObject)
        AILogHelper.i(TAG,
            "method = $method, setInputCommonObject jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    fun setInputRequestData(request: BaseSummaryRequest?, method: String) {
        setCustomParam("custom::unified_summary_method", method)
        // A null request skips the business type. Gson then serialises null as the string "null".
        request?.let { addBusinessType(it) }

        val jsonString = Gson().toJson(request)
        AILogHelper.i(TAG,
            "method = $method, setInputRequestData jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    fun setParseRequestData(request: BaseParseRequest?, method: String) {
        setCustomParam("custom::unified_summary_method", method)
        request?.let { addParseType(it) }

        val jsonString = Gson().toJson(request)
        AILogHelper.i(TAG,
            "method = $method, setInputRequestData jsonString = $jsonString")
        setJsonSource(jsonString)
    }

    /**
     * Unlike the other setters, this one sets no business type and does not log the payload.
     */
    fun setProcessRequestData(request: BaseProcessRequest?, method: String) {
        setCustomParam("custom::unified_summary_method", method)

        val jsonString = Gson().toJson(request)
        setJsonSource(jsonString)
    }

    companion object {
        const val TAG = "SummaryInputSlot"
    }
}
