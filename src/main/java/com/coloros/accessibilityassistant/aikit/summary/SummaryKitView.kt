/*
 * Hosts a summary panel whose content is drawn by a web page in `binding.webView`. `init` inflates
 * the layout and creates the render manager, with `PageEvents` as its listener. Native calls push
 * data to the page through `executeInstruction` with `NativeCommand` values, and page events come
 * back through `PageEvents` to the view model. An export runs as a round trip. `exportFile`
 * creates a `GenerateFileManager` and shows a loading dialog, then sends `EXPORT_FILE`. The page
 * returns the file through `sendBase64File`, and the callback chosen for the type opens a share
 * screen. `release` dismisses the dialogs and drops the render manager.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.content.Intent
import android.net.Uri
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.GlobalConfigHolder
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.ExportFileBean
import com.coloros.accessibilityassistant.aikit.framework.render.manager.GenerateFileManager
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import fileexport.FileType
import webbridge.NativeCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.util.AttributeSet
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import android.os.Bundle
import android.view.WindowManager
import com.coloros.accessibilityassistant.aikit.common.base.widgets.KitSnackBar
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5TranceData
import com.coloros.accessibilityassistant.aikit.framework.render.manager.WebViewRendingManager as RenderManager
import com.coloros.accessibilityassistant.aikit.summary.entity.DialogContents
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import android.animation.Animator
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import app.share.ErrorPageInfo
import app.share.ExportResultSuccess
import app.share.ExportToNoteFail
import app.share.ExportToNoteSuccess
import app.share.ThemeBarInfo
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.utils.ColorUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.framework.render.entity.CopyContent
import com.coloros.accessibilityassistant.aikit.framework.render.entity.LinkText
import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import com.coloros.accessibilityassistant.aikit.framework.render.entity.PageIndex
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo
import com.coloros.accessibilityassistant.aikit.summary.utils.SummaryDialogManager
import com.coloros.accessibilityassistant.utils.DarkModeHelper
import databinding.SummaryKitViewBinding
import kotlinx.coroutines.CoroutineScope
import renderevent.EventListener
import webbridge.EditorPage
import java.util.Locale
import adapter.ThemeAdapter
import com.coloros.accessibilityassistant.aikit.framework.database.KitThemeManager
import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig
import com.coloros.accessibilityassistant.aikit.summary.views.ThemePanelDialog
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.oplus.unified.summary.sdk.process.ShareLinkData

/**
 * `sceneName` is the key `ShowExitDialog` uses to look up the scene's panel event listener.
 * Callers hand over the view model and lifecycle scope through the setters. Everything that
 * touches `binding` needs `init` to have run first.
 */
class SummaryKitView(context: Context, attrs: AttributeSet? = null, val sceneName: String, val callPackage: String?) : BaseKitView(context, attrs) {

    /** The page renderer of this view's web page, set once the page is created. */
    @get:JvmName("renderManagerValue")
    var renderManager: RenderManager? = null

    /**
     * Assigned only in `init`. Kotlin throws `UninitializedPropertyAccessException` if it is read
     * before then, for example through `getPanelContainer` or the fade helpers.
     */
    lateinit var binding: SummaryKitViewBinding
        private set

    /** The view model of the panel, handed over by the fragment before [init]. */
    var viewModel: BaseSummaryKitViewModel? = null
        /**
         * The setter is private, so outside code goes through `setViewModel`. While it is null,
         * every `viewModel?.` call in this class does nothing.
         */
        private set

    /** The fragment's lifecycle scope; page work started from here ends with the fragment. */
    var lifecycleScope: CoroutineScope? = null
        /**
         * While this is null, `getMainScope` falls back to `ContextProvider.mainScope`. The two
         * `ContentCallback` classes launch on this scope directly, so they do nothing when it is
         * null.
         */
        private set

    /**
     * Gives read-only access to the base class's listener. Its container activity, when there is
     * one, is used to start the share and image activities.
     */
    val eventListener: KitViewEventListener?
        get() = kitViewEventListener

    /**
     * Built once at construction with `useYellowTheme = false`. Every dialog and the loading
     * dialog here use it instead of the plain `context`.
     */
    val themedContext: Context = ColorUtils.createThemedContext(context, useYellowTheme = false)

    /** The dialog this view shows at the moment (exit, save, share), dismissed on release. */
    var dialogDelegate: Dialog? = null

    /** The loading dialog of a running export. */
    var exportHelper: SummaryDialogManager? = null

