/*
 * Drives the summary panel for one recorded call or audio session, identified by callId, by
 * relaying between a PanelCallback looked up from BusinessBinderSet and the LiveData fields
 * inherited from BaseSummaryKitViewModel. The init block fetches the callback and calls
 * onInitPanel; getDataSource then installs a SummaryListener whose onTheme, onTip, onProgress and
 * onFinish events stream content, reset state, route failures and mark completion. When the web
 * view is ready, updateWhenWebReady either replays the stored SummaryDataBean through
 * updateSummaryFromCache or turns its stored error code into an error page via onSummaryFailed.
 * Retry, stop, like, share and save actions go back out through the same callback, and onDestroy
 * detaches the listener and reports final state. Flags such as canUpdate, requestId,
 * summaryFinished, lastErrorCode and isSummaryComplete are shared between listener events and user
 * actions, so each action resets the ones the next event reads.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.DateUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.PackageUtils
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.summary.utils.SummaryDialogManager
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.orDefault
import com.coloros.translate.engine.callsummary.SummaryListener
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.data.SSEFinishData
import com.coloros.translate.engine.callsummary.data.SummaryDataBean
import com.coloros.translate.engine.callsummary.data.ThemeInfo
import com.coloros.translate.engine.callsummary.data.Entity
import com.coloros.translate.engine.callsummary.data.TipResponse
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import com.oplus.note.semantic.ssa.SemanticTool
import com.oplus.note.semantic.ssa.api.SemanticFactory
import business.BusinessBinderSet
import business.BusinessServiceLocator
import business.PanelCallback
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kitscene.CallType
import kitscene.KitScene
import java.util.concurrent.TimeUnit
import errorcode.ErrorCodeUtils
import errorcode.SummaryErrorCode
import app.share.ErrorPageInfo
import app.share.ThemeBarInfo

/**
 * One instance serves one callId; the constructor arguments come from Factory below, and context
 * and kitScene are also handed to the base class.
 */
