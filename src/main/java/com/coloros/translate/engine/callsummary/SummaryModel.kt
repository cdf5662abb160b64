/*
 * Turns AIServiceEngineRequest objects into typed summary, parse, share-link and
 * entity-combination calls on UnifiedSummaryKit, and relays the kit's callbacks to the listeners
 * the caller supplies. Almost every public entry point calls initKit with the same init param
 * first, and builds and sends its request only from the success callback; most of this work runs
 * on a coroutine scope held in the companion. Streamed chunks are parsed with Gson into SSEData.
 * Any theme info in them rewrites the theme list in KitThemeManager and a companion-level cached
 * version, which later requests use as their default theme version. A PDF or document goes through
 * two steps: traceSourceParse parses the file, then traceSourceResult asks for a summary that
 * refers to the parse's task id. A separate callback, registered at construction, handles the
 * kit's offline summary events, because getSummaryBefore is called without a callback of its own.
 */
package com.coloros.translate.engine.callsummary

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.DeviceLocaleUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.framework.database.KitThemeManager
import com.coloros.translate.engine.callsummary.data.AIServiceEngineRequest
import com.coloros.translate.engine.callsummary.data.SSEData
import com.coloros.translate.engine.callsummary.data.SSEFinishData
import com.coloros.translate.engine.callsummary.data.ThemeInfo
import com.coloros.translate.engine.callsummary.data.TipResponse
import com.google.gson.Gson
import com.oplus.ai.sdk.multimodal.MultimodalKit
import com.oplus.unified.summary.sdk.UnifiedSummaryKit
import com.oplus.unified.summary.sdk.callback.IEntityCompositionCallback
import com.oplus.unified.summary.sdk.callback.IParseFileCallback
import com.oplus.unified.summary.sdk.callback.IShareCallback
import com.oplus.unified.summary.sdk.callback.ISummaryCallback
import com.oplus.unified.summary.sdk.callback.ISummaryInitCallback
import com.oplus.unified.summary.sdk.common.BaseContent
import com.oplus.unified.summary.sdk.common.BaseParseRequest
import com.oplus.unified.summary.sdk.common.BaseSummaryRequest
import com.oplus.unified.summary.sdk.common.SummaryInitParam
import com.oplus.unified.summary.sdk.doc.DocParseRequest
import com.oplus.unified.summary.sdk.doc.DocSummaryRequest
import com.oplus.unified.summary.sdk.process.EntityCompositionData
import com.oplus.unified.summary.sdk.process.EntityCompositionRequest
import com.oplus.unified.summary.sdk.process.ShareLinkData
import com.oplus.unified.summary.sdk.process.ShareLinkRequest
import com.oplus.unified.summary.sdk.speech.SpeechSummaryRequest
import com.oplus.unified.summary.sdk.text.TextRequest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * AI Voice Note Model
 *
 * @param context Context instance
 * @param initEnabled Whether to initialize SummaryModel at init
 * @param appTagSuffix Suffix for app tag
 */
