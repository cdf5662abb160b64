/*
 * Owns the single floating speech window. The window is a root view holding either a large panel
 * or a small draggable ball, plus a bottom drop zone that closes everything when the ball is
 * released over it. Opening runs through toggleSmartVoiceView, then initView (mutex, plugin and
 * privacy checks), then initWork and initViews, which add the windows and bind the translation
 * service; the bound callback then lets the panel start recognition. Engine results arrive in
 * translateListener, are parsed on the main thread and grouped by utterance index into
 * mCurrentText and history rows. Teardown goes through scheduleRelease, whose delayed handler
 * message removes the views and frees the engines.
 */
package com.coloros.accessibilityassistant.floatpanel

import android.app.KeyguardManager
import android.app.OplusActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.PathInterpolator
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.PanelService
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.floatpanel.widget.FloatBallView
import com.coloros.accessibilityassistant.floatpanel.widget.FloatPanelView
import com.coloros.accessibilityassistant.floatpanel.widget.FloatRootView
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.TtsEngineWrapper
import com.coloros.accessibilityassistant.repository.WrapShortRTAsrEngineHandler
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.subtitle.AppSwitchObserver
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.support.PhoneStatusWatcher
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.utils.AccessibilityUtils
import com.coloros.accessibilityassistant.utils.CallTypeHelper
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.coloros.accessibilityassistant.utils.LanguageUtils
import com.coloros.accessibilityassistant.utils.NetUtils
import com.coloros.accessibilityassistant.utils.PermissionCompat
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.TouchUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.utils.ZoomWindowUtils
import com.coloros.accessibilityassistant.widget.AudioPermissionDialog
import com.coloros.accessibilityassistant.widget.CustomSnakeToast
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.coloros.accessibilityassistant.widget.NetworkStateMonitor
import com.coloros.accessibilityassistant.widget.ScreenBroadcastReceiver
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.TtsParams
import com.coloros.translate.engine.remote.TtsEngineHandler
import com.oplus.anim.utils.Utils
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager

import business.BusinessBinderSet
import business.BusinessServiceLocator

import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter


import org.json.JSONObject

/**
 * Desc : 浮窗管理类
 */
class FloatViewManager private constructor() {
    /** ASR:识别模式 */
    companion object {
        /**
         * Private message codes for mHandler; they only need to differ from one another.
         */
        private const val MESSAGE_TYPE_NETWORK_AVAILABLE = 0x1f
        private const val MESSAGE_TYPE_NETWORK_LOST = 0x20
        private const val MESSAGE_TYPE_RELEASE = 0x3
        private const val MESSAGE_TYPE_TEXT_RELEASE = 0x64
        private const val MESSAGE_RESTART_RECOGNIZE = 0x6f
        /**
         * RECOGNIZE_MODE_FULL is the default for the three recognize-mode fields, and MODE_CHECK
         * is what resetState writes into the engine's asrParams.mode.
         */
        const val RECOGNIZE_MODE_FULL = 2
        const val MODE_CHECK = 4
        /**
         * Values kept in mViewMode. Only switch2Panel, switch2Ball and resetState change it, and
         * most of the drag and sizing code branches on it.
         */
        const val VIEW_MODE_PANEL = 1
        const val VIEW_MODE_BALL = 2
        private const val TAG = "FloatViewManager"
        @get:JvmName("instanceValue")
        private val instance: FloatViewManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatViewManager()
        }

