/*
 * Builds a floating panel that shows recognized speech as a scrolling list and lets the user type
 * text that is spoken by text-to-speech. Taps arrive in onClick, which checks a shared
 * lastClickTime and then pauses or resumes recognition, cycles the recognize mode, or collapses
 * the panel into the ball before opening history or settings. Recognition state is kept in the
 * FloatViewManager singleton (mIsSwitching, mIsRecognizing, mRecognizeMode and related flags), so
 * this view reads and writes those flags instead of holding its own copy. While mIsSwitching is
 * true the control shows its paused look. A main-looper handler runs a full stop 5 s after a pause
 * and shows the offline state 200 ms after a start attempt without network. The TTS listener moves
 * its callbacks to the main thread to track isReading and sometimes restart recognition.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import android.view.WindowInsets
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.common.R as CommonR
import com.coloros.accessibilityassistant.floatpanel.FloatViewManager
import com.coloros.accessibilityassistant.floatpanel.RecognizeDataRepository
import com.coloros.accessibilityassistant.floatpanel.WrapTTSListener
import com.coloros.accessibilityassistant.floatpanel.history.HistoryActivity
import com.coloros.accessibilityassistant.floatpanel.history.TabletHistoryActivity
import com.coloros.accessibilityassistant.floatpanel.settings.SettingsActivity
import com.coloros.accessibilityassistant.floatpanel.settings.TabletSettingsActivity
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.speech.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.CallTypeHelper
import com.coloros.accessibilityassistant.utils.ClickDebouncer
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.FoldModeUtils
import com.coloros.accessibilityassistant.utils.KeyEventReceiver
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.SimpleThrottle
import com.coloros.accessibilityassistant.utils.ThreadResources
import com.coloros.accessibilityassistant.utils.ThreadUtils
import kotlin.math.abs

/**
 * Implements OnClickListener for every tappable child and TextWatcher for the input field, so both
 * kinds of event are handled by methods of this view. The JvmOverloads constructor lets it be
 * built from code with only a context.
 */
class FloatPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener, TextWatcher {

