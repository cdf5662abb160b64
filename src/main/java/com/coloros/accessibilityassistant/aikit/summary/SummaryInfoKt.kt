/*
 * Converts summary records between the flat JSON form and SummaryInfo, and builds fresh records
 * for a summary session. parseSummaryInfo reads the JSON into an untyped map and picks each field
 * by key, while buildJson writes the same keys back. The "reference" field is itself a JSON string
 * holding a nested list on both sides, and errorCode travels as a string. createSummaryInfo keeps
 * a session id and start time across retries and gives each retry its own request id.
 */
@file:JvmName("SummaryInfoKt")

package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.translate.engine.callsummary.data.Ref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID

/**
 * Returns null only for null or empty input; malformed JSON is logged and yields a SummaryInfo
 * with empty strings and null fields, because the map falls back to empty.
 */
internal fun parseSummaryInfo(json: String?): SummaryInfo? {
    if (json.isNullOrEmpty()) {
        return null
    }
    val map: Map<String, Any?> = runCatching {
        Gson().fromJson<Map<String, Any?>?>(json, object : TypeToken<Map<String, Any?>>() {}.type)
    }.onFailure {
        LogUtils.error("GsonUtils", it.localizedMessage)
    }.getOrElse { LinkedHashMap() } ?: LinkedHashMap()
    // Reference is expected as a string holding JSON, matching buildJson; if it arrives as a real
    // JSON array, the cast fails and reference becomes null.
    val reference = map["reference"] as? String
    val referenceList = if (reference.isNullOrEmpty()) {
        null
    } else {
        // An unparseable reference string gives an empty list, so null means absent or empty while
        // an empty list can mean the nested parse failed.
        runCatching {
            Gson().fromJson<List<List<Ref>>>(reference, object : TypeToken<List<List<Ref>>>() {}.type)
        }.onFailure {
            LogUtils.error("GsonUtils", it.localizedMessage)
        }.getOrElse { emptyList() }
    }
    // Gson reads untyped JSON numbers as Double
    return SummaryInfo(
        sceneName = (map["sceneName"] as? String).orEmpty(),
        sessionId = (map["sessionId"] as? String).orEmpty(),
        requestId = (map["requestId"] as? String).orEmpty(),
        origin = (map["origin"] as? String).orEmpty(),
        title = (map["title"] as? String).orEmpty(),
        themeCode = (map["themeCode"] as? Double)?.toLong(),
        themeType = (map["themeType"] as? Double)?.toInt(),
        summary = map["summary"] as? String,
        entityCombine = map["entityCombine"] as? String,
        reference = referenceList,
        errorCode = (map["errorCode"] as? String)?.toIntOrNull(),
        errorMsg = map["errorMsg"] as? String,
        startTime = (map["startTime"] as? Double)?.toLong(),
        updateTime = (map["updateTime"] as? Double)?.toLong(),
        likeStatus = map["likeStatus"] as? String,
        summaryLanguage = map["summaryLanguage"] as? String
    )
}

/**
 * Works on a null receiver, in which case every key maps to null. errorCode is written as a string
 * so that parseSummaryInfo's toIntOrNull reads it back.
 */
internal fun SummaryInfo?.buildJson(): String {
    val content = mapOf(
        "sceneName" to this?.sceneName,
        "sessionId" to this?.sessionId,
        "requestId" to this?.requestId,
        "origin" to this?.origin,
        "themeCode" to this?.themeCode,
        "themeType" to this?.themeType,
        "title" to this?.title,
        "summary" to this?.summary,
        "entityCombine" to this?.entityCombine,
        "reference" to JsonUtils.toJson(this?.reference),
        "errorCode" to this?.errorCode?.toString(),
        "errorMsg" to this?.errorMsg,
        "startTime" to this?.startTime,
        "updateTime" to this?.updateTime,
        "likeStatus" to this?.likeStatus,
        "summaryLanguage" to this?.summaryLanguage,
        "extend" to null,
    )
    return JsonUtils.toJson(content)
}

/**
 * Example: sceneName "s", no lastSessionId, retryCount 0 gives sessionId = requestId = one new
 * UUID and updateTime = startTime = now. A retry with lastSessionId "a", retryCount 1 and
 * lastStartTime 1000 gives sessionId "a", a new requestId, startTime 1000 and updateTime now.
 */
internal fun createSummaryInfo(
    sceneName: String,
    origin: String,
    lastSessionId: String? = null,
    retryCount: Int = 0,
    lastStartTime: Long = 0L
): SummaryInfo {
    val curSessionId = lastSessionId ?: UUID.randomUUID().toString()
    val requestId = if (retryCount > 0) {
        UUID.randomUUID().toString()
    } else {
        curSessionId
    }
    // Zero or negative means no earlier start time, so a new session starts at the current clock.
    val startTime = if (lastStartTime > 0L) {
        lastStartTime
    } else {
        System.currentTimeMillis()
    }
    // Only retries move updateTime past startTime.
    val updateTime = if (retryCount > 0) {
        System.currentTimeMillis()
    } else {
        startTime
    }
    LogUtils.debug("SummaryInfo", "getDataSource: sessionId= ${lastSessionId} curSessionId= ${curSessionId} requestId= ${requestId} retryCount= ${retryCount}")
    return SummaryInfo(
        sceneName = sceneName,
        sessionId = curSessionId,
        requestId = requestId,
        origin = origin,
        startTime = startTime,
        updateTime = updateTime,
    )
}