        /** Desc:获取实例对象
         * Return:FloatViewManager—— */
        fun getInstance(): FloatViewManager {
            return instance
        }
    }

    /**
     * Read from the application each time, so every view and dialog here is created against the
     * application context, not an Activity.
     */
    private val mContext: Context get() = AccessibilityApplication.getContext()
    /**
     * Looked up on every access rather than cached.
     */
    private val mWindowManager: WindowManager
        get() = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * mRoot is the window added to WindowManager, and mBall and mPanel are its two children. All
     * three are created together in addViews and nulled together in removeViews. A non-null mRoot
     * is what initWork and toggleSmartVoiceView treat as already open.
     */
    private var mRoot: FloatRootView? = null
    private var mBall: FloatBallView? = null
    private var mPanel: FloatPanelView? = null
    /**
     * Both dialogs are kept so that a second request while one is showing is ignored.
     */
    private var mutexDialog: MutexPopupManager? = null
    private var permissionDialog: AudioPermissionDialog? = null
    /**
     * Time of the last onConfigurationChanged call, used to drop changes that arrive within 200 ms
     * of it.
     */
    private var mLastConfigTime = 0L
    /**
     * Places mRoot. addViews hands this same object to FloatRootView, so drags there and position
     * changes here act on one instance.
     */
    private var mLayoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    /**
     * Places the bottom drop zone: full width and pinned to the bottom by the init block.
     */
    private var mBallParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
    /**
     * Fetched once. asr and repository wrap its short-recording and TTS handlers, are built on
     * first use and keep those handlers afterwards.
     */
    private val mTranslateClient: TranslationClient = TranslateClients.getTranslateEngine()
    private val asr by lazy { WrapShortRTAsrEngineHandler(mTranslateClient.shortRecorderHandler) }
    private val repository by lazy { TtsEngineWrapper(mTranslateClient.ttsHandler) }
    /**
     * Drop-zone view and its parts. mCancel is the target rectangle tested in
     * checkBallPosInRemoveView; mRemoveImg and tvRemove are tinted when the ball is over it.
     */
    private var mRemoveView: View? = null
    private var mRemoveImg: AppCompatImageView? = null
    private var tvRemove: TextView? = null
    private var mCancel: View? = null
    /**
     * True from the start of addViews until removeViews. updateView, adjustViewMinMaxHeight and
     * updateWindowKeyHeight do nothing while it is false, and MainActivity skips starting
     * PanelService while it is true.
     */
    var mFloatViewShow: Boolean = false
        private set
    /**
     * Utterance counter written into each parsed ASR result. It advances by one after every final
     * slice and returns to 0 in resetState.
     */
    private var recognizeIndex = 0
    /**
     * Set by startRecognize and cleared by stopRecognize, switchRecognizeMode and handleConnected;
     * recognize restarts the engine only while it is true.
     */
    var mIsRecognizing: Boolean = false
    private val mNetworkMonitor: NetworkStateMonitor = NetworkStateMonitor()
    /**
     * True only while initViews runs addViews, which then resets state instead of restoring it.
     * The initial true value also covers the very first call.
     */
    private var mIsInit: Boolean = true
    /**
     * TTS sentence saved across a configuration change and handed to the rebuilt panel by
     * restoreState.
     */
    private var mReadingSentence: String? = ""
    private val mScreenBroadcastReceiver = ScreenBroadcastReceiver()
    /**
     * mRecognizeMode is the current mode. mSavedRecognizeMode is copied from it on each displayed
     * result, and mPrevRecognizeMode receives the saved value in switchRecognizeMode.
     */
    var mRecognizeMode = RECOGNIZE_MODE_FULL
    private var mSavedRecognizeMode = RECOGNIZE_MODE_FULL
    var mPrevRecognizeMode = RECOGNIZE_MODE_FULL
    /**
     * mCurrentText is the text of utterance mCurrentId, which is still being recognized. mNextText
     * holds the previous utterance while it is committed. An id of -1 means nothing has been
     * recognized yet.
     */
    var mCurrentText = ""
    var mNextText = ""
    var mLastSentence = ""
    var mCurrentId = -1
    /**
     * Id of the last utterance already added to the panel list and history, so an utterance is not
     * committed twice; -1 after a reset or a new connection.
     */
    var mLastRecognizedId = -1
    var mIsScreenOff: Boolean = false
    /**
     * While set, handleConnected does not start recognition, and switch2Ball shows the ball
     * paused.
     */
    var mIsSwitching: Boolean = false
    var mViewMode = VIEW_MODE_PANEL
        private set
    /**
     * True once the service is bound and recording permission is granted. connect2Service returns
     * early while it is set, and the release message uses it to choose full or light teardown.
     */
    var mIsServiceConnection = false
    /**
     * When set, restoreState gives the saved TTS sentence back to the rebuilt panel; resetState
     * clears it.
     */
    var mIsRestore: Boolean = false

    /** 网络状态，监听失效时重新查询 */
    var mIsNetConnection: Boolean = NetUtils.isNetworkConnected()
        get() {
            // While the monitor reports itself unavailable, each read asks NetUtils again and
            // stores the answer; otherwise the value set by the network messages is returned.
            if (mNetworkMonitor.isUnavailable) {
                field = NetUtils.isNetworkConnected()
            }
            return field
        }

    /**
     * Registered with the app switch manager in registerAppWatcher and removed in removeViews and
     * SummaryCloseListener.
     */
    private val mObserver by lazy { AppSwitchObserver(false) }
    private val mNetworkListener = object : NetworkStateMonitor.NetworkStateListener {

        override fun onConnected() {
            // Both pending messages are dropped before posting, so a burst of changes within 500
            // ms delivers only the last state. Example: lost at 0 ms and connected at 300 ms leave
            // one AVAILABLE message, due at 800 ms.
            mHandler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            mHandler.removeMessages(MESSAGE_TYPE_NETWORK_LOST)
            mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_AVAILABLE, 500L)
        }

        override fun onDisconnected() {
            mHandler.removeMessages(MESSAGE_TYPE_NETWORK_AVAILABLE)
            mHandler.removeMessages(MESSAGE_TYPE_NETWORK_LOST)
            mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_NETWORK_LOST, 500L)
        }
    }
    /**
     * Call-state watcher, registered with PluginLoadErrorHandler once the window opens; its error
     * callback schedules a release.
     */
    private val mSpeechListener = PhoneStatusWatcher()
    /**
     * Main-looper handler that runs the delayed release, the bubble reshow, the reconnect after
     * restartRecognize and the debounced network changes.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_TYPE_RELEASE -> {
                    AppLog.debug(TAG, "MESSAGE_TYPE_RELEASE")
                    // Wrapped because the receiver may already be gone, for example after
                    // switchRootView unregistered it before the dismiss animation ended.
                    runCatching { mContext.unregisterReceiver(mScreenBroadcastReceiver) }
                    // A bound service means the engines were set up, so they are stopped,
                    // destroyed and their client maps cleared before the service stops. Without a
                    // connection, only the views and the service are removed.
                    if (mIsServiceConnection) {
                        removeViews()
                        stopRecognize()
                        destroyRecognize()
                        repository.stopPlay()
                        repository.destroy()
                        mTranslateClient.clearMap("RtAsrEngineMap")
                        mTranslateClient.clearMap("TtsEngineMap")
                        mTranslateClient.stopTranslationService()
                        mIsServiceConnection = false
                        AppLog.debug(TAG, "MESSAGE_TYPE_RELEASE，mIsServiceConnection=true ")
                    }else{
                        removeViews()
                        mTranslateClient.stopTranslationService()
                        AppLog.debug(TAG, "MESSAGE_TYPE_RELEASE，mIsServiceConnection=false ")
                    }
                }

                MESSAGE_TYPE_TEXT_RELEASE -> {
                    // Brings back the ball's text bubble, posted 300 ms after a drag ends away
                    // from the drop zone.
                    mBall?.setVisibilityTextView(View.VISIBLE)
                }

                MESSAGE_RESTART_RECOGNIZE -> {
                    AppLog.debug(TAG, "MESSAGE_RESTART_RECOGNIZE")
                    connect2Service()
                }

                MESSAGE_TYPE_NETWORK_AVAILABLE -> {
                    // Duplicate guard: the message is dropped when the flag already says
                    // connected. If the monitor is unavailable, the getter re-queries NetUtils at
                    // this point.
                    if (mIsNetConnection){
                        return
                    }
                    AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_AVAILABLE")
                    mIsNetConnection = true
                    // Clears the no-network text so the next result replaces it.
                    mCurrentText = ""
                    mBall?.onNetworkReconnect()
                    mPanel?.showTransLayout()
                }

                MESSAGE_TYPE_NETWORK_LOST -> {
                    if (!mIsNetConnection){
                        return
                    }
                    AppLog.debug(TAG, "MESSAGE_TYPE_NETWORK_LOST")
                    mIsNetConnection = false
                    // The no-network string becomes the current text, and recording stops until a
                    // later network message.
                    mCurrentText = mContext.getString(CommonR.string.no_network)
                    mPanel?.dealNoNetwork()
                    mBall?.showNoNetwork()
                    stopRecognize()
                }
            }
        }
    }

    /** 当前屏幕方向 */
    private var mCurrentOrientation = mContext.resources.configuration.orientation

    /**
     * mCurrentOrientation above is initialised before this block runs, because initialisers and
     * init blocks execute in declaration order.
     */
    init {
        // On devices with the fold feature, orientation is always treated as landscape, here and
        // in dealOrientationChange.
        if (ScreenUtils.isFoldFeatureReady()) {
            mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE
        }
        // Default position, repeated in resetWindowPosition: half of (screen height minus dp_394),
        // minus the toolbar height. Example: a 2400 px screen, dp_394 of 1200 px and a 150 px
        // toolbar give y = 600 - 150 = 450.
        mLayoutParams = createBaseLayoutParams(mLayoutParams)
        mLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        val screenHeight =
            ScreenUtils.getScreenHeight(mContext) - mContext.resources.getDimension(R.dimen.dp_394)
        mLayoutParams.x = 0
        mLayoutParams.y =
            screenHeight.toInt() / 2 - mContext.resources.getDimension(R.dimen.accessibility_tool_bar_height)
                .toInt()
        // Drop-zone window: full width along the bottom edge.
        mBallParams = createBaseLayoutParams(mBallParams)
        mBallParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        mBallParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Drag callbacks from FloatRootView. They act only in ball mode and drive the drop zone.
     */
    private val mRootCallback = object : FloatPanelCallback {
        override fun onStateChanged(state: Int) {
            // While the ball is dragged, the drop zone is shown and tinted by whether the ball
            // overlaps it.
            if (mViewMode == VIEW_MODE_PANEL) {
                return
            }
            mRemoveView?.visibility = View.VISIBLE

            // 判断球的当前位置
            if (checkBallPosInRemoveView(mBall!!)) {
                tvRemove?.setTextColor(mContext.resources.getColor(CommonR.color.color4))
                mRemoveImg?.setImageResource(R.drawable.delete)
            } else {
                tvRemove?.setTextColor(mContext.resources.getColor(CommonR.color.couiWhite))
                mRemoveImg?.setImageResource(R.drawable.delete_white)
            }
        }

        // FloatRootView  设置是否需要分发事件
        override fun onSizeChanged(rawX: Int, rawY: Int) {
            // Called on touch-down with raw coordinates. A touch outside the ball's button does
            // not move the window. A touch on it adds the drop-zone window back if it is detached,
            // cancels the pending bubble and hides it.
            if (mBall == null || mViewMode == VIEW_MODE_PANEL) {
                mRoot?.mCanMove = true
                return
            }
            val isInBall = mBall?.isTouchInBallBtn(rawX, rawY)!!
            if (!isInBall) {
                mRoot?.mCanMove = false
            } else {
                mRoot?.mCanMove = true
                if (mRemoveView?.isAttachedToWindow == false){
                    mWindowManager.addView(mRemoveView, mBallParams)
                }
                // 悬浮球
                AppLog.debug(TAG, "ball onMoveDown")
                //move时取消隐藏
                mHandler.removeMessages(MESSAGE_TYPE_TEXT_RELEASE)
                mBall?.setVisibilityTextView(View.INVISIBLE)
            }
        }

        override fun onDismiss() {
            // Called when the drag ends. Over the drop zone, switchRootView closes the whole
            // window and y is reset to the toolbar height for the next open. Elsewhere the ball
            // snaps back to x = 0 and its bubble returns after 300 ms.
            if (mBall == null || mViewMode == VIEW_MODE_PANEL) {
                return
            }
            // 判断球的当前位置
            if (checkBallPosInRemoveView(mBall!!)) {
                mRemoveView?.visibility = View.GONE
                switchRootView()
                mLayoutParams.y =
                    mContext.resources.getDimension(R.dimen.accessibility_tool_bar_height)
                        .toInt()
                mLayoutParams.x = 0
                mBall?.setVisibilityTextView(View.VISIBLE)
            } else {
                mRemoveView?.visibility = View.GONE
                mLayoutParams.x = 0
                mWindowManager.updateViewLayout(mRoot, mLayoutParams)
                //回到小球后延时显示气泡
                mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_TEXT_RELEASE, 300)
            }
        }
    }

    /**
     * Engine callbacks are re-posted to the main thread before any field is read or written.
     */
    private val translateListener = object : WrapTranslateListener() {
        override fun onRtasrResult(asrResult: AsrResult?) {
            super.onRtasrResult(asrResult)
            ThreadUtils.postToMainDelayed {
                AppLog.debug(
                    TAG,
                    "1. onRtasrResult,index: ${asrResult?.index} mLastRecognizedId = $mLastRecognizedId, "
                )
                // A null or empty result is dropped.
                if (asrResult == null || TextUtils.isEmpty(asrResult.voiceResult)) {
                    return@postToMainDelayed
                }
                runCatching {
                    // voiceResult is parsed as JSON. A START_ASK message is skipped. The text
                    // comes from originalText.text, or from text.text when that is blank, and a
                    // blank result is skipped.
                    val jsonObject = JSONObject(asrResult.voiceResult)
                    val type = jsonObject.optString("type")
                    if ("START_ASK".equals(type, ignoreCase = true)) {
                        AppLog.debug(TAG, "onRtasrResult skip control message, type = $type")
                        return@postToMainDelayed
                    }
                    val originalTextObj = jsonObject.optJSONObject("originalText")
                    val text = originalTextObj?.optString("text")
                        ?.takeIf { !it.isBlank() }
                        ?: jsonObject.optJSONObject("text")
                            ?.optString("text")
                            ?.takeIf { !it.isBlank() }
                    if (text.isNullOrBlank()) {
                        AppLog.debug(TAG, "onRtasrResult content is blank, skip")
                        return@postToMainDelayed
                    }
                    // Every slice of one utterance gets the current recognizeIndex, and a
                    // VAD_FINAL slice moves it on. Example: with recognizeIndex 0, partial 'he'
                    // and final 'hello' both get index 0, and the next partial gets index 1.
                    val isFinalSlice = "VAD_FINAL".equals(type, ignoreCase = true)
                    asrResult.voiceResult = text
                    asrResult.index = recognizeIndex
                    // 2：最终分片，1：中间分片
                    asrResult.sliceType = if (isFinalSlice) {
                        2
                    } else {
                        1
                    }
                    if (isFinalSlice) {
                        recognizeIndex += 1
                    }
                }.onFailure {
                    // On a parse error, this is logged and the result continues with the engine's
                    // own text and index.
                    AppLog.warn(TAG, "onRtasrResult parse json error: ${it.message}")
                }
                // 还没有识别到任何结果
                if (mCurrentId == -1) {
                    // First result of a session: its index becomes mCurrentId and its text is
                    // shown. Later results with the same id replace the shown text, and a new id
                    // first commits the previous text.
                    AppLog.debug(TAG, "2. onRtasrResult, mCurrentId: $mCurrentId")
                    mCurrentId = asrResult.index
                    mCurrentText = asrResult.voiceResult
                    //更新展示
                    refreshDisplayedText()
                } else if (asrResult.index == mCurrentId) {
                    // 同一会话的文字应该保存在同一个条目
                    AppLog.debug(
                        TAG,
                        "3. onRtasrResult, update text in same id: $mCurrentId"
                    )
                    // Once this id has been committed to the list, further updates for it are
                    // ignored.
                    if (mLastRecognizedId != asrResult.index) {
                        mCurrentText = asrResult.voiceResult
                        //更新展示
                        refreshDisplayedText()
                        AppLog.debug(
                            TAG,
                            "3. onRtasrResult, mLastRecognizedId != asrResult.index  $mCurrentId"
                        )
                    } else {
                        AppLog.debug(
                            TAG,
                            "3. onRtasrResult, mLastRecognizedId == asrResult.index: $mCurrentId"
                        )
                    }

                } else {
                    AppLog.debug(
                        TAG,
                        "5. onRtasrResult, update id to next: $mCurrentId, asrResult.index = ${asrResult.index}"
                    )
                    // Example: id 0 shows 'hello', and a result with id 1 arrives. 'hello' is
                    // added to the panel under id 0, written to history, and mLastRecognizedId
                    // becomes 0. Then the id 1 text is shown.
                    val tmpId = mCurrentId
                    mCurrentId = asrResult.index
                    mNextText = mCurrentText
                    if (mLastRecognizedId != tmpId) {
                        AppLog.debug(
                            TAG,
                            "6. onRtasrResult, update id to next: $mCurrentId, asrResult.index = ${asrResult.index}"
                        )
                        mPanel?.addTransContent(mNextText, tmpId)
                        insert2DB()
                        mLastRecognizedId = tmpId
                    }

                    mCurrentText = asrResult.voiceResult
                    //更新展示
                    refreshDisplayedText()
                }
            }
        }

        override fun onStatus(status: Int, sid: String?) {
            super.onStatus(status, sid)
            ThreadUtils.postToMainDelayed {
                AppLog.debug(
                    TAG,
                    "mTranslateListener, onStatus(), code: $status, msg: $sid"
                )
                // -1000 and the listed codes only log. 100 stops recognition and shows the paused
                // state. Any other code shows the network error message.
                when (status) {
                    -1000 -> {
                        AppLog.debug(
                            TAG,
                            "STATUS_NO_NETWORK"
                        )
                    }

                    -211, 201, 203, 250 -> {
                        AppLog.debug(
                            TAG,
                            "code = $status, ignore toast"
                        )
                    }

                    100 -> {
                        AppLog.debug(
                            TAG,
                            "silence time out"
                        )
                        stopRecognize()
                        mPanel?.stopLavAnimation()
                        mBall?.setPaused(true)
                    }

                    else -> {
                        CallTypeHelper.showMessageById(CommonR.string.network_error)
                    }
                }
            }
        }
    }

    /** Desc:设置自定义模式显示
     * Param:isForceShow——是否强制显示（用于切换自定义模式时，强制显示自定义模式视图） */
    fun toggleSmartVoiceView(isForceShow: Boolean = true) {
        // While ConfigPrefs.statementType is set, MainActivity opens instead; its privacy callback
        // clears the flag and calls this method again.
        if (ConfigPrefs.statementType) {
            ApplicationMutualExclusionControl.removeCombineStopSelf()
            MainActivity.startMainActivity(mContext)
            return
        }
        if (!SubtitlePrefDb.isEnableSmartVoiceSwitchOn()) {
            // The toast action enables the smart voice switch.
            CustomSnakeToast.show(
                ResourceUtils.getString(CommonR.string.smart_voice_disable_toast),
                ResourceUtils.getString(CommonR.string.action_open)
            ) {
                enableSmartVoice()
            }
            return
        }
        // If subtitles are showing while the float window is up, the call changes nothing.
        val subTitleView: Boolean =
            (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.isShowing() ?: false
        AppLog.debug(TAG, "switchRootView(), subTitleView: $subTitleView")
        if (subTitleView && mFloatViewShow) {
            return
        }
        // Without a root this call opens the window; with one it may close it.
        if (mRoot == null) {
            this.initView()
        } else {
            AppLog.debug(TAG, "switchRootView(), remove view")
            // An attached root is closed only when isForceShow is true; MainActivity passes false
            // while PanelService reports the panel showing.
            if (mRoot?.parent != null && isForceShow) {
                // keepRoot false makes the dismiss animation end in scheduleRelease, which removes
                // the views; the receiver and PanelService stop right away.
                if (mViewMode == VIEW_MODE_PANEL) {
                    animatePanelDismiss(false)
                } else {
                    animateBallDismiss(false)
                }
                //停止service
                try {
                    mContext.unregisterReceiver(mScreenBroadcastReceiver)
                } catch (e: Exception) {
                    AppLog.warn("AccessibilityApplication", "switchRootView, mContext.unregisterReceiver(mScreenBroadcastReceiver) has exception!")
                }
                PanelService.stopPanelService(AccessibilityApplication.getContext())
            }
        }
    }

    /** Desc:将当前文本写入历史记录 */
    fun insertCurrent2DB(text: String) {
        // Empty text is not stored. The row carries the current time and is written on the work
        // handler thread.
        if (text.isEmpty()) {
            AppLog.debug(TAG, "insertCurrent2DB(),empty")
            return
        }
        val historyContent = HistoryContent(0L, System.currentTimeMillis(), 1, text)
        AppLog.debug(TAG, "insert2DB(),sentence to db")
        ThreadResources.getWorkHandler().post {
            TranslateClients.getAsrConfig().insertHistory(historyContent)
        }
    }

    /** Desc:将上一条识别结果写入历史记录 */
    private fun insert2DB() {
        // Writes mNextText, the utterance just committed in onRtasrResult; empty text is skipped.
        if (mNextText.isEmpty()) {
            AppLog.debug(TAG, "insert2DB(),empty")
            return
        }
        val historyContent = HistoryContent(0L, System.currentTimeMillis(), 1, mNextText)
        AppLog.debug(TAG, "insert2DB(),sentence to db")
        ThreadResources.getWorkHandler().post {
            TranslateClients.getAsrConfig().insertHistory(historyContent)
        }
    }

    /** Desc:初始化
     *初始化前检查摘要互斥功能，确认摘要功能可用之后再触发浮窗的初始化 */
    private fun initView() {
        // Checks run in order: children mode, an open call-summary panel, an open global-summary
        // panel, the mutex state, then plugin support. Only when all pass does the window open at
        // once.
        if (CommonUtil.isChildrenModeOn) {
            return
        }
        if (ApplicationMutualExclusionControl.isPanelOpen()) {
            AppLog.info(TAG, "has call summary panel show")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeSummaryApplication(false, false)
            BusinessServiceLocator.getInstance().getBinderSet()?.stopPanel()
            // The competing panel is asked to close, and initWork is retried after 300 ms. The
            // app watcher and the call-state listener are registered only at the end of this
            // method or once the plugin download succeeds (PluginReadyHandler).
            ThreadUtils.postToMainDelayed(300) { initWork() }
            return
        }
        // The global panel case also closes subtitles before the same 300 ms retry.
        if (ApplicationMutualExclusionControl.isGlobalPanelOpen()) {
            AppLog.info(TAG, "has global summary panel show")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeGlobalSummary()
            BusinessServiceLocator.getInstance().getBinderSet()?.stopPanel()
            (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(mContext)
            ThreadUtils.postToMainDelayed(300) { initWork() }
            return
        }
        //终止延时退出
        ApplicationMutualExclusionControl.removeCombineStopSelf()
        // Any other open feature, or a summary not completely finished, shows the mutex dialog.
        // Confirming it lets SummaryCloseListener close them and call initWork.
        val status = ApplicationMutualExclusionControl.buildStateWithoutRtAsr()
        if (status.isAnyOpen() || !ApplicationMutualExclusionControl.isCallSummaryCompletelyFinished() ||
            !ApplicationMutualExclusionControl.isGlobalSummaryCompletelyFinished()) {
            showMutexPanel(status)
            return
        }

        // Without plugin support, the privacy guide and download run first, and PluginReadyHandler
        // then does the steps below. A failure in either only logs, leaving the window closed.
        if (!DownloadAiManager.isCallSummarySupported()) {
            //初始化前需要下载aiunit插件，下载完成后继续执行realInitView()
            AppLog.debug(TAG, "initView(), need download aiunit plugin before initView")
            //检查Ai摘要隐私声明、下载aiunit插件
            DownloadAiManager.checkPrivacyGuide({ checkUpdate ->
                AppLog.info(TAG, "initView(), privacy guide success, checkUpdate = $checkUpdate")
                DownloadAiManager.download(
                    CommonR.string.ai_call_summary_download_desc,
                    checkUpdate,
                    PluginReadyHandler(this),
                    PluginDownloadFailedHandler())
            }, PrivacyGuideFailedHandler())
            return
        }
        // The app watcher and call listener are registered after initWork. removeViews unregisters
        // both, and updateView registers them again.
        initWork()
        registerAppWatcher()
        mSpeechListener.register(PluginLoadErrorHandler(this), true)
    }

    /** Desc:初始化FloatView
     * Return:void */
    private fun initWork() {
        // This guard makes initWork idempotent when delayed retries and download callbacks both
        // reach it.
        if (mRoot != null) {
            AppLog.warn(TAG, "initWork(), mRootView !=null ")
            return
        }
        // Opens the window only when no statement is pending and the accessibility service is
        // enabled; otherwise MainActivity handles those steps first.
        if (!ConfigPrefs.statementType && AccessibilityUtils.hasEnabledAccessibilityService(mContext)) {
            initViews()
            AppLog.debug(TAG, "initWork(),first statement realInitView() ")
        } else {
            //首次升级隐私弹窗
            MainActivity.startMainActivity(mContext)
        }
    }

    /** Desc: 真实初始化浮窗*/
    private fun initViews() {
        AppLog.debug(TAG, "realInitView(), addView")
        // mIsInit is true only during this addViews call. That makes it a fresh start that resets
        // state; later rebuilds through updateView restore the previous mode and text instead.
        mIsInit = true
        // The views are added before connecting, so handleConnected finds mPanel in place when it
        // starts recognition.
        registerScreenReceiver()
        addViews()
        connect2Service()
        mIsInit = false
        // 700 ms later, both summary panels are checked again and closed if still open.
        ThreadUtils.postToMainDelayed(700) {
            //预留一定的时间处理
            closeSummaryPanelsOnMutex()
        }
    }

    /** Desc:添加视图*/
    private fun addViews() {
        if (mRoot == null) {
            // mFloatViewShow is set before the views exist. updateView and
            // adjustViewMinMaxHeight only check this flag.
            mFloatViewShow = true
            val layoutInflater = LayoutInflater.from(mContext)
            // Inflated without a parent, because it becomes its own window below.
            mRemoveView =
                layoutInflater.inflate(R.layout.float_bottom_remove_layout, null, false)
            mCancel = mRemoveView?.findViewById(R.id.cancel_rect)
            mRemoveImg = mRemoveView?.findViewById(R.id.remove_tv)
            tvRemove = mRemoveView?.findViewById(R.id.text_tips)
            mRoot = FloatRootView(mContext)
            mPanel = FloatPanelView(mContext)
            mBall = FloatBallView(mContext)
            mRoot?.addOnMovedListener(mRootCallback)
            mRoot?.mWindowManager = mWindowManager
            mRoot?.mWindowLayoutParams = mLayoutParams
            if (mRoot?.parent == null) {
                if (mBall?.parent == null) {
                    mRoot?.addView(mBall)
                }
                if (mPanel?.parent == null) {
                    // The panel is dp_360 wide and centred in the root. The ball is added first,
                    // so the panel is drawn above it until bringToFront changes the order.
                    val panelParams = FrameLayout.LayoutParams(
                        mContext.resources.getDimension(R.dimen.dp_360).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    panelParams.gravity = Gravity.CENTER_HORIZONTAL
                    mRoot?.addView(mPanel, panelParams)
                }
                // The drop-zone window is added and hidden first; only the ball drag callbacks
                // make it visible.
                mWindowManager.addView(mRemoveView, mBallParams)
                mRemoveView?.visibility = View.GONE
                mWindowManager.addView(mRoot, mLayoutParams)

                // A first open resets state and clears the panel list. A rebuild from updateView
                // keeps the view mode, then restoreState reloads the panel data and the TTS
                // sentence.
                if (mIsInit) {
                    AppLog.debug(TAG, "addView(), mIsInit=$mIsInit")
                    //真实的初始化
                    resetState()
                    mPanel?.clearAdapterData()
                    switch2Panel()
                } else {
                    AppLog.debug(TAG, "addView(), mIsInit=$mIsInit")
                    //恢复之前的显示模式
                    if (mViewMode == VIEW_MODE_PANEL) {
                        switch2Panel()
                    } else {
                        switch2Ball()
                    }
                    restoreState()
                    AppLog.debug(TAG, "addView(), clearAdapterData()")
                }
            }
            AppLog.debug(TAG, "addView(), registerNetStatusCallBack")
            // The network listener is attached only while views exist; removeViews detaches it.
            mNetworkMonitor.listener = mNetworkListener
        }
    }

    /** Desc:注册屏幕广播*/
    private fun registerScreenReceiver() {
        AppLog.debug(TAG, "registerScreenReceiver()")
        // Screen on only logs. Screen off stops TTS playback and recognition and shows the paused
        // state.
        mScreenBroadcastReceiver.setListener(object : ScreenBroadcastReceiver.ScreenStateListener {
            override fun onScreenOn() {
                AppLog.debug(TAG, "onScreenOn()")
            }

            override fun onScreenOff() {
                AppLog.debug(TAG, "onScreenOff()")
                // The flag asks for recognition to resume once speech ends (FloatPanelView), so it
                // is cleared here.
                mIsScreenOff = false
                clearHistory()
                stopRecognize()
                mPanel?.stopLavAnimation()
                mBall?.setPaused(true)
            }
        })
        val screenStatusIF = IntentFilter()
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF)
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON)
        mContext.registerReceiver(mScreenBroadcastReceiver, screenStatusIF)
    }

    /** Desc:初始配置语言*/
    private fun configLanguage() {
        // With a secure keyguard, the restart runs once 1000 ms later, with no further retry;
        // otherwise it runs now.
        val keyguardManager =
            mContext.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
            AppLog.info(TAG, "configLanguage, Device is locked, retry")
            ThreadUtils.postToMainDelayed(1000) { recognize() }
        } else {
            recognize()
        }
    }

    /** Desc:按当前语言配置重新识别
     * Return:void */
    private fun recognize() {
        // Restarts the engine only while recognition is running, so the new language is picked up;
        // errors are logged.
        AppLog.debug(TAG, "recognize")
        runCatching {
            val languageType = ConfigPrefs.languageType
            if (languageType != 2 || languageType != 1) {
                val instance = getInstance()
                if (instance.mIsRecognizing) {
                    instance.restartRecognize()
                }
            }
        }.onFailure {
            AppLog.error(TAG, "recognize error: ${it.message}")
        }
    }

    /**
     * Clamps mLayoutParams.y between contentViewMinHeight and contentViewMaxHeight and pushes the
     * change to the window. Example: with min 100 and max 1520, y = 40 becomes 100 and y = 1800
     * becomes 1520. After a min correction, max is not checked.
     */
    fun adjustViewMinMaxHeight() {
        if (mFloatViewShow) {
            AppLog.debug(TAG, "adjustViewMinMaxHeight()")
            //--- 最小值定义 ---
            val min = contentViewMinHeight
            if (mLayoutParams.y < min) {
                mLayoutParams.y = min
                mRoot?.let { mWindowManager.updateViewLayout(it, mLayoutParams) }
                return
            }
            //--- 最大值定义 ---
            val max = contentViewMaxHeight
            if (mLayoutParams.y > max) {
                mLayoutParams.y = max
                mRoot?.let { mWindowManager.updateViewLayout(it, mLayoutParams) }
            }
        }
    }

    /** Desc:获取UI最大高度 */
    val contentViewMaxHeight: Int
        get() {
            // Usable height is the screen minus the status and navigation bars. Panel mode
            // subtracts 85% of the panel's measured height, plus half a navigation bar on tablets;
            // ball mode subtracts 58 dp. Example: 2400 - 100 - 100 = 2200, and an 800 px panel
            // gives 2200 - 680 = 1520. In ball mode at dpScale 3 it is 2200 - 174.5, truncated to
            // 2025.
            val height = ScreenUtils.getScreenHeight(mContext)
            val statusBarHeight: Int = DisplayUtils.getStatusBarHeight(mContext)
            val navigationBarHeight: Int =
                DisplayUtils.getNavigationBarHeight(mContext)
            var ymax = height - statusBarHeight - navigationBarHeight
            if (mViewMode == VIEW_MODE_PANEL) {
                ymax -= ((mPanel?.measuredHeight ?: 0) * 0.85f).toInt()

                if (ScreenUtils.isTabletDevice(mContext)) {
                    ymax -= DisplayUtils.getNavigationBarHeight(mContext) / 2
                }
                AppLog.debug(TAG, "getContentViewMaxHeight(),ymax=$ymax")
                return ymax
            } else {
                ymax = (ymax - (58 * Utils.dpScale() + 0.5f)).toInt()
                AppLog.debug(TAG, "getContentViewMaxHeight(),ymax=$ymax")
                return ymax
            }
        }

    /** Desc:获取UI最小高度
     * Return:int */
    val contentViewMinHeight: Int
        get() {
            // The top limit is the status bar height alone.
            val statusBarHeight: Int = DisplayUtils.getStatusBarHeight(mContext)
            AppLog.debug(TAG, "getContentViewMinHeight(),ymin=$statusBarHeight")
            return statusBarHeight
        }

    /**
     * Shrinks and fades the ball over 200 ms around its centre, and fillAfter keeps it hidden at
     * the end. PanelShowListener then opens the panel when keepRoot is true, or schedules release
     * when it is false.
     */
    fun animateBallDismiss(keepRoot: Boolean) {
        mBall?.clearAnimation()
        mBall?.invalidate()
        mRemoveView?.visibility = View.GONE
        AppLog.debug(TAG, "ballAnimationDismiss start:$keepRoot")
        val scaleAnimation =
            ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        val set = AnimationSet(true)
        set.addAnimation(scaleAnimation)
        set.addAnimation(alphaAnimation)
        set.fillAfter = true
        set.interpolator = PathInterpolator(0.3f, 0f, 1f, 1f)
        set.duration = 200
        set.setAnimationListener(PanelShowListener(keepRoot, this))
        mBall?.startAnimation(set)
    }

    /** Desc:处于面板模式时切换到浮球 */
    fun checkAndSwitch2Ball() {
        // Switches without the panel dismiss animation.
        if (mViewMode == VIEW_MODE_PANEL) {
            AppLog.debug(TAG, "checkAndSwitch2Ball: switch2Ball()")
            switch2Ball()
        }
    }

    /*** Desc:暂停识别 */
    fun pauseRecognize() {
        AppLog.debug(TAG, "pauseRecognize()")
        // Pauses recording only; the listener and mIsRecognizing are left as they are.
        asr.pauseRecord()
    }

    fun speak(text: String, voice: String, lang: String, listener: TtsEngineHandler.TtsListener?) {
        // Plays text through the TTS wrapper with the given voice and language.
        repository.playText(text, TtsParams(voice, lang), listener)
    }

    /** Desc:停止当前的朗读 */
    fun clearHistory() {
        repository.stopPlay()
    }

    /** Desc:停止当前的识别 */
    fun stopRecognize() {
        AppLog.debug(TAG, "stopRecognize()")
        // Removing the listener means results arriving after stop are not handled here;
        // startRecognize and resumeRecognize register it again.
        asr.stop()
        asr.unRegisterRtasrListener(TAG)
        mIsRecognizing = false
    }

    fun scheduleRelease() {
        // Repeated calls within 100 ms collapse into one release message.
        mHandler.removeMessages(MESSAGE_TYPE_RELEASE)
        mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_RELEASE, 100)
    }

    /** Desc:Toggle RootView的view
     * Return:void */
    fun switchRootView() {
        // Acts only while the root is attached. The dismiss animation ends in scheduleRelease,
        // while PanelService and the screen receiver are stopped immediately in one try block.
        AppLog.debug(TAG, "switchRootView(), remove view")
        if (mRoot?.parent != null) {
            if (mViewMode == VIEW_MODE_PANEL) {
                animatePanelDismiss(false)
            } else {
                animateBallDismiss(false)
            }
            //停止service
            try {
                PanelService.stopPanelService(mContext)
                mContext.unregisterReceiver(mScreenBroadcastReceiver)
            } catch (e: Exception) {
                AppLog.warn("AccessibilityApplication", "switchRootView, mContext.unregisterReceiver(mScreenBroadcastReceiver) has exception!")
            }
        }
    }

    /** Desc:销毁识别 */
    private fun destroyRecognize() {
        // Destroy failures are logged, so release and restart carry on.
        try {
            AppLog.debug(TAG, "destroyRecognize()")
            asr.destroy()
        } catch (e: Exception) {
            AppLog.error(TAG, "mShortEngine.destroy(), error: " + e.message)
        }
    }

    /** Desc:获取当前语言
     * Return:String->en, zh- */
    private val languageCode: String
        get() {
            // Type 1 gives 'en'. Type 0 follows the system locale: 'zh' for Chinese, 'en'
            // otherwise. Any other type gives 'zh'.
            var language = "en"
            if (ConfigPrefs.languageType != 1) {
                if (ConfigPrefs.languageType != 2 && ConfigPrefs.languageType == 0) {
                    // 跟随系统语言
                    val locale = mContext.resources.configuration.locales[0]
                    if (!LanguageUtils.isChineseLocale(locale)) {
                        return language
                    }
                }
                language = "zh"
            }
            return language
        }

    /** Desc:增加应用侦听者 */
    private fun registerAppWatcher() {
        AppLog.debug(TAG, "registerAppWatcher observer")
        // Watches the listed activity and package through the app switch manager; registration
        // failures are only logged.
        val config = OplusAppSwitchConfig()
        config.addAppConfig(1,
            listOf("com.coloros.directui.ui.recognizeMusic.RecognizeMusicPermissionActivity")
        )
        config.addAppConfig(2, listOf("com.coloros.logkit"))

        runCatching {
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(AccessibilityApplication.getContext(), mObserver, config
            )
        }.onFailure {
                AppLog.error(TAG, "registerAppSwitchObserver(),error:${it.message}")
            }
    }

    /** Desc:显示互斥对话框 */
    fun showMutexPanel(
        mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState,
        isForStartTrigger: Boolean = false,
        onClose: (() -> Unit)?=null
    ) {
        // Only one mutex dialog is shown at a time, with a new manager built per request.
        // isForStartTrigger true makes confirming call onClose after 300 ms instead of initWork.
        if (mutexDialog != null && mutexDialog!!.isDialogShowing()) {
            return
        }
        mutexDialog =
            MutexPopupManager(mContext, SummaryCloseListener(mutexStatus, this, isForStartTrigger, onClose))
        mutexDialog!!.showOpenAccessDialog(mutexStatus)
    }

    private fun showPermissionDialog() {
        // The dialog object is reused until removeViews clears it. Either answer schedules a
        // release; confirming also opens the app's permission settings.
        if (permissionDialog?.isDialogShowing() == true) {
            return
        }
        if (permissionDialog == null) {
            permissionDialog =
                AudioPermissionDialog(mContext, object : AudioPermissionDialog.AudioPermissionCallback {
                    override fun onResult(confirm: Boolean) {
                        if (confirm) {
                            PermissionCompat.openAppPermissions(mContext)
                        }
                        scheduleRelease()
                    }

                })
        }
        permissionDialog?.showDialog()
    }

    /** Desc:判断是否存在移动互斥或主界面 */
    val isMutexOrMainActive: Boolean
        get() {
            // Reading this closes a showing mutex dialog, and the broadcast from
            // isPrivacyPolicyActive makes an open MainActivity close its policy dialog. It returns
            // true if either was active.
            val isMutex = mutexDialog?.isDialogShowing() ?: false
            val isMainOn = MainActivity.isPrivacyPolicyActive(mContext)
            if (isMutex) {
                mutexDialog?.dismissDialog()
            }
            return isMutex || isMainOn
        }

    /** Desc:互斥检查并关闭摘要面板*/
    private fun closeSummaryPanelsOnMutex() {
        // Same closing steps as initView, without retrying initWork.
        AppLog.info(TAG, "mutexCheckAndCloseSummaryPanel")
        if (ApplicationMutualExclusionControl.isGlobalPanelOpen()) {
            AppLog.info(TAG, "has global summary panel show")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeGlobalSummary()
            BusinessServiceLocator.getInstance().getBinderSet()?.stopPanel()
            (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(mContext)
        }
        if (ApplicationMutualExclusionControl.isPanelOpen()) {
            AppLog.info(TAG, "has call summary panel show")
            BusinessServiceLocator.getInstance().getBinderSet()?.closeSummaryApplication(false, false)
            BusinessServiceLocator.getInstance().getBinderSet()?.stopPanel()
        }
    }

    /** Desc:切换到面板模式*/
    fun switch2Panel() {
        // mViewMode changes only when a root exists. Portrait phones get a full-width panel;
        // tablets and landscape get dp_360. The new flags drop FLAG_NOT_FOCUSABLE, so the panel
        // can take focus, and outside touches are reported.
        try {
            AppLog.debug(TAG, "switch2Panel() mCurrentOrientation: $mCurrentOrientation")
            mRoot?.let {
                mViewMode = VIEW_MODE_PANEL
                it.mIsNeedTouchAndClick = false
            }
            mBall?.visibility = View.GONE
            mPanel?.visibility = View.VISIBLE
            mPanel?.bringToFront()
            mPanel?.updateTransContent(mCurrentText, mCurrentId)
            mLayoutParams.flags = (WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (ScreenUtils.isTabletDevice(mContext)) {
                    mLayoutParams.width =
                        ResourceUtils.getDimensionPixelSize(R.dimen.dp_360)
                } else {
                    mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }else{
                mLayoutParams.width = ResourceUtils.getDimensionPixelSize(R.dimen.dp_360)
            }
            AppLog.debug(TAG, "switch2Panel: mIsNetConnection = $mIsNetConnection")
            // The panel's network layout follows the flag as read at this moment.
            mPanel?.updateNetworkLayout(mIsNetConnection)
            mRoot?.let { mWindowManager.updateViewLayout(it, mLayoutParams) }
            animatePanelAppear()
        } catch (e: Exception) {
            AppLog.errorThrowable(TAG, "switch2Panel() error: ", e)
        }
    }

    /** Desc:切换到浮球 */
    fun switch2Ball() {
        // The ball is placed at x = 0 with TOP|START gravity, wraps its content and does not take
        // focus. Its paused look follows mIsSwitching, and it shows mCurrentText.
        try {
            AppLog.debug(TAG, "switch2Ball()")
            mPanel?.visibility = View.GONE
            mBall?.bringToFront()
            mRoot?.let {
                mViewMode = VIEW_MODE_BALL
                it.mIsNeedTouchAndClick = true
            }
            mBall?.let {
                mLayoutParams.x = 0
                it.visibility = View.VISIBLE
                it.setPaused(mIsSwitching)
                it.setSubtitleText(mCurrentText)
            }
            mLayoutParams.gravity = Gravity.TOP or Gravity.START
            mLayoutParams.flags =
                (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            mRoot?.let { mWindowManager.updateViewLayout(it, mLayoutParams) }
            animateBallAppear()
        } catch (e: Exception) {
            AppLog.errorThrowable(TAG, "switch2Ball() error: ", e)
        }
    }

    /***Desc:浮球出现动画 */
    private fun animateBallAppear() {
        // Grows and fades the ball in over 250 ms, then shows its subtitle bubble.
        mBall?.clearAnimation()
        mPanel?.clearAnimation()
        AppLog.debug(TAG, "ballAnimationAppear()")
        val scaleAnimation =
            ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val set = AnimationSet(true)
        set.addAnimation(scaleAnimation)
        set.addAnimation(alphaAnimation)
        set.fillAfter = true
        set.interpolator = PathInterpolator(0f, 0f, 0.1f, 1f)
        set.duration = 250
        mBall?.startAnimation(set)
        mBall?.showSubtitle()
    }

    /** Desc:关闭面板 */
    fun animatePanelDismiss(keepRoot: Boolean) {
        // With keepRoot true and the ball already shown there is nothing to do. Otherwise the
        // panel shrinks to 80% and fades over 100 ms, and PanelDismissListener then shows the ball
        // or schedules release.
        if (keepRoot) {
            if (mViewMode == VIEW_MODE_BALL) {
                AppLog.warn(TAG, "panelAnimationDismiss: is in ball")
                return
            }
        }
        mPanel?.clearAnimation()
        val scaleAnimation =
            ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
        val set = AnimationSet(true)
        set.addAnimation(scaleAnimation)
        set.addAnimation(alphaAnimation)
        set.duration = 100
        set.fillAfter = true
        set.setAnimationListener(PanelDismissListener(keepRoot, this))
        mPanel?.startAnimation(set)

    }

    /** Desc:浮窗预显示 动画 */
    private fun animatePanelAppear() {
        // Reverse of the panel dismiss: grows from 80% and fades in over 250 ms.
        mBall?.clearAnimation()
        mPanel?.clearAnimation()
        val scaleAnimation =
            ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f)
        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val set = AnimationSet(true)
        set.addAnimation(scaleAnimation)
        set.addAnimation(alphaAnimation)
        set.interpolator = PathInterpolator(0.1f, 0f, 0.1f, 1f)
        set.duration = 250
        set.fillAfter = true
        mPanel?.startAnimation(set)
    }

    /** Desc:切换识别模式
     * Param:type->识别模式 */
    fun switchRecognizeMode(type: Int) {
        // Stores the previous mode, hands the new type to the engine parameters and pauses
        // recording. mRecognizeMode is not changed here.
        mPrevRecognizeMode = mSavedRecognizeMode
        mTranslateClient.asrParams.mode = type
        mIsRecognizing = false
        pauseRecognize()
        AppLog.debug(TAG, "switchRecognizeMode : type: $type")
    }

    /** Desc:开始识别 */
    fun startRecognize() {
        // The flag is set before starting and cleared if any step throws. The listener is removed
        // first so the tag is never registered twice, and the timeout and scene extras are written
        // into the shared asrParams.
        mIsRecognizing = true
        mTranslateClient.asrParams.languageFrom = languageCode
        try {
            asr.unRegisterRtasrListener(TAG)
            asr.registerRtasrListener(TAG, translateListener)
            asr.setConfig(mTranslateClient.asrParams.apply {
                timeout = 43200000
                extras.putInt("sceneType", 2)
                extras.putBoolean("useXF", false)
            })
            AppLog.debug(TAG, "startRecognize() TranslateClient.DefaultAsrParams: " + mTranslateClient.asrParams)
            asr.startRecord()
        } catch (e: Exception) {
            AppLog.debug(TAG, "startRecognize() exception: " + e.message)
            mIsRecognizing = false
        }
    }

    /** Desc:重新识别：释放识别引擎后延时重连 */
    fun restartRecognize() {
        // Stops and destroys the engine and stops the service; 550 ms later the handler calls
        // connect2Service to bind again.
        stopRecognize()
        destroyRecognize()
        mTranslateClient.clearMap("RtAsrEngineMap")
        mTranslateClient.stopTranslationService()
        // The connection flag is cleared first so the delayed connect2Service does not return
        // early on its guard.
        mIsServiceConnection = false
        mHandler.removeMessages(MESSAGE_RESTART_RECOGNIZE)
        mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART_RECOGNIZE, 550)
    }

    /** Desc:获取栈顶Activity */
    private val topComponentName: ComponentName?
        get() {
            // Null when the lookup throws.
            val activityManager = OplusActivityManager()
            var componentName: ComponentName? = null
            runCatching {
                componentName = activityManager.topActivityComponentName
            }.onFailure {
                AppLog.error(TAG, "getTopComponentName : exception:${it.message}")
            }
            return componentName
        }

    /** Desc:绑定服务 */
    fun connect2Service() {
        // Skipped while the subtitle engine is saving or a connection is already up.
        if (ApplicationMutualExclusionControl.isSubtitleEngineSaving() ||
            mIsServiceConnection) {
            AppLog.debug(TAG, "connect2Service(),mIsServiceConnection=$mIsServiceConnection")
            return
        }
        val componentName = topComponentName
        // If another app is on top, the transparent ForegroundActivity is launched first; it
        // finishes itself 100 ms after resuming.
        if ("com.coloros.accessibilityassistant" != componentName?.packageName) {
            ForegroundActivity.launch()
        }
        AppLog.debug(TAG, "connect2Service()")

        // On bind, both engines are checked, and recording permission decides between connecting
        // and the permission dialog. Errors only log, leaving mIsServiceConnection false.
        mTranslateClient.setCallback(object : TranslationClient.TranslationCallback() {
            override fun onServiceBound() {
                TranslateClients.getTranslateEngine().checkShortRtasrEngine()
                TranslateClients.getTranslateEngine().checkTtsEngine()
                AppLog.debug(TAG, "onConnectSuccess()")
                if (mTranslateClient.checkRecordPermission(AccessibilityApplication.getContext())) {
                    handleConnected()
                } else {
                    showPermissionDialog()
                }
            }

            override fun onError(message: String?) {
                AppLog.debug(TAG, "onConnectFailed(), $message")
            }

            // Marks the connection, clears the committed id and lets the panel start recognition
            // unless a switch is in progress.
            private fun handleConnected() {
                mIsServiceConnection = true
                mLastRecognizedId = -1
                mIsRecognizing = false
                if (!mIsSwitching) {
                    mPanel?.startRecognize()
                }
            }
        })
        // The service starts 200 ms after the callback is set.
        mHandler.postDelayed({ mTranslateClient.startTranslationService() }, 200)
    }

    /** Desc:移除窗口视图
     * Return:void */
    fun removeViews() {
        // Only an attached root is torn down: dialogs closed, children emptied, window removed and
        // references cleared.
        if (mRoot != null && mRoot?.parent != null) {
            permissionDialog?.dismissDialog()
            permissionDialog = null
            mFloatViewShow = false
            mPanel?.removeHandlerMessages()
            mPanel?.removeAllViews()
            mBall?.removeAllViews()
            mutexDialog?.dismissDialog()
            mRoot?.removeOnMovedListener(mRootCallback)
            mRoot?.removeAllViews()
            mWindowManager.removeView(mRoot)
            // The references are cleared so the next addViews builds new views; initWork also
            // checks mRoot for this.
            mRoot = null
            mBall = null
            mPanel = null
            AppLog.debug(TAG, "removeView: registerNetStatusCallBack null")
            mNetworkMonitor.listener = null
        }
        // The drop zone is removed separately, and only when it is attached.
        if (mRemoveView?.isAttachedToWindow == true) {
            mWindowManager.removeView(mRemoveView)
            mRemoveView = null
        }
        // Unregistering is wrapped because the observer and the call listener are registered only
        // at the end of initView, by PluginReadyHandler or by updateView.
        runCatching{
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(AccessibilityApplication.getContext(), mObserver)
            mSpeechListener.unregister()
        }.onFailure {
            AppLog.error(TAG, "unregisterAppSwitchObserver(),error:${it.message}")
        }
    }

    /** Desc:设置浮球暂停状态 */
    fun updateBallState(pause: Boolean) {
        mBall?.setPaused(pause)
    }

    /** Desc:当前识别模式是否与保存的模式一致 */
    val isInBall: Boolean
        get() = mSavedRecognizeMode == mRecognizeMode

    /** Desc:刷新展示的识别文本 */
    private fun refreshDisplayedText() {
        // Records the mode in effect for this result, then sends the text to whichever view is
        // showing.
        mSavedRecognizeMode = mRecognizeMode
        if (mViewMode == VIEW_MODE_BALL) {
            mBall?.setSubtitleText(mCurrentText)
        } else {
            mPanel?.updateTransContent(mCurrentText, mCurrentId)
        }
    }

    /** Desc:更新FloatView视图 */
    fun updateView() {
        // Rebuilds the window in place. removeViews clears the flag; addViews sets it again and,
        // with mIsInit false, restores the mode and panel data. Does nothing when the window is
        // not shown.
        if (mFloatViewShow) {
            AppLog.debug(TAG, "updateView(),addView")
            removeViews()
            addViews()
            registerAppWatcher()
            mSpeechListener.register(PluginLoadErrorHandler(this), true)

            mRoot?.requestLayout()
        } else {
            AppLog.debug(TAG, "updateView(),addView,mIsFloatViewShow=false")
        }
    }

    /** Desc:键盘弹出时上移浮窗 */
    fun updateWindowKeyHeight(keyWordHeight: Int) {
        AppLog.debug(TAG, "updateWindowKeyHeight(),keyWordHeight=$keyWordHeight")
        // Moves the window up by the keyboard height, but not above the status bar. Example: y
        // 1500 with a 900 keyboard gives 600; y 500 gives 100 when the status bar is 100.
        if (mFloatViewShow) {
            mLayoutParams.y = Math.max(mLayoutParams.y - keyWordHeight, contentViewMinHeight)
            mRoot?.let { mWindowManager.updateViewLayout(it, mLayoutParams) }
        } else {
            AppLog.debug(TAG, "updateView(),addView,mIsFloatViewShow=false")
        }
    }

    /** Desc:判断浮球是否处于移除区域 */
    fun checkBallPosInRemoveView(view: View): Boolean {
        // False when the drop zone is missing or hidden. The target is mCancel's rectangle with
        // its top moved to the visible frame's bottom minus the drop zone's height. It is tested
        // against the ball's box from mLayoutParams, with width and height swapped in landscape.
        // Example: bottom 2400, zone 300 and cancel 200 give 2100 to 2300, which a 100 px ball at
        // y 2150 overlaps.
        if (mCancel == null) {
            return false
        }
        if (mRemoveView?.visibility == View.GONE) {
            return false
        }
        view.getLocationInWindow(IntArray(2))
        val visibleFrame = Rect()
        view.getWindowVisibleDisplayFrame(visibleFrame)
        val cancelRect = Rect()
        mCancel?.getGlobalVisibleRect(cancelRect)
        cancelRect.top = visibleFrame.bottom - mRemoveView!!.measuredHeight
        cancelRect.bottom = cancelRect.top + mCancel!!.measuredHeight
        return if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelRect.intersect(
                Rect(
                    mLayoutParams.x, mLayoutParams.y, view.measuredWidth + mLayoutParams.x,
                    mLayoutParams.y + view.measuredHeight
                )
            )
        } else {
            cancelRect.intersect(
                Rect(
                    mLayoutParams.x, mLayoutParams.y, view.measuredHeight + mLayoutParams.x,
                    mLayoutParams.y + view.measuredWidth
                )
            )
        }
    }

    /**
     * Changes within 200 ms of the previous call are skipped, and the time is updated even then,
     * so a steady run of close changes keeps being skipped. A null config returns without updating
     * the time.
     */
    fun onConfigurationChanged(newConfig: Configuration?) {
        //防止过于频繁旋转，导致热启.
        if ((System.currentTimeMillis() - mLastConfigTime) > 200) {
            if (newConfig == null) {
                AppLog.debug(TAG, "onConfigurationChanged() return")
                return
            }
            //解决横竖屏切换,互斥对话框依然存在的问题
            mutexDialog?.dismissDialog()
            TouchUtils.refreshTouchSlop()
            AppLog.debug(
                TAG,
                "onConfigurationChanged() orientation: ${newConfig.orientation},nightMode: ${newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK}"
            )
            // The reading sentence is saved before updateView rebuilds the panel. restoreState
            // puts it back only when mIsRestore is set.
            mReadingSentence = mPanel?.readingSentence
            // Orientation must be resolved before updateView, because addViews and
            // checkBallPosInRemoveView read mCurrentOrientation.
            dealOrientationChange(newConfig)
            // The panel's data is saved and the panel told of the change before updateView removes
            // it.
            onPanelConfigChanged(newConfig)
            onPanelDisplayChanged(newConfig)
            updateView()
            // After the rebuild, the language is re-applied and the position clamped to the new
            // size.
            configLanguage()
            adjustViewMinMaxHeight()
        }
        mLastConfigTime = System.currentTimeMillis()
    }

    private fun dealOrientationChange(newConfig: Configuration?) {
        // In zoom mode, or when the display rotation matches the new config, the config's
        // orientation is used; otherwise the display rotation value is stored.
        val isZoomMode = ZoomWindowUtils.isCurrentZoomWindowPackage(mContext)
        val currentOrientation = ZoomWindowUtils.getDisplayRotation(mContext)
        AppLog.debug(TAG, "isZoomMode:$isZoomMode")
        if (isZoomMode || newConfig != null && currentOrientation == newConfig.orientation ) {
            if (mCurrentOrientation != newConfig!!.orientation) {
                mCurrentOrientation = newConfig.orientation
            }
        } else {
            mCurrentOrientation = currentOrientation
        }
        if (ScreenUtils.isFoldFeatureReady()) {
            mCurrentOrientation = Configuration.ORIENTATION_LANDSCAPE
        }
        AppLog.debug(TAG, "dealOrientationChange() : use Configuration$mCurrentOrientation")
    }


    private fun onPanelDisplayChanged(newConfig: Configuration?) {
        mPanel?.onConfigChanged()
    }
    /**
     * Saves the panel's list so restoreTransData can reload it into the rebuilt panel.
     */
    private fun onPanelConfigChanged(newConfig: Configuration?) {
        mPanel?.saveTransData()
    }


    /** Desc:恢复状态 */
    private fun restoreState() {
        AppLog.debug(TAG, "restore()")
        // Reloads the panel list saved before the rebuild.
        mPanel?.restoreTransData()
        val ttsText = mReadingSentence
        if (mIsRestore && !ttsText.isNullOrEmpty()) {
            mPanel?.readingSentence = ttsText
            mReadingSentence = null
        }
    }

    /** Desc:恢复识别 */
    fun resumeRecognize() {
        AppLog.debug(TAG, "resumeRecognize()")
        // The listener is registered again because stopRecognize removes it.
        asr.unRegisterRtasrListener(TAG)
        asr.registerRtasrListener(TAG, translateListener)
        asr.setConfig(mTranslateClient.asrParams)
        asr.resumeRecord()
    }

    /** Desc:设置基本窗口布局参数
     * Return:LayoutParams—— */
    fun createBaseLayoutParams(layoutParams: WindowManager.LayoutParams): WindowManager.LayoutParams {
        // Fills the base fields shared by both windows and returns the same object. flags is
        // replaced, then FLAG_LAYOUT_IN_SCREEN is added; privateFlags keeps its existing bits.
        layoutParams.alpha = 1.0f
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        layoutParams.type = 2314
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        layoutParams.windowAnimations = 3

        layoutParams.privateFlags = layoutParams.privateFlags or 64
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        return layoutParams
    }

    /** Desc: 重置翻译记录 */
    private fun resetState() {
        // Full reset for a first open. It covers window position, cached recognition data,
        // connection and switching flags, engine mode, texts, ids, counters and view mode, which
        // goes back to panel.
        resetWindowPosition()
        RecognizeDataRepository.getInstance().clearData()
        mLastRecognizedId = -1
        mIsServiceConnection = false
        mIsSwitching = false
        mTranslateClient.asrParams.mode = MODE_CHECK
        mRecognizeMode = RECOGNIZE_MODE_FULL
        mPrevRecognizeMode = RECOGNIZE_MODE_FULL
        mCurrentText = ""
        mNextText = ""
        recognizeIndex = 0
        mLastSentence = ""
        mCurrentId = -1
        mIsRecognizing = false
        mIsScreenOff = false
        mViewMode = VIEW_MODE_PANEL
        mIsRestore = false
    }

    /** Desc:重置窗口位置*/
    private fun resetWindowPosition() {
        // Same formula as the init block; the two must stay in step.
        mLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        val screenHeight =
            ScreenUtils.getScreenHeight(mContext) - mContext.resources.getDimension(R.dimen.dp_394)
        mLayoutParams.x = 0
        mLayoutParams.y =
            screenHeight.toInt() / 2 - mContext.resources.getDimension(R.dimen.accessibility_tool_bar_height)
                .toInt()
    }

    /**
     * 启用智能语音
     */
    private fun enableSmartVoice() {
        // Turns the switch on in prefs, reports it, updates the shared live value and shows a
        // success message.
        SubtitlePrefDb.setEnableSmartVoiceSwitch(true)
        SummaryDataTrackReporter.reportSmartVoiceSwitch(true)
        SmartVoiceDataManger.enableSmartVoiceSwitchStatus.setValue(true)
        ViewAnimUtils.displayTextWithDuration(
            AccessibilityApplication.sContext.getString(CommonR.string.enable_smart_voice_success),
            CommonR.drawable.global_logo
        )
    }

    /**
     * Used by animateBallDismiss. When the animation ends, true opens the panel and false
     * schedules release.
     */
    class PanelShowListener(
        private val animShow :Boolean,
        private val manager: FloatViewManager
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // 动画开始，无需处理
        }

        override fun onAnimationEnd(animation: Animation?) {
            if (animShow){
                manager.switch2Panel()
            } else {
                manager.scheduleRelease()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // 动画重复，无需处理
        }
    }

    /**
     * When the dismiss animation ends, true switches to the ball and false schedules release.
     */
    class PanelDismissListener(
        private val animShow :Boolean,
        private val manager: FloatViewManager
    ) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // 动画开始，无需处理
        }

        override fun onAnimationEnd(animation: Animation?) {
            AppLog.debug(TAG, "panelAnimationDismiss onAnimationEnd:" + animShow)
            if (animShow) {
                manager.switch2Ball()
            } else {
                manager.scheduleRelease()
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // 动画重复，无需处理
        }
    }

    /**
     * 互斥确认后关闭正在进行的业务，300ms后执行回调或重新初始化
     */
    class SummaryCloseListener(
        private val state: ApplicationMutualExclusionControl.MutualExclusionState,
        private val manager: FloatViewManager,
        private val dismiss: Boolean,
        private val onClosed: (() -> Unit)?
    ) : MutexPopupManager.MutexResultListener {
        /**
         * Only a confirmed result acts. Each open feature in the state is closed; closing
         * subtitles also closes the global summary and unregisters the app switch observer.
         */
        override fun onResult(success: Boolean) {
            if (!success) return
            if (state.summaryOpen) {
                AppLog.debug(TAG, "callSummaryOpen close")
                BusinessServiceLocator.getInstance().getBinderSet()?.closeSummaryApplication(false, false)
            }
            if (state.summaryArticleOpen) {
                AppLog.debug(TAG, "thirdPartSummaryOpen close")
                BusinessServiceLocator.getInstance().getBinderSet()?.closeThirdSummary(false)
            }
            if (state.subtitleOpen) {
                AppLog.debug(TAG, "subtitleOpen close")
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)
                    ?.closeSubtitle(manager.mContext)
                BusinessServiceLocator.getInstance().getBinderSet()?.closeGlobalSummary()
                OplusAppSwitchManager.getInstance()
                    .unregisterAppSwitchObserver(manager.mContext, manager.mObserver)
            }
            if (state.speechOpen) {
                AppLog.info(TAG, "retrySummaryOpen close")
                BusinessServiceLocator.getInstance().getBinderSet()?.closeRetrySummary(false, false)
            }
            // After 300 ms, either onClosed runs (the start-trigger case) or initWork retries
            // opening.
            val dismissClick = dismiss
            ThreadUtils.postToMainDelayed(300L) {
                if (dismissClick) {
                    onClosed?.invoke()
                } else {
                    manager.initWork()
                }
            }
        }
    }

    class PluginLoadErrorHandler(
        private val manager: FloatViewManager
    ) : (String) -> Unit {
        /**
         * The message is ignored; any error schedules a release.
         */
        override fun invoke(message: String) {
            manager.scheduleRelease()
        }
    }

    class PluginReadyHandler(
        private val manager: FloatViewManager
    ) : () -> Unit {
        /**
         * Runs on the main thread the same steps initView takes once its checks pass.
         */
        override fun invoke() {
            AppLog.info(TAG, "initView(), download aiunit plugin success")
            ThreadUtils.postToMain {
                manager.initWork()
                manager.registerAppWatcher()
                manager.mSpeechListener.register(PluginLoadErrorHandler(manager), true)
            }
        }
    }

    class PluginDownloadFailedHandler : (String) -> Unit {
        /**
         * Only logs; the window is not opened.
         */
        override fun invoke(reason: String) {
            AppLog.warn(TAG, "initView(), download aiunit plugin failed, reason = $reason")
        }
    }

    class PrivacyGuideFailedHandler : (String) -> Unit {
        /**
         * Only logs; the download does not start and the window stays closed.
         */
        override fun invoke(reason: String) {
            AppLog.warn(TAG, "initView(), aiunit privacy guide failed, reason = $reason")
        }
    }
}