class SummaryModel(
    private val context: Context,
    private val initEnabled: Boolean = true,
    private val appTagSuffix: String = ""
) {

    /**
     * Receives the events of every in-flight request and of the offline callback, so a receiver
     * can tell them apart only by sessionId. destroy sets it to null, and events that arrive after
     * that are dropped.
     */
    private var listener: SummaryListener? = null
    /**
     * Receives only the raw "getSummaryResult" string that the offline callback's onUploading
     * finds in its extras.
     */
    private var processCallback: SummaryMessageListener? = null
    /**
     * One kit per model handles init, summaries, parsing, share links, entity combination,
     * stopping and release.
     */
    private val summaryKit = UnifiedSummaryKit(context)
    private val multimodalKit = MultimodalKit(context)
    private val gson = Gson()
    /**
     * Works like the callback in launchGetSummary, with three differences: onDataAvailable passes
     * null for language and theme info, it never updates the theme version, and onUploading sends
     * data to processCallback instead of calling listener.onStart.
     */
    private val offlineCallback = object : ISummaryCallback {
        override fun onCloudState(sessionId: String, state: Int, fileId: String?, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "CloudState: sessionId=$sessionId, state=$state, fileId=$fileId, extras=$extras")
        }

        override fun onDataAvailable(sessionId: String, jsonResult: String, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "onDataAvailable: sessionId=$sessionId, jsonResult=${jsonResult.length}")
            val ssedata = parseSseData(jsonResult)
            // Sends the delta content of the first choice. The content is null when the JSON fails
            // to parse or has no choices list.
            listener?.onTheme(sessionId, ssedata?.choices?.get(0)?.delta?.content,null,null)
        }

        override fun onError(sessionId: String, code: Int, message: String?, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "parseFile-getSummary onError: sessionId=$sessionId, code=$code, msg=$message, extras=$extras")
            // Errors reach the listener as progress with stage "summary", the same stage the
            // online path uses.
            listener?.onProgress(sessionId, "summary", code, message,extras)
        }

        override fun onFinished(sessionId: String, jsonResult: String, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "onFinished: sessionId=$sessionId,jsonResult=${jsonResult.length}")
            // The listener gets the raw JSON and also its parsed form. The parsed form is null
            // when Gson fails, so the raw string is always there as a fallback.
            listener?.onFinish(sessionId, jsonResult, parseFinishData(jsonResult))
        }

        override fun onStart(sessionId: String, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "onStart: sessionId=$sessionId, extras=$extras")
            // The tip JSON comes from extras under TipResponse.EXTRA_KEY. If the entry is missing
            // or is not a String, the cast gives null, and onTip is called with a null tip.
            val response = parseTipResponse(extras?.get(TipResponse.EXTRA_KEY) as? String)
            listener?.onTip(sessionId, response)
        }

        override fun onStop(sessionId: String, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "onStop: sessionId=$sessionId, extras=$extras")
            listener?.onStop(sessionId)
        }

        override fun onUploading(sessionId: String, extras: Map<String, Any>?) {
            LogUtils.i(TAG, "Uploading: sessionId=$sessionId extras=$extras ")

            extras?.let {
                // The return@let skips forwarding when extras lacks this key or holds something
                // other than a String.
                val sseData = it.get("getSummaryResult") as? String ?: return@let
                processCallback?.onMessage(sseData)
            }
        }
    }

    // init param
    private val initParam = SummaryInitParam(buildAppTag(), true, "ai_voice_notes")

    /**
     * Null or empty input returns null without calling Gson. Malformed JSON is logged as an error
     * and also gives null, so callers never see an exception.
     */
    private fun parseTipResponse(response: String?): TipResponse? {
        if (response.isNullOrEmpty()) return null
        val ret = runCatching {
            gson.fromJson(response, TipResponse::class.java)
        }.onFailure {
            LogUtils.e(TAG, it.localizedMessage)
        }.getOrNull()
        LogUtils.d(TAG, "parseOnStartTipResponse code = ${ret?.code}")
        return ret
    }

    /**
     * Has no empty check, unlike parseTipResponse. Any parse failure is logged and turned into
     * null.
     */
    private fun parseFinishData(jsonResult: String): SSEFinishData? {
        return runCatching {
            gson.fromJson(jsonResult, SSEFinishData::class.java)
        }.onFailure {
            LogUtils.e(TAG, it.localizedMessage)
        }.getOrNull()
    }

    /**
     * Same error handling as parseFinishData. The debug log counts the supported themes so theme
     * updates can be traced.
     */
    private fun parseSseData(jsonResult: String): SSEData? {
        val ret = runCatching {
            gson.fromJson(jsonResult, SSEData::class.java)
        }.onFailure {
            LogUtils.e(TAG, it.localizedMessage)
        }.getOrNull()
        LogUtils.d(TAG, "parseOnDataAvailableData supportThemes = ${ret?.themeInfo?.supportThemes?.size}")
        return ret
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order. offlineCallback and
     * initParam are declared above this block, so they are already set when it uses them; moving
     * the block higher would pass null values to the kit. The offline callback is registered even
     * when initEnabled is false.
     */
    init {
        LogUtils.i(TAG, "init")
        if (initEnabled) {
            // The result is only logged. An init failure here never reaches the listener; later
            // calls run initKit again themselves.
            summaryKit.initKit(initParam, object : ISummaryInitCallback {
                override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                    LogUtils.i(TAG, "init success")
                }

                override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                    LogUtils.i(TAG, "init error:${errorCode}, $errorMsg")
                }
            })
        }
        summaryKit.setOfflineSummaryCallback(offlineCallback)
    }

    /**
     * Acts only when the service reports a non-null version that differs from the one the request
     * was sent with. For example, a request sent with "3" that gets back "4" maps each supported
     * theme to an item tagged "4", stores the list as JSON and sets the cache to "4". Equal
     * versions change nothing.
     */
    private fun updateThemeVersion(oldVersion: String?, info: ThemeInfo?) {
        val newVersion = info?.themeVersion
        LogUtils.i(TAG, "newVersion = $newVersion, oldVersion = $oldVersion")
        if (newVersion != null && newVersion != oldVersion) {
             // The cache is set only after updateThemeList returns. An exception along the way
             // leaves the cache at its old value and is logged as a warning.
             runCatching {
                    val newThemeList = info?.supportThemes?.map { it.convertToThemeItem(newVersion) }
                    val themeListStr = Gson().toJson(newThemeList)
                    LogUtils.d(TAG, "newThemeList = ${themeListStr.length}")
                    KitThemeManager.updateThemeList(context, themeListStr)
                    cachedThemeVersion = newVersion
             }.onFailure {
                    LogUtils.w(TAG, "updateThemeVersionToDb error: $it")
             }
        }
    }

    /**
     * 组合逻辑AI总结调用
     * summaryType: 总结类型
     * text: 组合内容
     */
    fun startEntityCombination(summaryType: String, text: String, listener: SummaryEntityListener) {
        // Runs on the shared scope. Results go to the listener passed in, not to the model's
        // listener. Init failures and request failures both call onStatus and are tracked under
        // the same event name.
        scope.launch {
            LogUtils.i(TAG, "startEntityCombination")
            summaryKit.initKit(initParam, object : ISummaryInitCallback {
                override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                    LogUtils.d(TAG, "[initKit] success.")
                    val pkgName = context.packageName
                    val seqId = generateSessionId()
                    // A 60-second timeout, with the whole text sent as one BaseContent of the
                    // "text" kind and a fresh UUID as sequence id.
                    val entityCompositionTimeout = 60000L
                    val general = "text"
                    val textList = listOf(BaseContent(content = text))
                    val shareLinkRequest = EntityCompositionRequest(pkgName, seqId, entityCompositionTimeout, general, textList)

                    summaryKit.getEntityCombination(shareLinkRequest, callback = object : IEntityCompositionCallback {
                        override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                            LogUtils.i(TAG, "startEntityCombination: errorCode=$errorCode, errorMsg=$errorMsg")
                            listener.onStatus(errorCode,errorMsg)
                            TrackPanelUtil.trackException(sessionId,"get_entity_combination_fail",errorCode,errorMsg?:"")
                        }

                        override fun onSuccess(
                            sessionId: String,
                            data: EntityCompositionData,
                            extras: Map<String, Any>?
                        ) {
                            LogUtils.i(TAG, "startEntityCombination: sessionId=$sessionId, data=$data")
                            // Only entityCombination is forwarded; the sessionId and extras are
                            // dropped.
                            listener.onEntities(data.entityCombination)
                        }
                    })
                }

                override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                    LogUtils.e(TAG, "[initKit] init failed: errorCode=$errorCode, errorMsg=$errorMsg")
                    listener.onStatus(errorCode,errorMsg)
                    TrackPanelUtil.trackException(sessionId,"get_entity_combination_fail",errorCode,errorMsg?:"")
                }
            })
        }
    }

    /**
     * Replaces any earlier listener. Passing null mutes every summary event without stopping the
     * tasks that are running.
     */
    fun setListener(listener: SummaryListener?) {
        this.listener = listener
    }

    /**
     * Has no way to clear the callback: it takes a non-null value, and destroy leaves it in place.
     */
    fun setProcessCallback(callback: SummaryMessageListener) {
        this.processCallback = callback
    }

    /**
     * A random UUID, used as the session id whenever the request has an empty requestId.
     */
    private fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }

    /**
     * Package name plus suffix. Both initParam and destroy's release call use it, so they name the
     * same tag as long as appTagSuffix stays the same.
     */
    private fun buildAppTag(): String {
        return context.packageName + appTagSuffix
    }

    /**
     * Returns true for every type other than the three listed, including unknown types. For
     * example, "speech_call" gives false and "pdf" or "text" gives true.
     */
    private fun needsCloudUpload(requestData: AIServiceEngineRequest): Boolean {
        return requestData.type !in listOf(TYPE_SPEECH_VIDEO, TYPE_SPEECH_MEETING, TYPE_SPEECH_CALL)
    }

    fun stopGenerateSummary(sessionId: String?, isOfflineTask: Boolean = false) {
        LogUtils.i(TAG, "stopGenerateSummary sessionId:$sessionId, cloudRequest=\$$isOfflineTask")
        // A null session id is sent as an empty string instead of skipping the stop call.
        val taskID = sessionId ?: ""
        summaryKit.stopTask(taskID, isOfflineTask)
    }

    /**
     * Picks a builder by request.type. An unknown type is logged and returns null; callers use
     * ?.apply, so no request is sent and the listener hears nothing.
     */
    private fun buildSummaryRequest(aiServiceEngineRequest: AIServiceEngineRequest): BaseSummaryRequest? {
        return when (aiServiceEngineRequest.type) {
            TYPE_SPEECH_CALL -> buildPhoneSummaryRequest(aiServiceEngineRequest)
            TYPE_SPEECH_VIDEO -> buildVideoSummaryRequest(aiServiceEngineRequest)
            TYPE_SPEECH_MEETING -> buildMeetingSummaryRequest(aiServiceEngineRequest)
            TYPE_SPEECH_RECODE -> buildRecodeSummaryRequest(aiServiceEngineRequest)
            TYPE_PDF -> buildPDFSummaryRequest(aiServiceEngineRequest)
            TYPE_DOC, TYPE_DOCX -> buildDOCSummaryRequest(aiServiceEngineRequest)
            TYPE_TEXT -> buildTextSummaryRequest(aiServiceEngineRequest)
            else -> {
                LogUtils.w(TAG, aiServiceEngineRequest.type + " not support.")
                null
            }
        }
    }

    // The request's progress (the chosen theme code, 0 for none), and what the summary service sends
    // back with it, go in its params.
    private fun summaryParams(request: AIServiceEngineRequest, isFinish: Boolean, extra: Map<String, Any?> = emptyMap()): Map<String?, Any?> =
        mapOf<String?, Any?>(
            "sourceText" to request.recognizedText,
            "returnSourceData" to true,
            "progress" to request.progress,
            "isFinish" to isFinish,
            "enableTrace" to true,
            "callListInnerTaskId" to "900002"
        ) + extra

    // 构建电话摘要请求对象
    private fun buildPhoneSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // Every builder uses the same rules. The output language equals the input language.
        // themeCode is set only for positive progress (0 gives null, 5 gives 5). A null summaryTip
        // falls back to the cached or stored theme version. isPhoneTheme holds only when no theme
        // was chosen: progress 3 gives false even when the request says true.
        return SpeechSummaryRequest.createPhoneSummaryRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            otherName = request.otherName,
            dialogs = request.dialogContents,
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            audioDuration = request.audioDuration,
            audioStartTime = request.audioStartTime,
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            isPhoneTheme = request.progress <= 0 && request.isPhoneTheme,
            params = summaryParams(request, request.isFinished)
        )
    }

    // 构建视频摘要请求对象
    private fun buildVideoSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // The extra map is added after the defaults with Map plus, so on any shared key the
        // extra's value wins. This builder passes no isPhoneTheme.
        return SpeechSummaryRequest.createVideoSummaryRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            otherName = request.otherName,
            dialogs = request.dialogContents,
            content = null,
            abstractType = TYPE_VIDEO,
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            audioDuration = request.audioDuration,
            audioStartTime = request.audioStartTime,
            params = summaryParams(request, request.isFinished, mapOf("dialogAudioUrl" to "", "dialogVideoUrl" to null))
        )
    }

    // 构建会议摘要请求对象
    private fun buildMeetingSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // Meetings reuse the video builder. abstractType TYPE_MEETING is what tells the two
        // apart.
        return SpeechSummaryRequest.createVideoSummaryRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            otherName = request.otherName,
            dialogs = request.dialogContents,
            content = null,
            abstractType = TYPE_MEETING,
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            audioDuration = request.audioDuration,
            audioStartTime = request.audioStartTime,
            isPhoneTheme = request.progress <= 0 && request.isPhoneTheme,
            params = summaryParams(request, request.isFinished, mapOf("dialogAudioUrl" to "", "dialogVideoUrl" to null))
        )
    }

    // 构建录音摘要请求对象
    private fun buildRecodeSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // The recording's audio address travels as the request content.
        return SpeechSummaryRequest.createRecordSummaryRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            content = request.content,
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            audioDuration = request.audioDuration,
            audioStartTime = request.audioStartTime,
            params = summaryParams(request, request.isFinished)
        )
    }

    // 构建PDF摘要请求对象
    private fun buildPDFSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // Uses a 120-second timeout, twice that of the other summaries. Its params are built
        // inline instead of through summaryParams, so they hold isValid and cantRetrySbs but none
        // of returnSourceData, isFinish or callListInnerTaskId; enableTrace goes as an argument
        // instead.
        return DocSummaryRequest.createFileRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            filePath = request.filePath,
            totalPages = request.totalPages,
            contentDetailType = request.contentDetailType,
            timeout = 120000L,
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            enableTrace = request.enableTrace,
            pdfType = request.pdfType,
            params = mapOf("sourceText" to request.recognizedText, "isValid" to request.isValid, "progress" to request.progress, "cantRetrySbs" to true)
        )
    }

    // 构建文档摘要请求对象
    private fun buildDOCSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // Used for both doc and docx. It summarizes the content string as markdown, with no file
        // path.
        return DocSummaryRequest.createMarkdownRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            content = request.content,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            enableTrace = request.enableTrace,
            params = mapOf("sourceText" to request.recognizedText, "isValid" to request.isValid, "progress" to request.progress, "cantRetrySbs" to true)
        )
    }

    // 构建文字摘要请求对象
    private fun buildTextSummaryRequest(request: AIServiceEngineRequest): BaseSummaryRequest {
        // isFinish is always false here, whatever request.isFinished says.
        return TextRequest(
            sessionId = request.requestId.ifEmpty { generateSessionId() },
            timeout = 60000L,
            content = request.content,
            summaryType = request.summaryType,
            themeCode = request.progress.takeIf { it > 0 },
            inputLanguage = request.inputLanguage,
            outputLanguage = request.inputLanguage,
            themeVersion = request.summaryTip ?: loadThemeVersion(),
            params = summaryParams(request, false)
        )
    }

    // 构建PDF解析请求对象
    private fun buildPDFParseRequest(request: AIServiceEngineRequest): BaseParseRequest {
        // The arguments are positional, so their order must match createFileRequest: session id,
        // path, detail type, 120-second timeout, language.
        return DocParseRequest.createFileRequest(
            request.requestId.ifEmpty { generateSessionId() },
            request.filePath,
            request.contentDetailType,
            120000L,
            request.inputLanguage,
            pdfType = request.pdfType
        )
    }

    // 构建文档解析请求对象
    private fun buildMarkDownParseRequest(request: AIServiceEngineRequest): BaseParseRequest {
        // Here the detail type comes last, after timeout and language, unlike the PDF parse
        // builder.
        return DocParseRequest.createMarkdownRequest(
            request.requestId.ifEmpty { generateSessionId() },
            request.content,
            60000L,
            request.inputLanguage,
            request.contentDetailType
        )
    }

    /**
     * Launches on the shared scope and sends isCloudRequest as getSummary's last argument. The
     * callback below handles requests started by startUploadDataSource and by traceSourceResult.
     */
    private fun launchGetSummary(summaryRequest: BaseSummaryRequest, isCloudRequest: Boolean) {
        scope.launch {
            LogUtils.d(
                TAG, "start getSummary, themeCode = ${summaryRequest.themeCode}"
                        + ", themeType = ${summaryRequest.summaryType}, themeVersion = ${summaryRequest.themeVersion}"
            )

            summaryKit.getSummary(
                request = summaryRequest,
                callback = object : ISummaryCallback {

                    override fun onCloudState(
                        sessionId: String,
                        state: Int,
                        fileId: String?,
                        extras: Map<String, Any>?
                    ) {
                        LogUtils.i(TAG, "CloudState: sessionId=$sessionId, state=$state, fileId=$fileId, extras=$extras")
                    }
                    override fun onDataAvailable(
                        sessionId: String,
                        jsonResult: String,
                        extras: Map<String, Any>?
                    ) {
                        LogUtils.i(TAG, "onDataAvailable: sessionId=$sessionId, jsonResult=${jsonResult.length},extras=$extras")
                        val sseData = parseSseData(jsonResult)
                        // The theme version is updated before onTheme is called, so a listener
                        // that reads getThemeVersion already sees the new version when the update
                        // succeeded.
                        sseData?.themeInfo?.let { info ->
                            updateThemeVersion(summaryRequest.themeVersion, info)
                        }
                        // Unlike the offline callback, this one also sends the summary language
                        // and the theme info.
                        listener?.onTheme(sessionId, sseData?.choices?.get(0)?.delta?.content,sseData?.summaryLanguage, sseData?.themeInfo)
                    }

                    override fun onFinished(
                        sessionId: String,
                        jsonResult: String,
                        extras: Map<String, Any>?
                    ) {
                        LogUtils.i(TAG, "onFinished: sessionId=$sessionId,jsonResult=${jsonResult.length}, extras=$extras")
                        listener?.onFinish(sessionId, jsonResult, parseFinishData(jsonResult))
                    }

                    override fun onStart(sessionId: String, extras: Map<String, Any>?) {
                        LogUtils.i(TAG, "onStart: sessionId=$sessionId, extras=$extras")
                        val response = parseTipResponse(extras?.get(TipResponse.EXTRA_KEY) as? String)
                        listener?.onTip(sessionId, response)
                    }

                    override fun onUploading(sessionId: String, extras: Map<String, Any>?) {
                        LogUtils.i(TAG, "Uploading: sessionId=$sessionId extras=$extras ")
                        // The listener's start event fires when the upload begins. The kit's own
                        // onStart is routed to onTip.
                        listener?.onStart(sessionId)
                    }

                    override fun onError(
                        sessionId: String,
                        code: Int,
                        message: String?,
                        extras: Map<String, Any>?
                    ) {
                        LogUtils.i(TAG, "parseFile-getSummary onError: sessionId=$sessionId, code=$code, msg=$message, extras=$extras")
                        // Summary errors come with stage "summary"; parse errors from
                        // traceSourceParse use "parseFile".
                        listener?.onProgress(sessionId, "summary", code, message,extras)
                    }

                    override fun onStop(sessionId: String, extras: Map<String, Any>?) {
                        LogUtils.i(TAG, "onStop: sessionId=$sessionId, extras=$extras")
                        listener?.onStop(sessionId)
                    }
                },
                isCloudRequest
            )
        }
    }

    /**
     * Only a SpeechSummaryRequest is sent to getSummaryBefore. Any other request is logged as an
     * error, and no listener is told.
     */
    private fun launchGetSummaryBefore(summaryRequest: BaseSummaryRequest) {
        scope.launch {
            if (summaryRequest is SpeechSummaryRequest) {
                LogUtils.d(TAG, "[getSummaryBefore] ${summaryRequest.dialogs?.size}")
                summaryKit.getSummaryBefore(request = summaryRequest)
            } else {
                LogUtils.e(TAG, "[getSummaryBefore] must input SpeechSummaryRequest.")
            }
        }
    }

    /**
     * Chooses by contentDetailType, not type, and only pdf, doc and docx give a parse request.
     * Anything else yields null, so the launched coroutine does nothing and no event follows.
     * initKit and parseFile both get true as their last argument.
     */
    fun traceSourceParse(data: AIServiceEngineRequest) {
        LogUtils.i(TAG, "traceSourceParse: ${data.contentDetailType}")

        val request: BaseParseRequest? = when (data.contentDetailType) {
            TYPE_PDF -> buildPDFParseRequest(data)
            TYPE_DOC, TYPE_DOCX -> buildMarkDownParseRequest(data)
            else -> null
        }

        scope.launch {
            request?.let {
                LogUtils.i(TAG, "initKit")
                summaryKit.initKit(param = initParam, callback = object : ISummaryInitCallback {
                    override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                        LogUtils.d(TAG, "[initKit] success.")
                        summaryKit.parseFile(it, object : IParseFileCallback {
                                override fun onSuccess(sessionId: String, taskId: String?, jsonResult: String?, extras: Map<String, Any>?) {
                                    LogUtils.i(TAG, "sessionId:$sessionId,taskID:$taskId,jsonResult:${jsonResult?.length.toString()},extras:$extras")
                                    // A successful parse leads straight to the summary step. It
                                    // passes the task id, the caller's request id, summary type,
                                    // detail type and progress, with summaryTip as the theme
                                    // version.
                                    traceSourceResult(taskId, data.requestId, data.summaryType,data.contentDetailType, data.progress,data.summaryTip)
                                }

                                override fun onCloudState(sessionId: String, state: Int, extras: Map<String, Any>?) {
                                    LogUtils.i(TAG, "onCloudState: sessionId=$sessionId, state=$state, extras=$extras")
                                }

                                override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                                    LogUtils.i(TAG, "parseFile onError:sessionId=$sessionId,errorCode$errorCode,errorMsg:$errorMsg")
                                    // Parse errors reach the same listener as summary errors, told
                                    // apart by the stage "parseFile".
                                    listener?.onProgress(sessionId, "parseFile", errorCode, errorMsg,extras)
                                }

                                override fun onUploading(sessionId: String, extras: Map<String, Any>?) {
                                    LogUtils.i(TAG, "onUploading:sessionId:$sessionId,extras:$extras")
                                }
                            }, true)
                    }

                    // Init failures on this path are reported with stage "parseFile" too.
                    override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                        LogUtils.e(TAG, "[initKit] init failed: errorCode=$errorCode, errorMsg=$errorMsg")
                        listener?.onProgress(sessionId, "parseFile", errorCode, errorMsg,extras)
                    }
                },true)
            }
        }
    }

    /**
     * Both languages are null. A null progress gives no theme code and a "progress" param of 0,
     * while progress 2 gives themeCode 2. summaryTip becomes the theme version as is, with no
     * loadThemeVersion fallback, so a null tip means a null version.
     */
    fun traceSourceResult(taskId: String?, requestId: String?, summaryType: Int?,contentDetailType: String, progress: Int?,summaryTip: String?) {
        LogUtils.i(TAG, "start traceSourceResult")
        // Content and source text are sent empty. The parsed file is referenced only through
        // taskID, which is "" when the parse returned no task id.
        val summaryRequest:BaseSummaryRequest = DocSummaryRequest.createReferenceRequest(
            sessionId = if (requestId.isNullOrEmpty()) generateSessionId() else requestId,
            timeout = 60000L,
            taskID = taskId ?:"",
            contentDetailType =contentDetailType,
            inputLanguage = null,
            outputLanguage = null,
            summaryType = summaryType,
            themeCode = progress?.takeIf { it > 0 },
            themeVersion = summaryTip,
            params = mapOf("content" to "", "sourceText" to "", "isValid" to true, "progress" to (progress ?: 0), "cantRetrySbs" to true)
        )
        // Always a cloud request. It runs no initKit of its own, unlike the other public entry
        // points.
        launchGetSummary(summaryRequest,true)
        }


    /**
     * 获取离线总结数据，用于设置离线总结数据源
     */
    fun startUploadOfflineDataSource(aiServiceEngineRequest: AIServiceEngineRequest) {
        // This call is not launched on the scope: initKit runs on the caller's thread, with false
        // as its last argument. An unsupported type yields no request and no event.
        LogUtils.i(TAG, "start uploadOfflineDataSource")
        summaryKit.initKit(initParam, object : ISummaryInitCallback {
            override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                LogUtils.i(TAG, "uploadOfflineDataSource->init success")
                buildSummaryRequest(aiServiceEngineRequest)?.apply {
                    launchGetSummaryBefore(this)
                }
            }

            override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                LogUtils.i(TAG, "uploadDataSource->init error:$errorCode, $errorMsg")
                listener?.onProgress(sessionId, "summary", errorCode, errorMsg,extras)
            }
            },
            false
        )
    }

    /**
     * 获取在线总结数据，用于设置在线总结数据源
     */
    fun startUploadDataSource(aiServiceEngineRequest: AIServiceEngineRequest) {
        // needCloudRequest is computed once and used for both initKit and getSummary. For example,
        // "speech_meeting" gives false to both, and "text" gives true to both.
        scope.launch {
            LogUtils.i(TAG, "start uploadDataSource")

            val needCloudRequest = needsCloudUpload(aiServiceEngineRequest)

            summaryKit.initKit(initParam, object : ISummaryInitCallback {
                override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                    LogUtils.i(TAG, "uploadDataSource->init success, isCall = ${aiServiceEngineRequest.isPhoneTheme}")
                    buildSummaryRequest(aiServiceEngineRequest)?.apply {
                        launchGetSummary(this, needCloudRequest)
                    }
                }

                override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                    LogUtils.i(TAG, "uploadDataSource->init error:$errorCode, $errorMsg")
                    listener?.onProgress(sessionId, "summary", errorCode, errorMsg,extras)
                }
                },
                needCloudRequest
            )
        }
    }

    /**
     * Sets the listener to null before releasing, so events that arrive late are dropped. Release
     * uses the same app tag that initParam was built with.
     */
    fun destroy() {
        LogUtils.i(TAG, "destroy")
        listener = null
        val packageName = buildAppTag()
        summaryKit.release(packageName)
    }

    /**
     * Idle means getRunningType returns 0. This code does not tell non-zero values apart.
     */
    fun isIdle() = summaryKit.getRunningType() == 0

    /**
     * Looks in the cache first. On a miss it reads KitThemeManager and caches the result. For
     * example, a stored "7" is cached and returned. A stored null stays null in the cache, so the
     * next call queries again, and this call returns an empty string.
     */
    private fun loadThemeVersion(): String {
        var version = cachedThemeVersion
        if (version == null) {
            version = KitThemeManager.getVersion(context)
            cachedThemeVersion = version
            if (version == null) {
                version = ""
            }
        }
        return version
    }

    /**
     * 获取分享链接
     * @param content 文本内容
     * @param callback 获取分享链接回调
     */
    fun getShareLink(content: String, callback: ShareLinkListener) {
        // Runs on the caller's thread with a 2-second timeout. The content goes as html, tagged
        // with the device's language-country. If init fails, the failure is only logged and the
        // callback is never called.
        summaryKit.initKit(initParam, object : ISummaryInitCallback {
            override fun onSuccess(sessionId: String, extras: Map<String, Any>?) {
                LogUtils.d(TAG, "[initKit] success.")
                val seqId = UUID.randomUUID().toString()
                val country = DeviceLocaleUtil.getFormatLanguageCountry()
                val timeout = 2000L
                val pkgName = context.packageName
                val general = "text"
                val textList = listOf(BaseContent(content = content, contentType = "html", language = country))
                val shareLinkRequest = ShareLinkRequest(pkgName, seqId, timeout, general, textList)
                LogUtils.d(TAG, "getShareLink  currentLanguage= $country  ---content= ${content.length}")

                summaryKit.getShareLink(shareLinkRequest, object : IShareCallback {
                    override fun onSuccess(sessionId: String, data: ShareLinkData, extras: Map<String, Any>?) {
                        LogUtils.d(TAG, "[getShareLink onSuccess] sessionId= $sessionId")
                        callback.onSuccess(sessionId, data, extras)
                    }

                    override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                        LogUtils.d(
                            TAG,
                            "[getShareLink onError] sessionId= $sessionId errorCode= $errorCode errorMsg= $errorMsg"
                        )
                        callback.onError(sessionId, errorCode, errorMsg)
                    }
                })
            }

            override fun onError(sessionId: String, errorCode: Int, errorMsg: String?, extras: Map<String, Any>?) {
                LogUtils.e(TAG, "[initKit] init failed: errorCode=$errorCode, errorMsg=$errorMsg")
            }
        }, true)
    }

    /**
     * The scope and cachedThemeVersion live in the companion, so every SummaryModel instance
     * shares them.
     */
    companion object {
        private const val TAG = "SummaryModel"

        // request types
        private const val TYPE_SPEECH_CALL = "speech_call"
        private const val TYPE_SPEECH_VIDEO = "speech_video"
        private const val TYPE_SPEECH_MEETING = "speech_meeting"
        private const val TYPE_SPEECH_RECODE = "speech_record"
        /**
         * Type strings are matched against request.type in buildSummaryRequest and against
         * contentDetailType in traceSourceParse.
         */
        private const val TYPE_PDF = "pdf"
        private const val TYPE_DOC = "doc"
        private const val TYPE_DOCX = "docx"
        private const val TYPE_TEXT = "text"

        // content detail types
        private const val TYPE_VIDEO = "video"
        /**
         * Passed as abstractType. It is the only field that sets a meeting request apart from a
         * video request.
         */
        private const val TYPE_MEETING = "meeting"

        /**
         * With SupervisorJob, one failed coroutine does not cancel the others. Work runs on the
         * Default dispatcher, and nothing here cancels this scope.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        // theme version
        private var cachedThemeVersion: String? = null
        /**
         * Returns the shared cache. It stays null until loadThemeVersion finds a stored version or
         * a streamed response updates it.
         */
        fun getThemeVersion(): String? = cachedThemeVersion
    }
}