    /** Receives the page content the next GET_PAGE_CONTENT instruction returns. */
    var contentCallback: ContentCallback? = null

    /**
     * Cancelled in `release`.
     */
    var animatorDelegate: Animator? = null

    /** Language key of the theme titles. */
    val defaultTitle: String
        get() = Locale.getDefault().language

    /**
     * Makes `init` run once. It also guards the binding access in `setH5Status`, `setLoadingText`,
     * `showErrorPage` and `performRetry`, so those calls are safe before `init`.
     */
    private var isInitialized = false
    /**
     * Set to true only by `PageEvents.onWebReady`.
     */
    private var isWebReady = false
    /**
     * Replaced by each `exportFile` call. `onExportFile` forwards page pieces to whichever manager
     * the latest export created.
     */
    private var fileManager: GenerateFileManager? = null
    /**
     * Holds the last status passed to `updateUiStatus`.
     */
    private var summaryStatus = 0
    /**
     * Stored by `onAttachScene` each time the scene attaches.
     */
    private var panelActionListener: PanelActionListener? = null

    /**
     * A null argument detaches the model, and the buttons' actions become no-ops.
     */
    fun setViewModel(viewModel: BaseSummaryKitViewModel?) {
        this.viewModel = viewModel
    }

    fun setLifecycleScope(scope: CoroutineScope) {
        this.lifecycleScope = scope
    }

    /**
     * Inflates the summary page into the displaying container and loads the web page once; the
     * buttons are wired to the view model's actions.
     */
    fun init() {
        // A repeated call returns here, so the layout is not inflated twice and the buttons are
        // not wired twice.
        if (isInitialized) {
            return
        }
        isInitialized = true
        LogUtils.info(TAG, "init: sceneName = $sceneName")
        // The third argument, `true`, attaches the inflated layout to `getDisplayingContainer()`
        // right away.
        binding = SummaryKitViewBinding.inflate(LayoutInflater.from(context), getDisplayingContainer(), true)
        // The render manager drives `binding.webView` in `EditorPage.MARKDOWN` mode. `PageEvents`
        // keeps this view so that page events reach it.
        renderManager = RenderManager(context, false, EditorPage.MARKDOWN, binding.webView, PageEvents(this))
        binding.retryButton.setOnClickListener { performRetry() }
        binding.themeLayout.setOnClickListener { showThemePanel() }
        // The same icon stops a running generation or, when nothing is processing, starts a retry.
        binding.startOrStopIcon.setOnClickListener {
            if (viewModel?.isProcessing() == true) {
                viewModel?.stopGenerate()
            } else {
                performRetry()
            }
        }
        // Theme type 0 is the simple summary and 2 is the detailed one. `switchSummaryType`
        // ignores a tap on the type that is already shown.
        binding.simpleSummaryButton.setOnClickListener { switchSummaryType(0) }
        binding.detailSummaryButton.setOnClickListener { switchSummaryType(2) }
        binding.primaryOperationBar.setOnCenterButtonClickListener { viewModel?.saveToNote() }
        binding.primaryOperationBar.setOnRightButtonClickListener { showShareDialog() }
        // The panel shows the loading state until a service status or the error page replaces it.
        setKitViewStatus(KitViewStatus.LOADING)
    }

    /** Starts the summary from the kit's data (the bundle of the start call). */
    fun startLoadData(bundle: Bundle?) {
        LogUtils.info(TAG, "startLoadData: bundle is null = ${bundle == null}")
        // Without a view model no summary starts. The started flag is set before the data source
        // is asked for data.
        val model = viewModel ?: return
        model.hasStartedSummary = true
        model.getDataSource(bundle)
    }

    fun updateServiceStatus(status: KitViewStatus) {
        setKitViewStatus(status)
    }

    /** 0: loading, 1: streaming, 3: finished. */
    fun updateUiStatus(status: Int) {
        // The status is stored before the coroutine is launched, so `summaryStatus` holds the new
        // value even while the UI update is still pending.
        summaryStatus = status
        // This resolves to `lifecycleScope`, or to `ContextProvider.mainScope` when there is none,
        // because `getMainScope` applies the same fallback.
        val scope = lifecycleScope ?: getMainScope()
        scope.launch { UpdateUiCoroutine(status, this@SummaryKitView) }
    }

    fun setH5Status(h5Status: Int) {
        LogUtils.debug(TAG, "setH5Status: $h5Status")
        if (!isInitialized) {
            return
        }
        // `isSelected` is true for every status except 3. For example, `h5Status` 1 selects the
        // icon and 3 clears it.
        binding.startOrStopIcon.isSelected = h5Status != 3
    }

