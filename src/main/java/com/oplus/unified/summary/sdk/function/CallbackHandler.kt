/*
 * Turns callback frames that arrive as FramePackage objects into calls on the SDK's callback
 * interfaces, and records each final outcome through DcsTrackingPoint. Each public handler passes
 * a lambda to handleCallback. That helper pulls the callback type and the JSON payload text out of
 * the frame. The lambda then switches on the type and uses Gson to read sessionId, error fields
 * and an optional extras map. Only the summary handler keeps state. sessionStates maps each
 * sessionId to timing and length counters, so that a finish can report first-output delay and
 * throughput. Exceptions raised while parsing a payload or inside a caller's callback are caught
 * and logged by handleCallback.
 */
package com.oplus.unified.summary.sdk.function

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.oplus.aiunit.core.FramePackage
import com.oplus.unified.summary.sdk.callback.IEntityCompositionCallback
import com.oplus.unified.summary.sdk.callback.IParseFileCallback
import com.oplus.unified.summary.sdk.callback.IShareCallback
import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import com.oplus.unified.summary.sdk.callback.ISummaryInitCallback
import com.oplus.unified.summary.sdk.callback.ISupportLanguageCallback
import com.oplus.unified.summary.sdk.callback.ITraceCallback
import com.oplus.unified.summary.sdk.common.RequestParamConstant
import com.oplus.unified.summary.sdk.dcsTrackingPoint.DcsTrackingPoint
import com.oplus.unified.summary.sdk.process.EntityCompositionData
import com.oplus.unified.summary.sdk.process.ShareLinkData
import com.oplus.unified.summary.sdk.process.SupportLanguageData
import com.oplus.unified.summary.sdk.utils.AILogHelper
import java.util.concurrent.ConcurrentHashMap

/**
 * 回调处理器 - 统一处理SDK回调
 */
object CallbackHandler {
    private const val TAG = "CallbackHandler"

    // 会话状态
    internal data class SessionState(
        var startTime: Long = -1L,
        var isFirstDataReceived: Boolean = false,
        var totalTokens: Long = 0L,
        var firstTokenTime: Long = -1L,
        var avgTokenSpeed: Long = -1L
    )

    // 存储会话状态
    private val sessionStates = ConcurrentHashMap<String, SessionState>()

    /**
     * 通用回调处理方法
     *
     * @param fp FramePackage对象
     * @param callback 回调处理器
     *
     * fp中包含callbackType和jsonResult信息
     */
    private fun handleCallback(fp: FramePackage?, callback: (String, String) -> Unit) {
        /**
         * A null frame returns at once, so the caller's callback is never invoked and nothing is
         * tracked.
         */
        val fp = fp ?: return

        /**
         * The callback type is read outside the try block, so an exception thrown here reaches the
         * caller instead of being logged.
         */
        val callbackType = fp.getParamStr(
            RequestParamConstant.KEY_UNIFIED_SUMMARY_CALLBACK_TYPE
        )
        try{
            // Every handler parses this text with asJsonObject, so a payload that is not a JSON
            // object throws inside the try below and is only logged.
            val jsonString = fp.getParamStr(
                "package::json_result"
            )

            // The try also covers the caller's own callback code. If that code throws, the rest of
            // the branch is skipped, including the tracking call and, for summaries, removal of
            // the session entry.
            callback(callbackType, jsonString)
        }catch (e: Exception){
            // A failure is only logged; no onError is delivered to the caller for a frame that
            // could not be decoded.
            AILogHelper.e(TAG,"${e.stackTraceToString()}" )
        }

    }

