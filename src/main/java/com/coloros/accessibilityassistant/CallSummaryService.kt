/*
 * Runs a bound service whose binder lets a remote caller start, stop and steer a summary of a
 * phone call, and reports summary states back to registered remote listeners. Binder calls go to
 * startSummary, stopSummary and handleCallStateUpdate. These check preconditions (note app
 * installed, device support, power-save, children and breath modes, the summary setting switch)
 * and then hand recording, speech recognition and summary generation to a
 * CallServiceEnterProxyManager built in onCreate. The manager reports progress through one
 * SummaryCallback created in registerListener, which relays states to listeners through
 * notifyListeners. Before recording, a 1x1 transparent window is attached on the main thread, and
 * the last parsed call is kept in callInfo for restarts, state changes and tracking.
 */
package com.coloros.accessibilityassistant

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.callsummary.CallServiceEnterProxyManager
import com.coloros.accessibilityassistant.subtitle.callsummary.CallSummaryInfo
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.BreathModeUtils
import com.coloros.accessibilityassistant.utils.CommonUtil
import com.coloros.accessibilityassistant.utils.InstallNoteDialog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.SystemToast
import com.oplus.callsummary.ICallSummaryListener
import com.oplus.callsummary.ICallSummaryServiceBinder
import floatwindow.FloatWindowHelper
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("WrongConstant")
open class CallSummaryService : Service() {

    /**
     * Assigned in onCreate and used by every binder method and lifecycle callback, so nothing may
     * reach it before onCreate has run.
     */
    private lateinit var mSubtitleServiceEnterProxyManager: CallServiceEnterProxyManager

    /**
     * Built once, on the first registerListener call, and reused; it is handed to the manager
     * again on every later registration.
     */
    private var summaryCallback: SummaryCallback? = null

    /**
     * Replaced by every parseCallInfo call and null until the first start that gets past the
     * note-app check. State updates, pending restarts, language changes, tracking and listener
     * notifications all read the latest value.
     */
    private var callInfo: CallSummaryInfo? = null

    /**
     * Copy-on-write, so notifyListeners can keep iterating while removeListener drops a dead
     * binder inside the same loop.
     */
    private val listeners = CopyOnWriteArrayList<ICallSummaryListener>()

    /**
     * Set when a start request arrives while a summary is still being processed; onSummaryEnd
     * clears it and retries the start with the then-current callInfo.
     */
    private val restartPending = AtomicBoolean(false)

    private var lastConfiguration = Configuration()

    // 安装提示弹窗
    private val noteDialog: InstallNoteDialog by lazy {
        // Lazy, so the dialog is only built the first time the note app is found missing; agreeing
        // opens the app recovery list.
        InstallNoteDialog(object : InstallNoteDialog.Callback2 {
            override fun onInstallResult(isAgree: Boolean) {
                if (isAgree) {
                    jumpAppRecoverList()
                } else {
                    AppLog.info(TAG, "[doAfterPermitted] not agree.")
                }
            }

            override fun onNoteDetected() {
                AppLog.info(TAG, "[clickRetrySummary]")
            }
        })
    }

    // 占位 View
    private val placeView: FrameLayout by lazy {
        // A FrameLayout holding one empty transparent View; attachPlaceView adds it as a tiny
        // window, and a non-null parent is how it tells that the window is already attached.
        val context = AccessibilityApplication.getContext()
        FrameLayout(context).apply {
            val emptyView = View(context)
            setBackgroundResource(android.R.color.transparent)
            addView(emptyView)
        }
    }

    /**
     * Subclasses return true to make onCreate use ThirdSummaryCardProxyView and reportCallStart
     * use the third-call start event.
     */
    open fun isThirdCallType(): Boolean {
        return false
    }