    fun updateTitleInfo(titleInfo: SummaryTitleInfo) {
        renderManager?.executeInstruction(NativeCommand.SET_TITLE_INFO.value, titleInfo)
    }

    fun updateThemeBar(themeBarInfo: ThemeBarInfo) {
        // The theme bar update runs in a coroutine on the main scope and receives both the code
        // and the whole info object.
        getMainScope().launch { ThemeBarUpdateCoroutine(themeBarInfo.code, this@SummaryKitView, themeBarInfo) }
    }

    fun setLoadingText(text: String) {
        if (!isInitialized) {
            return
        }
        binding.loadingText.text = text
    }

    fun setSummaryEntity(entities: List<Any?>?) {
        // A null list sends nothing. An empty list is still sent to the page.
        entities ?: return
        renderManager?.executeInstruction(NativeCommand.SET_SUMMARY_ENTITY.value, entities)
    }

    /** Appends a streamed piece of the summary to the page. */
    fun updateSummaryContent(content: String?) {
        // Both null and "" are dropped, so an empty stream piece never reaches the page.
        if (content.isNullOrEmpty()) {
            return
        }
        // Unlike the other instructions, the text is passed through `JsonUtils.toJson` before it
        // is sent, instead of being passed as an object.
        renderManager?.executeInstruction(NativeCommand.APPEND_MARK_DOWN_TEXT.value, JsonUtils.toJson(content))
    }

    fun setSummaryText(text: String) {
        val model = viewModel
        // The session and request ids become "" when the model or a value is missing. The two
        // trailing text fields are "" and the flag is false.
        val cache = MarkDownCache(model?.getSessionIdValue().orEmpty(), model?.getRequestIdText().orEmpty(), text, "", "", false)
        renderManager?.executeInstruction(NativeCommand.SET_MARKDOWN_CACHE.value, cache)
    }

    fun setMarkdownCache(cache: MarkDownCache?) {
        getMainScope().launch { MarkdownCacheCoroutine(cache, this@SummaryKitView) }
    }

    fun setPageRefs(data: H5TranceData?) {
        // Runs at once on the calling thread. Null data sends nothing.
        SetPageRefs(data, this)()
    }

    fun showErrorPage(errorPageInfo: ErrorPageInfo) {
        LogUtils.info(TAG, "showErrorPage: code = ${errorPageInfo.code}")
        if (!isInitialized) {
            return
        }
        // The error layout replaces the loading layout. The web view stays visible only if summary
        // data already exists, so a partial result stays on screen.
        binding.loadingLayout.visibility = View.GONE
        binding.serverErrorLayout.visibility = View.VISIBLE
        binding.errorMessage.text = errorPageInfo.msg
        binding.retryButton.visibility = if (errorPageInfo.isRetryVisible) View.VISIBLE else View.GONE
        binding.saveAudioText.visibility = if (errorPageInfo.isSaveToAudioVisible) View.VISIBLE else View.GONE
        binding.webView.visibility = if (errorPageInfo.hasSummaryData) View.VISIBLE else View.GONE
        // The keep-screen-on flag is cleared when an error is shown.
        setKeepScreenOn(false)
        // The error state is filled in before the panel closes.
        if (errorPageInfo.isClosePanel) {
            close()
        }
    }

    /** Generates the summary again with the current theme. */
    fun performRetry() {
        LogUtils.info(TAG, "performRetry")
        // The layout is reset only after `init`. The retry request still goes to the model before
        // `init`.
        if (isInitialized) {
            binding.serverErrorLayout.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
        }
        viewModel?.retrySummary(null, null)
    }

    private fun switchSummaryType(themeType: Int) {
        val model = viewModel ?: return
        // A tap does nothing while a generation is running or when the type is already shown. For
        // example, with type 2 shown, tapping the detail button returns here.
        if (model.isProcessing() || model.getThemeType() == themeType) {
            return
        }
        // The current theme code is kept, and only the type changes.
        model.retrySummaryNeedCheckCache(model.getThemeCode(), themeType)
    }

    fun onExportFailed(errMsg: String?) {
        // The loading dialog is dismissed with an empty action. The toast is skipped when `errMsg`
        // is null or empty, because `showToast` ignores "".
        exportHelper?.dismissWithMinDelay {}
        showToast(errMsg.orEmpty())
    }