class VoiceSummaryViewModel(
    context: Context,
    kitScene: KitScene,
    private val callId: String
) : BaseSummaryKitViewModel(context, kitScene) {

    /**
     * Constructor context kept for string resources, the semantic install in init and the
     * package-label lookup in buildTitleInfo.
     */
    private val appContext = context
    private val kitScene = kitScene

    /**
     * Id of the current request, written when onTip arrives or a cache is replayed and read back
     * by getRequestIdText; volatile so a write from a listener event is visible to later reads on
     * other threads.
     */
    @Volatile
    private var requestId: String? = null

    /**
     * Gate for posting the default offline theme bar in onTheme: it is cleared after one post and
     * set again by getDataSource, both retry paths, onFinish and onSummaryFailed, so that bar is
     * posted once per run.
     */
    @Volatile
    private var canUpdate = true

    /**
     * Passed to onDestroyPanel at teardown and returned by awaitSummaryFinished; only saveToNote's
     * result callback can raise it, and onFinish sets it to false.
     */
    @Volatile
    private var summaryFinished = false

    /**
     * Assigned in init from kitScene.sceneType; compared against CallType.callSceneType to choose
     * the app name and the title type.
     */
    private val sceneType: String

    private var initialized = false

    /**
     * Per-call PanelCallback looked up by callId in init; every use goes through a safe call, so
     * while it is null (no binder set, no callback for callId, or after onDestroy) actions do
     * nothing and readers such as getSummaryContent return defaults.
     */
    @Volatile
    private var summaryInteractCallback: PanelCallback? = null
    /**
     * Completion flag handed to onPanelStop: set by onFinish, stopGenerate and, in
     * onPanelStopChange, by the retry flag; cleared only by retrySummary.
     */
    private var isSummaryComplete: Boolean = false
    private var interactHelper: SummaryDialogManager? = null

    /**
     * Entities from the finish data, taken either from onFinish or from a complete cached summary,
     * mirrored into summaryEntitiesLiveData and returned by getEntities.
     */
    @Volatile
    private var summaryEntities: List<Entity>? = null
    /**
     * Last failure code routed through onSummaryFailed and reported by onPanelStopChange; reset to
     * 0 in init, onTip and both retry paths so a new request starts clean.
     * ASR_LONG_TIME_NO_CONTENT never reaches it.
     */
    private var lastErrorCode: Int = 0

    override fun getTypeName(): String = "audio"

    override fun isInitialized(): Boolean = initialized

    /**
     * Uses postValue so listener or IO threads can call it; the value lands later on the main
     * thread, so reading the LiveData right after this can still show the old status.
     */
    override fun updateH5Status(h5Status: Int) {
        LogUtils.debug(TAG, "updateH5Status: $h5Status")
        h5StatusLiveData.postValue(h5Status)
    }

    /**
     * Same posting rule as updateH5Status; onTheme reads summaryStatusLiveData to decide whether
     * the first chunk still has to switch the panel to displaying.
     */
    override fun updateSummaryStatus(status: Int) {
        LogUtils.debug(TAG, "updateSummaryStatus: $status")
        summaryStatusLiveData.postValue(status)
    }

    /**
     * Rebuilt on every call from the current SummaryDataBean; null when offline or when neither a
     * model title nor a fallback title exists.
     */
    override suspend fun getTitleInfo(): SummaryTitleInfo? {
        return buildTitleInfo()
    }

    // ==================== 初始化 ====================

    override fun getDataSource(params: Bundle?) {
        // params is ignored; the model is marked ready, the canUpdate gate reopened and the
        // listener installed on the callback that init already fetched.
        initialized = true
        canUpdate = true
        registerSummaryCallback()
    }

    // ==================== 生命周期回调 ====================

    override fun updateWhenWebReady() {
        // Nothing happens when there is no callback or its bean is not a SummaryDataBean.
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean
        if (summaryDataBean == null) return

        val hasSummaryData = getSummaryContent().isNotEmpty()
        val summaryErrorCode = summaryDataBean.summaryErrorCode
        val asrErrorCode = summaryDataBean.asrErrorCode

        LogUtils.debug(TAG, "updateSummaryWhenWebReady summaryErrorCode = $summaryErrorCode, " +
                "asrErrorCode = $asrErrorCode " +
                "hasSummaryData = $hasSummaryData")

        // Precedence: existing content wins over error codes, and a summary error code wins over
        // an ASR error code. Example: content present with summaryErrorCode 5 replays the cache
        // and sets H5 status 3 without an error page; no content, summaryErrorCode 0 and
        // asrErrorCode 7 takes the third branch. With no content and both codes null or 0 nothing
        // is posted.
        when {
            hasSummaryData -> {
                updateSummaryFromCache()
                if (summaryDataBean.summaryErrorCode != null && summaryDataBean.summaryErrorCode != 0) {
                    updateH5Status(3)
                }
            }
            summaryDataBean.summaryErrorCode != null && summaryDataBean.summaryErrorCode != 0 -> {
                // Both replayed failures pass the literal event name and an empty message; the ?:
                // 0 only satisfies the type, since the branch condition already excludes null.
                onSummaryFailed(summaryDataBean.requestId, "event", summaryDataBean.summaryErrorCode ?: 0, "")
            }
            summaryDataBean.asrErrorCode != null && summaryDataBean.asrErrorCode != 0 -> {
                onSummaryFailed(summaryDataBean.requestId, "event", summaryDataBean.asrErrorCode ?: 0, "")
            }
        }
    }

    override fun onPanelStopChange(isOnStop: Boolean) {
        AppLog.debug(TAG, "onPanelStopChange isOnStop $isOnStop performRetry ${retryLiveData.value}")
        // `retryLiveData` is set to true only by the theme-not-supported failure. In that case the
        // panel reports error code 0 and a complete summary, instead of `lastErrorCode`.
        val errCode = if (retryLiveData.value == true) 0 else lastErrorCode
        if (retryLiveData.value == true) {
            isSummaryComplete = true
        }
        // Reports whether any content exists, the completeness flag and the error code chosen
        // above.
        summaryInteractCallback?.onPanelStop(isOnStop, getSummaryContent().isNotEmpty(), isSummaryComplete, errCode)
        // Also records the stop state on the shared binder set; skipped when the locator's binder
        // set is null.
        val binderSet = BusinessServiceLocator.getInstance().binderSet as BusinessBinderSet?
        binderSet?.setSummaryPanelOnStop(isOnStop)
    }

    /**
     * Delegates to onDestroy so teardown also runs when the ViewModel store clears this model.
     */
    override fun onCleared() {
        super.onCleared()
        onDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        interactHelper?.getLoadingDialog()?.dismiss()
        AppLog.info(TAG, "onDestroy: summaryInteractCallback = $summaryInteractCallback")

        // Clears the listener installed by registerSummaryCallback before the panel is told it is
        // destroyed.
        summaryInteractCallback?.setCallback(null)

        // When the smart-voice switch is off, the exit-without-save flag is forced true before it
        // is read for onDestroyPanel below; swapping these steps would report the earlier flag
        // value.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            AppLog.info(TAG, "getEnableSmartVoiceSwitchStatus = false")
            KitRunningTimeManager.setIsExitSummaryWithoutSave(true)
        }
        // Reports summaryFinished plus two KitRunningTimeManager flags; the panel-on-stop flag is
        // reset only after this call.
        summaryInteractCallback?.onDestroyPanel(
            summaryFinished,
            KitRunningTimeManager.getIsExitSummaryWithoutSave(),
            KitRunningTimeManager.getVoiceSummaryGeneratingWhenStopPanel()
        )

        KitRunningTimeManager.setSummaryPanelOnStop(false)
        // Dropping the callback turns every later safe call in this model into a no-op, and
        // getSummaryContent then returns an empty string.
        summaryInteractCallback = null
    }

    // ==================== 数据加载 ====================

    override suspend fun awaitSummaryFinished(): Boolean {
        // Returns the current flag at once, without suspending or waiting for onFinish.
        return summaryFinished
    }

    override fun getEntities(): List<Entity>? = summaryEntities

    override fun getSummaryContent(): String {
        // Empty string when there is no callback or its bean is not a SummaryDataBean; otherwise
        // the private overload picks the text.
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean ?: return ""
        return getSummaryContent(summaryDataBean) ?: ""
    }

    // ==================== 业务操作 ====================

    override fun updateLikeStatus(isLike: Boolean) {
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean
        // Toggle table: a current "like" with isLike true clears to an empty status and with false
        // switches to "dislike"; a current "dislike" with true switches to "like" and with false
        // clears; any other or missing status takes the requested value directly.
        val newStatus = when {
            summaryDataBean?.likeStatus == "like" ->
                if (!isLike) "dislike" else ""
            summaryDataBean?.likeStatus == "dislike" ->
                if (!isLike) "" else "like"
            else ->
                if (!isLike) "dislike" else "like"
        }
        // Only the new status is sent in the bundle; the stored bean is not changed by this
        // method.
        val data = bundleOf("likeStatus" to newStatus)
        summaryInteractCallback?.updateLikeStatus(data)
    }

    override fun retrySummary(themeCode: Long?, themeType: Int?) {
        LogUtils.debug(TAG, "retrySummary start, themeCode = $themeCode, themeType = $themeType")
        // Every per-request flag is reset before resetSummary and retry, so processing does not
        // drop the new run's chunks and a stale error code or completion flag is not reported on
        // panel stop.
        canUpdate = true
        processing.set(false)
        isSummaryComplete = false
        isFailOrNoThemeState.set(false)
        lastErrorCode = 0
        summaryInteractCallback?.resetSummary()
        // Theme extras: with both arguments null, offline mode sends themeCode 1000 and themeType
        // 0 and online mode sends no bundle; otherwise only non-null arguments go in, so themeCode
        // 5 with themeType null yields a bundle holding only themeCode.
        val extra = when {
            themeCode == null && themeType == null ->
                if (isOfflineModel()) Bundle().apply { putLong("themeCode", 1000L); putInt("themeType", 0) }
                else null
            else -> Bundle().apply {
                themeCode?.let { putLong("themeCode", it) }
                themeType?.let { putInt("themeType", it) }
            }
        }
        summaryInteractCallback?.retry(extra)
        // Starts the delayed wait tip again for the new request.
        scheduleLoadingText()
    }

    override fun retrySummaryNeedCheckCache(themeCode: Long?, themeType: Int?) {
        // Unlike retrySummary, processing and isSummaryComplete are left as they are unless the
        // cache misses and retrySummary runs.
        canUpdate = true
        isFailOrNoThemeState.set(false)
        lastErrorCode = 0
        // A null themeCode falls back to getThemeCode, which gives 1000 offline or without theme
        // info; hasCacheData still receives the raw themeType, null included.
        val effectiveThemeCodeType = themeCode ?: getThemeCode()
        val haveCacheData = summaryInteractCallback?.hasCacheData(effectiveThemeCodeType, themeType) ?: false

        LogUtils.info(TAG, "retrySummaryNeedCheckCache：themeCode = $themeCode, " +
                "themeType = $themeType, haveCacheData = $haveCacheData")

        // A cache hit replays the stored bean; a miss sets summary status 0 and retries with
        // themeType defaulting to 2. The effective code is never null here, so retrySummary always
        // builds an extras bundle on this path.
        if (haveCacheData) {
            updateSummaryFromCache()
        } else {
            updateSummaryStatus(0)
            retrySummary(effectiveThemeCodeType, themeType ?: 2)
        }
    }

    override fun stopGenerate() {
        // Setting processing makes onTheme drop further chunks until onTip or retrySummary clears
        // it; compareAndSet leaves it unchanged if already set. isSummaryComplete lets a later
        // panel stop report the summary as complete.
        isSummaryComplete = true
        processing.compareAndSet(false, true)
        summaryInteractCallback?.stopSummary(null)
    }

    override fun saveToNote() {
        // Repeated taps within ClickThrottle's window for this key are dropped.
        if (ClickThrottle.isRepeatedKey("METHOD_SHOW_SAVE_NOTE")) {
            LogUtils.debug(TAG, "saveToNote: METHOD_SHOW_SHARE_WORD")
            return
        }
        AppLog.info(TAG, "saveToNote()")
        // saveNote is awaited inside viewModelScope, so the coroutine is cancelled together with
        // the ViewModel.
        viewModelScope.launch {
            val result = summaryInteractCallback?.saveNote()
            LogUtils.info(TAG, "save to note result= $result")
            // The lambda parameter shadows the field, hence the qualified name; the field is only
            // written while false, so once a save marks it true a later result cannot reset it.
            dealSaveNoteResult(getRequestIdText(), result) { summaryFinished ->
                if (!this@VoiceSummaryViewModel.summaryFinished) {
                    this@VoiceSummaryViewModel.summaryFinished = summaryFinished
                }
            }
        }
    }

    // ==================== 回调与UI更新 ====================

    private fun scheduleLoadingText() {
        LogUtils.info(TAG, "showLoadingTextAfterTime start")
        // After 2000 ms on the main thread the wait tip is posted only if no content exists at
        // that moment; content is checked when the timer fires, not when it is scheduled.
        ThreadUtils.postToMainDelayed(2000L) {
            if (getSummaryContent().isEmpty()) {
                loadingTextLiveData.postValue(appContext.getString(R.string.audio_wait_tip))
            }
        }
    }

    private fun registerSummaryCallback() {
        // The listener turns stream events into LiveData posts and flag changes; it is the only
        // place in this class that posts to summaryContentLiveData.
        summaryInteractCallback?.setCallback(object : SummaryListener {
            override fun onTheme(requestId: String, content: String?, summaryLanguage: String?, themeInfo: ThemeInfo?) {
                LogUtils.info(
                    TAG,
                    "[onDataAvailable] requestId=$requestId, " +
                            "content=${content?.length}, " +
                            "titleLen=${themeInfo?.title?.length}, " +
                            "themeCode=${themeInfo?.getThemeCode()}"
                )
                // Chunks are ignored while processing is set, which stopGenerate does and onTip or
                // a retry undoes.
                if (processing.get()) return
                // Only while the status is neither 1 nor 3 does a chunk switch the view to
                // DISPLAYING and status 1; once that post lands, later chunks skip this.
                if (summaryStatusLiveData.value != 1 &&
                    summaryStatusLiveData.value != 3) {
                    statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)
                    updateSummaryStatus(1)
                }
                // The content string is posted unchanged from a coroutine in
                // ContextProvider.ioScope.
                ContextProvider.ioScope.launch {
                    summaryContentLiveData.postValue(content)
                }

                // Offline streams without theme info get the default bar, code 1000 and type 0,
                // once; canUpdate then blocks repeats until it is reset.
                if (isOfflineModel() && themeInfo == null && canUpdate) {
                    themeBarLiveData.postValue(ThemeBarInfo(code = 1000L, type = 0))
                    canUpdate = false
                }

                // With theme info the title is rebuilt from the stored bean but given this event's
                // summaryLanguage, and the bar is posted from the event's theme rather than the
                // bean's.
                if (themeInfo != null) {
                    val titleInfo = buildTitleInfo()
                    titleInfo?.summaryLanguage = summaryLanguage
                    if (titleInfo != null) {
                        titleInfoLiveData.postValue(titleInfo)
                    }
                    themeBarLiveData.postValue(ThemeBarInfo(themeInfo.getThemeCode(), themeInfo, themeInfo.getSummaryType()))
                }
            }

            override fun onTip(requestId: String?, tipResponse: TipResponse?) {
                LogUtils.info(
                    TAG,
                    "setDataCallback onStart, requestId = $requestId, tipResponse:$tipResponse"
                )
                // onTip marks a new request: it clears the user-stop processing flag, stores the
                // request id and resets finish and error state, discarding what a previous failed
                // or stopped run left behind.
                showTooManyWordsTip(tipResponse)
                processing.compareAndSet(true, false)
                this@VoiceSummaryViewModel.requestId = requestId
                setFinished(false)
                isFailOrNoThemeState.set(false)
                lastErrorCode = 0
            }

            override fun onProgress(requestId: String, event: String, t: Int, error: String?, extra: MutableMap<Any?, Any?>?) {
                // Every onProgress call is handled as a failure with t as the code; it is tracked
                // here under panel_process_fail and again inside onSummaryFailed under its
                // category.
                TrackPanelUtil.trackException(requestId, "panel_process_fail", t, error ?: "")
                onSummaryFailed(requestId, event, t, error)
            }

            override fun onFinish(requestId: String, jsonResult: String, finishedData: SSEFinishData?) {
                LogUtils.debug(TAG, "onFinished")
                // 设置H5状态
                updateH5Status(3)

                // Entities are null when finishedData is null, and that null is posted as well.
                summaryEntities = finishedData?.summaryEntities
                summaryEntitiesLiveData.postValue(summaryEntities)
                // canUpdate is reopened and isSummaryComplete set so a later panel stop reports
                // completion; summaryFinished is set to false here and left for saveToNote to
                // raise.
                canUpdate = true
                summaryFinished = false
                isSummaryComplete = true
            }

            override fun onStop(requestId: String) {
                // Only logs; the processing flag is printed as whether the user stopped the
                // summary.
                LogUtils.info(TAG, "[onStop], requestId = $requestId  isUserStopSummary:${processing.get()}" )
            }
        })
        scheduleLoadingText()
    }

    // ==================== 内部方法 ====================

    private fun buildTitleInfo(): SummaryTitleInfo? {
        // Offline mode never gets a title, so getTitleInfo returns null and the title posts in
        // onTheme and updateSummaryFromCache are skipped.
        if (isOfflineModel()) {
            AppLog.info(TAG, "getTitleInfoInner isOfflineModel")
            return null
        }
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean
        // A missing start time falls back to now, which then formats as the current date below.
        val recordingStartTime = summaryDataBean?.extraInfo?.startTimeMill ?: System.currentTimeMillis()
        val modelTitle = summaryDataBean?.themeInfo?.title.orEmpty()
        val isModelTitle = modelTitle.isNotEmpty()
        // The model title wins when non-empty; otherwise the fallback title is used, and a null
        // fallback makes the whole method return null.
        val realTitle = if (isModelTitle) modelTitle else getFallbackTitle() ?: return null
        LogUtils.info(TAG, "getTitleInfoInner: useModelTitle=$isModelTitle, modelTitleLen=${modelTitle.length}, realTitleLen=${realTitle.length}")

        val appName: String
        // Call scenes use a fixed string; other scenes try the bean's app name, then the label of
        // callPackage, then a generic string, each fallback decided by orDefault.
        appName = if (sceneType == CallType.callSceneType) {
            appContext.getString(CommonR.string.save_name_call)
        } else {
            summaryDataBean?.extraInfo?.appName.orDefault {
                PackageUtils.loadPackageLabel(getAppContext(), summaryDataBean?.extraInfo?.callPackage).orDefault {
                    getAppContext().getString(CommonR.string.setting_title_151)
                }
            }
        }
        // The contact is dropped when it equals the app name so the same text is not shown twice;
        // appName "X" with contactName "X" gives null.
        val contact = if (appName != summaryDataBean?.extraInfo?.contactName) {
            summaryDataBean?.extraInfo?.contactName
        } else null
        // A missing duration becomes 0, which formatDuration turns into an empty string.
        val duration = summaryDataBean?.extraInfo?.audioDurationMill ?: 0L
        val formattedDuration = formatDuration(duration)

        val fullTime = DateUtil.formatTime("yyyy/MM/dd HH:mm", recordingStartTime)
        // time drops the year when DateUtil.isSameYear is true for the start time, while timeYear
        // always keeps it in "yyyy/MM/dd HH:mm" form.
        val fullTimeStr = if (DateUtil.isSameYear(recordingStartTime)) {
            DateUtil.formatTime("MM/dd HH:mm", recordingStartTime)
        } else {
            fullTime
        }

        // type is "call" for call scenes and "thirdAudio" for every other scene.
        val summaryType = if (sceneType == CallType.callSceneType) "call" else "thirdAudio"

        return SummaryTitleInfo(
            title = realTitle,
            type = summaryType,
            appName = appName,
            contactName = contact,
            time = fullTimeStr,
            timeYear = fullTime,
            duration = duration,
            durationTrans = formattedDuration,
            summaryLanguage = summaryDataBean?.summaryLanguage
        )
    }

    /**
     * Splits the duration into whole hours, the minutes left after hours and the seconds left
     * after minutes, then picks the resource string for the nonzero parts.
     */
    private fun formatDuration(durationMillis: Long): String {
        if (durationMillis == 0L) {
            return ""
        }
        val hour = TimeUnit.MILLISECONDS.toHours(durationMillis)
        val minute = TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(
            TimeUnit.MILLISECONDS.toHours(durationMillis)
        )
        val second = TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(durationMillis)
        )

        // Example: 3,725,000 ms gives hour 1, minute 62 - 60 = 2, second 3725 - 3720 = 5, so the
        // last branch joins the hour-minute text and the seconds text with a space; 120,000 ms
        // gives 0, 2, 0 and uses case4. Durations under one second make all three 0 and reach the
        // empty else.
        return when {
            hour == 0L && minute == 0L && second != 0L -> appContext.getString(R.string.subtitle_duration_case1, second)
            hour == 0L && minute != 0L && second == 0L -> appContext.getString(R.string.subtitle_duration_case4, minute)
            hour != 0L && minute == 0L && second == 0L -> appContext.getString(R.string.subtitle_duration_case5, hour)
            hour == 0L && minute != 0L && second != 0L -> appContext.getString(R.string.subtitle_duration_case2, minute, second)
            hour != 0L && minute == 0L && second != 0L -> appContext.getString(R.string.subtitle_duration_case6, hour, second)
            hour != 0L && minute != 0L && second == 0L -> appContext.getString(R.string.new_subtitle_duration_case3, hour, minute)
            hour != 0L && minute != 0L && second != 0L -> appContext.getString(R.string.new_subtitle_duration_case3, hour, minute) + " " +
                    appContext.getString(R.string.subtitle_duration_case1, second)
            else -> ""
        }
    }

    private fun onSummaryFailed(requestId: String?, event: String?, t: Int, error: String?) {
        // ASR_LONG_TIME_NO_CONTENT returns before any state changes, so it sets no error code,
        // status or error page.
        if (t == SummaryErrorCode.ASR_LONG_TIME_NO_CONTENT.code) {
            LogUtils.debug(TAG, "when error equal -2016 do not")
            return
        }

        // The code is kept for onPanelStopChange, and the content check is taken now, before the
        // coroutine runs, so the error page uses the content state at failure time.
        lastErrorCode = t
        canUpdate = true
        val hasSummaryData = getSummaryContent().isNotEmpty()
        LogUtils.debug(
            TAG,
            "onFailed error:$error, code: $t event: $event requestId: $requestId hasSummaryData: $hasSummaryData"
        )

        // 设置H5状态
        updateH5Status(3)

        // Both statuses become 3 for every handled code, including the theme-not-supported branch
        // that shows no error page.
        updateSummaryStatus(3)

        viewModelScope.launch {
            // Branches are checked in order, so a code matched by
            // ErrorCodeUtils.isNetworkUnreachable counts as a network error even if it equals a
            // later constant. Every branch except theme-not-supported sets isFailOrNoThemeState
            // and posts an ErrorPageInfo; retry is offered only for network, low-memory and
            // unmatched codes.
            when {
                // 网络问题
                ErrorCodeUtils.isNetworkUnreachable(t) -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "network_unreachable",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(R.string.no_network_tip),
                            t,
                            isRetryVisible = true,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // 风险内容
                t == SummaryErrorCode.SUMMARY_CONTENT_SAFETY.code ||
                        t == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_OFFLINE.code -> {
                    // Both content-safety branches notify onContentRisk and force hasSummaryData
                    // to false, so the error page is built as if no content existed.
                    TrackPanelUtil.trackException(
                        requestId,
                        "risky_content",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    summaryInteractCallback?.onContentRisk()
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(R.string.cur_content_not_support_summary),
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = true,
                            hasSummaryData = false
                        )
                    )
                }
                // Export-stage safety codes differ from the branch above only in the message
                // string and the log tag.
                t == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT.code ||
                        t == SummaryErrorCode.SUMMARY_CONTENT_SAFETY_EXPORT_OFFLINE.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "risky_content",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[onFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    summaryInteractCallback?.onContentRisk()
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(CommonR.string.oppo_summary_timeout_error),
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = true,
                            hasSummaryData = false
                        )
                    )
                }
                // 语言不支持
                t == SummaryErrorCode.SUMMARY_NOT_SUPPORT_LANGUAGE.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "language_not_support",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(CommonR.string.summary_not_support),
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // 输入内容太短
                t == SummaryErrorCode.SUMMARY_FAIL_TEXT_SHORT.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "input_too_short",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(CommonR.string.content_too_short),
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // 该主题错误码
                t == SummaryErrorCode.SUMMARY_FAIL_THEME_NOT_SUPPORT.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "content_not_support_theme",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    // The user sees a toast rather than an error page for this code.
                    toastLiveData.postValue(appContext.getString(R.string.theme_not_support_generate))
                    summaryInteractCallback?.onThemeNotSupported()
                    // This branch shows no error page and leaves `isFailOrNoThemeState` unset. It
                    // only raises `retryLiveData`, which onPanelStopChange later reads.
                    retryLiveData.postValue(true)
                }
                // 内容暂不支持总结
                t == SummaryErrorCode.LLM_NOT_SUPPORT_SUMMARY.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "content_not_support_summary",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    // The message follows VersionUtils.isFeatureDisabled: the not-supported text
                    // when false, the server-error text when true.
                    val supportText = if (!VersionUtils.isFeatureDisabled()) {
                        appContext.getString(R.string.cur_content_not_support_summary)
                    } else {
                        appContext.getString(CommonR.string.summary_net_server_error)
                    }
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            supportText,
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // Three memory or runtime codes share one page that offers retry.
                t == SummaryErrorCode.UNAVAILABLE_LOW_MEMORY.code ||
                        t == SummaryErrorCode.SUMMARY_LOW_MEMORY_ERROR.code ||
                        t == SummaryErrorCode.GET_RUNTIME_FAILED.code -> {
                    TrackPanelUtil.trackException(
                        requestId,
                        "low_memory",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(R.string.memory_not_enough),
                            t,
                            isRetryVisible = true,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // 服务不可用
                t == SummaryErrorCode.LLM_SERVICE_NOT_AVAILABLE.code -> {
                    // This is the only branch that hides both the retry and the save-to-audio
                    // actions.
                    TrackPanelUtil.trackException(
                        requestId,
                        "service_not_available",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[onFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(CommonR.string.summary_service_not_available),
                            t,
                            isRetryVisible = false,
                            isSaveToAudioVisible = false,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
                // 其他错误
                else -> {
                    // Unmatched codes fall back to the server-exception page with retry shown.
                    TrackPanelUtil.trackException(
                        requestId,
                        "panel_process_fail",
                        t,
                        error.orEmpty(),
                        1
                    )
                    LogUtils.info(TAG, "[voiceSummaryFailed] trackException: requestId:$requestId, code=$t, error=$error")
                    isFailOrNoThemeState.set(true)
                    errorPageLiveData.postValue(
                        ErrorPageInfo(
                            appContext.getString(R.string.server_exception),
                            t,
                            isRetryVisible = true,
                            isSaveToAudioVisible = true,
                            hasSummaryData = hasSummaryData
                        )
                    )
                }
            }
        }
    }

    /**
     * Called from updateWhenWebReady and from a cache hit in retrySummaryNeedCheckCache; returns
     * early without a callback or a SummaryDataBean.
     */
    fun updateSummaryFromCache() {
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean ?: return
        // Takes over the bean's request id, so getRequestIdText reflects the cached run.
        requestId = summaryDataBean.requestId
        // DISPLAYING is posted even when the cached content turns out to be empty.
        statusLiveData.postValue(BaseKitView.KitViewStatus.DISPLAYING)
        val summary = getSummaryContent(summaryDataBean)
        if (summary.isNotEmpty()) {
            val titleInfo = buildTitleInfo()
            titleInfo?.summaryLanguage = summaryDataBean.summaryLanguage
            if (titleInfo != null) {
                titleInfoLiveData.postValue(titleInfo)
            }
            updateSummaryStatus(1)

            // isFinish comes from the bean's finish flag and isComplete from a non-empty
            // last_summary; the markdown cache carries isFinish only, while either flag marks the
            // run finished below. Example: isSummaryFinish false with last_summary present posts
            // isComplete false in the cache yet still loads entities, calls setFinished(true) and
            // sets status 3.
            val isFinish = summaryDataBean.isSummaryFinish
            val isComplete = summaryDataBean.summaryFinishData?.last_summary?.isNotEmpty() == true
            LogUtils.info(TAG, "isFinish = $isFinish, isComplete = $isComplete")

            markdownCacheLiveData.postValue(
                MarkDownCache(
                sessionId = callId,
                requestId = requestId.orEmpty(),
                content = summary,
                likeStatus = summaryDataBean.likeStatus.orEmpty(),
                conclusion = "",
                isComplete = isFinish))
            LogUtils.debug(TAG, "updateSummaryFromCache：isSummaryComplete = $isSummaryComplete, $isComplete")
            if (isFinish || isComplete) {
                if (isComplete) {
                    summaryEntities = summaryDataBean.summaryFinishData?.summaryEntities
                    summaryEntitiesLiveData.postValue(summaryEntities)

                }
                setFinished(true)
                updateSummaryStatus(3)
            }
        }

        // References are parsed and posted whether or not content exists; a null result from
        // parseFinishData skips the post.
        val traceData = parseFinishData(summaryDataBean.summaryFinishData?.data?.extend?.refs)
        if (traceData != null) {
            LogUtils.debug(TAG, "updateSummaryFromCache：parseFinishData")
            pageRefsLiveData.postValue(traceData)
        }
        // The theme bar is always posted: the fixed offline default, or the bean's theme, whose
        // fields can be null.
        if (isOfflineModel()) {
            themeBarLiveData.postValue(ThemeBarInfo(code = 1000L, type = 0))
        } else {
            themeBarLiveData.postValue(ThemeBarInfo(summaryDataBean.themeInfo?.getThemeCode(), summaryDataBean.themeInfo, summaryDataBean.themeInfo?.getSummaryType()))
        }
    }

    /**
     * Prefers the finish data's last_summary; when orDefault falls back, summaryMessage is
     * converted to a string by interpolation.
     */
    private fun getSummaryContent(summaryDataBean: SummaryDataBean): String {
        return (summaryDataBean.summaryFinishData?.last_summary).orDefault {
            "${summaryDataBean.summaryMessage}"
        }
    }

    override fun getCallIdText(): String {
        return callId
    }

    override fun getRequestIdText(): String {
        // Before any request id is set this returns the text "null", not an empty string.
        return requestId.toString()
    }

    fun getAppContext(): Context {
        return appContext
    }

    override fun requestShareLink(content: String, shareLinkListener: ShareLinkListener) {
        // With no callback the share-link listener is never passed on and so never invoked.
        summaryInteractCallback?.summarize(content, shareLinkListener)
    }

    override fun getThemeType(): Int {
        // Offline always reports type 0; online uses the bean's summary type, or 2 when it is
        // missing.
        if (isOfflineModel()) return 0
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean
        return summaryDataBean?.themeInfo?.getSummaryType() ?: 2
    }

    override fun getThemeCode(): Long {
        // Offline and missing theme both give code 1000, which retrySummaryNeedCheckCache uses
        // when no code is passed.
        if (isOfflineModel()) return 1000
        val summaryDataBean = summaryInteractCallback?.getSummaryBean() as? SummaryDataBean
        return summaryDataBean?.themeInfo?.getThemeCode() ?: 1000
    }

    fun getFallbackTitle(): String? {
        // Null without a callback, which makes buildTitleInfo return null when there is no model
        // title.
        return summaryInteractCallback?.getFallbackTitle()
    }

    override fun isOfflineModel(): Boolean {
        // Offline mode is read from the callback; without one the model is treated as online.
        return summaryInteractCallback?.isOfflineModel() ?: false
    }

    init {
        // sceneType is a val without an initializer, so it must be assigned here before
        // buildTitleInfo can read it.
        sceneType = kitScene.sceneType
        // Semantic tool registration and install run on the IO dispatcher without blocking
        // construction, and are cancelled with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            SemanticFactory.register(SemanticTool())
            SemanticFactory.get()?.install(getAppContext(), AppLog.isDebuggable())
        }

        // The callback for this callId is fetched once here and told the panel is starting;
        // getDataSource later installs the listener on it and onDestroy clears it.
        val binderSet = BusinessServiceLocator.getInstance().binderSet as BusinessBinderSet?
        summaryInteractCallback = binderSet?.getPanelCallback(callId)
        summaryInteractCallback?.onInitPanel()
        isFailOrNoThemeState.set(false)
        lastErrorCode = 0
    }

    companion object {
        private const val TAG = "VoiceSummaryKitViewModel"
    }

    /**
     * Carries the three constructor arguments so createViewModel can build a model for the given
     * callId; context and kitScene also go to the base factory.
     */
    class Factory(
        private val context: Context,
        private val kitScene: KitScene,
        private val callId: String
    ) : BaseSummaryKitViewModel.Factory(context, kitScene) {
        override fun createViewModel(): VoiceSummaryViewModel  {
            return VoiceSummaryViewModel(
                context, kitScene,
                callId
            )
        }
    }
}
