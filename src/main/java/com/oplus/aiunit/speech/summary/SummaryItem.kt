/*
 * Builds and reads the JSON used for summaries. The getSummaryInputData overloads serialize a
 * SummaryInputData and leave any field they don't take empty. getInnerSummary and getErrorCode
 * read fields from a response string with JSONObject.
 */
package com.oplus.aiunit.speech.summary

import com.google.gson.Gson
import com.oplus.aiunit.core.protocol.common.ErrorCode
import org.json.JSONObject

fun getSummaryInputData(dialogContent: String): String {
    val body = SummaryInputData("", dialogContent, "")
    return Gson().toJson(body)
}

fun getSummaryInputData(dialogContent: String, innerSummary: String): String {
    val body = SummaryInputData("", dialogContent, innerSummary)
    return Gson().toJson(body)
}

fun getSummaryInputData(
    callId: String,
    dialogContent: String,
    innerSummary: String
): String {
    val body = SummaryInputData(callId, dialogContent, innerSummary)
    return Gson().toJson(body)
}

/**
 * Returns an empty string when data is null or has no data.extend object. Text that is not valid
 * JSON makes the JSONObject constructor throw JSONException.
 */
fun getInnerSummary(data: String?): String {
    if (data == null) {
        return ""
    }
    val gson = Gson()
    val jsonObject = JSONObject(data)
    val innerObject = jsonObject.optJSONObject("data")?.optJSONObject("extend")
    if (innerObject != null) {
        val extend = gson.fromJson(innerObject.toString(), CallSummaryRequest.Extend::class.java)
        if (extend != null) {
            return extend.innerSummary
        }
    }
    return ""
}

/**
 * Joins the items in queue order with no separator. Items from SummaryStream's dataPool each end
 * in a newline, so the lines stay apart.
 */
fun getDialogChunk(dialogList: ArrayDeque<String>): String {
    var chunk = ""
    if (dialogList.isNotEmpty()) {
        for (dialog in dialogList) {
            chunk += dialog
        }
    }
    return chunk
}

/**
 * Null or empty data gives the value of kErrorInvalidParam. Otherwise it returns the top-level
 * code, or 0 when that key is absent.
 */
fun getErrorCode(data: String?): Int {
    if (data == null || data == "") {
        return ErrorCode.kErrorInvalidParam.value()
    }
    val jsonObject = JSONObject(data)
    return jsonObject.optInt("code")
}