    /**
     * 处理初始化回调
     */
    fun handleInitCallback(framePackage: FramePackage?, callback: ISummaryInitCallback?) {

        // Only success and error types are acted on here; any other callback type falls through
        // the when and produces no callback and no tracking.
        handleCallback(framePackage) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            // A Gson instance and a Map<String, Any> TypeToken are built for every frame. With
            // this type, Gson turns JSON numbers inside extras into Double values.
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    // A missing bizTag becomes an empty string. An explicit JSON null throws on
                    // asString, and that exception is caught by handleCallback.
                    val bizTag = json.get("bizTag")?.asString ?: ""
                    // extras is decoded only when present and not JSON null, otherwise it stays
                    // null. An extras value that is not a JSON object makes fromJson throw.
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onSuccess(bizTag, extras)

                    // The init success event is tracked with bizTag in the session position and
                    // result code 0.
                    DcsTrackingPoint.getInstance().trackEventCommon(bizTag, "init_kit", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // A missing errorCode is reported as 100008 both to the callback and to
                    // tracking.
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "init_kit", errorCode)
                }
            }
        }
    }

    /**
     * Relays the streaming summary lifecycle (start, incremental data, finish, stop, error, upload
     * and cloud state) and measures each session in sessionStates. startTime is wall-clock millis,
     * firstTokenTime is the delay to the first data frame, totalTokens sums text lengths and
     * avgTokenSpeed is length per second. A -1 in any of these means the value was never measured.
     */
    fun handleGetSummaryCallback(fp: FramePackage?, callback: ISummaryCallback?) {
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            // Frames without a sessionId all share the empty-string key, so their counters mix
            // together.
            val sessionId = json.get("sessionId")?.asString ?: ""
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type

            // An entry is created for every callback type, including upload and cloud-state
            // frames. An entry created after a session has ended stays in the map until a later
            // finish, stop or error arrives for the same id.
            val sessionState = sessionStates.computeIfAbsent(sessionId) { SessionState() }

            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_START -> {
                    // Each SessionState is mutated only while holding its own monitor, because
                    // frames for one session may be handled on different threads through the
                    // shared ConcurrentHashMap.
                    synchronized(sessionState) { sessionState.startTime = System.currentTimeMillis() }
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onStart(sessionId, extras)
                }

                RequestParamConstant.CALLBACK_ON_DATA_AVAILABLE -> {
                    val jsonResult = json.get("jsonResult")?.asString ?: ""
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    // The caller receives the data before the metrics are updated. If the callback
                    // throws, this frame is neither timed nor counted.
                    callback?.onDataAvailable(sessionId, jsonResult, extras)

                    // Only the first data frame sets firstTokenTime. For example, a start at
                    // 10,000 ms followed by first data at 10,450 ms records 450.
                    synchronized(sessionState) {
                        if (!sessionState.isFirstDataReceived) {
                            sessionState.firstTokenTime = System.currentTimeMillis() - sessionState.startTime
                            sessionState.isFirstDataReceived = true
                        }
                    }

                    // 取 choices[0].delta.content 作为本次增量文本，解析失败时按原始结果计数
                    val result = try {
                        // Missing choices or an empty array leaves an empty string that adds 0 to
                        // the count. Malformed JSON, or a choices value that is not an array,
                        // throws and falls back to the whole raw jsonResult.
                        JsonParser.parseString(jsonResult)
                            .asJsonObject.getAsJsonArray("choices")?.takeIf { it.size() > 0 }
                            ?.get(0)?.asJsonObject?.getAsJsonObject("delta")?.get("content")?.asString.orEmpty()
                    } catch (e: Exception) {
                        jsonResult
                    }

                    try {
                        synchronized(sessionState) {
                            // Counts characters of the extracted text, not model tokens. Three
                            // frames carrying "Hi", "the" and "re" add 2 + 3 + 2 = 7.
                            sessionState.totalTokens += result.length
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                RequestParamConstant.CALLBACK_ON_FINISH -> {
                    val jsonResult = json.get("jsonResult")?.asString ?: ""
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onFinished(sessionId, jsonResult, extras)

                    synchronized(sessionState) {
                        // The duration is clamped to at least 1 ms so the division below never
                        // divides by zero. For example, 1200 characters over 3000 ms gives 1200 *
                        // 1000 / 3000 = 400 per second.
                        val duration = (System.currentTimeMillis() - sessionState.startTime).takeIf { it > 0 } ?: 1L
                        sessionState.avgTokenSpeed = (sessionState.totalTokens * 1000.0 / duration).toLong()
                    }

                    synchronized(sessionState) {
                        // Reading both metrics under the lock keeps them consistent with each
                        // other when they are reported.
                        DcsTrackingPoint.getInstance().trackEventSummary(sessionId, "getSummary", 0, sessionState.firstTokenTime, sessionState.avgTokenSpeed)
                    }
                    // The entry is removed so that a reused sessionId starts from a fresh
                    // SessionState.
                    sessionStates.remove(sessionId)
                }

                RequestParamConstant.CALLBACK_ON_STOP -> {
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onStop(sessionId, extras)
                    // A stop discards the metrics without sending any tracking event.
                    sessionStates.remove(sessionId)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    // An error is tracked with -1 for both first-output time and speed, whatever
                    // was measured so far.
                    DcsTrackingPoint.getInstance().trackEventSummary(sessionId, "getSummary", errorCode, -1L, -1L)
                    sessionStates.remove(sessionId)
                }

                RequestParamConstant.CALLBACK_ON_UPLOADING -> {
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onUploading(sessionId, extras)
                }

                RequestParamConstant.CALLBACK_ON_CLOUD_STATE -> {
                    // A missing state is passed on as 100008, the same default used for missing
                    // error codes; fileId may be null.
                    val state = json.get("state")?.asInt ?: 100008
                    val fileId = json.get("fileId")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onCloudState(sessionId, state, fileId, extras)
                }


            }
        }
    }

    /**
     * 处理分享链接回调
     */
    fun handleSummaryShareCallback(fp: FramePackage?, callback: IShareCallback?) {
        // Delivers the share-link result and tracks it as getShareLink. Here sessionId is read
        // inside each branch, not once up front.
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type

            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // getAsJsonObject returns null when data is absent, and Gson then gives a null
                    // ShareLinkData. A data value that is not an object throws instead.
                    val shareLinkDataJson = json.getAsJsonObject("data")
                    val shareLinkData =
                        gson.fromJson(shareLinkDataJson, ShareLinkData::class.java)
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onSuccess(sessionId, shareLinkData, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getShareLink", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getShareLink", errorCode)
                }

            }
        }
    }

    /**
     * 处理搜索文件片段回调
     */
    fun handleTraceOriginLocationCallback(fp: FramePackage?, callback: ITraceCallback?) {
        // Delivers the result of tracing a summary back to fragments of its source file, tracked
        // as trace_origin_location.
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type


            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val fileId = json.get("fileId")?.asString ?: ""
                    // A missing leafChunks gives an empty list. Each element must be a JSON
                    // primitive, otherwise asString throws and the whole frame is dropped.
                    val chunksArray = json.get("leafChunks")
                        ?.asJsonArray
                        ?.map { it.asString }
                        ?: emptyList()

                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onSuccess(sessionId, fileId, chunksArray, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "trace_origin_location", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "trace_origin_location", errorCode)
                }

            }
        }
    }

    /**
     * 处理获取支持语言回调
     */
    fun handleGetSupportLanguageCallback(fp: FramePackage?, callback: ISupportLanguageCallback?) {
        // Delivers the list of supported languages, tracked as getSupportLanguages, following the
        // same success and error layout as the share handler.
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type

            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // If data is absent, SupportLanguageData reaches the callback as null.
                    val supportLanguageDataJson = json.getAsJsonObject("data")
                    val supportLanguageData =
                        gson.fromJson(supportLanguageDataJson, SupportLanguageData::class.java)
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onSuccess(sessionId, supportLanguageData, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getSupportLanguages", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString

                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getSupportLanguages", errorCode)
                }

            }
        }
    }

    /**
     * 处理获取实体组合回调
     */
    fun handleEntityCompositionCallback(fp: FramePackage?, callback: IEntityCompositionCallback?) {
        // Delivers the entity-composition result, tracked as getEntityCombination. The payload is
        // decoded from data in the same way as the share and language handlers.
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type

            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val dataJson = json.getAsJsonObject("data")
                    val entityCompositionData =
                        gson.fromJson(dataJson, EntityCompositionData::class.java)
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onSuccess(sessionId, entityCompositionData, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getEntityCombination", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val errorCode =
                        json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId, errorCode, errorMsg, extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "getEntityCombination", errorCode)
                }

            }
        }
    }

    /**
     * 处理文件解析回调
     */
    fun handleParseFileCallback(fp: FramePackage?, callback: IParseFileCallback?) {
        // Handles file parsing, which can report upload progress and cloud state before its final
        // success or error. Only those final outcomes are tracked, under parseFile.
        handleCallback(fp) { callbackType, jsonString ->
            val json = JsonParser.parseString(jsonString).asJsonObject
            val gson = Gson()
            val mapType = object : TypeToken<Map<String, Any>>() {}.type

            when (callbackType) {
                RequestParamConstant.CALLBACK_ON_UPLOADING -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onUploading(sessionId, extras)
                }

                RequestParamConstant.CALLBACK_ON_CLOUD_STATE -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // An absent state is passed on as 100008. Unlike the summary handler's
                    // cloud-state branch, no fileId is forwarded here.
                    val state =
                        json.get("state")?.asInt ?: 100008
                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onCloudState(sessionId, state, extras)
                }

                RequestParamConstant.CALLBACK_ON_SUCCESS -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // taskID and jsonResult have no default and reach onSuccess as null when they
                    // are absent.
                    val taskID = json.get("taskID")?.asString
                    val jsonResult = json.get("jsonResult")?.asString

                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null

                    callback?.onSuccess(sessionId,taskID,jsonResult,extras)


                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "parseFile", 0)
                }

                RequestParamConstant.CALLBACK_ON_ERROR -> {
                    val sessionId = json.get("sessionId")?.asString ?: ""
                    // Errors follow the same pattern as the other handlers: 100008 for a missing
                    // code, a nullable message, and tracking with the error code.
                    val errorCode = json.get("errorCode")?.asInt ?: 100008
                    val errorMsg = json.get("errorMsg")?.asString

                    val extras = if (json.has("extras") && !json.get("extras").isJsonNull) {
                        gson.fromJson<Map<String, Any>>(json.get("extras"), mapType)
                    } else null
                    callback?.onError(sessionId,errorCode,errorMsg,extras)

                    DcsTrackingPoint.getInstance().trackEventCommon(sessionId, "parseFile", errorCode)

                }
            }
        }
    }
}
