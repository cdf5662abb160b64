/*
 * Drives one summary panel for a kit scene. It takes the text to summarize and looks for a stored
 * summary keyed by that text. On a hit it replays the stored summary into the LiveData fields;
 * otherwise it starts a new generation on a lazily created SummaryModel. A generation creates a
 * SummaryInfo with a random request id, builds and fills an AIServiceEngineRequest, attaches the
 * stream listener and only then starts upload or trace parsing. Listener callbacks add streamed
 * pieces to summaryInfo, post status, title and theme changes, and write finished or stopped
 * results back to storage. The UI calls and these callbacks share summaryInfo, the processing flag
 * and the sequence counter.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.coloros.accessibilityassistant.aikit.common.flavors.notes.NoteExtraBean
import com.coloros.accessibilityassistant.aikit.common.flavors.notes.SaveToNoteUtil
import com.coloros.accessibilityassistant.aikit.common.flavors.notes.WebNotesBean
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.DateUtil
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.sdk.ComponentState
import com.coloros.accessibilityassistant.aikit.summary.utils.SummaryDialogManager
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.SummaryListener
import com.coloros.translate.engine.callsummary.SummaryUtils
import com.coloros.translate.engine.callsummary.data.AIServiceEngineRequest
import com.coloros.translate.engine.callsummary.data.SSEFinishData
import com.coloros.translate.engine.callsummary.data.ThemeInfo
import com.coloros.translate.engine.callsummary.data.Entity
import com.coloros.translate.engine.callsummary.data.TipResponse
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import com.oplus.note.semantic.ssa.SemanticTool
import com.oplus.note.semantic.ssa.api.SemanticFactory
import errorcode.SummaryErrorCode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import business.BusinessBinderSet
import business.BusinessServiceLocator
import com.coloros.translate.engine.callsummary.SummaryModel
import kitscene.KitScene.WebPage as ArticleScene
import kitscene.KitScene.Document as DocScene
import kitscene.KitScene
import kitscene.KitScene.Message as NoteScene
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.coroutineScope
import app.share.ThemeBarInfo

open class SummaryViewModel(
    val appContext: Context,
    private val kitScene: KitScene,
    val packageName: String?
) : BaseSummaryKitViewModel(appContext, kitScene) {

    /**
     * Used as the key for the panel event listener and for business state reports, and compared
     * with the scene names when the title is built.
     */
    private val sceneName = kitScene.name
    /**
     * Passed into every new SummaryInfo; on a cache hit it is replaced by the stored session id,
     * so later requests join the stored session.
     */
    internal var sessionId = ""
    internal var language = ""
    @Volatile
    private var sequence = 0
    /**
     * Sent as totalPages on every request.
     */
    internal var pageNum: Int = 0
    
    private var summaryViews: SummaryDialogManager? = null
    
    /**
     * Both the text sent for summarizing and the storage key for reading, saving and theme lookups
     * of cached summaries.
     */
    internal var preProcessText = ""
    internal var inputFormat = ""
    internal var contentType = ""

    internal var title: String? = null
    internal var url: String? = null
    internal var sourcePackage: String? = null
    internal var fileName: String? = null
    internal var filePath: String? = null
    /**
     * Only reaches the request when the content type is "pdf".
     */
    internal var pdfType = 0
    private var dataSourceReady: Boolean = false
    
    @Volatile
    internal var summaryInfo: SummaryInfo? = null
    /**
     * Sent as enableTrace and also decides whether requestGenerateSummary may take the trace
     * parsing path.
     */
    internal var supportTrace: Boolean = false
    /**
     * When false, streamed pieces are not forwarded to the panel event listener.
     */
    internal var dataEventEnabled: Boolean = false
    
    init {
        LogUtils.info(TAG, "init")
        // Registration and install run on the default scope, so constructing the ViewModel does
        // not wait for them.
        ContextProvider.defaultScope.launch {
            SemanticFactory.register(SemanticTool())
            SemanticFactory.get()?.install(appContext, AppLog.isDebuggable())
        }
    }

    /**
     * For "pdf" the data is sent as a file path and pdfType is added. Every other type sends it as
     * content. The deviceRotated argument becomes enableTrace; requestGenerateSummary passes
     * supportTrace into it. Null data becomes an empty string.
     */
    private fun buildSummaryRequest(
        requestId: String,
        type: String,
        data: String?,
        deviceRotated: Boolean,
        pageNum: Int,
        pdfType: Int
    ): AIServiceEngineRequest {
        LogUtils.debug(TAG, "generateRequest: $type")
        return if (type == "pdf") {
            AIServiceEngineRequest(
                type, requestId, filePath = data ?: "", totalPages = pageNum, contentDetailType = type,
                inputLanguage = language, enableTrace = deviceRotated, pdfType = pdfType
            )
        } else {
            AIServiceEngineRequest(
                type, requestId, content = data ?: "", totalPages = pageNum, contentDetailType = type,
                inputLanguage = language, enableTrace = deviceRotated
            )
        }
    }

    /** The engine that makes this panel's summaries, created with the first request. */
    private var summaryModel: SummaryModel? = null

    private fun getSummaryModel(): SummaryModel? {
        // Created on first use and kept; after onDestroy sets it to null, the next call builds a
        // fresh model.
        return summaryModel ?: SummaryModel(appContext).also { summaryModel = it }
    }

    /**
     * Installs a new listener on the model for each request. loadingTimeJob is completed by the
     * first themed piece, which tells showLoadingTextAfterDelay that data has arrived.
     */
    private fun registerStreamCallback(loadingTimeJob: CompletableDeferred<String?>) {
        val summaryModel = getSummaryModel() ?: return
        summaryModel.setListener(object : SummaryListener {
            override fun onTheme(requestId: String, content: String?, language: String?, themeInfo: ThemeInfo?) {
                LogUtils.info(TAG, "onDataAvailable content:${content?.length}, title = ${themeInfo?.title?.length}")
                // stopGenerate raises the processing flag and onTip lowers it, so pieces that
                // arrive after a stop are dropped instead of being shown.
                if (processing.get()) {
                    return
                }
                val summaryValue = summaryStatusLiveData.value
                // Status 1 is only posted when the status is neither 1 nor 3, so the first piece
                // switches the panel to display mode and later pieces do not post it again.
                if (summaryValue != 1 && summaryValue != 3) {
                    statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)
                    updateSummaryStatus(1)
                }
                
                // The piece is stored before it is posted, so getSummaryContent already includes
                // it when the UI reads it.
                summaryInfo?.addSummaryStreamingData(content)
                themeInfo?.let {
                    summaryInfo?.saveThemeInfo(it)
                }
                if (!language.isNullOrEmpty()) {
                    summaryInfo?.summaryLanguage = language
                }
                // loadSummary sets LiveData values directly, so it is moved to the main scope.
                ContextProvider.mainScope.launch {
                    loadSummary(content ?: "", themeInfo, language ?: "")
                }
                
                // 分发流式数据事件
                if (dataEventEnabled) {
                    SummaryKitManager.getPanelEventListener(sceneName)?.onDataEvent(
                        sceneName, "",
                        Bundle().apply {
                            putString("summary_data", content)
                        }
                    )
                }
                
                // Only the first piece completes the job; later pieces leave it as it is.
                if (!loadingTimeJob.isCompleted) {
                    loadingTimeJob.complete(content)
                }
            }
            
            // Stores the final data and the schedule entities built from it, and reports success.
            // The title, status 3, entities and references are then posted on the ViewModel scope.
            // Saving to storage is launched without waiting for that block.
            override fun onFinish(requestId: String, jsonResult: String, summaryData: SSEFinishData?) {
                LogUtils.debug(TAG, "onFinished()")
                
                val scheduleEntities = SummaryUtils.handleScheduleEntity(ContextProvider.appContext, summaryData?.summaryEntities)
                summaryInfo?.saveSummaryInfo(summaryData, scheduleEntities)
                
                LogUtils.debug(TAG, "onFinished sceneName: $sceneName, callPackage: ${this@SummaryViewModel.packageName}")
                KitRunningTimeManager.notifyBusinessState(
                    sceneName,
                    ComponentState.SUMMARY_GENERATE_SUCCESS.value,
                    this@SummaryViewModel.packageName
                )
                
                viewModelScope.launch {
                    val titleInfo = getTitleInfo()
                    titleInfo.summaryLanguage = summaryInfo?.summaryLanguage
                    titleInfoLiveData.postValue(titleInfo)
                    summaryFinished()
                }
                
                saveSummaryInfo(preProcessText, summaryInfo)
            }
            
            // For other stop reasons the streamed text so far becomes the summary and is saved.
            // Read back later, a non-empty summary counts as complete in updateSummaryFromCache.
            override fun onStop(requestId: String) {
                val errorCode = summaryInfo?.errorCode
                LogUtils.info(TAG, "onStop, requestId = $requestId  errorCode = $errorCode")
                // 主题不支持或内容安全拦截时保留错误状态
                if (SummaryErrorCode.SUMMARY_FAIL_THEME_NOT_SUPPORT.code != errorCode &&
                    SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT.code != errorCode &&
                    SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE.code != errorCode
                ) {
                    summaryInfo?.summary = summaryInfo?.getSummaryContent()
                    saveSummaryInfo(preProcessText, summaryInfo)
                }
            }

            // Handled as a failure. hasSummary is taken before the error is stored and tells
            // FailureHandler whether partial text exists. Afterwards the streamed text is copied
            // into summary, but it is not saved here.
            override fun onProgress(requestId: String, event: String, code: Int, tip: String?, data: MutableMap<Any?, Any?>?) {
                val hasSummary = summaryInfo?.getSummaryContent()?.isNotEmpty() == true
                LogUtils.debug(TAG, "onFailed error:$tip, code: $code event: $event requestId: $requestId hasSummaryData: $hasSummary")
                summaryInfo?.saveErrorInfo(code, tip)

                LogUtils.debug(TAG, "onFailed sceneName: $sceneName, callPackage: ${this@SummaryViewModel.packageName}")
                KitRunningTimeManager.notifyBusinessState(
                    sceneName,
                    ComponentState.SUMMARY_GENERATE_FAILED.value,
                    this@SummaryViewModel.packageName
                )

                dispatchRequestFailure(requestId, code, tip, hasSummary, data)
                summaryInfo?.summary = summaryInfo?.getSummaryContent()
            }

            // Marks the start of a run: it shows the long-input tip, clears the stop flag, resets
            // progress to 0 and marks the run as not finished.
            override fun onTip(requestId: String?, tipResponse: TipResponse?) {
                LogUtils.info(TAG, "onStart, requestId = $requestId  tipResponse:$tipResponse")
                showTooManyWordsTip(tipResponse)
                processing.compareAndSet(true, false)
                statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)

                updateProgress(0)
                setFinished(false)
            }
        })
    }

    // ===== 摘要请求分发相关方法 =====

    /**
     * 填充请求的主题、类型、重试次数和主题名称
     */
    private suspend fun fillRequestFields(
        request: AIServiceEngineRequest,
        preThemeCode: Int?,
        preThemeType: Int?,
        retryCount: Int
    ) {
        // A null theme code or type leaves the request's own values; the theme code is stored in
        // the request's progress field.
        preThemeCode?.let { request.progress = it }
        preThemeType?.let { request.summaryType = it }
        
        // A retryCount of 0 means a first request, and the retry fields stay unset.
        if (retryCount > 0) {
            request.isRetry = true
            request.retryCount = retryCount
        }
        
        // Uses the current summaryInfo's theme code, or 1000 when there is none.
        val tipText = getThemeTitle()
        tipText?.let { request.summaryTip = it }
    }

    /**
     * Joins the source name and the theme title with a dash, so "Docs" and "Outline" give
     * "Docs-Outline". If either part is empty, the result is an empty string.
     */
    private suspend fun resolveThemeTitle(sourceName: String?): String {
        val themeItem = getThemeInfo(getThemeCode())
        val theme = themeItem?.convertToSupportTheme()?.getTitleByLanguage(Locale.getDefault().language)
        return if (sourceName.isNullOrEmpty() || theme.isNullOrEmpty()) {
            ""
        } else {
            "$sourceName-$theme"
        }
    }

    // ===== 公开接口方法实现 =====

    /**
     * 点击重试
     * 1、切换主题，重新生成
     * 2、相同主题，重新生成
     */
    override fun retrySummary(preThemeCode: Long?, preThemeType: Int?) {
        statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)
        
        // Explicit arguments take precedence; a null argument falls back to the current summary's
        // value.
        val themeCode = preThemeCode ?: summaryInfo?.themeCode
        val themeType = preThemeType ?: summaryInfo?.themeType
        LogUtils.debug(TAG, "retrySummary, themeCode = $themeCode, themeType = $themeType")
        
        // A new SummaryInfo with a fresh request id replaces the current one before the request is
        // sent.
        val info = generateNewSummaryInfo(themeCode, themeType)
        summaryInfo = info
        // Cleared so the new stream does not add to text left from an earlier one.
        summaryInfo?.clearCacheStreamContent()
        requestGenerateSummary(
            requestId = info.requestId,
            inputFormat = inputFormat,
            contentType = contentType,
            preProcessText = preProcessText,
            preThemeType = themeType,
            preThemeCode = themeCode?.toInt(),
            retryCount = sequence,
            pageNum = pageNum,
            pdfType = pdfType
        )
    }

    /**
     * 根据点击主题更新摘要
     * 1、有缓存：直接展示缓存摘要
     * 2、无缓存：请求服务端
     */
    override fun retrySummaryNeedCheckCache(preThemeCode: Long?, preThemeType: Int?) {
        val themeCode = preThemeCode ?: summaryInfo?.themeCode
        LogUtils.debug(TAG, "retrySummaryNeedCheckCache, themeCode = $themeCode, themeType = $preThemeType")
        
        viewModelScope.launch {
            // The lookup is keyed by theme and preProcessText; a stored record only counts as a
            // hit when its summary is non-empty.
            val latestStorageData = queryLatestStorageData(themeCode, preThemeType)
            if (latestStorageData != null && !latestStorageData.summary.isNullOrEmpty()) {
                LogUtils.debug(TAG, "checkHasCache true")
                // Refreshes the record time using the stored theme type, which is not null even
                // when preThemeType is.
                updateThemeCache(preProcessText, themeCode, latestStorageData.themeType)
                summaryInfo = latestStorageData
                updateSummaryFromCache()
            } else {
                // On a miss, status 0 is posted first, and then retrySummary starts generation
                // with the original arguments, applying its own fallbacks.
                updateSummaryStatus(0)
                retrySummary(preThemeCode, preThemeType)
            }
        }
        
    }

    /**
     * 停止正在生成的摘要
     */
    override fun stopGenerate() {
        LogUtils.info(TAG, "summaryRequestId:${summaryInfo?.requestId}")
        // The flag is raised before the stop call, so pieces that arrive during the stop are
        // already ignored.
        processing.compareAndSet(false, true)
        getSummaryModel()?.stopGenerateSummary(summaryInfo?.requestId)
    }

    /**
     * 点赞
     */
    override fun updateLikeStatus(likeStatus: Boolean) {
        // Toggle table for the stored value and the pressed button: like + like clears it, like +
        // dislike gives dislike, dislike + like gives like, dislike + dislike clears it, and no
        // value gives the pressed one.
        var likeStatus = when (summaryInfo?.likeStatus) {
            "like" -> if (!likeStatus) "dislike" else ""
            "dislike" -> if (likeStatus) "like" else ""
            else -> if (likeStatus) "like" else "dislike"
        }
        // The in-memory value and the stored record, found by session and request id, are both
        // updated on the IO scope.
        ContextProvider.ioScope.launch {
            summaryInfo?.let {
                it.likeStatus = likeStatus
                SummaryKitManager.getContentChannel()?.updateStorageDataForLikeStatus(it.sessionId, it.requestId, likeStatus)
            }
        }
    }

    override fun updateWhenWebReady() {
        // This local copy shadows the volatile field, so a concurrent onDestroy nulling it cannot
        // break the checks below.
        val summaryInfo = summaryInfo ?: return
        LogUtils.debug(TAG, "updateSummaryWhenWebReady code = ${summaryInfo.errorCode}")
        val hasSummary = summaryInfo.getSummaryContent().length > 0
        LogUtils.debug(TAG, "updateSummaryWhenWebReady hasSummary = $hasSummary")
        // Any text, streamed or final, is replayed. With no text, a stored error is replayed
        // through the failure path so the web view can show it.
        if (hasSummary) {
            updateSummaryFromCache()
        } else {
            if (!summaryInfo.isNotError()) {
                dispatchRequestFailure(summaryInfo.requestId, summaryInfo.errorCode ?: 0, summaryInfo.errorMsg, hasSummary, null)
            }
        }

    }

    override fun getSessionIdValue(): String {
        return sessionId
    }

    open fun getCachedTitle(): String? {
        return title
    }

    override fun getDataSourceReady(): Boolean {
        return dataSourceReady
    }

    override fun isTraceSupported(): Boolean {
        return supportTrace
    }

    override fun getContentType(): String {
        return contentType
    }

    override fun getRequestIdText(): String {
        return summaryInfo?.requestId.toString()
    }

    override fun getThemeCode(): Long {
        // Falls back to 1000 when there is no summary; getThemeTitle and resolveThemeTitle use
        // this value too.
        return summaryInfo?.themeCode ?: 1000L
    }

    override fun getThemeType(): Int {
        // Falls back to 2 when there is no summary.
        return summaryInfo?.themeType ?: 2
    }

    override fun getEntities(): List<Entity>? {
        return summaryInfo?.entity
    }

    override fun onPanelStopChange(stopChange: Boolean) {
        LogUtils.info(TAG, "onPanelStopChange")
        (BusinessServiceLocator.getInstance().binderSet as BusinessBinderSet?)?.setSummaryPanelOnStop(stopChange)
    }

    override fun requestShareLink(content: String, callback: ShareLinkListener) {
        getSummaryModel()?.getShareLink(content, callback)
    }

    /**
     * 获取摘要内容（含流式缓存）
     */
    override fun getSummaryContent(): String {
        LogUtils.info(TAG, "summaryInfo size:${summaryInfo?.summary?.length}")
        // Includes text still being streamed, and is empty when there is no summary.
        return summaryInfo?.getSummaryContent() ?: ""
    }

    private fun dispatchRequestFailure(requestId: String, code: Int, tip: String?, hasSummaryData: Boolean, errorData: MutableMap<Any?, Any?>?) {
        viewModelScope.launch {
            // Builds a FailureHandler on the ViewModel scope and invokes it. The error data keys
            // are turned into strings, and null data stays null.
            FailureHandler(code, requestId, tip, this@SummaryViewModel, hasSummaryData, errorData?.mapKeys { it.key.toString() })()
        }
    }

    override fun getDataSource(bundle: Bundle?) {
        LogUtils.debug(TAG, "getDataSource")
        // The source is marked ready before the bundle is read, and even when the bundle is null.
        // A null bundle triggers no request, and all fields keep their defaults. The bundle is
        // read through the kit's content channel, under the same keys as checkDataSource.
        dataSourceReady = true
        // The bundle is processed on the default scope, so the caller returns before any request
        // starts.
        ContextProvider.defaultScope.launch {
            if (bundle == null) {
                return@launch
            }
            DataSourceRequest(bundle, this@SummaryViewModel)()
        }
    }

    override fun saveToNote() {
        // Repeated taps within the throttle window are ignored.
        if (ClickThrottle.isRepeatedKey("METHOD_SHOW_SAVE_NOTE")) {
            LogUtils.debug(TAG, "saveToNote: METHOD_SHOW_SHARE_WORD")
            return
        }
        viewModelScope.launch {
            val noteTitle = getTitleInfo().title
            LogUtils.info(TAG, "save to note title= ${noteTitle.length}")
            val webNotesBean = WebNotesBean(title = title, url = url, packageName = sourcePackage)
            // Sends 10 when a source package is known and 11 otherwise.
            val noteType = if (sourcePackage.isNullOrEmpty()) 11 else 10
            val appName = getTitleInfo().appName
            val extraBean = NoteExtraBean(speechType = noteType, appExtra = appName, docFile = filePath, docFileName = fileName)
            val result = SaveToNoteUtil.saveToNote(
                appContext,
                noteTitle,
                appContext.getString(CommonR.string.ai_summary_app_name_v1),
                content = getSummaryContent(),
                bean = webNotesBean,
                extraBean = extraBean
            )
            LogUtils.info(TAG, "save to note result= $result")
            // The result is reported together with the current session id.
            dealSaveNoteResult(sessionId, result)
        }
    }

    override suspend fun isSavedToNote(): Boolean {
        val context = appContext
        // The note is matched by the current title and the summary text.
        return SaveToNoteUtil.isNoteExists(context, getTitleInfo().title, getSummaryContent())
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the ViewModel runs the same teardown as an explicit onDestroy.
        onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()

        summaryViews?.getLoadingDialog()?.dismiss()
        // The model is destroyed and dropped, so a later getSummaryModel call builds a new one.
        summaryModel?.destroy()
        summaryModel = null
        loadingTextLiveData.postValue("")
        // With summaryInfo cleared, later callbacks and getters fall back to their null defaults.
        summaryInfo = null
    }

    /**
     * Waits up to 2000 ms for the first streamed piece. If the first piece arrives at 1500 ms, no
     * tip is shown; if it arrives at 2500 ms, the wait tip is posted at 2000 ms. A first piece
     * with null content also counts as no result.
     */
    private fun showLoadingTextAfterDelay(loadingTimeJob: CompletableDeferred<String?>) {
        LogUtils.info(TAG, "showLoadingTextAfterTime start")
        viewModelScope.launch {
            val loadSuc: String? = withTimeoutOrNull(2000L) {
                loadingTimeJob.await()
            }
            if (loadSuc == null) {
                loadingTextLiveData.postValue(appContext.getString(R.string.text_wait_tip))
            }
        }
    }

    /**
     * Check and cache validation
     */
    private suspend fun queryLatestStorageData(
        preThemeCode: Long?,
        preThemeType: Int?
    ): SummaryInfo? {
        LogUtils.debug(TAG, "checkHasCache: themeCode = $preThemeCode, themeType = $preThemeType")
        val localCache = getLatestStorageDataByConditions(preThemeCode, preThemeType, preProcessText)
        LogUtils.debug(TAG, "getLatestStorageDataByConditions: ${JsonUtils.toJson(localCache)}")
        return localCache
    }

    private fun generateNewSummaryInfo(
        themeCode: Long? = null,
        themeType: Int? = null
    ): SummaryInfo {
        // The current sequence is passed and then increased, so two calls in a row get 0 and 1.
        return createSummaryInfo(sceneName, preProcessText, sessionId, sequence++).apply {
            this.themeCode = themeCode
            this.themeType = themeType
        }
    }
    
    /**
     * Request summary generation
     */
    private fun requestGenerateSummary(
        requestId: String, inputFormat: String = "text", contentType: String, preProcessText: String?,
        preThemeType: Int? = null,
        preThemeCode: Int? = null,
        retryCount: Int = 0,
        pageNum: Int = 0,
        pdfType: Int = 0
    ) {
        val loadingTimeJob = CompletableDeferred<String?>()
        LogUtils.info(
            TAG,
            "requestGenerateSummary,sessionId: ${sessionId} inputFormat:$inputFormat, type:$contentType, preProcessText:${preProcessText?.length}, isSupportTrace:$supportTrace"
        )

        viewModelScope.launch {
            val request = buildSummaryRequest(requestId, contentType, preProcessText ?: "", supportTrace, pageNum, pdfType)
            fillRequestFields(
                request,
                preThemeCode,
                preThemeType,
                retryCount
            )

            // SSE callback
            registerStreamCallback(loadingTimeJob)

            if (summaryInfo != null) {
                summaryInfo?.startTime = System.currentTimeMillis()
            }

            // A known source package always records the picture category. Otherwise doc, txt and
            // markdown record text, pdf records file, audio records audio, and other types record
            // nothing.
            if (!sourcePackage.isNullOrEmpty()) {
                CollectOperationUtil.recordOperation("collect_info_pic")
            } else {
                when(contentType) {
                    "doc" -> {
                        CollectOperationUtil.recordOperation("collect_info_text")
                    }
                    "pdf" -> {
                        CollectOperationUtil.recordOperation("collect_info_file")
                    }
                    "txt" -> {
                        CollectOperationUtil.recordOperation("collect_info_text")
                    }
                    "audio" -> {
                        CollectOperationUtil.recordOperation("collect_info_audio")
                    }
                    "markdown" -> {
                        CollectOperationUtil.recordOperation("collect_info_text")
                    }
                    else -> {
                    }
                }
            }
            
            // Trace parsing needs trace support, a non-export build, file input and one of four
            // content types. For example, file input with pdf is parsed, while text input with pdf
            // is uploaded and an error is logged. Every branch then starts the wait-tip timer.
            if (supportTrace && !VersionUtils.isExportVersion()) {
                val isFileType = inputFormat == "file"
                val isValidContentType = listOf("pdf", "markdown", "txt", "doc").contains(contentType)
                LogUtils.debug(TAG, "isFileType: $isFileType isValidContentType= $isValidContentType contentType:$contentType")

                if (isFileType && isValidContentType) {
                    getSummaryModel()?.traceSourceParse(request)
                    showLoadingTextAfterDelay(loadingTimeJob)
                } else {
                    LogUtils.error(TAG, "Trace required but input is not file, inputFormat:$inputFormat")
                    getSummaryModel()?.startUploadDataSource(request)
                    showLoadingTextAfterDelay(loadingTimeJob)
                }
            } else {
                getSummaryModel()?.startUploadDataSource(request)
                showLoadingTextAfterDelay(loadingTimeJob)
            }
        }

    }

    /**
     * 有缓存时直接展示缓存摘要，否则请求生成摘要
     */
    internal suspend fun loadOrRequestSummary(preProcessText: String?, inputFormat: String, contentType: String, pageNum: Int, pdfType: Int) {
        // checkHasDataCache also replaces summaryInfo. A hit needs a stored record with a
        // non-empty final summary, not just streamed text.
        val hasDataCache = checkHasDataCache(preProcessText)
        if (hasDataCache && !summaryInfo?.summary.isNullOrEmpty()) {
            LogUtils.info(TAG, "has data cache")
            // The stored session id is adopted, and sequence is set to 1 so the next new summary
            // continues from there.
            summaryInfo?.sessionId?.let { sessionId = it }
            sequence = 1
            LogUtils.info(TAG, "has data cache： isWebViewReady")
            updateSummaryFromCache()
        } else {
            LogUtils.info(TAG, "not has data cache")
            // With no theme or retry values, the request is sent as a first attempt that uses the
            // request's own theme defaults.
            val info = generateNewSummaryInfo()
            summaryInfo = info
            summaryInfo?.clearCacheStreamContent()
            requestGenerateSummary(
                requestId = info.requestId,
                inputFormat = inputFormat,
                contentType = contentType,
                preProcessText = preProcessText,
                pageNum = pageNum,
                pdfType = pdfType
            )
        }
    }

    /**
     * Check cache existence
     */
    internal suspend fun checkHasDataCache(summaryKey: String?): Boolean {
        // A null or empty key skips storage, so summaryInfo becomes null and the result is false.
        // A record without summary text still returns true.
        val dataSource = loadSummaryFromCache(summaryKey)
        LogUtils.info(TAG, "isHasDataCache dataSource:${summaryKey?.length}, result = ${dataSource?.length}")
        
        summaryInfo = if (dataSource.isNullOrEmpty()) {
            null
        } else {
            parseSummaryInfo(dataSource)
        }
        return summaryInfo != null
    }

    /**
     * Runs the title lookup on the IO dispatcher because it reads package labels and theme data.
     */
    override suspend fun getTitleInfo(): SummaryTitleInfo = withContext(Dispatchers.IO) {
        getTitleInfoInner()
    }

    private suspend fun getTitleInfoInner(): SummaryTitleInfo {
        LogUtils.info(TAG, "getTitleInfoInner sceneName= $sceneName")
        // Web pages use the source app's label or a default article label, documents and messages
        // use fixed labels, and other scenes use the caller's app label or null.
        val themePkgName = when (sceneName) {
            ArticleScene.name -> ResourceUtils.orDefault(PackageUtils.loadPackageLabel(appContext, sourcePackage)) {
                appContext.getString(R.string.summary_source_article)
            }

            DocScene.name -> appContext.getString(R.string.summary_source_doc)
            NoteScene.name -> appContext.getString(R.string.summary_source_note)
            else -> if (packageName.isNullOrEmpty()) {
                LogUtils.warn(TAG, "getDefaultSummaryTitle packageName isNullOrEmpty")
                null
            } else {
                PackageUtils.loadPackageLabel(appContext, packageName)
            }
        }
        // Only web pages get a subhead: the cached title, or the url when there is no title.
        val sceneNameText = if (sceneName == ArticleScene.name) {
            ResourceUtils.orDefault(getCachedTitle()) { url.toString() }
        } else {
            null
        }
        // Web pages take the title only from the summary. Other scenes prefer the cached title and
        // fall back to the summary's title; an empty result becomes the theme-based title.
        val title = if (sceneName == ArticleScene.name) {
            summaryInfo?.title
        } else {
            getCachedTitle() ?: summaryInfo?.title
        }

        val tTitle = if (title.isNullOrEmpty()) {
            resolveThemeTitle(themePkgName)
        } else {
            title
        }
        val startTimeTmp = summaryInfo?.startTime ?: System.currentTimeMillis()
        val time = DateUtil.formatTime("yyyy/MM/dd HH:mm", startTimeTmp)
        // A start time in the current year is shown without the year; the full form is kept in
        // timeYear.
        val timeDetails = if (DateUtil.isSameYear(startTimeTmp)) {
            DateUtil.formatTime("MM/dd HH:mm", startTimeTmp)
        } else {
            time
        }

        return SummaryTitleInfo(tTitle, "other", themePkgName, time = timeDetails, timeYear = time, subhead = sceneNameText)
    }

    /**
     * 展示已缓存的摘要
     */
    open fun updateSummaryFromCache() {
        // The summary is captured once, so a replacement during the launched block does not mix
        // two summaries.
        val info = summaryInfo
        if (info == null) {
            LogUtils.debug(TAG, "updateSummaryFromCache: summaryInfo is null")
            return
        }
        statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)
        viewModelScope.launch {
            val summary = getSummaryContent()
            if (summary.isNotEmpty()) {
                LogUtils.debug(TAG, "updateSummaryFromCache: summary is not Empty")
                val titleInfo = getTitleInfoInner()
                titleInfo.summaryLanguage = info.summaryLanguage
                titleInfoLiveData.postValue(titleInfo)
                updateSummaryStatus(1)
                // Complete only when the final summary is stored; streamed-only text is shown as
                // unfinished and status 3 is not posted.
                val isComplete = !info.summary.isNullOrEmpty()
                LogUtils.debug(TAG, "updateSummaryFromCache isComplete = $isComplete")
                markdownCacheLiveData.postValue(
                    MarkDownCache(info.sessionId, info.requestId, summary, info.likeStatus ?: "", "", isComplete)
                )
                if (isComplete) {
                    setFinished(true)
                    updateSummaryStatus(3)
                }
            }
            val traceData = parseFinishData(info.reference)
            if (traceData != null) {
                pageRefsLiveData.postValue(traceData)
            }
            // The theme bar is posted even when there is no text to show.
            themeBarLiveData.postValue(ThemeBarInfo(info.themeCode, type = info.themeType))
        }
    }

    /**
     * Update progress
     */
    override fun updateProgress(progressNum: Int) {
        progressLiveData.postValue(progressNum)
    }

    /**
     * Update summary status
     */
    override fun updateSummaryStatus(status: Int) {
        LogUtils.debug(TAG, "updateSummaryStatus: $status")
        summaryStatusLiveData.postValue(status)
    }

    class Factory(
        private val context: Context,
        private val kitScene: KitScene,
        private val packageName: String?
    ) : BaseSummaryKitViewModel.Factory(context, kitScene) {

        /**
         * Passes the scene and caller package through unchanged.
         */
        override fun createViewModel(): SummaryViewModel {
            return SummaryViewModel(context, kitScene, packageName)
        }
    }

    private suspend fun loadSummary(content: String, themeInfo: ThemeInfo?, summaryLanguage: String) {
        // Set, not posted: this runs on the main scope, and posted pieces arriving together would
        // be dropped but the last.
        summaryContentLiveData.value = content
        // Only pieces that carry theme info refresh the title and the theme bar.
        themeInfo?.let {
            getTitleInfo().apply {
                this.summaryLanguage = summaryLanguage
                titleInfoLiveData.postValue(this)
                themeBarLiveData.postValue(ThemeBarInfo(it.getThemeCode(), it, summaryInfo?.themeType))
            }
        }
    }

    private suspend fun summaryFinished() {
        // Status 3 marks completion, and is the same value that keeps later pieces from posting
        // status 1 again.
        updateSummaryStatus(3)
        summaryEntitiesLiveData.postValue(summaryInfo?.entity)
        parseFinishData(summaryInfo?.reference)?.let {
            LogUtils.d(TAG, "onFinished: setPageRefs")
            pageRefsLiveData.postValue(it)
        }
    }

    private suspend fun <T> awaitResult(deferred: CompletableDeferred<T>): T = coroutineScope {
        deferred.await()
    }

    // ===== 摘要缓存 (the kit's storage, keyed by the summarized text) =====

    private fun createSummaryInfo(sceneName: String, origin: String, sessionId: String, sequence: Int): SummaryInfo {
        LogUtils.debug(TAG, "createSummaryInfo: sequence = $sequence")
        // sequence is only logged; every call gets a new random request id.
        return SummaryInfo(sceneName, sessionId, UUID.randomUUID().toString(), origin)
    }

    private suspend fun loadSummaryFromCache(key: String?): String? {
        // A null or empty key returns null without calling storage, as does a missing content
        // channel.
        if (key.isNullOrEmpty()) {
            return null
        }
        return SummaryKitManager.getContentChannel()?.getStorageData(key)
    }

    private fun saveSummaryInfo(key: String, info: SummaryInfo?) {
        if (info == null || key.isEmpty()) {
            return
        }
        // The JSON is built before the IO launch, so the stored copy reflects summaryInfo at the
        // time of the call.
        val json = info.buildJson()
        ContextProvider.ioScope.launch {
            SummaryKitManager.getContentChannel()?.putStorageData(key, json)
        }
    }

    internal fun removeSummaryInfo(key: String) {
        ContextProvider.ioScope.launch {
            SummaryKitManager.getContentChannel()?.removeStorageData(key)
        }
    }

    private suspend fun getLatestStorageDataByConditions(themeCode: Long?, themeType: Int?, key: String): SummaryInfo? {
        val json = SummaryKitManager.getContentChannel()?.getLatestStorageDataByConditions(themeCode, themeType, key)
        // A missing or empty record gives null, which callers treat as a cache miss.
        return if (json.isNullOrEmpty()) null else parseSummaryInfo(json)
    }

    private suspend fun updateThemeCache(key: String, themeCode: Long?, themeType: Int?) {
        SummaryKitManager.getContentChannel()?.updateRecordTime(key, themeCode, themeType)
    }

    /** The title of the current theme in the user's language, sent as the request's tip. */
    private suspend fun getThemeTitle(): String? {
        return getThemeInfo(getThemeCode())?.convertToSupportTheme()?.getTitleByLanguage(Locale.getDefault().language)
    }

    companion object {
        private const val TAG = "SummaryKitViewModel"
    }
}
