package com.coloros.accessibilityassistant.aikit.summary

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.share.ErrorPageInfo
import app.share.ExportResult
import app.share.ExportToNoteFail
import app.share.ExportToNoteSuccess
import app.share.ThemeBarInfo
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5TranceData
import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.data.Entity
import com.coloros.translate.engine.callsummary.data.Ref
import com.coloros.accessibilityassistant.aikit.framework.render.entity.Refs
import com.coloros.translate.engine.callsummary.data.TipResponse
import kitscene.KitScene
import com.coloros.accessibilityassistant.aikit.framework.database.KitThemeManager
import com.coloros.translate.engine.callsummary.data.ThemeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The state one summary panel shows, whatever feeds it: the text summary of a page or document
 * ([SummaryViewModel]) or the summary of a call or recording ([VoiceSummaryViewModel]). The
 * fragment observes the live data below and hands each value to the kit view; the kit view calls
 * the actions (load, retry, stop, like, share, save to note).
 */
abstract class BaseSummaryKitViewModel(
    val context: Context,
    kitScene: KitScene
) : ViewModel() {

    private val scene = kitScene

    val statusLiveData = MutableLiveData<BaseKitView.KitViewStatus>()
    // 0: loading, 1: streaming, 3: finished
    val summaryStatusLiveData = MutableLiveData<Int>()
    val h5StatusLiveData = MutableLiveData<Int>()
    val toastLiveData = MutableLiveData<String?>()
    val errorPageLiveData = MutableLiveData<ErrorPageInfo?>()
    val summaryContentLiveData = MutableLiveData<String?>()
    val markdownCacheLiveData = MutableLiveData<MarkDownCache?>()
    val pageRefsLiveData = MutableLiveData<H5TranceData>()
    val exportResultLiveData = MutableLiveData<ExportResult?>()
    val retryLiveData = MutableLiveData<Boolean>()
    val titleInfoLiveData = MutableLiveData<SummaryTitleInfo>()
    val themeBarLiveData = MutableLiveData<ThemeBarInfo>()
    val loadingTextLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val summaryEntitiesLiveData = MutableLiveData<List<Entity>?>()

    /** Set by the kit view once it asked for the data source, so a rebuilt panel knows a summary ran. */
    var hasStartedSummary = false

    /** Raised by a user stop; streamed chunks are dropped while it is set. */
    val processing = AtomicBoolean(false)

    /** Raised while an error page (or the theme-not-supported state) is shown. */
    val isFailOrNoThemeState = AtomicBoolean(false)

    @Volatile
    private var finished = false

    /** Reads the given data source (the bundle of the start call) and starts or restores the summary. */
    abstract fun getDataSource(bundle: Bundle?)

    /** Generates the summary again, with the given theme or, when null, the current one. */
    abstract fun retrySummary(themeCode: Long?, themeType: Int?)

    /** Shows the stored summary of the given theme when there is one, otherwise generates it. */
    abstract fun retrySummaryNeedCheckCache(themeCode: Long?, themeType: Int?)

    abstract fun stopGenerate()

    abstract fun updateLikeStatus(likeStatus: Boolean)

    /** Called once the summary page is ready: the current summary (or its failure) is shown again. */
    abstract fun updateWhenWebReady()

    abstract fun updateSummaryStatus(status: Int)

    abstract fun getSummaryContent(): String

    abstract fun getRequestIdText(): String

    abstract suspend fun getTitleInfo(): SummaryTitleInfo?

    abstract fun requestShareLink(content: String, callback: ShareLinkListener)

    abstract fun saveToNote()

    abstract fun onPanelStopChange(isOnStop: Boolean)

    open suspend fun isSavedToNote(): Boolean = false

    open fun updateH5Status(h5Status: Int) {
        h5StatusLiveData.postValue(h5Status)
    }

    open fun updateProgress(progressNum: Int) {}

    open fun getThemeCode(): Long = 1000L

    open fun getThemeType(): Int = 2

    open fun getEntities(): List<Any?>? = null

    open fun getSessionIdValue(): String = ""

    open fun getCallIdText(): String = ""

    open fun getContentType(): String = ""

    open fun getTypeName(): String = scene.sceneType

    open fun getDataSourceReady(): Boolean = hasStartedSummary

    open fun isInitialized(): Boolean = hasStartedSummary

    open fun isTraceSupported(): Boolean = false

    open fun isOfflineModel(): Boolean = false

    open suspend fun awaitSummaryFinished(): Boolean = finished

    fun setFinished(finished: Boolean) {
        this.finished = finished
    }

    fun isFinished(): Boolean = finished

    /** Still generating: a summary was started and has neither finished nor failed. */
    fun isProcessing(): Boolean =
        hasStartedSummary && summaryStatusLiveData.value != 3 && !isFailOrNoThemeState.get()

    fun getSceneId(): String = scene.name

    /** The stored theme of the given code, or null when the kit holds none. */
    open suspend fun getThemeInfo(themeCode: Long): ThemeItem? = withContext(Dispatchers.IO) {
        JsonUtils.fromJson(KitThemeManager.getThemeByCode(context, themeCode), ThemeItem::class.java)
    }

    /** Every theme the kit holds, in stored order. */
    open suspend fun getAllThemeInfo(): List<ThemeItem>? = withContext(Dispatchers.IO) {
        JsonUtils.fromJson(KitThemeManager.getAllTheme(context), Array<ThemeItem>::class.java)?.toList()
    }

    /**
     * Tells the user the input was cut to the service's length limit; a response without a
     * positive limit shows nothing.
     */
    protected fun showTooManyWordsTip(tipResponse: TipResponse?) {
        val limit = tipResponse?.lengthLimit ?: return
        if (limit <= 0) {
            return
        }
        LogUtils.info(TAG, "showTooManyWordsTip: code = ${tipResponse.code}, limit = $limit")
        toastLiveData.postValue(context.getString(R.string.summary_too_many_words, limit))
    }

    /**
     * The trace references of a finished summary (one list per summary point) as the page takes
     * them, or null when there are none.
     */
    protected fun parseFinishData(refs: List<List<Ref>>?): H5TranceData? {
        val pageRefs = refs?.flatten()?.map { Refs(it.pageNum, it.startPos, it.endPos, it.position) }
        return if (pageRefs.isNullOrEmpty()) null else H5TranceData(pageRefs)
    }

    /**
     * Publishes the result of a save to notes, a (code, note id) pair where code 0 is success, and
     * tells [onSaved] whether it was saved.
     */
    protected fun dealSaveNoteResult(id: String, result: Any?, onSaved: (Boolean) -> Unit = {}) {
        val pair = result as? Pair<*, *>
        val code = pair?.first as? Int ?: -200
        LogUtils.info(TAG, "dealSaveNoteResult: id = $id, code = $code")
        if (code == 0) {
            exportResultLiveData.postValue(
                ExportToNoteSuccess(pair?.second?.toString().orEmpty(), context.getString(R.string.kit_summary_save_to_note))
            )
            onSaved(true)
        } else {
            exportResultLiveData.postValue(ExportToNoteFail(code))
            onSaved(false)
        }
    }

    /** Releases what the panel held; called from onCleared and when the kit is destroyed. */
    open fun onDestroy() {
        LogUtils.info(TAG, "onDestroy")
        hasStartedSummary = false
    }

    /**
     * Creates the scene's view model for [ViewModelProvider]; each subclass names its own.
     */
    abstract class Factory(
        context: Context,
        kitScene: KitScene
    ) : ViewModelProvider.Factory {

        abstract fun createViewModel(): BaseSummaryKitViewModel

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return createViewModel() as T
        }
    }

    companion object {
        private const val TAG = "BaseSummaryKitViewModel"
    }
}
