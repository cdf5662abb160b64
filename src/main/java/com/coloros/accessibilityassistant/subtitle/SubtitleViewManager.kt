package com.coloros.accessibilityassistant.subtitle

import android.content.Context
import android.content.res.Configuration
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.SubtitleService
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.view.ExitSpeechTextDialog
import com.coloros.accessibilityassistant.subtitle.view.SubTitleCardHolder
import com.coloros.accessibilityassistant.subtitle.view.SubTitleCardProxyView
import com.coloros.accessibilityassistant.subtitle.view.SubtitleDisplay
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 实时字幕界面管理（单例）：流体云卡片代理视图与字幕浮窗的显示、退出与状态
 *
 * The floating subtitle window itself is built by the global subtitle proxy's
 * GlobalSubtitleEnterManager; this class starts and stops it and keeps the session state.
 */
class SubtitleViewManager private constructor() {

    companion object {
        private const val TAG = "SubtitleViewManager"

        private const val EXIT_DELAY = 500L

        val instance: SubtitleViewManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SubtitleViewManager()
        }
    }

    /**
     * Offset of the window while the combined card is expanded; touch checks subtract it from the
     * raw y.
     */
    class ExpandState {
        var isExpanded = false
        var offsetY = 0
    }

    /** A page (the split-screen page) that shows the items sent to the subtitles as well */
    interface Observer {
        fun onRtasrResult(transResult: SubtitleItem)
        fun onSaveNoteSuccess(mSaveOpen: Boolean)
    }

    private val observers = CopyOnWriteArrayList<Observer>()

    fun observers(): CopyOnWriteArrayList<Observer> = observers

    private val context: Context = AccessibilityApplication.getAppContext()

    /** 流体云卡片代理视图 */
    val remoteViewHolder = SubTitleCardHolder()

    val expandState = ExpandState()

    /** 字幕是否在运行（卡片已创建且未退出） */
    private var isShow = false

    /** 锁定时拖动和收起不生效 */
    var isLocked = false

    /** 退出弹窗确认后是否还有待处理的退出 */
    var pendingFlag = false

    private var orientation = -1

    private var speechConfig = -1

    private var wasHoverMode = false

    /** 预览等界面打开时推迟的初始化 */
    private var delayedInit: Runnable? = null

    private val exitRunnable = Runnable { realExitApp() }

    fun getOrientation(): Int = orientation

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }

    fun getSpeechConfig(): Int = speechConfig

    fun setSpeechConfig(foldState: Int) {
        speechConfig = foldState
    }

    fun getWasHoverMode(): Boolean = wasHoverMode

    /** 字幕浮窗（无浮窗时为 null） */
    fun getCardView(): SubtitleDisplay? =
        GlobalSubtitleServiceProxy.instance.viewManager.subtitleView

    fun isRealShow(): Boolean = isShow

    fun isWorking(): Boolean = isShow || GlobalSubtitleServiceProxy.instance.isOtherSubtitleRunning()

    /** 是否有字幕识别正在进行 */
    fun isCallSummaryActive(): Boolean = GlobalSubtitleServiceProxy.instance.isOtherSubtitleRunning()

    /**
     * Creates the card proxy view once and shows it; the card itself asks for the panel.
     */
    fun startInit(isForceExpandCard: Boolean, needChangeExpandStatus: Boolean) {
        AppLog.info(TAG, "startInit: $isForceExpandCard, $needChangeExpandStatus, isShow = $isShow")
        ThreadUtils.removeFromMain(exitRunnable)
        isShow = true
        val proxyView = remoteViewHolder.mProxyView ?: SubTitleCardProxyView(context).also {
            remoteViewHolder.mProxyView = it
        }
        proxyView.showCombinatorCard(0f, 0, isForceExpandCard, needChangeExpandStatus)
    }

    /**
     * Refreshes the card data when a start arrives while subtitles already show.
     */
    fun doBusinessOnResume() {
        AppLog.debug(TAG, "doBusinessOnResume")
        remoteViewHolder.mProxyView?.updateAfterCreated()
    }

    /**
     * Opens (true) or closes (false) the subtitle window of the running session.
     */
    fun switchSubtitle(open: Boolean) {
        AppLog.info(TAG, "switchSubtitle: $open")
        val proxy = GlobalSubtitleServiceProxy.instance
        if (open) {
            if (!proxy.viewManager.hasSubtitleView()) {
                proxy.startFromSummary()
            }
        } else {
            proxy.closeAll()
            proxy.clearViewDelayed()
        }
    }

    /**
     * Restarts recognition of the current subtitle.
     */
    fun retry() {
        GlobalSubtitleServiceProxy.instance.startCard()
    }

    /**
     * Shows a statement (a string resource id) on the window and the card.
     */
    fun dispatchStatement(statement: Int, dueToConfigChange: Boolean = false) {
        AppLog.debug(TAG, "dispatchStatement: $statement")
        remoteViewHolder.mProxyView?.updateErrorContent(statement, dueToConfigChange)
    }

    /**
     * Adds an item (e.g. a screenshot) to the current subtitle and shows it.
     */
    fun sendToSubtitleView(item: SubtitleItem) {
        GlobalSubtitleServiceProxy.instance.handleTransResult(transResult = item, canReplayAudio = false)
        observers.forEach { it.onRtasrResult(item) }
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        GlobalSubtitleServiceProxy.instance.viewManager.onConfigurationChanged(newConfig)
        remoteViewHolder.mProxyView?.onConfigurationChange()
    }

    /**
     * Full screen apps hide the window; leaving full screen shows it again.
     */
    fun saveAndExit(isFullScreen: Boolean) {
        AppLog.info(TAG, "saveAndExit: isFullScreen = $isFullScreen")
        if (isShow) {
            switchSubtitle(!isFullScreen)
        }
    }

    fun showExitDialog() {
        val callId = GlobalSubtitleServiceProxy.instance.getCurrentCallId()
        AppLog.info(TAG, "showExitDialog: pendingFlag = $pendingFlag")
        ExitSpeechTextDialog.getDialog(callId).show()
    }

    /** 移除字幕浮窗 */
    fun removeCardView() {
        AppLog.debug(TAG, "removeCardView")
        GlobalSubtitleServiceProxy.instance.viewManager.removeView()
    }

    /**
     * Stops recognition, removes the window and the card, and stops the service.
     */
    fun realExitApp() {
        AppLog.info(TAG, "realExitApp")
        ThreadUtils.removeFromMain(exitRunnable)
        cancelDelayInit()
        GlobalSubtitleServiceProxy.instance.closeAll()
        removeCardView()
        remoteViewHolder.release()
        isShow = false
        isLocked = false
        pendingFlag = false
        SubtitleService.stopService(context)
    }

    /**
     * Exits at once when immediately is set, otherwise after a short delay; closeResult gets
     * whether an exit was made.
     */
    fun exitAppLater(immediately: Boolean, closeResult: ((Boolean) -> Unit)? = null) {
        AppLog.info(TAG, "exitAppLater: immediately = $immediately")
        ThreadUtils.removeFromMain(exitRunnable)
        if (immediately) {
            realExitApp()
        } else {
            ThreadUtils.postToMainDelayed(EXIT_DELAY, exitRunnable)
        }
        closeResult?.invoke(true)
    }

    /**
     * Holds back the window start while a preview page covers the screen.
     */
    fun cancelDelayInit() {
        delayedInit?.let { ThreadUtils.removeFromMain(it) }
    }

    fun delayInitManager() {
        if (!isShow) {
            return
        }
        val runnable = delayedInit ?: Runnable { switchSubtitle(true) }.also { delayedInit = it }
        ThreadUtils.postToMainDelayed(EXIT_DELAY, runnable)
    }
}