    fun onExportResult(result: ExportResultSuccess) {
        exportHelper?.dismissWithMinDelay {}
        // `openFileUri` calls `dismissWithMinDelay` on the same helper again.
        openFileUri(result.fileType, result.tips, result.uri)
    }

    fun onResultReceived(result: ExportToNoteFail) {
        LogUtils.info(TAG, "save to note failed: ${result.code}")
        // A missing message falls back to the `save_fail` string.
        showToast(result.msg ?: context.getString(R.string.save_fail))
    }

    fun onSaveToNoteSuccess(success: ExportToNoteSuccess) {
        showToast(success.tips)
    }

    fun setPanelExpanded(expanded: Boolean) {
        LogUtils.debug(TAG, "setPanelExpanded: $expanded")
        // `expanded` is only logged, and the page is repainted whether the panel expands or
        // collapses.
        renderManager?.forceRepaint()
    }

    fun onResume() {
        // Theme and language are synced to the page on every resume.
        renderManager?.syncThemeAndLanguage()
    }

    fun onPause() {
        LogUtils.debug(TAG, "onPause")
    }

    /**
     * A stop of the finishing panel ends the summary unless the user chose to let it go on in the
     * background; the view model then hears that the panel stopped.
     */
    fun onStop(isSaveBeforePause: Boolean, isActivityFinishing: Boolean) {
        LogUtils.info(TAG, "onStop: isSaveBeforePause = $isSaveBeforePause, isActivityFinishing = $isActivityFinishing")
        // Generation stops only when all three hold. For example, a finishing activity with
        // `isSaveBeforePause` false and a running summary stops. The same stop with
        // `isSaveBeforePause` true leaves it running.
        if (isActivityFinishing && !isSaveBeforePause && viewModel?.isProcessing() == true) {
            viewModel?.stopGenerate()
        }
        // The model hears about the stop in every case, whether or not generation was stopped.
        viewModel?.onPanelStopChange(true)
    }

    fun release() {
        LogUtils.info(TAG, "release")
        // Running animations and open dialogs are closed first, before the page side is torn down.
        animatorDelegate?.cancel()
        dialogDelegate?.dismiss()
        dialogDelegate = null
        exportHelper?.getLoadingDialog()?.dismiss()
        renderManager?.clearListener()
        // After this, every `renderManager?.` call in the class does nothing, including
        // page-content instructions and exports.
        renderManager = null
        clearEventListener()
    }

    fun onInsertResult(bundle: Bundle) {
        kitViewEventListener?.onInsertResult(bundle)
    }

    fun onTraceResult(bundle: Bundle) {
        kitViewEventListener?.onTraceResult(bundle)
    }

    fun showCommonDialog(bundle: Bundle) {
        // Posting puts the dialog's creation on the view's message queue.
        post { ShowExitDialog(bundle, this)() }
    }

    /**
     * Asks the page to export itself; the file comes back in pieces through sendBase64File, which
     * one file manager joins: a PDF is saved and shared, an image goes to the share screen.
     */
    fun exportFile(fileType: String) {
        // Any type other than PDF takes the image path.
        val isPdf = fileType == FileType.PDF.type
        fileManager = GenerateFileManager(context).apply {
            // A PDF export gets `ShareLogCallback` and any other type gets `ImageShareCallback`.
            // `isPdf` is also passed to the manager.
            setCallback(if (isPdf) ShareLogCallback(this@SummaryKitView) else ImageShareCallback(this@SummaryKitView), isPdf)
        }
        // The loading dialog is shown before the page is asked to export. Every callback path here
        // dismisses it again through `exportHelper`.
        exportHelper = SummaryDialogManager().showLoading(themedContext)
        if (fileType == FileType.PDF.type) {
            exportPdf(this, context.getString(R.string.share_snack_bar_save_pdf))
        } else {
            // The image file is named after the app name string, while a PDF uses the
            // `share_snack_bar_save_pdf` string.
            exportImage(this, context.getString(R.string.ai_summary_app_name_v1))
        }
    }

    private fun showShareDialog() {
        // Stored in `dialogDelegate` so that `release` or a later dialog dismisses it.
        dialogDelegate = SummaryDialogManager().showShareDialog(
            context,
            { d, which ->
                d.dismiss()
                // Index 0 exports an image and any other index exports a PDF.
                exportFile(if (which == 0) FileType.IMG.type else FileType.PDF.type)
            },
            { d, _ -> d.dismiss() }
        )
    }