    // region lazy views
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.float_panel_view, null)
    /**
     * Each child is looked up lazily with requireViewById on contentView, so a wrong id throws on
     * first use instead of giving null. contentView is inflated with no parent and only added to
     * this layout in init.
     */
    private val panelReading by lazy { contentView.requireViewById<ViewGroup>(R.id.panel_reading) }
    private val panelControl by lazy { contentView.requireViewById<ViewGroup>(R.id.panel_control) }
    private val panelTitle by lazy { contentView.requireViewById<TextView>(R.id.panel_title) }
    private val panelDarkView by lazy { contentView.requireViewById<ViewGroup>(R.id.panel_dark_view) }
    private val titleSetting by lazy { contentView.requireViewById<ImageView>(R.id.title_setting) }
    private val titleHistory by lazy { contentView.requireViewById<ImageView>(R.id.title_history) }
    private val controlIcon by lazy { contentView.requireViewById<ImageView>(R.id.control_icon) }
    private val controlRecognizeMode by lazy {
        contentView.requireViewById<TextView>(R.id.control_recognize_mode)
    }
    private val readingAloud by lazy { contentView.requireViewById<ImageView>(R.id.reading_aloud) }
    private val readingContent by lazy { contentView.requireViewById<EditText>(R.id.reading_content) }
    private val panelTransLav by lazy {
        contentView.requireViewById<LottieAnimationView>(R.id.panel_trans_lav)
    }
    private val controlPanelLav by lazy {
        contentView.requireViewById<ImageView>(R.id.control_panel_lav)
    }
    private val animImage by lazy { contentView.requireViewById<LottieAnimationView>(R.id.anim_image) }
    private val networkLayout by lazy {
        contentView.requireViewById<ViewGroup>(R.id.network_layout)
    }
    private val transContents by lazy {
        contentView.requireViewById<COUIRecyclerView>(R.id.trans_contents_view)
    }
    private val transContentsLayout by lazy {
        contentView.requireViewById<ViewGroup>(R.id.trans_contents_view_layout)
    }
    /**
     * The lambda runs whenever KeyEventReceiver invokes it. It clears focus from the input, hides
     * this window's soft keyboard and then asks the manager to collapse the panel into the ball.
     */
    private val keyEventReceiver by lazy {
        KeyEventReceiver(context) {
            readingContent.clearFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            FloatViewManager.getInstance().checkAndSwitch2Ball()
        }
    }
    // endregion

    // region state
    private lateinit var transContentsView: RecyclerView
    private lateinit var transContentAdapter: TransContentAdapter
    /**
     * True from the TTS listener's onStart until stopReadingAloud. While it is true the send
     * button stays disabled and updateTransContent ignores live updates.
     */
    private var isReading = false
    /**
     * Every debounced tap and toggleRecognizeState share this value, so any accepted tap blocks
     * all the others for 500 ms. For example, a history tap at t=1000 makes a settings tap at
     * t=1400 do nothing, because abs(1400-1000)=400 ≤ 500.
     */
    private var lastClickTime: Long = 0L
    /**
     * Checked only when the send button is tapped offline. The no-network message appears only
     * while isBlocked is false.
     */
    private val networkChecker = ClickDebouncer()
    /**
     * Delivers MSG_STOP_RECOGNIZE and MSG_NO_NETWORK on the main thread. removeHandlerMessages
     * drops all of them at once.
     */
    private val handler = MainHandler(Looper.getMainLooper())
    /**
     * A single instance is passed to every speak call, so all readings report to the same
     * callbacks.
     */
    private val ttsListener = TtsListener()
    // endregion

    init {
        // contentView is already initialized in the property initializer
        AppLog.debug(TAG, "init")
        // All clickable children share onClick, which dispatches on the view id.
        readingAloud.setOnClickListener(this)
        controlRecognizeMode.setOnClickListener(this)
        controlIcon?.setOnClickListener(this)
        titleSetting.setOnClickListener(this)
        titleHistory.setOnClickListener(this)
        controlPanelLav.setOnClickListener(this)
        readingContent.addTextChangedListener(this)

        transContentsView = transContents
        // The adapter receives the RecyclerView itself. The field is assigned here, before any
        // method that uses it can run.
        transContentAdapter = TransContentAdapter(transContentsView)
        transContentsView.adapter = transContentAdapter
        val liner = LinearLayoutManager(context)
        liner.orientation = RecyclerView.VERTICAL
        // stackFromEnd anchors the items to the bottom of the list, so the newest entry stays in
        // view as lines are added.
        liner.stackFromEnd = true
        transContentsView.layoutManager = liner
        transContentsView.smoothScrollToPosition(transContentAdapter.itemCount - 1)

        // The inflated content wraps its size and is centered horizontally in this FrameLayout.
        // Its actual dimensions are set later by setFloatViewSize.
        val lps = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lps.gravity = Gravity.CENTER_HORIZONTAL
        addView(contentView, lps)
        // Runs only once, on the first global layout, because the listener removes itself before
        // doing anything else. Mode 2 shows the reading area; mode 1 also reapplies the
        // system-sound labels and description.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val isReading = FloatViewManager.getInstance().mRecognizeMode == 2
                    setPanelReadingMode(isReading)
                    if (FloatViewManager.getInstance().mRecognizeMode == 1) {
                        switchToSystemSoundMode()
                    }
                }
            }
        )

        // The keyboard's send action acts like tapping the send button. It only does so while that
        // button is enabled, meaning the text is non-blank and nothing is being read. Returning
        // true consumes the action.
        readingContent.setOnEditorActionListener(
            TextView.OnEditorActionListener { _, actionId, _ ->
                if (readingAloud.isEnabled && actionId == EditorInfo.IME_ACTION_SEND) {
                    toggleRecognizeState() // Start exeReadingAloud.
                    return@OnEditorActionListener true
                }
                false
            })

        // Tapping the field installs a one-shot insets listener. The first insets that have a
        // positive IME bottom while the field is visible are reported to the manager as the
        // keyboard height, and then the listener removes itself. The insets are returned
        // unchanged, so normal dispatch continues.
        readingContent.setOnClickListener { clickedView ->
            ViewCompat.setOnApplyWindowInsetsListener(clickedView) { view, windowInsets ->
                val imeHeight = windowInsets.toWindowInsets()?.getInsets(WindowInsets.Type.ime())?.bottom ?: 0
                if (imeHeight > 0 && readingContent.visibility == View.VISIBLE) {
                    FloatViewManager.getInstance().updateWindowKeyHeight(imeHeight)
                    ViewCompat.setOnApplyWindowInsetsListener(view, null)
                }
                windowInsets
            }
        }
        // Installs the same one-shot keyboard-height listener when the field gains focus and
        // removes it when focus is lost. This way a keyboard that opens without a tap is still
        // measured.
        readingContent.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ViewCompat.setOnApplyWindowInsetsListener(readingContent) { view, windowInsets ->
                    val imeHeight = windowInsets.toWindowInsets()?.getInsets(WindowInsets.Type.ime())?.bottom ?: 0
                    if (imeHeight > 0 && readingContent.visibility == View.VISIBLE) {
                        FloatViewManager.getInstance().updateWindowKeyHeight(imeHeight)
                        ViewCompat.setOnApplyWindowInsetsListener(view, null)
                    }
                    windowInsets
                }
            } else {
                ViewCompat.setOnApplyWindowInsetsListener(readingContent, null)
            }
        }
        // Starts disabled; onTextChanged enables it once non-blank text is present.
        readingAloud.isEnabled = false
        // Returning true consumes every touch that reaches the control area itself, so none fall
        // through to the views behind it.
        panelControl.setOnTouchListener(OnTouchListener { _, _ -> true })
        // The scroll callbacks only log. Scrolling the list never pauses or stops recognition.
        transContents.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Scrolling is only logged.
                AppLog.debug(TAG, "onScrollStateChanged, newState = $newState, ignore auto-stop")
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {}
        })
        setFloatViewSize()
    }

    /**
     * Taps with no view are ignored. Every branch except the send button uses the 500 ms
     * lastClickTime check, and the send button is checked again inside toggleRecognizeState.
     */
    override fun onClick(v: View?) {
        if (v == null) return

        val vId = v.id
        if (vId == R.id.reading_aloud) {
            // When online, send toggles recognition and reads the text aloud. When offline it only
            // shows the no-network message, and only if networkChecker allows it.
            if (FloatViewManager.getInstance().mIsNetConnection) {
                toggleRecognizeState()
            } else if (!networkChecker.isBlocked) {
                CallTypeHelper.showMessageById(CommonR.string.no_network)
            }
        } else if (vId == R.id.control_icon || vId == R.id.control_recognize_mode) {
            // The mode switch stops recognition and fades the icon and label out and back in over
            // 360 ms. After 180 ms, the midpoint of the fade where alpha reaches 0,
            // resetAndCollapse swaps the label, so the new text appears while the views are
            // hidden.
            if (abs(System.currentTimeMillis() - lastClickTime) > 500) {
                lastClickTime = System.currentTimeMillis()
                FloatViewManager.getInstance().stopRecognize()
                animateModeSwitch()
                this@FloatPanelView.postDelayed({
                    resetAndCollapse()
                }, 180)
            }
        } else if (vId == R.id.title_history) {
            // History and settings also require the panel to be visible. The panel collapses into
            // the ball first, and the activity opens 100 ms later.
            if (abs(System.currentTimeMillis() - lastClickTime) > 500 && visibility == VISIBLE) {
                lastClickTime = System.currentTimeMillis()
                FloatViewManager.getInstance().checkAndSwitch2Ball()
                ThreadUtils.postToMainDelayed(100) {
                    openHistory()
                }
                TrackSimpleUtil.trackSimpleEvent("20200427") {
                    "history_record" put "1"
                }
            }
        } else if (vId == R.id.title_setting) {
            if (abs(System.currentTimeMillis() - lastClickTime) > 500 && visibility == VISIBLE) {
                lastClickTime = System.currentTimeMillis()
                FloatViewManager.getInstance().checkAndSwitch2Ball()
                ThreadUtils.postToMainDelayed(100) {
                    openSettings()
                }
            }
        } else if (vId == R.id.control_panel_lav) {
            // The play/pause control toggles between paused and running through toggleTransState.
            if (abs(System.currentTimeMillis() - lastClickTime) > 500) {
                lastClickTime = System.currentTimeMillis()
                toggleTransState()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Register and unregister are paired with attach and detach, so the receiver is active
        // only while the view is in a window.
        keyEventReceiver.register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        keyEventReceiver.unregister()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Send is enabled only when the trimmed text is non-empty and no reading is in progress.
        // For example, "   " keeps it disabled.
        readingAloud.isEnabled = s != null && s.trim().isNotEmpty() && !isReading
    }

    override fun afterTextChanged(s: Editable?) {}

    /**
     * Setting this replaces the field text, which also fires onTextChanged and so updates the send
     * button.
     */
    var readingSentence: String
        get() = readingContent.text.toString()
        set(sentence) = readingContent.setText(sentence)

    fun clearAdapterData() {
        AppLog.debug(TAG, "clearAdapterData()")
        transContentAdapter.resetList()
    }

    /**
     * Places the sessions saved in the repository in front of the current list. It then restarts
     * recognition, unless recognition is paused (mIsSwitching).
     */
    fun restoreTransData() {
        AppLog.debug(TAG, "restore(), dealDataRestore()")
        transContentAdapter.prependHistory(RecognizeDataRepository.getInstance().getRecognizeData())
        if (!FloatViewManager.getInstance().mIsSwitching) {
            startRecognize()
        }
    }

    /**
     * Saving is skipped when the list holds exactly one session and that session is marked
     * lastItem. Otherwise the whole list goes to the repository, where restoreTransData later
     * reads it back.
     */
    fun saveTransData() {
        val sessions = transContentAdapter.transContentList
        if (sessions.size == 1 && sessions[0].lastItem) {
            return
        }
        RecognizeDataRepository.getInstance().saveRecognizeData(sessions)
    }

    fun showTransLayout() {
        updateNetworkLayout(true)
    }

    /**
     * Shows the paused control and the network layout. It is reached directly, 200 ms after a
     * start without network, or from TTS status -1000.
     */
    fun dealNoNetwork() {
        AppLog.debug(TAG, "dealNoNetWork()")
        stopLavAnimation()
        updateNetworkLayout(false)
    }

    fun removeHandlerMessages() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Both views fade from 1 to 0 and back to 1 over 360 ms. onClick swaps their content at the
     * 180 ms low point.
     */
    fun animateModeSwitch() {
        val controlIconAnim = ObjectAnimator.ofFloat(controlIcon, "alpha", 1.0f, 0f, 1.0f)
        val textAnim = ObjectAnimator.ofFloat(controlRecognizeMode, "alpha", 1.0f, 0f, 1.0f)
        controlIconAnim.duration = 360
        textAnim.duration = 360
        controlIconAnim.start()
        textAnim.start()
    }

    /**
     * Marks recognition as running (mIsSwitching false), shows the pause image with the stop
     * description, and lets the adapter resume updating its last item. stopLavAnimation reverses
     * each of these steps.
     */
    private fun playLavAnimation() {
        AppLog.debug(TAG, "playLavAnimation()")
        FloatViewManager.getInstance().mIsSwitching = false
        controlPanelLav.setImageResource(R.drawable.color_accessibility_button_pause)
        controlPanelLav.contentDescription =
                ResourceUtils.getString(CommonR.string.reading_stop)
        transContentAdapter.startUpdateLastItem()
    }

    /**
     * Called from the send button and from the keyboard send action. If recognition is running, it
     * pauses it and sets mIsScreenOff so that the end of reading resumes it. If recognition is
     * already paused, it clears mIsScreenOff so it stays paused. In both cases the typed text is
     * then read aloud.
     */
    private fun toggleRecognizeState() {
        if (abs(System.currentTimeMillis() - lastClickTime) <= 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        if (!FloatViewManager.getInstance().mIsSwitching) {
            FloatViewManager.getInstance().mIsScreenOff = true
            // Passing true makes the adapter pause its last-item updates with fromAnim set.
            stopRecognize(true)
        } else {
            FloatViewManager.getInstance().mIsScreenOff = false
            stopLavAnimation()
        }
        startReadingAloud()
    }

    /**
     * Recognition starts only when both summary features report they have finished. Otherwise the
     * mutex panel is shown with realStartRecognize as its callback.
     */
    fun startRecognize() {
        AppLog.debug(TAG, "startRecognize()")
        if (ApplicationMutualExclusionControl.isCallSummaryCompletelyFinished() &&
            ApplicationMutualExclusionControl.isGlobalSummaryCompletelyFinished()) {
            realStartRecognize()
        } else {
            AppLog.debug(TAG,
                "startRecognize(), call summary not finished, show mutex dialog and return")
            FloatViewManager.getInstance().showMutexPanel(
                ApplicationMutualExclusionControl.buildStateWithoutRtAsr(),
                true
            ) { realStartRecognize() }
        }
    }

    /**
     * Switches the control to its running look first, even when offline.
     */
    private fun realStartRecognize() {
        AppLog.debug(TAG, "realStartRecognize()")
        playLavAnimation()
        // Without network it replaces any pending MSG_NO_NETWORK with one due in 200 ms and
        // returns before touching the service.
        if (!FloatViewManager.getInstance().mIsNetConnection) {
            handler.removeMessages(MSG_NO_NETWORK)
            handler.sendEmptyMessageDelayed(MSG_NO_NETWORK, 200)
            return
        }
        AppLog.debug(TAG, "startRecognize(), remove message:stop recognize ")
        // Cancelling the pending stop means a resume within 5 s of a pause keeps the existing
        // session instead of letting it end.
        handler.removeMessages(MSG_STOP_RECOGNIZE)
        if (!FloatViewManager.getInstance().mIsServiceConnection) {
            AppLog.debug(TAG, "startRecognize(), connect2Service return")
            FloatViewManager.getInstance().connect2Service()
        } else if (FloatViewManager.getInstance().mIsRecognizing) {
            // mPrevRecognizeMode is saved on each pause. If the mode has changed since then, a
            // fresh start is needed instead of a resume.
            if (FloatViewManager.getInstance().mRecognizeMode ==
                FloatViewManager.getInstance().mPrevRecognizeMode) {
                AppLog.debug(TAG, "startRecognize(), resumeRecognize")
                FloatViewManager.getInstance().resumeRecognize()
            } else {
                AppLog.debug(TAG, "startRecognize(), mIsRecognizing = " +
                        FloatViewManager.getInstance().mIsRecognizing + " , startRecognize")
                FloatViewManager.getInstance().startRecognize()
            }
        } else {
            AppLog.debug(TAG, "startRecognize(), mIsRecognizing = " +
                    FloatViewManager.getInstance().mIsRecognizing + ", startRecognize")
            FloatViewManager.getInstance().startRecognize()
        }
    }

    /**
     * Pauses immediately and saves the current mode for the resume check. If a session is live, it
     * also schedules a full stop in 5 s. For example, a pause at t=0 followed by a resume at t=3 s
     * cancels that stop in realStartRecognize.
     */
    private fun stopRecognize(fromAnim: Boolean = false) {
        AppLog.debug(TAG, "stopRecognize()")
        stopLavAnimation(fromAnim)
        FloatViewManager.getInstance().pauseRecognize()
        FloatViewManager.getInstance().mPrevRecognizeMode = FloatViewManager.getInstance().mRecognizeMode
        if (FloatViewManager.getInstance().mIsRecognizing) {
            AppLog.debug(TAG, "sendMessage, stopRecognize()")
            handler.removeMessages(MSG_STOP_RECOGNIZE)
            handler.sendEmptyMessageDelayed(MSG_STOP_RECOGNIZE, 5000)
        }
    }

    /**
     * Sets mIsSwitching to true and shows the resume image with the receive description. The
     * adapter gets fromAnim, which is false by default.
     */
    fun stopLavAnimation(fromAnim: Boolean = false) {
        AppLog.debug(TAG, "stopLavAnimation()")
        FloatViewManager.getInstance().mIsSwitching = true
        controlPanelLav.setImageResource(R.drawable.color_accessibility_button_continu)
        controlPanelLav.contentDescription =
                ResourceUtils.getString(CommonR.string.receive)
        transContentAdapter.pauseUpdateLastItem(fromAnim)
    }

    /**
     * Reads the text and clears the field right away, which disables send through onTextChanged.
     * Non-empty text is spoken through the manager with ttsListener, added to the list as a sent
     * item, stored as mLastSentence and saved as a history row.
     */
    private fun startReadingAloud() {
        TrackSimpleUtil.trackSimpleEvent("20200426") {
            "read_text" put "1"
        }

        AppLog.debug(TAG, "exeReadingAloud()")
        val text = readingContent.text?.toString()
        readingContent.editableText.clear()
        if (!text.isNullOrEmpty()) {
            // A voiceType of 0 selects the first voice name; any other value selects the second.
            val voiceType = if (ConfigPrefs.voiceType == 0) "xiaogang" else "xiaoyun"
            val languageType =
                when (ConfigPrefs.languageType) {
                    2 -> "zh"
                    1 -> "en"
                    else -> {
                        if (AccessibilityApplication.sContext.resources.configuration.locales[0] != null &&
                            "zh" == AccessibilityApplication.sContext.resources.configuration.locales[0].language) {
                            "zh"
                        } else {
                            "en"
                        }
                    }
                }
            AppLog.debug(TAG, "exeReadingAloud() voice = $voiceType, language = $languageType")
            FloatViewManager.getInstance().speak(text, voiceType, languageType, ttsListener)
            transContentAdapter.addSendData(text)
            FloatViewManager.getInstance().mLastSentence = text
            // The row is built on the main thread with the current time. Only the insert is posted
            // to the work handler, which keeps the database write off the UI thread.
            val historyContent = HistoryContent(
                0L,
                System.currentTimeMillis(),
                0,
                FloatViewManager.getInstance().mLastSentence
            )
            AppLog.debug(TAG, "insert send sentence to DB")
            ThreadResources.getWorkHandler().post {
                TranslateClients.getAsrConfig().insertHistory(historyContent)
            }
        }
    }

    /**
     * If toggleRecognizeState paused recognition for this reading (mIsScreenOff) and it is still
     * paused, this clears the flag, restarts recognition and updates the ball. It then ends the
     * reading state and re-enables send only if the field holds non-blank text.
     */
    private fun stopReadingAloud() {
        AppLog.debug(TAG, "mTtsListener.stopReading()")
        if (FloatViewManager.getInstance().mIsScreenOff && FloatViewManager.getInstance().mIsSwitching) {
            FloatViewManager.getInstance().mIsScreenOff = false
            startRecognize()
            FloatViewManager.getInstance().updateBallState(false)
        }
        isReading = false
        readingAloud.isEnabled = readingContent.editableText.trim().isNotEmpty()
        transContentAdapter.resetUpdatingState()
    }

    /**
     * Sets mode 2 and its labels. It also clears any typed text and disables send, so no stale
     * text carries into the mode.
     */
    private fun switchToMicrophoneMode() {
        FloatViewManager.getInstance().mRecognizeMode = 2
        controlRecognizeMode.text =
                ResourceUtils.getString(CommonR.string.recognize_microphone_sound)
        controlRecognizeMode.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_microphone_sound)
        controlIcon.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_microphone_sound)
        readingContent.editableText.clear()
        readingAloud.isEnabled = false
        TrackSimpleUtil.trackSimpleEvent("20200424") {
            "sound_type_select" put "0"
        }
    }

    /**
     * Sets mode 3 and its labels. It clears the input and disables send in the same way as the
     * microphone switch.
     */
    private fun switchToSystemCallMode() {
        FloatViewManager.getInstance().mRecognizeMode = 3
        controlRecognizeMode.text =
                ResourceUtils.getString(CommonR.string.recognize_system_call_sound)
        controlRecognizeMode.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_system_call_sound)
        controlIcon.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_system_call_sound)
        readingContent.editableText.clear()
        readingAloud.isEnabled = false
        TrackSimpleUtil.trackSimpleEvent("20200424") {
            "sound_type_select" put "2"
        }
    }

    /**
     * Clears the current text, stored sessions, ids and list, then moves one step through the
     * cycle 3 → 2 → 1 → 3. Mode 3 becomes microphone and shows the reading area. Mode 2 becomes
     * system sound and hides the reading area and the keyboard. Mode 1 becomes system call. Each
     * branch also passes its own number to switchRecognizeMode.
     */
    private fun resetAndCollapse() {
        FloatViewManager.getInstance().mCurrentText = ""
        RecognizeDataRepository.getInstance().clearData()
        FloatViewManager.getInstance().mLastRecognizedId = -1
        FloatViewManager.getInstance().mCurrentId = -1
        transContentAdapter.resetList()
        when (FloatViewManager.getInstance().mRecognizeMode) {
            3 -> {
                switchToMicrophoneMode()
                FloatViewManager.getInstance().switchRecognizeMode(4)
                setPanelReadingMode(true)
                TrackSimpleUtil.trackSimpleEvent("20200423") {
                    "enter_text" put "1"
                }
            }

            2 -> {
                switchToSystemSoundMode()
                if (isReading) {
                    FloatViewManager.getInstance().clearHistory()
                }
                FloatViewManager.getInstance().switchRecognizeMode(3)
                setPanelReadingMode(false)
                val imm = AccessibilityApplication.sContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(readingContent.windowToken, 0)
            }

            1 -> {
                switchToSystemCallMode()
                FloatViewManager.getInstance().switchRecognizeMode(5)
                setPanelReadingMode(false)
                TrackSimpleUtil.trackSimpleEvent("20200423") {
                    "enter_text" put "1"
                }
            }
        }
        // If recognition was running, this switches the control to the paused look, so every mode
        // change ends paused.
        if (!FloatViewManager.getInstance().mIsSwitching) {
            stopLavAnimation()
        }
        transContentAdapter.notifyDataSetChanged()
    }

    private fun requestLayoutOf() {
        contentView.requestLayout()
    }

    /**
     * When paused, it resumes recognition, and if text is being read it also calls clearHistory
     * and stopReadingAloud. When running, it pauses without changing mIsScreenOff.
     */
    private fun toggleTransState() {
        val isRecognizing = FloatViewManager.getInstance().mIsRecognizing
        val isSwitchPending = FloatViewManager.getInstance().mIsSwitching
        AppLog.debug(TAG,
            "toggleTransState, mIsRecognizing: $isRecognizing, mIsAnimationPause: $isSwitchPending")
        if (FloatViewManager.getInstance().mIsSwitching) {
            startRecognize()
            if (isReading) {
                FloatViewManager.getInstance().clearHistory()
                stopReadingAloud()
            }
        } else {
            stopRecognize(false)
        }
    }

    /**
     * Tablets get their own activity. NEW_TASK is required because the activity is started from
     * the application context, not from an Activity, and CLEAR_TASK clears the existing task for
     * that activity.
     */
    private fun openHistory() {
        val historyIntent: Intent
        if (ScreenUtils.isTabletDevice(context)) {
            historyIntent = Intent(context, TabletHistoryActivity::class.java)
        } else {
            historyIntent = Intent(context, HistoryActivity::class.java)
        }
        historyIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        AccessibilityApplication.sContext.startActivity(historyIntent)
    }

    /**
     * Chooses the activity and sets the flags the same way openHistory does.
     */
    private fun openSettings() {
        val intent = if (ScreenUtils.isTabletDevice(context)) {
            Intent(context, TabletSettingsActivity::class.java)
        } else {
            Intent(context, SettingsActivity::class.java)
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        AccessibilityApplication.sContext.startActivity(intent)
    }

    /**
     * true shows the list and hides the network layout. false shows the network layout, plays
     * animImage and hides the list. It skips all of this only when SimpleThrottle is blocked, the
     * list is already hidden and the network layout is not GONE.
     */
    fun updateNetworkLayout(isNetworkLayoutShow: Boolean) {
        if (isNetworkLayoutShow) {
            networkLayout.visibility = GONE
            transContentsLayout.visibility = VISIBLE
            return
        }
        val isSwitching = SimpleThrottle.isBlocked()
        val showing = transContentsLayout.visibility == VISIBLE
        val alreadyHidden = networkLayout.visibility == GONE
        if (!isSwitching || showing || alreadyHidden) {
            networkLayout.visibility = VISIBLE
            animImage?.playAnimation()
            transContentsLayout.visibility = GONE
        }
    }

    fun onConfigChanged() {
        setFloatViewSize()
    }

    /**
     * Null or empty text is dropped, and so is anything that arrives while the manager reports no
     * network.
     */
    fun addTransContent(content: String?, recognizeMode: Int) {
        if (!content.isNullOrEmpty() && FloatViewManager.getInstance().mIsNetConnection) {
            transContentAdapter.addData(content, recognizeMode)
        }
    }

    /**
     * Replaces the last item's text only when the content is non-empty, nothing is being read, and
     * the manager reports isInBall.
     */
    fun updateTransContent(content: String?, recognizeMode: Int) {
        val isUpdate = content != null && content.isNotEmpty() &&
                !isReading && FloatViewManager.getInstance().isInBall
        AppLog.debug(TAG, "updateTransContent(), mIsReading$isReading")
        AppLog.debug(TAG, "updateTransContent(), isUpdate $isUpdate")
        if (isUpdate) {
            transContentAdapter.updateLastItem(content ?: "", recognizeMode)
        }
    }

    /**
     * width is the shorter screen side, and the landscape sizing compares against it. Fold devices
     * use landscape sizes with fixed heights when unfolded or in landscape, and portrait sizes
     * when folded upright. Tablets and other phones choose portrait or landscape by comparing
     * width with height. The animation size is dp_110 by default and dp_75 for each landscape
     * branch.
     */
    private fun setFloatViewSize() {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        val screenHeight = ScreenUtils.getScreenHeight(context)
        val width = screenWidth.coerceAtMost(screenHeight)
        AppLog.debug(TAG, "setPanel, w: $screenWidth, h: $screenHeight, foldState: " +
                FoldModeUtils.getFoldState())
        AppLog.debug(TAG, "setPanel, real width = ${width * 0.889f}")
        setAnimSize(R.dimen.dp_110)
        if (FoldModeUtils.isFoldScreen()) {
            AppLog.debug(TAG, "setPanel, isFoldDevice,true")
            if (FoldModeUtils.isUnfolded) {
                AppLog.debug(TAG, "setPanel, isUnFoldScreen: true -> setPanelParams_Landscape")
                setLandscapeParams(true, width, R.dimen.dp_360, R.dimen.dp_280, R.dimen.dp_158, R.dimen.dp_95)
                setAnimSize(R.dimen.dp_75)
            } else if (screenWidth < screenHeight) {
                AppLog.debug(TAG, "setPanel, screenWidth < screenHeight -> setPanelParams_Portrait")
                setPortraitParams(R.dimen.dp_320, R.dimen.dp_240, R.dimen.dp_295, R.dimen.dp_110)
            } else {
                AppLog.debug(TAG, "setPanel, isFoldScreen -> setPanelParams_Landscape")
                setLandscapeParams(true, width, R.dimen.dp_360, R.dimen.dp_260, R.dimen.dp_138, R.dimen.dp_75)
                setAnimSize(R.dimen.dp_75)
            }
        } else if (ScreenUtils.isTabletDevice(context)) {
            AppLog.debug(TAG, "setPanel, isPad: true")
            if (screenWidth < screenHeight) {
                AppLog.debug(TAG, "setPanel, screenWidth < screenHeight")
                setPortraitParams(R.dimen.dp_320, R.dimen.dp_330, R.dimen.dp_394, R.dimen.dp_210)
            } else {
                AppLog.debug(TAG, "setPanel, screenWidth < screenHeight: false")
                setLandscapeParams(false, width, R.dimen.dp_360, R.dimen.dp_280, R.dimen.dp_158, R.dimen.dp_95)
                setAnimSize(R.dimen.dp_75)
            }
        } else {
            AppLog.debug(TAG, "setPanel, isFoldDevice: false")
            if (screenWidth < screenHeight) {
                AppLog.debug(TAG, "setPanel, screenWidth < screenHeight")
                setPortraitParams(R.dimen.dp_320, R.dimen.dp_330, R.dimen.dp_394, R.dimen.dp_210)
            } else {
                AppLog.debug(TAG, "setPanel, screenWidth < screenHeight: false")
                setLandscapeParams(false, width, R.dimen.dp_360, R.dimen.dp_260, R.dimen.dp_138, R.dimen.dp_75)
                setAnimSize(R.dimen.dp_75)
            }
        }
    }

    private fun setAnimSize(animSizeRes: Int) {
        val animSize = AccessibilityApplication.sContext.resources.getDimension(animSizeRes).toInt()
        animImage.layoutParams.width = animSize
        animImage.layoutParams.height = animSize
    }

    /**
     * Sets the panel height first, then the list height. With the fold flag both come straight
     * from the resources. Otherwise, if the panel-height resource is larger than the short side,
     * both heights scale from that side: the panel gets 0.833×, and the list gets 0.456× with
     * reading hidden or 0.258× with reading shown. For example, a side of 400 px with a 420 px
     * resource gives a panel of 333 and a list of 182 or 103.
     */
    private fun setLandscapeParams(isFoldDevice: Boolean, screenWidth: Int,
                                   panelHeightRes: Int, panelHeightNormalRes: Int,
                                   transReadHideRes: Int, transReadShowRes: Int) {
        val screenDensityHeight = resources.getDimension(panelHeightRes).toInt()
        AppLog.debug(TAG, "setPanelParams_Landscape, realDensityHeight: " +
                "$screenDensityHeight ,realHeight: $screenWidth")
        var layoutParams = panelDarkView.layoutParams
        val value: Int
        if (isFoldDevice) {
            value = AccessibilityApplication.sContext.resources.getDimension(panelHeightNormalRes).toInt()
            AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                    ",panel_height: $value")
        } else {
            if (screenDensityHeight > screenWidth) {
                value = (screenWidth * 0.833f).toInt()
                AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                        ",panel_height_real: $value")
            } else {
                value = AccessibilityApplication.sContext.resources.getDimension(panelHeightNormalRes).toInt()
                AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                        ",panel_height_normal_real: $value")
            }
        }
        layoutParams.height = value
        // From here on layoutParams refers to the list container, not to the panel.
        layoutParams = transContentsLayout.layoutParams
        val listHeight: Int
        if (panelReading.visibility == GONE) {
            if (isFoldDevice) {
                listHeight = AccessibilityApplication.sContext.resources.getDimension(transReadHideRes).toInt()
                AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                        ",trans_read_hide: $listHeight")
            } else {
                if (screenDensityHeight > screenWidth) {
                    listHeight = (screenWidth * 0.456f).toInt()
                    AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                            ",trans_read_hide_real: $listHeight")
                } else {
                    listHeight = AccessibilityApplication.sContext.resources
                            .getDimension(transReadHideRes).toInt()
                    AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                            ",trans_read_hide_normal_real: $listHeight")
                }
            }
        } else {
            if (isFoldDevice) {
                listHeight = AccessibilityApplication.sContext.resources.getDimension(transReadShowRes).toInt()
                AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                        ",trans_read_show: $listHeight")
            } else {
                if (screenDensityHeight > screenWidth) {
                    listHeight = (screenWidth * 0.258f).toInt()
                    AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                            ",trans_read_show_real: $listHeight")
                } else {
                    listHeight = AccessibilityApplication.sContext.resources
                            .getDimension(transReadShowRes).toInt()
                    AppLog.debug(TAG, "setPanelParams_Landscape, isFoldDevice: $isFoldDevice " +
                            ",trans_read_show_normal_real: $listHeight")
                }
            }
        }
        layoutParams.height = listHeight
    }

    /**
     * The width comes from panelWidthRes. The height comes from panelHeightRes when the reading
     * area is hidden and from panelHeightNormalRes when it is shown. The list height always comes
     * from transReadShowRes.
     */
    private fun setPortraitParams(panelWidthRes: Int, panelHeightRes: Int,
                                  panelHeightNormalRes: Int, transReadShowRes: Int) {
        var layoutParams = panelDarkView.layoutParams
        val context = AccessibilityApplication.sContext
        layoutParams.width = context.resources.getDimension(panelWidthRes).toInt()
        layoutParams = panelDarkView.layoutParams
        val value: Int
        if (panelReading.visibility == GONE) {
            value = context.resources.getDimension(panelHeightRes).toInt()
        } else {
            value = context.resources.getDimension(panelHeightNormalRes).toInt()
        }
        layoutParams.height = value
        transContentsLayout.layoutParams.height = context.resources.getDimension(transReadShowRes).toInt()
    }

    private fun applyPanelMode(mode: Int) {}

    /**
     * Saves the flag in mIsRestore and sets the visibility of the send button and reading area.
     * The visibility must be set before setFloatViewSize, because the heights depend on
     * panelReading's visibility. A second layout pass follows 330 ms later.
     */
    fun setPanelReadingMode(isReadingMode: Boolean) {
        FloatViewManager.getInstance().mIsRestore = isReadingMode
        readingAloud.visibility = if (isReadingMode) VISIBLE else GONE
        panelReading.visibility = if (isReadingMode) VISIBLE else GONE
        setFloatViewSize()
        this@FloatPanelView.postDelayed({ requestLayoutOf() }, 330)
        applyPanelMode(if (isReadingMode) 1 else 4)
        TrackSimpleUtil.trackSimpleEvent("20200425") {
            "sound_type_change" put "1"
        }
    }

    /**
     * Sets mode 1 and its labels. Unlike the other switches it keeps the typed text and the send
     * state. It is also called on the first layout.
     */
    fun switchToSystemSoundMode() {
        FloatViewManager.getInstance().mRecognizeMode = 1
        controlRecognizeMode.text =
                ResourceUtils.getString(CommonR.string.recognize_system_sound)
        controlRecognizeMode.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_system_sound)
        controlIcon.contentDescription =
                ResourceUtils.getString(CommonR.string.recognize_system_sound)
        TrackSimpleUtil.trackSimpleEvent("20200424") {
            "sound_type_select" put "1"
        }
    }

    // region inner classes
    private inner class MainHandler(looper: Looper) : Handler(looper) {
        /**
         * MSG_STOP_RECOGNIZE fully stops the session that stopRecognize paused 5 s earlier.
         * MSG_NO_NETWORK shows the offline state.
         */
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_STOP_RECOGNIZE -> {
                    AppLog.debug(TAG, "handleMessage, stopRecognize()")
                    FloatViewManager.getInstance().stopRecognize()
                }
                MSG_NO_NETWORK -> dealNoNetwork()
            }
        }
    }

    /**
     * Each callback posts its work to the main thread through ThreadUtils. The work is dropped
     * once this panel has no parent, so the view is not updated after it has been removed.
     */
    private inner class TtsListener : WrapTTSListener() {
        override fun onStart() {
            super.onStart()
            ThreadUtils.postToMainDelayed {
                if (this@FloatPanelView.parent == null) {
                    AppLog.debug(TAG, "mTtsListener.onStart() parent=null")
                    return@postToMainDelayed
                }
                AppLog.debug(TAG, "mTtsListener.onStart(), mIsAnimationPause = " +
                        FloatViewManager.getInstance().mIsSwitching)
                // While text is being read, send stays disabled until stopReadingAloud checks the
                // field again.
                isReading = true
                readingAloud.isEnabled = false
            }
        }

        override fun onStop() {
            super.onStop()
            ThreadUtils.postToMainDelayed {
                if (this@FloatPanelView.parent == null) {
                    AppLog.debug(TAG, "mTtsListener.onStop() parent=null")
                    return@postToMainDelayed
                }
                stopReadingAloud()
                AppLog.debug(TAG, "mTtsListener.onStop() + " +
                        "FloatViewManager.getInstance().mIsRecoverRecognize = " +
                        FloatViewManager.getInstance().mIsScreenOff)
                // This is normally false here, because stopReadingAloud already cleared the flag
                // and restarted recognition when it was paused. It is true only if the flag is set
                // while recognition is running.
                if (FloatViewManager.getInstance().mIsScreenOff) {
                    startRecognize()
                }
            }
        }

        override fun onStatus(status: Int, msg: String?) {
            super.onStatus(status, msg)
            ThreadUtils.postToMainDelayed {
                if (this@FloatPanelView.parent == null) {
                    AppLog.debug(TAG, "mTtsListener.onStatus() parent=null")
                    return@postToMainDelayed
                }
                AppLog.debug(TAG, "mTtsListener.onStatus(), code: $status, msg: $msg")
                // Status 0 only logs. -1000 takes the same offline path as a start without
                // network, and any other status shows the network-error message.
                when (status) {
                    0 -> AppLog.debug(TAG, "mTtsListener.onStatus(), STATUS_SUCCESS: 0")
                    -1000 -> dealNoNetwork()
                    else -> CallTypeHelper.showMessageById(CommonR.string.network_error)
                }
            }
        }
    }
    // endregion

    companion object {
        private const val TAG = "FloatPanelView"
        /**
         * The two message kinds have distinct what values, so removeMessages can cancel each one
         * without affecting the other.
         */
        private const val MSG_STOP_RECOGNIZE = 0x3
        private const val MSG_NO_NETWORK = 0x4
    }
}