    /**
     * A new stub is returned for each bind; every method only logs or forwards to this service or
     * its manager, and pauseCallSummary and resumeCallSummary only log.
     */
    override fun onBind(intent: Intent): IBinder? {
        AppLog.debug(TAG, "onBind()")
        return object : ICallSummaryServiceBinder.Stub() {
            // With isStopPlay true, prompt playback is also stopped, but only on the stopSummary
            // branch where a running summary starts generating.
            override fun stopAICallSummary(isStopPlay: Boolean) {
                AppLog.info(TAG, "stopAICallSummary")
                stopSummary(isStopPlay)
            }

            override fun stopCallSummary() {
                AppLog.info(TAG, "stopCallSummary")
                stopSummary(false)
            }

            override fun startCallSummary(info: Bundle?) {
                startSummary(info)
            }

            override fun updateCallState(state: Int) {
                handleCallStateUpdate(state)
            }

            override fun pauseCallSummary() {
                AppLog.info(TAG, "pauseCallSummary")
            }

            override fun registerCallSummaryListener(callback: ICallSummaryListener?) {
                AppLog.info(TAG, "registerCallSummaryListener")
                registerListener(callback)
            }

            // The manager's listener is unregistered even when callback is null or other listeners
            // are still registered.
            override fun unRegisterCallSummaryListener(callback: ICallSummaryListener?) {
                AppLog.info(TAG, "unRegisterCallSummaryListener")
                if (callback != null) {
                    removeListener(callback)
                }
                mSubtitleServiceEnterProxyManager.unregisterListener()
            }

            override fun changeLanguage(language: String?) {
                AppLog.info(TAG, "changeLanguage language : $language")
                // Storing the language in callInfo means a later restart through onSummaryEnd
                // carries it; with no callInfo only the manager is told.
                callInfo?.language = language
                mSubtitleServiceEnterProxyManager.changeLanguage(language)
            }

            override fun resumeCallSummary() {
                AppLog.info(TAG, "resumeCallSummary")
            }

            override fun stopPlay() {
                AppLog.info(TAG, "stopPlay")
                mSubtitleServiceEnterProxyManager.stopPrompt()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The card view chosen here fixes the manager's behaviour for the service's whole
        // lifetime, and manager.onCreate must follow before it serves any call.
        mSubtitleServiceEnterProxyManager = if (isThirdCallType()) {
            AppLog.info(TAG, "onCreate() isThirdCallType")
            CallServiceEnterProxyManager(ThirdSummaryCardProxyView.getInstance())
        } else {
            AppLog.info(TAG, "onCreate() call")
            CallServiceEnterProxyManager(CallingSummaryCardProxyView.getInstance())
        }
        mSubtitleServiceEnterProxyManager.onCreate()

        // 记录当前屏幕配置
        lastConfiguration.setTo(resources.configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mSubtitleServiceEnterProxyManager.onConfigChanged(newConfig)
    }

    override fun onDestroy() {
        AppLog.info(TAG, "onDestroy()")
        // Clearing listeners first means no state is sent to callers during teardown. The window
        // is removed on the main thread, where it was added.
        listeners.clear()
        ThreadUtils.postToMain {
            removePlaceView()
        }
        mSubtitleServiceEnterProxyManager.onDestroy()
        mSubtitleServiceEnterProxyManager.unregisterListener()
        // Undoes the attachContext done when recording started; a null service interface is
        // skipped.
        val subtitleImpl = SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
        subtitleImpl?.detachContext()
        super.onDestroy()
    }

    /**
     * With the smart voice switch off, this returns true without generating, which asks the system
     * to call onRebind on a later bind. Otherwise, losing the binding triggers summary generation
     * from what was recorded.
     */
    override fun onUnbind(intent: Intent): Boolean {
        AppLog.info(TAG, "onUnbind()")
        trackCallSummaryEvent("onUnbind")
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            return true
        }
        mSubtitleServiceEnterProxyManager.generateSummary()

        return super.onUnbind(intent)
    }

    /**
     * 开始AI总结
     */
    private fun startSummary(info: Bundle?) {
        AppLog.debug(TAG, "startCallSummary: info = $info")
        if (info == null) {
            AppLog.error(TAG, "startCallSummary: no start info")
            return
        }
        // 检测 Note 是否安装
        val isNoteInstalled = NoteUtils.isNoteInstalled(AccessibilityApplication.getContext())
        // With the note app missing, nothing is parsed, so callInfo keeps its previous call; the
        // dialog and the STATE_END notice both run on the main thread.
        if (!isNoteInstalled) {
            // 未安装时弹出安装提示
            ThreadUtils.postToMain {
                AppLog.warn(TAG, "startCallSummary: Note not install.")
                noteDialog.show()
                // 通话总结已关闭
                feedbackEndedSummary()
            }

            return
        }

        val callInfo = parseCallInfo(info) ?: run {
            AppLog.info(TAG, "startCallSummary: callInfo is null")
            return
        }
        // The start event is reported before the support checks, so refused starts are counted
        // too.
        reportCallStart(callInfo)

        // 检查是否满足播报条件
        if (!checkSupportConditions()) {
            AppLog.info(TAG, "startCallSummary: checkSupportConditions is not support")
            return
        }

        AppLog.debug(TAG, "startCallSummary: listeners size = ${listeners.size}")
        // If a summary is still being processed, the panel is closed and the start is deferred.
        // The manager's later onSummaryEnd sees restartPending, clears it and calls
        // tryStartSummary with the stored callInfo.
        if (mSubtitleServiceEnterProxyManager.isSummaryProcessing()) {
            // 等待当前总结停止，然后再次启动总结
            restartPending.set(true)
            mSubtitleServiceEnterProxyManager.closeNowPanel()
        } else {
            tryStartSummary(callInfo, "toStartCallSummary")
        }
    }

    // 更新通话状态
    private fun handleCallStateUpdate(state: Int) {
        val startedState = callInfo?.callState
        val startedId = callInfo?.callId
        AppLog.info(TAG, "updateCallState state : $state , $startedState, $startedId")
        // 特殊模式下结束总结
        if (checkSpecialMode()) {
            feedbackEndedSummary()
            return
        }
        if (mSubtitleServiceEnterProxyManager.isCallSummaryRunning()) {
            AppLog.info(TAG, "updateCallState summary...")
            trackCallSummaryEvent("updateCallState summary...")
        } else if (mSubtitleServiceEnterProxyManager.isPreparing()) {
            AppLog.info(TAG, "updateCallState preparing...")
            trackCallSummaryEvent("updateCallState preparing...")
        } else if (callInfo?.callState == CALL_STATE_RINGING && state == CALL_STATE_ACTIVE) {
            switchRingingToCalling(state)
        }
    }

    private fun reportCallStart(callInfo: CallSummaryInfo) {
        if (isThirdCallType()) {
            SummaryDataTrackReporter.reportEventThirdCallSummaryStart()
        } else {
            SummaryDataTrackReporter.reportEventCallSummaryStart()
        }
        // Calls started with fromEar also count as an earphone-started summary.
        if (callInfo.fromEar) {
            SummaryDataTrackReporter.reportStartEarphoneSummaryByCall()
        }
    }

    /**
     * type only labels log and tracking messages. A running summary answers STATE_RECORDING, a
     * preparing one is left alone, a shown power-save dialog ends with STATE_END, and only
     * otherwise does the call start.
     */
    private fun tryStartSummary(callInfo: CallSummaryInfo?, type: String) {
        if (callInfo == null) {
            AppLog.info(TAG, "startCallSummary: callInfo is null  $type")
            return
        }
        // 总结运行中
        if (mSubtitleServiceEnterProxyManager.isCallSummaryRunning()) {
            AppLog.debug(TAG, "startCallSummary: isCallSummaryRunning $type")
            notifyListeners(STATE_RECORDING)
            return
        } else if (mSubtitleServiceEnterProxyManager.isPreparing()) {
            AppLog.info(TAG, "startCallSummary: preparing...  $type")
            trackCallSummaryEvent("startCallSummary: preparing...  $type")
        } else if (mSubtitleServiceEnterProxyManager.showPowerSaveDialogIfNeeded()) {
            AppLog.warn(TAG, "startCallSummary: showOpenOverlaySwitchDialog()  $type")
            feedbackEndedSummary()
        } else {
            startSummaryForCall(callInfo, type)
        }
    }

    private fun startSummaryForCall(callInfo: CallSummaryInfo, type: String) {
        // Only an active call (state 1) starts recording at once. A ringing call only logs and
        // waits for handleCallStateUpdate to see the change to active.
        if (callInfo.callState == CALL_STATE_ACTIVE) {
            AppLog.info(TAG, "startCallSummary calling... $type")
            // 检查通话总结开关
            val isOpenSummarySwitch = SettingUtils.getCallSummarySwitchStatus()
            if (!isOpenSummarySwitch) {
                AppLog.warn(TAG, "startCallSummary: callSummarySwitchStatus is false. $type")
                // Writes the switch's false value back to the setting status before ending.
                SettingUtils.setCallSummarySettingStatus(isOpenSummarySwitch)
                // 通话总结已关闭
                feedbackEndedSummary()
                return
            }
            // Recording starts inside the attach callback, 100 ms after a successful attach.
            // attachContext is only done when the window is attached; startRecordAndAsr runs
            // either way.
            ThreadUtils.postToMain {
                attachPlaceView(AccessibilityApplication.getContext()) {
                    if (it) {
                        val subtitleImpl = SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
                        subtitleImpl?.attachContext(applicationContext)
                    }
                    mSubtitleServiceEnterProxyManager.startRecordAndAsr(callInfo)
                }
            }
        } else {
            AppLog.info(TAG, "startCallSummary ringing... $type")
            trackCallSummaryEvent("startCallSummary ringing...  $type")
        }
    }

    /**
     * 响铃到通话
     */
    private fun switchRingingToCalling(state: Int) {
        AppLog.info(TAG, "updateCallState: ringing to calling and start record...")
        trackCallSummaryEvent("updateCallState: start audio")
        // 检查总结开关状态
        val isOpenSummarySwitch = SettingUtils.getCallSummarySwitchStatus()
        if (!isOpenSummarySwitch) {
            AppLog.warn(TAG, "updateCallState: callSummarySwitchStatus is false")
            SettingUtils.setCallSummarySettingStatus(isOpenSummarySwitch)
            // 通话总结已关闭
            feedbackEndedSummary()
            return
        }
        // Storing the active state first means a repeated active update no longer matches the
        // ringing-to-active test in handleCallStateUpdate.
        callInfo?.callState = state
        ThreadUtils.postToMain {
            attachPlaceView(AccessibilityApplication.getContext()) { hasAttach ->
                if (hasAttach) {
                    val subtitleImpl = SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
                    subtitleImpl?.attachContext(applicationContext)
                }
                // callInfo is read when the delayed callback runs, so it uses whatever call is
                // stored at that moment.
                mSubtitleServiceEnterProxyManager.startRecordAndAsr(callInfo)
            }
        }

    }

    // 停止AI总结
    private fun stopSummary(isStopPlay: Boolean) {
        // With the smart voice switch off, listeners are not told anything.
        if (!SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()) {
            AppLog.info(TAG, "getEnableSmartVoiceSwitchStatus false, return")
            return
        }
        // isAsrStop is only logged.
        val isAsrStop = mSubtitleServiceEnterProxyManager.isPreparing()
        AppLog.info(TAG, "stopCallSummary preparing...$isAsrStop")

        // A summary already being processed is left to finish. If nothing is running, listeners
        // get STATE_END. A running recording is turned into a summary.
        if (mSubtitleServiceEnterProxyManager.isSummaryProcessing()) {
            AppLog.info(TAG, "stopCallSummary summary...")
            trackCallSummaryEvent("stopCallSummary summary...")
        } else if (!mSubtitleServiceEnterProxyManager.isCallSummaryRunning()) {
            AppLog.info(TAG, "startGenerateSummary summary not running")
            // 通话总结已关闭
            feedbackEndedSummary()
        } else {
            mSubtitleServiceEnterProxyManager.generateSummary()
            trackCallSummaryEvent("stopCallSummary  start summary")
            if (isStopPlay) {
                mSubtitleServiceEnterProxyManager.stopPrompt()
            }
        }

    }

    /**
     * Checks run in order: power save, children mode, breath mode. The first match shows its tip
     * through the placeholder window and returns true, so only one tip is shown.
     */
    private fun checkSpecialMode(): Boolean {
        if (SettingUtils.isPowerSaveMode()) {
            AppLog.info(TAG, "checkPhoneSpecialMode, isPowerSaveMode")
            val powerSaveMode = getString(R.string.tip_function_unavailable_super_power)
            showTip(powerSaveMode)
            return true
        }
        if (CommonUtil.isChildrenModeOn) {
            AppLog.info(TAG, "checkPhoneSpecialMode, isChildMode")
            val childMode = getString(R.string.tip_function_unavailable_children_mode)
            showTip(childMode)
            return true
        }
        if (BreathModeUtils.isBreathMode(this)) {
            AppLog.info(TAG, "checkPhoneSpecialMode, isBreathMode")
            val zenMode = getString(R.string.tip_function_unavailable_zen_mode)
            showTip(zenMode)
            return true
        }
        return false
    }

    /**
     * A null callback still creates and registers the manager callback, so the manager can report
     * progress before any listener is added.
     */
    private fun registerListener(callback: ICallSummaryListener?) {
        if (callback != null) {
            addListener(callback)
        }

        if (summaryCallback == null) {
            summaryCallback = object : SummaryCallback {
                // Returns false as soon as one listener binder is alive. It returns true when the
                // list is empty, when all binders are dead, or when checking throws. For example,
                // with the first binder dead and the second alive, the result is false.
                override fun hasDeadCaller(flowId: String): Boolean {
                    try {
                        for (callback in listeners) {
                            val isAlive = callback.asBinder().isBinderAlive
                            AppLog.debug(TAG, "isCallDied:$isAlive")
                            if (isAlive) {
                                return false
                            }
                        }
                        AppLog.info(TAG, "isCallDied end")
                    } catch (e: Throwable) {
                        AppLog.error(TAG, "isCallDied,fail")
                    }

                    return true
                }

                override fun onAudioRecordStart(flowId: String): Boolean {
                    AppLog.info(TAG, "onAudioRecordStart")
                    // Milliseconds since boot, sent to listeners under "recordTime" with
                    // STATE_START_RECORD.
                    val currentTime = SystemClock.elapsedRealtime()
                    val info = Bundle()
                    info.putLong("recordTime", currentTime)
                    AppLog.debug(TAG, "recordTime:$currentTime")
                    trackCallSummaryEvent("onAudioRecordStart recordTime:$currentTime")
                    // false means a listener call threw. The other listeners were still notified.
                    return notifyListeners(STATE_START_RECORD, info)
                }


                override fun onSummaryStop(flowId: String) {
                    AppLog.info(TAG, "onSummaryStop")
                    // 通话总结已关闭
                    feedbackEndedSummary()
                }

                override fun onSummaryEnd(flowId: String) {
                    AppLog.info(TAG, "onSummaryEnd")
                    // Only a start deferred by startSummary is retried here; otherwise the end of
                    // a summary sends nothing to listeners.
                    if (restartPending.get()) {
                        restartPending.set(false)
                        tryStartSummary(callInfo, "isNeedReStartCallSummary")
                    }
                }

                override fun onAsrLongTimeNoContent(flowId: String) {
                    AppLog.info(TAG, "onAsrLongTimeNoContent")
                }

                override fun onSummaryInterrupt(flowId: String) {
                    AppLog.info(TAG, "onSummaryInterrupt")
                    // 通话总结已关闭
                    feedbackEndedSummary()
                }

                override fun onSummaryStart(flowId: String) {
                    AppLog.info(TAG, "onSummaryStart")
                }
            }
        }

        // summaryCallback is non-null here because it was assigned just above when null.
        mSubtitleServiceEnterProxyManager.registerSummaryListener(summaryCallback!!)
    }

    private fun trackCallSummaryEvent(message: String) {
        // Without a stored call, the id and uuid are reported as empty strings.
        val callId = callInfo?.callId ?: ""
        val callUuid = callInfo?.callUuid ?: ""
        SummaryDataTrackReporter.reportSummaryProcess("0", callId, callUuid, "", "MyCallSummaryService $message")
    }

    private fun parseCallInfo(info: Bundle): CallSummaryInfo? {
        // Missing keys fall back to empty strings, 0, false or -1; callUuid alone defaults to
        // null.
        val callId = info.getString("callId", "")
        val callName = info.getString("callName", "")
        val callNumber = info.getString("callNumber", "")
        val callState = info.getInt("callState", 0)
        val incoming = info.getBoolean("incoming", false)
        val callIcon = info.getString("callIcon", "")
        val ownerCallIcon = info.getString("ownerCallIcon", "")
        val callUuid = info.getString("callUuid", null)
        val callType = info.getInt("callType", 0)
        val callPackageName = info.getString("callPackageName", "")
        val isMultiplePeopleMode = info.getBoolean("isMultiplePeopleMode", false)
        val pid = info.getInt("pid", -1)
        val fromEar = info.getBoolean("fromEar", false)
        val forceMixAudio = info.getBoolean("forceMixAudio", false)
        val language = info.getString("language", "")

        // An absent or empty callPackageName becomes DEFAULT_PACKAGE_NAME, e.g. "" →
        // "com.android.incallui".
        val packageName = if (callPackageName.isNullOrEmpty()) DEFAULT_PACKAGE_NAME else callPackageName

        AppLog.debug(TAG, "startCallSummary callType= $callType , callId= $callId callUuid= $callUuid")

        val callIconUri = Uri.parse(callIcon)
        val ownerIconUri = Uri.parse(ownerCallIcon)

        // Parsing also overwrites the stored call, so even a start later refused by
        // checkSupportConditions replaces the call used by state updates and restarts.
        callInfo = CallSummaryInfo(
            callId,
            callName,
            callNumber,
            callState,
            incoming,
            callIconUri,
            ownerIconUri,
            callUuid,
            callType,
            packageName,
            isMultiplePeopleMode,
            pid,
            fromEar,
            language,
            forceMixAudio
        )

        val callSummaryType = callInfo?.callType
        val realCallId = callInfo?.callId
        val callLanguage = callInfo?.language
        AppLog.info(TAG, "startCallSummary $callSummaryType , callId $realCallId , language $callLanguage")
        return callInfo
    }

    /**
     * 播报条件检查
     */
    private fun checkSupportConditions(): Boolean {
        // 检查设备是否支持语音总结
        val isSupportSummary = SettingUtils.isSupportVoiceSummary(false, false, null)
        // Each failed check sends STATE_END before returning false, so the caller only needs to
        // return.
        if (!isSupportSummary) {
            // 通话总结已关闭
            feedbackEndedSummary()
            AppLog.warn(TAG, "Device not support voice summary")
            return false
        }
        if (checkSpecialMode()) {
            // 通话总结已关闭
            feedbackEndedSummary()
            AppLog.debug(TAG, "Blocked by special mode")
            return false
        }
        return true
    }

    private fun addListener(callback: ICallSummaryListener) {
        // Duplicates are skipped by list equality, so registering the same callback twice keeps
        // one entry.
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
        AppLog.info(TAG, "addCallBack(), ${listeners.size}")
    }

    private fun removeListener(callback: ICallSummaryListener) {
        // Matches by asBinder() instead of the proxy object, so a callback passed in a later call
        // still finds its registered entry when both wrap the same binder.
        val registered = listeners.firstOrNull { it.asBinder() == callback.asBinder() }
        if (registered != null) {
            listeners.remove(registered)
        }
        AppLog.info(TAG, "removeCallBack(), ${listeners.size}")
    }

    // 通话总结已关闭
    private fun feedbackEndedSummary() {
        AppLog.info(TAG, "feedbackEndedSummary")
        // The current switch value is sent with the end state, so a listener can tell whether the
        // switch was off.
        val isOpenSummarySwitch = SettingUtils.getCallSummarySwitchStatus()
        val info = Bundle().apply {
            putBoolean("extra_is_call_summary_switch_open", isOpenSummarySwitch)
        }
        notifyListeners(STATE_END, info)
    }

    /**
     * Each listener gets the state with progress -1, the stored call id or "", and info or an
     * empty Bundle. A DeadObjectException removes that listener; any other error keeps it. The
     * loop always goes on to the rest, and returns false if any call threw.
     */
    private fun notifyListeners(state: Int, info: Bundle? = null): Boolean {
        var allNotified = true
        for (listener in listeners) {
            try {
                AppLog.info(TAG, "handleRunningSummary: onCallSummaryState= $state")
                val progress = -1
                listener.onCallSummaryState(state, progress, callInfo?.callId ?: "", info ?: Bundle())
            } catch (e: Throwable) {
                AppLog.error(TAG, "onAudioRecordStart error:${e.message}")
                if (e is DeadObjectException) {
                    removeListener(listener)
                }
                allNotified = false
            }
        }
        return allNotified
    }

    // 添加占位窗口，完成后回调是否已添加
    private fun attachPlaceView(context: Context, hasInitedAction: (hasAttach: Boolean) -> Unit) {
        // Already attached means no new window; the callback still fires after the same 100 ms
        // delay with true.
        if (placeView.parent == null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.title = "oplus_accessibilityassistant_window"
            layoutParams.width = 1
            layoutParams.height = 1
            layoutParams.gravity = 0
            layoutParams.format = PixelFormat.TRANSLUCENT
            layoutParams.type = 2300
            // New LayoutParams start with flags 0, so the xor sets FLAG_NOT_FOCUSABLE.
            layoutParams.flags = layoutParams.flags xor WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            try {
                FloatWindowHelper.addView(context, placeView, layoutParams)
                AppLog.debug(TAG, "grantSlideBarType addView")
                // On success the callback runs on the main thread after 100 ms. On failure it runs
                // at once with false on the calling thread, so showTip and recording still go
                // ahead.
                ThreadUtils.postToMainDelayed(100L) {
                    AppLog.info(TAG, "grantSlideBarType addView ")
                    hasInitedAction.invoke(true)
                }
            } catch (e: Throwable) {
                AppLog.error(TAG, "grantSlideBarType onFailure error")
                trackCallSummaryEvent("grantSlideBarType error")
                hasInitedAction.invoke(false)
            }
        } else {
            ThreadUtils.postToMainDelayed(100L) {
                AppLog.info(TAG, "grantSlideBarType added view ")
                hasInitedAction.invoke(true)
            }
        }
    }

    private fun showTip(string: String) {
        attachPlaceView(AccessibilityApplication.getContext()) {
            val systemToast = SystemToast()
            systemToast.showToastWithType(string, R.drawable.global_logo)
        }
    }

    private fun removePlaceView() {
        // The lazy delegate resolves the WindowManager inside the try on first use; removing a
        // view that was never attached throws, which is caught and only logged.
        val windowManager: WindowManager by lazy {
            AccessibilityApplication.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        try {
            windowManager.removeViewImmediate(placeView)
            AppLog.info(TAG, "removePlaceView")
        } catch (e: Throwable) {
            AppLog.debug(TAG, "removePlaceView,error")
        }
    }

    private fun jumpAppRecoverList() {
        AppLog.debug(TAG, "jumpAppRecoverList,error")
        try {
            // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is set; any failure
            // to start it is caught and logged.
            val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
                .apply {
                    putExtra("fromPkg", "com.coloros.accessibilityassistant")
                    setPackage("com.oplus.apprecover")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            AccessibilityApplication.getContext().startActivity(intent)
        } catch (e: Throwable) {
            AppLog.error(TAG, "jumpAppRecoverList,error")
        }
    }

    /**
     * 总结执行结果回调
     */
    interface SummaryCallback {
        /**
         * Default empty body, so implementers such as the one in registerListener may leave it
         * out.
         */
        fun onSummaryInit(flowId: String) {}

        /**
         * True means no registered listener binder is still alive.
         */
        fun hasDeadCaller(flowId: String): Boolean

        /**
         * The return value is notifyListeners' result: false when any listener call threw.
         */
        fun onAudioRecordStart(flowId: String): Boolean

        fun onSummaryStop(flowId: String)

        fun onSummaryEnd(flowId: String)

        fun onAsrLongTimeNoContent(flowId: String)

        fun onSummaryInterrupt(flowId: String)

        fun onSummaryStart(flowId: String)
    }

    companion object {
        private const val TAG = "MyCallSummaryService"
        private const val DEFAULT_PACKAGE_NAME = "com.android.incallui"

        // 通话状态
        private const val CALL_STATE_RINGING = 0
        /**
         * Compared with callInfo.callState and the state passed to updateCallState: 0 is ringing,
         * 1 is active.
         */
        private const val CALL_STATE_ACTIVE = 1

        // 回调给监听方的总结状态
        private const val STATE_START_RECORD = 0
        private const val STATE_RECORDING = 1
        /**
         * Sent through onCallSummaryState; STATE_END is used by every path that ends or refuses a
         * summary.
         */
        private const val STATE_END = 4
    }

}