    fun onExportFile(params: String?) {
        // With no export started, `fileManager` is null and the pieces are ignored.
        fileManager?.handleMessage(params)
    }

    /** Lets the user pick a stored theme; the summary is then shown (or made) in that theme. */
    fun showThemePanel() {
        // Themes cannot be switched while a generation is running.
        val model = viewModel ?: return
        if (model.isProcessing()) {
            return
        }
        getMainScope().launch {
            // The stored themes are read on the IO dispatcher and parsed as a JSON array. A null
            // parse gives a null list, which the next check treats like an empty one.
            val themes = withContext(Dispatchers.IO) {
                JsonUtils.fromJson(KitThemeManager.getAllTheme(context), Array<KitThemeConfig>::class.java)?.toList()
            }
            if (themes.isNullOrEmpty()) {
                LogUtils.info(TAG, "showThemePanel: no themes")
                return@launch
            }
            // The adapter receives the current theme code.
            ThemePanelDialog(themedContext).show(ThemeAdapter(themes, model.getThemeCode())) { themeCode ->
                if (themeCode != null && themeCode != model.getThemeCode()) {
                    getMainScope().launch { reportThemeCode(themeCode, model.getThemeCode()) }
                }
            }
        }
    }

    /** Shares the link the service made for the page content. */
    class ShareLinkCallback(private val view: SummaryKitView, private val title: String?) : ShareLinkListener {
        override fun onError(summaryId: String?, errorCode: Int, errorMsg: String?) {
            LogUtils.info(TAG, "share link failed: $errorCode")
            view.post { view.showToast(errorMsg.orEmpty()) }
        }

