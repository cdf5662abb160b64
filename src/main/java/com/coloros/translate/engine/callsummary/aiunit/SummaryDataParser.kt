/*
 * Turns AI unit responses into callbacks, either on a SummaryCallback for summaries or on an
 * IEntityCombineListener for entity combining, and maps service error codes to SummaryErrorCode
 * values. Streamed start responses come one line at a time. An "event:" line stores the event name
 * for its call id in a shared map, and a later "data:" line for the same call is delivered under
 * that stored name. So for each call, event lines must come before their data lines. Parse
 * failures are caught and sent to the same error callbacks.
 */
package com.coloros.translate.engine.callsummary.aiunit

import android.os.RemoteException
import androidx.annotation.Keep
import com.coloros.translate.engine.IEntityCombineListener
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.coloros.accessibilityassistant.utils.JsonUtils
import app.util2.LogUtils as Logger
import errorcode.SummaryErrorCode as ResultCode
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class SummaryDataParser(private val callback: SummaryCallback) {
    /**
     * Maps each call id to the last event name seen for it; the map is created on first use and
     * entries stay until clearEventCache.
     */
    private val eventCache by lazy { ConcurrentHashMap<String, String>() }

    /**
     * Malformed JSON, like any other parse failure, becomes null.
     */
    private fun <T> jsonToBean(json: String, type: Type): T? {
        return try {
            JsonUtils.fromJson(json, type)
        } catch (e: JsonSyntaxException) {
            // Logs the error and returns null, so callers can skip bad input with an elvis
            // operator.
            Logger.error(TAG, "jsonToBean error ${e.message}")
            null
        }
    }

    @Throws(RemoteException::class)
    private fun reportErrorStatus(errorCode: Int, errorMsg: String?, listener: IEntityCombineListener) {
        // Maps entity-combine error codes; for example 100007 becomes
        // ENTITY_COMBINE_NET_TIMEOUT_ERROR, and an unlisted code such as 123 becomes
        // ENTITY_COMBINE_ERROR_OTHER.
        val rc = when (errorCode) {
            100006 -> ResultCode.SUMMARY_CLIENT_ERROR
            100007 -> ResultCode.ENTITY_COMBINE_NET_TIMEOUT_ERROR
            100008 -> ResultCode.ENTITY_COMBINE_CLIENT_NET_ERROR
            -30002 -> ResultCode.ENTITY_COMBINE_INVOKE_THIRD_ERROR
            200001 -> ResultCode.ENTITY_COMBINE_PARAM_INVALID
            200003 -> ResultCode.ENTITY_COMBINE_EXTRACT_ERROR
            900 -> ResultCode.SUMMARY_LOW_MEMORY_ERROR
            -30003 -> ResultCode.SUMMARY_CONTENT_SAFETY
            else -> ResultCode.ENTITY_COMBINE_ERROR_OTHER
        }
        // The message keeps the service's own code and text, for example "... in AiUnit, origin:
        // [100007, timeout]".
        listener.onStatus(rc.code, "${rc.message} in AiUnit, origin: [$errorCode, $errorMsg]")
    }

    @Throws(RemoteException::class)
    fun parseEntityCombineResponse(data: String?, entityListener: IEntityCombineListener) {
        try {
            // A null data value throws here and is reported by the catch block as
            // SUMMARY_ERROR_OTHER; a body with no "code" field uses DEFAULT_FAILURE's code.
            val response = JSONObject(data!!)
            val code = response.optInt("code", ResultCode.DEFAULT_FAILURE.code)
            val message = response.optString("message", ResultCode.DEFAULT_FAILURE.message)
            if (code != ResultCode.SUCCESS.code) {
                reportErrorStatus(code, message, entityListener)
            } else {
                // On success the whole raw JSON string is passed on, not just one field.
                entityListener.onSummaryResult(data)
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "parseSummaryDataResponse error: $e")
            entityListener.onStatus(
                ResultCode.SUMMARY_ERROR_OTHER.code, "parse entity combine data failure: $e"
            )
        }
    }

    fun parseStartSummaryResponse(data: String?) {
        // If data parses as SummaryData, its callId and stream replace these defaults; otherwise
        // the raw data string is treated as the stream line itself.
        var callId: String = DEFAULT_CALL_ID
        var needParseData = data
        data?.let {
            val type = object : TypeToken<SummaryData>() {}.type
            // return@let only leaves the let block, so parsing goes on with the defaults.
            val summaryData: SummaryData = jsonToBean(it, type) ?: return@let
            callId = summaryData.callId
            needParseData = summaryData.stream
        }
        try {
            val streamData = needParseData?.trim()
            if (streamData.isNullOrBlank()) return
            // Stream lines: "event:" remembers the current event per call, "data:" carries its payload
            when {
                streamData.startsWith("event:") -> {
                    // substring(6) removes the six characters of "event:"; for example "event:
                    // finish" stores "finish".
                    eventCache[callId] = streamData.substring(6).trim()
                    Logger.debug(TAG, "parseStartSummaryResponse, streamEvent = ${eventCache[callId]}")
                }
                streamData.startsWith("data:") -> {
                    // substring(5) removes the five characters of "data:".
                    val json = streamData.substring(5).trim()
                    val event = eventCache[callId]
                    // Uses the non-short-circuit "or", so both checks run; a data line with no
                    // stored event for this call is dropped.
                    if (event.isNullOrEmpty() or json.isEmpty()) {
                        Logger.warn(
                            TAG, "parseStartSummaryResponse, data or event is null, event = ${eventCache[callId]}"
                        )
                        return
                    }
                    Logger.debug(
                        TAG, "parseStartSummaryResponse, event = ${eventCache[callId]}, data = ${json.length}, " +
                            "detail = ${if (Logger.isDebuggable()) json else ""}"
                    )
                    // Payloads of error and streamAbort events are read as code/message JSON; if
                    // the code equals success, nothing is reported.
                    if (eventCache[callId] == "error" || eventCache[callId] == "streamAbort") {
                        val response = JSONObject(json)
                        val code = response.optInt("code", ResultCode.DEFAULT_FAILURE.code)
                        val message = response.optString("message", ResultCode.DEFAULT_FAILURE.message)
                        if (code != ResultCode.SUCCESS.code) {
                            reportSummaryError(callId, code, message)
                        }
                    } else {
                        // Any other event passes the raw payload on together with its stored event
                        // name.
                        callback.onSummaryData(callId, eventCache[callId]!!, json)
                    }
                }
                else -> {
                    Logger.debug(TAG, "parseStartSummaryResponse, data = ${streamData.length}")
                    // A line that starts with neither prefix is reported as a stream parse error,
                    // with the line text as the message.
                    callback.onSummaryError(callId, ResultCode.SUMMARY_ERROR_STREAM_PARSE.code, streamData.trim())
                }
            }
        } catch (e: Throwable) {
            // Malformed JSON inside an error payload ends up here, as do failures thrown by the
            // callbacks.
            Logger.error(TAG, "parseStartSummaryResponse, error: $e")
            callback.onSummaryError(callId, ResultCode.SUMMARY_ERROR_OTHER.code, "parse start summary failure: $e")
        }
    }

    /**
     * Only the setSummaryData action produces a success callback; other actions that succeed
     * report nothing.
     */
    fun parseSummaryDataResponse(callId: String?, data: String?, action: String?) {
        try {
            val response = JSONObject(data!!)
            val code = response.optInt("code", ResultCode.DEFAULT_FAILURE.code)
            val message = response.optString("message", ResultCode.DEFAULT_FAILURE.message)
            if (code != ResultCode.SUCCESS.code) {
                reportSummaryError(callId, code, message, action)
            } else if (action == ACTION_SET_SUMMARY_DATA) {
                // optString returns an empty string when "data" is missing; the value is delivered
                // under the event name "extend".
                val extend = response.optString("data")
                callback.onSummaryData(callId ?: DEFAULT_CALL_ID, "extend", extend)
            }
        } catch (e: Throwable) {
            Logger.error(TAG, "parseSummaryDataResponse error: callId=$callId, $e")
            callback.onSummaryError(callId, ResultCode.SUMMARY_ERROR_OTHER.code, "parse summary data failure: $e")
        }
    }

    fun reportSummaryError(
        callId: String?, errorCode: Int, errorMessage: String? = null, action: String? = null
    ) {
        // 100005 depends on the action. With "setSummaryData" it maps to the HTTP text-limit code;
        // stream errors pass no action and get SUMMARY_TEXT_LIMIT_ERROR. 100001 and 22 both map to
        // SUMMARY_PARAM_INVALID.
        val code = when (errorCode) {
            100010 -> ResultCode.SUMMARY_ABORT_STREAM
            100004 -> ResultCode.SUMMARY_SERVER_ERROR
            100005 -> if (action == ACTION_SET_SUMMARY_DATA) ResultCode.SUMMARY_TEXT_LIMIT_ERROR_HTTP
                else ResultCode.SUMMARY_TEXT_LIMIT_ERROR
            100003 -> ResultCode.SUMMARY_SUMMARIZE_DATA_ERROR
            100009 -> ResultCode.SUMMARY_NO_DATA_ERROR
            100001, 22 -> ResultCode.SUMMARY_PARAM_INVALID
            100002 -> ResultCode.SUMMARY_AUTH_FAIL
            100006, 305 -> ResultCode.SUMMARY_CLIENT_ERROR
            100007 -> ResultCode.SUMMARY_NET_TIMEOUT_ERROR
            100008 -> ResultCode.SUMMARY_CLIENT_NET_ERROR
            -30003 -> ResultCode.SUMMARY_CONTENT_SAFETY
            30002 -> ResultCode.SUMMARY_CONTENT_SAFETY_EXPORT
            900 -> ResultCode.SUMMARY_LOW_MEMORY_ERROR
            901 -> ResultCode.SUMMARY_LOW_BATTERY_ERROR
            902 -> ResultCode.SUMMARY_POWER_SAVE_MODEL_ERROR
            903 -> ResultCode.SUMMARY_OVERLOAD_ERROR
            904 -> ResultCode.SUMMARY_HIGH_TEMPERATURE
            3000803 -> ResultCode.SUMMARY_NO_RECOGNIZE_LANGUAGE
            3000804 -> ResultCode.SUMMARY_NOT_SUPPORT_LANGUAGE
            else -> ResultCode.SUMMARY_ERROR_OTHER
        }
        callback.onSummaryError(callId, code.code, "${code.message} in AiUnit, origin: [$errorCode, $errorMessage]")
    }

    fun clearEventCache() {
        // Clears the events of every call; after this, a data line is dropped until a new event
        // line arrives for its call.
        eventCache.clear()
    }

    @Keep
    data class SummaryData(
        val callId: String, val stream: String
    )

    companion object {
        private const val TAG = "SummaryDataParser"
        /**
         * Used as the call id when the input has none, so events without an id all share one cache
         * entry.
         */
        private const val DEFAULT_CALL_ID = "default_call_id"
        private const val ACTION_SET_SUMMARY_DATA = "setSummaryData"
    }
}
