/*
 * Helpers that serialize summary input with Gson, join buffered dialog chunks, and read the status
 * code or inner summary out of a JSON result string.
 */
package com.oplus.unified.summary.sdk.local

import com.google.gson.Gson
import com.oplus.aiunit.core.protocol.common.ErrorCode

import org.json.JSONObject

fun getSummaryInputData(callId: String, dialogContent: String, innerSummary: String): String = Gson().toJson(
    SummaryInputData(callId, dialogContent, innerSummary))

/**
 * The shorter overloads leave callId empty, and this one-argument form also leaves innerSummary
 * empty, in the JSON.
 */
fun getSummaryInputData(dialogContent: String): String = Gson().toJson(SummaryInputData(dialogContent = dialogContent))

fun getSummaryInputData(dialogContent: String, innerSummary: String): String =
    Gson().toJson(SummaryInputData(dialogContent = dialogContent, innerSummary = innerSummary))

/**
 * Joins chunks in deque order with no separator; an empty deque gives an empty string.
 */
fun getDialogChunk(dialogList: ArrayDeque<String>): String {
    var dialogContent = ""
    if (dialogList.isNotEmpty()) {
        // Merge dialog content
        for (content in dialogList) {
            dialogContent += content
        }
    }
    return dialogContent
}

fun getErrorCode(result: String?): Int {
    // Null or empty input returns the invalid-parameter code without parsing.
    if (result == null || result == "") {
        return ErrorCode.kErrorInvalidParam.value()
    }
    // A missing code key yields 0; malformed JSON makes the JSONObject constructor throw.
    return JSONObject(result).optInt("code")
}

fun getInnerSummary(summary: String?): String {
    var innerSummary = ""
    if (summary != null) {
        val gson = Gson()
        // Follows data.extend; if either object is missing the result stays empty, while malformed
        // JSON throws here.
        val extendObject = JSONObject(summary).optJSONObject("data")?.optJSONObject("extend")
        if (extendObject != null) {
            val extend = gson.fromJson(extendObject.toString(), CallSummaryRequest.Extend::class.java)
            if (extend != null) {
                innerSummary = extend.innerSummary
            }
        }
    }
    return innerSummary
}