        override fun onSuccess(summaryId: String?, shareLinkData: ShareLinkData?, header: MutableMap<Any?, Any?>?) {
            // A success without a link does nothing.
            val link = shareLinkData?.shareLink ?: return
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, link)
            }
            view.post {
                // `FLAG_ACTIVITY_NEW_TASK` is needed because the fallback is the view's context,
                // which may not be an activity.
                val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (view.eventListener?.getContainerActivity() ?: view.context).startActivity(chooser)
            }
        }
    }

    fun openFileUri(mimeType: String, title: String, uri: Uri?) {
        // The loading dialog is closed on every path, including a null uri.
        exportHelper?.dismissWithMinDelay {}
        if (uri == null) {
            showToast(context.getString(R.string.save_fail))
            return
        }
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            // The receiving app gets temporary read access to the uri through this flag.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        (eventListener?.getContainerActivity() ?: context).startActivity(chooser)
    }

    fun showToast(message: String) {
        // Empty messages never show a toast, so callers can pass `orEmpty()` results directly.
        if (message.isNotEmpty()) {
            KitToast(context).show(message)
        }
    }

    /**
     * Page work prefers the fragment's scope, so that it ends with the fragment.
     */
    fun getMainScope(): CoroutineScope = lifecycleScope ?: ContextProvider.mainScope

    fun getRenderManager(): RenderManager? = renderManager

    /**
     * Returns the loading layout, and throws if called before `init`.
     */
    fun getPanelContainer(): View? = binding.loadingLayout

    fun getThemeLayout(): View? = binding.themeLayout

    fun getThemeBar(): View = binding.summaryTypeBar

    fun getLoadingView(): LottieAnimationView? = binding.loadingView

    fun isDarkModeEnabled(): Boolean = DarkModeHelper.getInstance().isDarkMode(context)

    /**
     * Gives the same result as `isDarkModeEnabled`.
     */
    fun isNightMode(): Boolean = isDarkModeEnabled()

    fun animateButtonAlpha(show: Boolean) {
        fade(binding.topControlBar, show)
    }

    fun animatePanelAlpha(show: Boolean) {
        fade(binding.primaryOperationBar, show)
    }

    fun animateButtonAlphaDelegate(show: Boolean) = animateButtonAlpha(show)

    fun animatePanelAlphaDelegate(show: Boolean) = animatePanelAlpha(show)

    fun alignThemeNameDelegate() {
        // Only asks for a new layout pass on the theme name.
        binding.themeName.requestLayout()
    }

    private fun fade(view: View, show: Boolean) {
        // Cancelling first makes the latest call win. `withEndAction` runs only when an animation
        // ends normally, so a hide cut short by a show never sets the view to GONE.
        view.animate().cancel()
        if (show) {
            // A shown view starts from alpha 0, so it always fades in from invisible, even if it
            // was partly visible.
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        // The fade lasts `FADE_DURATION` (300 ms). A hidden view becomes GONE only after it
        // reaches alpha 0.
        view.animate().alpha(if (show) 1f else 0f).setDuration(FADE_DURATION).withEndAction {
            if (!show) {
                view.visibility = View.GONE
            }
        }.start()
    }

    override fun getKitViewNameResId(): Int = R.string.ai_summary_app_name_v1

    /**
     * Back from the panel: the scene is asked whether the summary goes on in the background; the
     * panel closes through [panelActionListener] and [cancel] hears the choice.
     */
    override fun onAttachScene(panelActionListener: PanelActionListener, cancel: (reason: Any?) -> Unit) {
        this.panelActionListener = panelActionListener
        // The first argument is true only while the model reports that it is processing.
        dispatchExit(viewModel?.isProcessing() == true, panelActionListener, ExitEventObserver(panelActionListener)) { cancel(it) }
    }

    /**
     * Leaving while the summary is still made: the user picks whether it goes on in the
     * background ([callback] hears true) or stops (false); either way the panel then closes.
     */
    internal fun showExitDialogDelegate(
        eventObserver: PanelActionListener,
        exitEventObserver: ExitEventObserver,
        callback: (Boolean) -> Unit
    ) {
        LogUtils.debug(TAG, "showExitDialog: $eventObserver")
        // Any earlier dialog is dismissed before the new one replaces it in `dialogDelegate`.
        dialogDelegate?.dismiss()
        dialogDelegate = COUIAlertDialogBuilder(themedContext)
            .setTitle(R.string.summary_exit_dialog_title)
            .setPositiveButton(R.string.summary_exit_dialog_continue) { _, _ ->
                callback(true)
                exitEventObserver.onCloseClick()
            }
            .setNegativeButton(R.string.summary_exit_dialog_stop) { _, _ ->
                viewModel?.stopGenerate()
                callback(false)
                exitEventObserver.onCloseClick()
            }
            .show()
    }

    /** Closing an unsaved summary: the user may save it to Notes first; the panel then closes. */
    internal fun showSaveDialogDelegate(originalListener: PanelActionListener, exitEventObserver: ExitEventObserver) {
        LogUtils.debug(TAG, "showSaveDialog: $originalListener")
        dialogDelegate?.dismiss()
        dialogDelegate = COUIAlertDialogBuilder(themedContext)
            .setTitle(R.string.summary_save_dialog_title)
            .setPositiveButton(R.string.kit_summary_save_to_note) { _, _ ->
                viewModel?.saveToNote()
                exitEventObserver.onCloseClick()
            }
            .setNegativeButton(R.string.summary_save_dialog_exit) { _, _ ->
                exitEventObserver.onCloseClick()
            }
            .show()
    }

    /** What the summary page reports back. */
    private class PageEvents(private val view: SummaryKitView) : EventListener {
        override fun showPptEditMenu() {}

        override fun onWebReady() {
            LogUtils.info(TAG, "onWebReady")
            // The ready flag and H5 status 1 are set before `updateWhenWebReady`, so that method
            // sees the page as ready.
            view.isWebReady = true
            view.viewModel?.updateH5Status(1)
            view.viewModel?.updateWhenWebReady()
        }

        override fun onClickPageIndex(pageIndex: PageIndex) {}

        override fun onClickLike(sessionId: String, requestId: String) {
            // The session and request ids are not used, and only the like or dislike choice
            // reaches the model.
            view.viewModel?.updateLikeStatus(true)
        }

        override fun onClickDislike(sessionId: String, requestId: String) {
            view.viewModel?.updateLikeStatus(false)
        }

        override fun onClickLink(linkText: LinkText) {}

        override fun onClickCopy(copyContent: CopyContent) {}

        // The page's bridge calls this off the main thread; the dialog is shown on the view's.
        override fun onShare() {
            // The share dialog must be built on the view's thread.
            view.post { view.showShareDialog() }
        }

        override fun onClickReGenerate() {
            view.performRetry()
        }

        override fun onStopGenerate() {
            view.viewModel?.stopGenerate()
        }

        override fun setLog(log: String?) {
            LogUtils.debug(TAG, "page: $log")
        }

        override fun sendBase64File(params: String?) {
            // The piece is posted to the view's thread and handed to the current file manager.
            view.post { view.onExportFile(params) }
        }

        override fun sendControlAreaEvent(isEnter: Boolean) {}

        override fun onScriptResult(instruction: String, result: String) {
            // Only `GET_PAGE_CONTENT` results reach `contentCallback`. The callback is not cleared
            // here, so each callback clears itself.
            if (instruction == NativeCommand.GET_PAGE_CONTENT.value) {
                view.contentCallback?.onSuccess(result)
            }
        }
    }

    /**
     * 设置页面引用
     *
     */
    class SetPageRefs(private val data: H5TranceData?, private val view: SummaryKitView) {
        /**
         * Null data sends no instruction.
         */
        operator fun invoke() {
            data?.let {
                view.renderManager?.executeInstruction(NativeCommand.SET_PAGE_REFS.value, it)
            }
        }
    }

    /**
     * 显示提示条
     */
    class WidgetRefresh(private val snackBar: KitSnackBar) {
        operator fun invoke() {
            snackBar.show()
        }
    }

    /**
     * 弹窗退出适配
     */
    class ShowExitDialog(
        private val bundle: Bundle,
        private val view: SummaryKitView,
    ) {

        /**
         * 弹出是否退出适配的弹窗
         *
         */
        operator fun invoke() {
            // The dialog texts come from the `"dialogContents"` JSON in the bundle. When parsing
            // yields null, no dialog is shown.
            JsonUtils.fromJson(bundle.getString("dialogContents"), DialogContents::class.java)?.let {
                val builder = COUIAlertDialogBuilder(view.themedContext)
                // The overlay window type lets the dialog appear above other apps, and Android
                // requires the overlay permission for it.
                builder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                builder.setTitle(it.title)
                builder.setMessage(it.content)
                builder.setPositiveButton(
                    it.confirmText,
                ) { _, _ ->
                    LogUtils.info(TAG, "[showExitAdaptScreenDialog] click positive button.")
                    // 发起弹窗结果事件
                    val eventBundle = Bundle()
                    // The confirm click goes as an `"onClickDialog"` event to the listener
                    // registered for `sceneName`. With no listener, nothing is sent.
                    eventBundle.putString("dialogScene", "exitAdaptScreen")
                    eventBundle.putString("clickEvent", "confirm")
                    SummaryKitManager.getPanelEventListener(view.sceneName)
                        ?.onUserEvent(view.sceneName, "onClickDialog", eventBundle)
                }
                    .setNegativeButton(
                        it.cancelText,
                    ) { d, _ ->
                        d.dismiss()
                    }

                // Stored so that `release` or the next dialog dismisses it.
                view.dialogDelegate = builder.show()
            }
        }
    }

    /**
     * Receives the page content as a JSON string when `GET_PAGE_CONTENT` returns.
     */
    interface ContentCallback {
        fun onSuccess(jsonStr: String)
    }

    // 导出 PDF 文件的回调
    class ShareLogCallback(private val view: SummaryKitView) : GenerateFileManager.GenerateFileCallback {
        override fun onSuccess(uri: Uri?) {
            LogUtils.info(TAG, "generateFileSuccess: uri is not null" + (uri != null))
            val summaryFileName = view.context.getString(R.string.share_snack_bar_save_pdf)
            view.openFileUri("application/pdf", summaryFileName, uri)
        }

        override fun onFileContent(filename: String, type: String, dataBase64: String) {
            // For a PDF the raw file content is only logged, and the uri in `onSuccess` is what
            // gets shared.
            LogUtils.info(TAG, "generateDataSuccess:")
        }

        override fun onError(error: String) {
            LogUtils.info(TAG, "error:$error")
            view.exportHelper?.dismissWithMinDelay {}
            view.showToast(error)
        }
    }

    /**
     * Handles image exports. The share screen starts from `onFileContent`, and `onSuccess` only
     * logs.
     */
    class ImageShareCallback(private val view: SummaryKitView) : GenerateFileManager.GenerateFileCallback {
        override fun onSuccess(uri: Uri?) {
            LogUtils.info(TAG, "generateFileSuccess")
        }

        override fun onError(error: String) {
            LogUtils.info(TAG, "generateFileFailed:$error")
            view.exportHelper?.dismissWithMinDelay {}
            view.showToast(error)
        }

        override fun onFileContent(filename: String, type: String, dataBase64: String) {
            LogUtils.debug(TAG, "generateDataSuccess: type= $type filename= ${filename.length} dataBase64.length= ${dataBase64.length}")
            // The image data is put into `GlobalConfigHolder` under `"imageUrl"`. The intent
            // carries only the file name and summary id.
            GlobalConfigHolder.put("imageUrl", dataBase64, true)
            val containerActivity = view.eventListener?.getContainerActivity()
            val shareImageIntent =
                Intent(view.context, ShareImageActivity::class.java).apply {
                    putExtra("imageName", filename)
                    putExtra("summaryId", view.viewModel?.getRequestIdText())
                    // With `SINGLE_TOP`, an existing `ShareImageActivity` on top is reused instead
                    // of starting a second one.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            // The share screen starts only after the loading dialog is dismissed. A null container
            // activity ends the export without a share screen.
            view.exportHelper?.dismissWithMinDelay {
                if (containerActivity == null) {
                    LogUtils.debug(TAG, "generateDataSuccess: containerActivity is null")
                    return@dismissWithMinDelay
                }
                containerActivity.startActivity(shareImageIntent)
            }
        }
    }

    /**
     * 分享时获取页面内容的回调
     */
    class ShareDialogSuccessCallback(private val view: SummaryKitView) : ContentCallback {
        /**
         * Runs only when a lifecycle scope exists. The share link request uses the page title as
         * the share subject.
         */
        override fun onSuccess(jsonStr: String) {
            view.lifecycleScope?.launch {
                val summaryObj = view.viewModel?.getTitleInfo()
                val themeInfo = summaryObj?.title
                LogUtils.info(TAG, "showShareDialog: getPageContent jsonStr= ${jsonStr.length} themeInfo=${themeInfo?.length}")
                view.viewModel?.requestShareLink(jsonStr, ShareLinkCallback(view, themeInfo))
                // Cleared after the request, so a later page-content result does not trigger a
                // second share.
                view.contentCallback = null
            }
        }
    }

    class PositionWordSuccessCallback(private val view: SummaryKitView) : ContentCallback {
        override fun onSuccess(jsonStr: String) {
            view.lifecycleScope?.launch {
                val summaryObj = view.viewModel?.getTitleInfo()
                val themeInfo = summaryObj?.title ?: ""
                // The content and title are only measured for the log before the insert event
                // runs.
                LogUtils.log(TAG, "POSITION_WORD: getPageContent jsonStr= ${jsonStr.length} themeInfo=${themeInfo.length}")
                view.insertSummaryEvent()
                view.contentCallback = null
            }
        }
    }

    /**
     * Sends an export request for a PDF with the given file name.
     */
    private fun exportPdf(view: SummaryKitView, fileName: String) {
        val fileBean = ExportFileBean(fileName, FileType.PDF.type)
        view.renderManager?.executeInstruction(NativeCommand.EXPORT_FILE.value, fileBean)
    }

    private fun exportImage(view: SummaryKitView, fileName: String?) {
        // A null file name becomes "".
        val fileBean = ExportFileBean(fileName ?: "", FileType.IMG.type)
        view.renderManager?.executeInstruction(NativeCommand.EXPORT_FILE.value, fileBean)
    }

    private suspend fun closeDelay(eventObserver: PanelActionListener) {
        // Waits 200 ms before closing the panel.
        delay(200L)
        eventObserver.onCloseClick()
    }

    private suspend fun hideThenShow(view: SummaryKitView) {
        view.animateButtonAlpha(false)
        // 317 ms is longer than the 300 ms fade, so the operation bar starts fading in only after
        // the top bar has finished fading out.
        delay(317L)
        view.animatePanelAlpha(true)
    }

    private suspend fun loadThemesAndApply(view: SummaryKitView) {
        // Themes are converted on the Default dispatcher, and the panel opens only when at least
        // one theme is supported.
        val list = withContext(Dispatchers.Default) {
            loadThemes(view)
        }
        if (list.isNotEmpty()) {
            // `showThemePanel` loads its own list from `KitThemeManager` again. It does not use
            // this one.
            view.showThemePanel()
        }
    }

    private suspend fun loadThemes(view: SummaryKitView): ArrayList<Any> {
        val allThemeInfo = view.viewModel?.getAllThemeInfo()
        val supportList = arrayListOf<Any>()
        if (allThemeInfo == null) {
            return supportList
        }
        allThemeInfo.let {
            it.forEach { item ->
                val supportTheme = item.convertToSupportTheme()
                supportTheme?.let { supportList.add(it) }
            }
        }
        return supportList
    }

    companion object {
        private const val TAG = "SummaryKitView"
        /**
         * The length of each fade in `fade`, in milliseconds.
         */
        private const val FADE_DURATION = 300L
    }
}
