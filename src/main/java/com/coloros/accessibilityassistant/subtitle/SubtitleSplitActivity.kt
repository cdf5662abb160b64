/*
 * Hosts the split-screen subtitle panel and drives live speech recognition into it.
 * onVoiceStateChanged attaches SplitScreenPanelView to the root container, starts
 * SubtitleController with a network listener, and registers a split-screen observer. It then
 * either schedules DelayConnectTask, which runs connectAsrService and waits for
 * ConnectCallback.onServiceBound, or registers asrListener at once. Engine results are posted to
 * the main thread and redrawn by updateText from SubtitleEngine.getSubtitleItems(). Network
 * changes are debounced through ActivityHandler, and INTERRUPT_JUMP_FLOAT, set by the exit paths,
 * makes onResume and onStop skip their usual work.
 */
package com.coloros.accessibilityassistant.subtitle

import android.app.KeyguardManager
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.router.SubtitleModule
import com.coloros.accessibilityassistant.subtitle.splitscreen.BaseAsrActivity
import com.coloros.accessibilityassistant.subtitle.splitscreen.SplitScreenPanelView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.utils.MiniModeUtils
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.oplus.app.IOplusSplitScreenObserver
import com.oplus.splitscreen.OplusSplitScreenManager
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.translate.engine.client.TranslationClient
import host.InterruptJumpHost
import java.lang.ref.WeakReference

/**
 * Acts as its own split-screen panel callback, interrupt-jump host and SubtitleViewManager
 * observer, so the panel and manager call straight back into these overrides.
 */
class SubtitleSplitActivity : BaseAsrActivity(), InterruptJumpHost, SplitScreenPanelView.SplitScreenCallBack,
    SubtitleViewManager.Observer {

    /**
     * Handles only "splitScreenMinimizedChange" events that carry a bundle, and stores the
     * bundle's "isMinimized" flag into isInSplitScreen. A reconnect is posted to the main thread
     * only on a true-to-false change. For example, a stored true followed by an event with false
     * calls reloadConnectService, while false followed by false just stores the value. A cleared
     * activity reference ends the call before anything is stored.
     */
    @Keep
    class SplitScreenStateObserverCallBack(val activity: WeakReference<SubtitleSplitActivity>) : IOplusSplitScreenObserver.Stub() {
        override fun onStateChanged(event: String, args: Bundle?) {
            if (args == null) {
                return
            }

            if ("splitScreenMinimizedChange" != event) {
                return
            }

            val isInSplitScreenMode = args.getBoolean("isMinimized", false)
            AppLog.debug(TAG, "onStateChanged: event = $event , isInSplitScreenMode = $isInSplitScreenMode")

            val act = activity.get() ?: return
            if (act.isInSplitScreen && !isInSplitScreenMode) {
                ThreadUtils.postToMain {
                    AppLog.debug(TAG, "onStateChanged(),need to connectService")
                    act.reloadConnectService()
                }
            }
            act.isInSplitScreen = isInSplitScreenMode
        }
    }

    /**
     * Runs on the main looper, so the network messages posted from viewCallback are handled on the
     * UI thread. Every step goes through the weak reference, so a collected activity turns each
     * call into a no-op.
     */
    class ActivityHandler(private val mActivity: WeakReference<SubtitleSplitActivity>) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            val activity: SubtitleSplitActivity
            var handCtrl: SubtitleController?
            when (msg.what) {
                MESSAGE_TYPE_NETWORK_AVAILABLE -> {
                    val isRecognizing = mActivity.get()?.subtitleController?.isRecognizing()
                    // A recognition already in progress ignores the available message, so a
                    // network flap does not restart a running session.
                    if (isRecognizing == true) {
                        return
                    }
                    AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_AVAILABLE")
                    handCtrl = mActivity.get()?.subtitleController
                    // Must come before onRetry, which returns early when isRecognizing() is false;
                    // without this the retry would only show the no-network message.
                    handCtrl?.setRecognizing(true)
                    mActivity.get()?.onRetry()
                }
                MESSAGE_TYPE_NETWORK_UNAVAILABLE -> {
                    activity = mActivity.get() ?: return
                    activity.handleNoNetwork()
                }
            }
        }
    }

    /**
     * Scheduled with a TIME_INTERVAL delay (1000 ms) by onVoiceStateChanged and
     * reloadConnectService. It is removed again in onStop, in onDestroy and when an interrupt jump
     * is set, so a connect never starts while the activity is leaving.
     */
    class DelayConnectTask(private val activity: WeakReference<SubtitleSplitActivity>) : Runnable {

        override fun run() {
            AppLog.debug(TAG, "delayConnectService")
            val activity = this.activity.get()
            if (activity != null) {
                activity.connectAsrService()
            }
        }
    }

    /**
     * Created on first access. Lifecycle methods test panelView.parent to tell whether the panel
     * is currently attached to rootView.
     */
    private val panelView: SplitScreenPanelView by lazy {
        SplitScreenPanelView(this)
    }


    private val handler = ActivityHandler(WeakReference(this))
    /**
     * requireViewById throws if no view with this id exists, so the first access must come after
     * the content view is set.
     */
    private val rootView by lazy {
        requireViewById<FrameLayout>(R.id.fragmentContainer)
    }

    /**
     * When true, asrListener drops incoming results so that an error message on the panel is not
     * overwritten. showRecognizeMessage sets it, and startRecognize and reloadConnectService clear
     * it.
     */
    private var recognizeStarted = false
    /**
     * Reset to 0 whenever a fresh attempt begins, in onRetry, resetAndStartRecognize and
     * reloadConnectService.
     */
    private var connectRetries = 0

    /**
     * Each event cancels both pending network messages before queueing its own after 500 ms, so
     * rapid changes collapse to the last one. For example, lost at 0 ms and available at 200 ms
     * leave only the available message, firing at 700 ms.
     */
    private var viewCallback: NetworkWorkManager.NetworkListener? = object : NetworkWorkManager.NetworkListener {
        override fun onAvailable() {
            handler.removeMessages(MESSAGE_TYPE_NETWORK_UNAVAILABLE)
            handler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            handler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_AVAILABLE, 500)
        }

        override fun onLost() {
            handler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            handler.removeMessages(MESSAGE_TYPE_NETWORK_UNAVAILABLE)
            handler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_UNAVAILABLE, 500)
        }
    }

    /**
     * Attached through SubtitleEngine.attachListener in startRecognize, or registered directly
     * when the service is already connected. It is detached and nulled in onDestroy.
     */
    private var asrListener: WrapTranslateListener? = object : WrapTranslateListener() {
        override fun onTranslateResult(result: AsrTranslateResult?) {
            super.onTranslateResult(result)
            if (recognizeStarted) {
                return
            }
            // Results arrive on the engine's thread; the panel is drawn on the main thread.
            ThreadUtils.postToMain { updateText() }
        }

        // Cancels recognition and shows the message together on the main thread. The message also
        // sets recognizeStarted, so results still in flight are ignored.
        fun showErrorLater(stringRes: Int) {
            ThreadUtils.postToMain {
                SubtitleEngine.cancelRecognize()
                showRecognizeMessage(stringRes)
            }
        }

        // The no-network check runs first; when offline it has already stopped recognition and
        // queued a toast, so no error message is shown. Otherwise -1000 shows the timeout string
        // and any other code, for example 100, shows no_recognize_voice.
        override fun onStatus(code: Int, msg: String?) {
            super.onStatus(code, msg)
            AppLog.debug(TAG, "code $code msg $msg")
            if (handleNoNetwork()) {
                return
            }
            if (code == -1000) {
                showErrorLater(R.string.network_connet_timeout)
            } else if (code == 100) {
                showErrorLater(R.string.no_recognize_voice)
            } else {
                showErrorLater(R.string.no_recognize_voice)
            }
        }

        override fun onRtasrResult(asrResult: AsrResult?) {
            super.onRtasrResult(asrResult)
            if (recognizeStarted) {
                return
            }
            ThreadUtils.postToMain { updateText() }
        }
    }

    /**
     * Nulled in onDestroy, after which every delayConnectTask?.let post or removal does nothing.
     */
    private var delayConnectTask: Runnable? = DelayConnectTask(WeakReference(this))

    /**
     * Created once in connectAsrService and reused for later connects, then dropped in onDestroy.
     */
    private var connectCallback: ConnectCallback? = null

    /**
     * The service calls these off the UI thread, so each one posts its UI work to the main thread.
     */
    class ConnectCallback(private val activity: WeakReference<SubtitleSplitActivity>) : TranslationClient.TranslationCallback() {
        override fun onError(msg: String?) {
            AppLog.info(TAG, "onConnectFailed: " + msg)
            ThreadUtils.postToMain {
                SubtitleEngine.cancelRecognize()
                activity.get()?.showRecognizeMessage(R.string.no_recognize_voice)
            }
        }


        override fun onBinderDied() {
            AppLog.info(TAG, "onBinderDied")
            ThreadUtils.postToMain {
                SubtitleEngine.cancelRecognize()
            }
        }

        override fun onServiceBound() {
            // connect() and ready() run on the callback thread before anything is posted. The
            // recognize state is read only afterwards, on the main thread.
            SubtitleEngine.asrService.connect()
            SubtitleEngine.asrService.ready()
            AppLog.info(TAG, "onConnectSuccess")
            ThreadUtils.postToMain {
                val state = SubtitleEngine.asrService.recognizeState
                // A null state counts as running; only an explicit false shows the paused state
                // instead of starting recognition.
                if (state == null || state) {
                    activity.get()?.startRecognize()
                } else {
                    activity.get()?.showPausedState()
                }
            }
        }
    }


    /**
     * Created in setupSubtitleController during onCreate, or in registerSplitScreenListener if it
     * is still null there.
     */
    private var subtitleController : SubtitleController? = null

    companion object {
        private const val TAG = "SubtitleMainActivity"
        private const val MESSAGE_TYPE_NETWORK_AVAILABLE = 31
        private const val MESSAGE_TYPE_NETWORK_UNAVAILABLE = 32

        /**
         * Delay before connecting the service; onResume waits 3/5 of it, which is 600 ms, before
         * its second check.
         */
        private const val TIME_INTERVAL = 1000L
        /**
         * Delay before setPanelMode after a note is saved.
         */
        private const val TIME_INTERVAL_LANGUAGE = 200L
    }

    private var restoredFromState: Boolean = false

    // Last known split screen minimized state
    private var isInSplitScreen: Boolean = false

    /**
     * When true, onResume returns at once and onStop clears the flag and returns without switching
     * subtitles. The exit paths, onBackPressed outside split screen, setInterruptJump and
     * setInterruptJumpFloatWindow set it.
     */
    private var INTERRUPT_JUMP_FLOAT = false

    /**
     * Created once, registered in registerSplitScreenListener and unregistered in onDestroy.
     */
    private var splitScreenObserver: IOplusSplitScreenObserver.Stub? = null

    /**
     * Set in onCreate; setPanelMode reports the elapsed time since then.
     */
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.debug(TAG, "onCreate")
        startTime = System.currentTimeMillis()
        setupSubtitleController()
    }

    /**
     * Each call also tracks the time since onCreate in milliseconds; a call 5000 ms after onCreate
     * sends "5000".
     */
    private fun setPanelMode(isLandscape: Boolean) {
        panelView.setPanelMode(isLandscape)
        TrackSimpleUtil.trackSimpleEvent("event_use_time") {
            put("event_use_time", (System.currentTimeMillis() - startTime).toString())
        }
    }

    private fun setupSubtitleController() {
        if (subtitleController == null) {
            subtitleController = SubtitleController()
        }
        // The interrupt flag is set first so the onStop that follows finishing skips
        // switchSubtitle, and the engine is released after the finish request.
        subtitleController?.setExitCallback {
            setInterruptJump(true)
            finishAndRemoveTask()
            SubtitleEngine.release()
        }
    }

    /**
     * Order matters here. The pending connect task is removed before the controller is released so
     * it cannot fire during teardown. Then the listener is detached, the split-screen observer is
     * unregistered, and the activity is dropped from SubtitleViewManager's observers before
     * super.onDestroy().
     */
    override fun onDestroy() {
        AppLog.debug(TAG, "onDestroy")
        if (panelView.parent != null) {
            panelView.onDestroyView()
        }

        delayConnectTask?.let {
            ThreadUtils.removeFromMain(it)
        }
        delayConnectTask = null

        releaseController()
        unbindSubtitleCallbacks()
        asrListener?.let {
            SubtitleEngine.detachListener(it)
            asrListener = null
        }
        splitScreenObserver?.let {
            OplusSplitScreenManager.getInstance().unregisterSplitScreenObserver(it)
            splitScreenObserver = null
        }

        connectCallback = null
        SubtitleViewManager.instance.observers().remove(this@SubtitleSplitActivity)
                super.onDestroy()
    }

    private fun releaseController() {
        subtitleController?.release()
    }

    /**
     * removeCallbacksAndMessages(null) drops any queued network messages, so ActivityHandler
     * cannot act after teardown. viewCallback is nulled as well, so a later
     * registerSplitScreenListener would hand the controller a null callback.
     */
    private fun unbindSubtitleCallbacks() {
        subtitleController?.stop()
        subtitleController?.setViewCallback(null)
        viewCallback = null
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Besides the observer, this wires viewCallback into the controller and starts it.
     */
    private fun registerSplitScreenListener() {
        if (subtitleController == null) {
            subtitleController = SubtitleController()
        }

        subtitleController?.setViewCallback(viewCallback)
        subtitleController?.start()

        if (splitScreenObserver == null) {
            splitScreenObserver = SplitScreenStateObserverCallBack(WeakReference(this))
        }
        // isInSplitScreen is seeded from the current mode before registering, so the first event
        // compares against the real state.
        isInSplitScreen = OplusSplitScreenManager.getInstance().isInSplitScreenMode
        OplusSplitScreenManager.getInstance().registerSplitScreenObserver(splitScreenObserver)
    }

    /** Connected, but recognition was stopped before: the text so far shows and nothing starts */
    fun showPausedState() {
        // Marking the controller not recognizing means a later network-available message will call
        // onRetry.
        setAsrEnabled(false)
        updateText()
    }

    /**
     * Setting recognizeStarted keeps later ASR results from replacing the message on the panel.
     */
    fun showRecognizeMessage(stringRes: Int) {
        recognizeStarted = true
        connectRetries = stringRes
        panelView.showMessage(connectRetries)
    }

    /**
     * 检查网络是否可用
     */
    private fun checkNetwork() {
        // The boolean is discarded here; when offline, handleNoNetwork still stops recognition and
        // shows the toast.
        handleNoNetwork()
    }

    /**
     * Clears the panel before attaching the listener, so old text is gone when new results arrive.
     */
    private fun resetAndStartRecognize() {
        connectRetries = 0
        panelView.resetView()
        startRecognize()
    }

    /**
     * 开始展示 -UI 等数据
     */
    override fun onVoiceStateChanged(enable: Boolean) {
        super.onVoiceStateChanged(enable)
        // Views are cleared before the panel is added so it is never attached twice, and
        // addIfAbsent keeps the observer list free of duplicates.
        rootView.removeAllViews()
        panelView.setSplitScreenCallBack(this)
        SubtitleViewManager.instance.observers().addIfAbsent(this)
        setRootViewBackground(false)
        // The status-bar spacer gets the real height before the panel is attached.
        panelView.mStatusBarLay.layoutParams.height =
            DisplayUtils.getStatusBarHeight(this)
        rootView.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        showPanelAnimated()
        registerSplitScreenListener()
        // Without a connection, the connect waits TIME_INTERVAL. With one, the listener is only
        // registered, and recognizeStarted keeps its current value.
        if (!SubtitleEngine.asrService.isConnected()) {
            AppLog.debug(TAG, "initRealPanel(),need to connect")
            delayConnectTask?.let {
                ThreadUtils.postToMainDelayed(TIME_INTERVAL, it)
            }
        } else {
            AppLog.debug(TAG, "initRealPanel(),no need to connect")
            asrListener?.let {
                SubtitleEngine.registerListener(it)
            }
        }
    }

    /** Off until the network comes back; the next network-available event then retries */
    private fun setAsrEnabled(enabled: Boolean) {
        subtitleController?.setRecognizing(enabled)
    }

    private fun isNetworkConnected(): Boolean {
        return NetUtils.isNetworkAvailable()
    }

    /**
     * Ends with the network check, so a panel opened while offline shows the no-network toast
     * straight away.
     */
    private fun showPanelAnimated() {
        panelView.playEnterAnimation()
        panelView.initView()
        handleNoNetwork()
    }

    /**
     * 根据情况判断是否停止服务
     */
    fun handleNoNetwork() : Boolean{
        if (!NetUtils.isNetworkAvailable()) {
            stopRecognize()
            subtitleController?.setRecognizing(false)
            ThreadUtils.postToMain {
                panelView.showToast(R.string.no_network, true)
            }
            return true
        }
        return false
    }

    /**
     * A true flag keeps onResume and onStop from acting and cancels any pending connect. The panel
     * mode is applied 200 ms later, with the same flag passed as isLandscape.
     */
    override fun onSaveNoteSuccess(mSaveOpen: Boolean) {
        if (mSaveOpen) {
            AppLog.debug(TAG, "saveNoteSuccessEx(), no show float")
            setInterruptJumpFloatWindow(true)
        }
        ThreadUtils.postToMainDelayed(TIME_INTERVAL_LANGUAGE) { setPanelMode(mSaveOpen) }
    }

    /**
     * Every call rewrites the shared configuration in place, forcing font scale 1 and the app-wide
     * density. Text size therefore ignores the user's font-scale setting.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        res?.run {
            val config = configuration
            config.fontScale = 1f
            config.densityDpi = AccessibilityApplication.getDensityDpi()
            updateConfiguration(config, displayMetrics)
        }
        return res
    }

    private fun connectAsrService() {
        if (connectCallback == null) {
            connectCallback = ConnectCallback(WeakReference(this))
        }

        // The callback is added before startConnect, so the bound notification cannot be missed.
        connectCallback?.let {
            SubtitleEngine.asrService.addConnectListener(it)
            SubtitleEngine.asrService.startConnect()
        }
    }

    /**
     * Proceeds when the controller reports recognizing, and also when the controller is null,
     * because null == false is false. A non-recognizing controller only shows a global message,
     * and only while offline.
     */
    override fun onRetry() {
        if (subtitleController?.isRecognizing() == false) {
            if (!NetUtils.isNetworkAvailable()) {
                ViewAnimUtils.showMessageByIdWithDuration(R.string.no_network, R.drawable.global_logo)
            }
            return
        }
        connectRetries = 0
        resetAndStartRecognize()
        checkNetwork()
        SubtitleViewManager.instance.doBusinessOnResume()
    }

    /**
     * Turns the subtitle switch off, records the rollback in the engine and shows the privacy tips
     * on the panel.
     */
    private fun rollBackPrivacy() {
        SubtitleViewManager.instance.switchSubtitle(false)
        AppLog.debug(TAG, "executeRollBackPrivacy()")
        SubtitleEngine.setPrivacyRolledBack(true)
        panelView.showPrivacyTips()
    }

    fun setInterruptJump(isInterruptJump: Boolean) {
        INTERRUPT_JUMP_FLOAT = isInterruptJump
    }

    /**
     * Clearing recognizeStarted lets incoming results reach the panel again after an error
     * message.
     */
    fun startRecognize() {
        AppLog.debug(TAG, "asr onStart")
        SubtitleEngine.attachListener(asrListener)
        recognizeStarted = false
    }

    /**
     * Marks the controller not recognizing first, so a network-available message can retry later.
     * When offline it stops there. Otherwise it resets the panel state and schedules the connect
     * in 1000 ms.
     */
    private fun reloadConnectService() {
        setAsrEnabled(false)
        AppLog.debug(TAG, "reloadConnectService()")
        if (handleNoNetwork()) {
            return
        }
        connectRetries = 0
        recognizeStarted = false
        panelView.resetView()
        delayConnectTask?.let {
            ThreadUtils.postToMainDelayed(TIME_INTERVAL, it)
        }
    }

    private fun stopRecognize() {
        AppLog.debug(TAG, "stopRecognize()")
        SubtitleEngine.stopRecognize()
    }

    override fun setRootViewBackground(isBackground: Boolean) {
        AppLog.debug(TAG, "setRootViewBackground()")
    }

    /**
     * Outside split screen it finishes the task with the interrupt flag set, and turns subtitles
     * back on if the panel was attached. In split screen the default back handling runs.
     */
    override fun onBackPressed() {
        if (!OplusSplitScreenManager.getInstance().isInSplitScreenMode) {
            INTERRUPT_JUMP_FLOAT = true
            finishAndRemoveTask()
            if (panelView.parent != null ) {
                SubtitleViewManager.instance.switchSubtitle(true)
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        panelView.applyStatusBarVisibility(newConfig)
    }

    /**
     * Stores the item in the engine and redraws both lines from the engine's state.
     */
    override fun onRtasrResult(transResult: SubtitleItem) {
        SubtitleEngine.addTranslateResult(transResult)
        updateText()
    }

    override fun onNewIntent(intent: Intent?) {
        AppLog.debug(TAG, "onNewIntent()")
        // Recognition is disabled and the root cleared before super.onNewIntent; the panel is
        // added again only by a later onVoiceStateChanged.
        setAsrEnabled(false)
        rootView.removeAllViews()
        super.onNewIntent(intent)
        intent?.run {
            if (getBooleanExtra(SubtitleModule.FROM_ROLL_BACK_PRIVATE_PAGE, false)) {
                rollBackPrivacy()
            }
        }
    }

    /**
     * When an interrupt jump is pending, nothing here runs. Otherwise subtitles are switched off
     * and the connection is reconsidered, but only if the panel is attached.
     */
    override fun onResume() {
        super.onResume()
        AppLog.debug(TAG, "onResume()")
        if (INTERRUPT_JUMP_FLOAT) {
            AppLog.debug(TAG, "onResume()  InterruptJump")
            return
        }
        var isSplitSubTitle = false
        // Flags split subtitles when any visible window of this package has windowingMode 6; a
        // null window list leaves it false.
        ScreenUtils.getAllVisibleWindows()?.let { windowInfoList ->
            windowInfoList.forEachIndexed { _, oplusWindowInfo ->
                if (oplusWindowInfo?.packageName == "com.coloros.accessibilityassistant" &&
                    oplusWindowInfo?.windowingMode == 6) {
                    isSplitSubTitle = true
                }
            }
            AppLog.info(TAG, "onResume(), is split subtitle: " + isSplitSubTitle)
        }
        SubtitleViewManager.instance.pendingFlag = false
        SubtitleViewManager.instance.switchSubtitle(false)
        if (panelView.parent != null) {
            // Connected and online: a second check after 600 ms reloads the service only if the
            // network dropped meanwhile or split subtitles were found.
            if (SubtitleEngine.asrService.isConnected() && isNetworkConnected()) {
                setAsrEnabled(false)
                AppLog.debug(TAG, "onResume(),no need to connectService")
                ThreadUtils.postToMainDelayed(TIME_INTERVAL * 3 / 5) {
                    if (!isNetworkConnected() || isSplitSubTitle) {
                        AppLog.debug(TAG, "onResume(),need to connectService second")
                        reloadConnectService()
                    }
                }
            } else {
                val context = applicationContext
                // In mini mode recognition stays off without reconnecting; otherwise the service
                // is reloaded.
                if (MiniModeUtils.isMiniMode(context)) {
                    setAsrEnabled(false)
                    AppLog.debug(TAG, "onResume(), no need to connectService mini")
                } else {
                    AppLog.debug(TAG, "onResume(),need to connectService")
                    reloadConnectService()
                }
            }
        } else {
            setAsrEnabled(false)
            AppLog.debug(TAG, "onResume(), mAddedView.parent == null")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        restoredFromState = true
        outState.putBoolean("isRestore", true)
        AppLog.debug(TAG, "onSaveInstanceState()," + restoredFromState)
    }

    /**
     * Always cancels the pending connect first. A pending interrupt flag is consumed and ends the
     * call. A locked keyguard also returns early, leaving subtitles as they are. Otherwise
     * switchSubtitle(false) runs only if the panel is attached.
     */
    override fun onStop() {
        super.onStop()
        delayConnectTask?.let {
            ThreadUtils.removeFromMain(it)
        }
        AppLog.debug(TAG, "onStop isFinishing:" + isFinishing + " mIsInterruptJumpFloatWindow " + INTERRUPT_JUMP_FLOAT)
        if (INTERRUPT_JUMP_FLOAT) {
            INTERRUPT_JUMP_FLOAT = false
            return
        }

        val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        val isScreenLock = keyguardManager.inKeyguardRestrictedInputMode()
        AppLog.debug(TAG, "isScreenLock:$isScreenLock")
        if (isScreenLock) {
            INTERRUPT_JUMP_FLOAT = false
            return
        }
        if (panelView.parent != null) {
            SubtitleViewManager.instance.switchSubtitle(false)
        } else {
            AppLog.debug(TAG, "mAddedView.parent = null")
        }
    }

    override fun updateText() {
        AppLog.debug(TAG, "changeLanguage(),updateText")
        // The engine supplies both lines as a pair, and the panel is always redrawn from that pair
        // rather than from the result that triggered the call.
        val (first, second) = SubtitleEngine.getSubtitleItems()
        panelView.setContent(first, second)
    }


    override fun exitActivity() {
        INTERRUPT_JUMP_FLOAT = true
        finishAndRemoveTask()
        AppLog.debug(TAG, "exitActivity()")
    }

    /**
     * The engine is released before the finish request, with the interrupt flag set so onStop
     * skips switchSubtitle.
     */
    override fun exitApp() {
        INTERRUPT_JUMP_FLOAT = true
        SubtitleEngine.release()
        finishAndRemoveTask()
        AppLog.debug(TAG, "exitApp()")
    }

    /**
     * Clears the flag, so the next onStop runs its normal subtitle handling even though the engine
     * is released.
     */
    override fun exitAppWithoutFinish() {
        INTERRUPT_JUMP_FLOAT = false
        SubtitleEngine.release()
        AppLog.debug(TAG, "exitAppNoFinish()")
    }

    /**
     * Setting the flag also cancels a pending connect, so the activity does not reconnect while
     * another screen takes over.
     */
    override fun setInterruptJumpFloatWindow(mIsInterruptJumpFilter: Boolean) {
        INTERRUPT_JUMP_FLOAT = mIsInterruptJumpFilter
        if (mIsInterruptJumpFilter) {
            delayConnectTask?.let {
                ThreadUtils.removeFromMain(it)
            }
            AppLog.debug(TAG, "setInterruptJumpFloatWindow() ,uiRemoveCallbacks delayConnectService")
        }
    }

    override fun setPanelVisible(visible: Boolean) {
        panelView.setVisible(visible)
    }

}
