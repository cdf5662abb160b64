/*
 * Drives one call summary at a time through a lazily built singleton. startAudioRecordAndAsr
 * creates or reuses a CallDataManager, hands it asrCallBack and starts recognition.
 * startGenerateSummary, or a retry, then switches that manager to summarising. The manager's
 * events come back through asrCallBack, which flips the atomic flags and pushes states to
 * callUIStatus. closeApplication tears the session down, clears the flags and tells both listeners
 * whether the flow ended or was stopped. isAsrProcess and isSummaryProcess together decide whether
 * a summary counts as running or finished.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import app.summary.SummaryPanelHolder
import app.summary2.EarPhoneSummaryClient
import business.PanelCallback
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.CallSummaryService
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.retrymanager.RetryClient
import com.coloros.accessibilityassistant.retrymanager.RetryListener
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.PermissionCompat
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.widget.AudioPermissionDialog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 通话摘要卡片代理：录音、语音识别、摘要生成和状态卡片的统一入口
 */
@Keep
open class CallingSummaryCardProxyView {

    /**
     * Null whenever no session exists, so most calls on it become no-ops. startAudioRecordAndAsr
     * creates it, and closeApplication nulls it before destroying it.
     */
    var callDataManager: CallDataManager? = null
        private set

    //  当前状态：录音识别中、准备中、摘要生成中
    private val isAsrProcess = AtomicBoolean(false)
    private val isSummaryProcess = AtomicBoolean(false)
    /**
     * Set true when a start begins. Cleared on ASR connect success or failure, on the permission
     * dialog result, by closeMutexDialog and by closeApplication.
     */
    private val isPrepareingState = AtomicBoolean(false)
    /**
     * Read and reset in one step by summaryPanelDestroy, so it affects only one panel destroy.
     */
    private val isFromOtherScene = AtomicBoolean(false)
    /**
     * Set by setIsNeedNoticeSaveNoteSuccess and cleared by closeApplication.
     */
    private val isNeedNoticeSaveNoteSuccess = AtomicBoolean(false)

    /**
     * closeApplication leaves this set, so getCallId still returns the last call's id after a
     * close.
     */
    var mCurrentCallSummaryInfo: CallSummaryInfo? = null
        private set

    // 当前的一些状态需要通知到外部
    private var callSummaryListener: CallSummaryService.SummaryCallback? = null

    /**
     * The earphone client's listener, told of each summary result.
     */
    var iotCallBack: EarPhoneSummaryClient.SummaryCallback? = null
        private set

    // 录音权限对话框
    private var permissionDialog: AudioPermissionDialog? = null

    /**
     * Set once generation reports its final text or the note save succeeds; cleared by
     * closeApplication.
     */
    val summaryHasSaveToNote = AtomicBoolean(false)
    val retryCall = AtomicBoolean(false)
    val isSummaryPanelShow = AtomicBoolean(false)
    /**
     * isCallSummaryPanelBackGround is true only when this and isSummaryPanelShow are both set;
     * summaryPanelDestroy clears both.
     */
    val isSummaryPanelOnStop = AtomicBoolean(false)
    var retryClient: RetryClient? = null

    /**
     * The presenter gets this instance, so it can read the flags above.
     */
    open val callUIStatus: CallSummaryCardPresenter = CallSummaryCardPresenter(this)

    val summaryPanelInteractCallback: PanelCallback = PanelCallbackAdapter(this)

    /**
     * Neither recognition nor summary is running for a call (true when there is no call at all).
     */
    val isCallSummaryFinish: Boolean
        get() = !isAsrProcess.get() && !isSummaryProcess.get()

    val isCallSummaryPanelBackGround: Boolean
        get() = isSummaryPanelShow.get() && isSummaryPanelOnStop.get()

    /**
     * The two audio files of the call, which an ASR retry uploads.
     */
    val retryAsrPath: List<String>?
        get() = callDataManager?.getAsrSegments()?.map { it.toString() }

    /**
     * Drives the ASR retry. Progress goes to the card, and the new ASR text is stored before
     * clickRetrySummary regenerates the summary from it.
     */
    val retryAsrListener: RetryListener = object : RetryListener {
        override fun onRetryCountChanged(value: Int) {
            AppLog.debug(TAG, "onRetryCountChanged $value")
        }

        override fun onRetryProgress(current: Int, total: Int) {
            callUIStatus.updateProcessValue(current, total)
        }

        override fun onRetryAsrResult(result: String) {
            callDataManager?.setAsrResult(result)
            clickRetrySummary()
        }
    }

    companion object {
        private const val TAG = "CallingSummaryCardProxyView"
        /**
         * Compared with the call state in isCallActive; any other value counts as not active.
         */
        private const val CALL_STATE_ACTIVE = 1

        /**
         * The JvmName keeps the generated getter from clashing with the getInstance method below.
         */
        @get:JvmName("instanceValue")
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CallingSummaryCardProxyView()
        }

        @JvmStatic
        fun getInstance(): CallingSummaryCardProxyView = instance

        /**
         * Returns the same instance as getInstance.
         */
        @JvmStatic
        fun get(): CallingSummaryCardProxyView = instance
    }

    /**
     * Always false here; subclasses may override it.
     */
    open fun isThirdCallType(): Boolean = false

    /**
     * Empty string when no call has started.
     */
    private fun getCallId(): String = mCurrentCallSummaryInfo?.callId ?: ""

    private fun printLog(message: String) {
        // Sends the message to the data tracking report; a missing uuid is sent as an empty
        // string.
        SummaryDataTrackReporter.reportLogEvent("0", getCallId(), mCurrentCallSummaryInfo?.callUuid ?: "", "", "$TAG $message")
    }

    fun selfProtect() {
        SelfProtectMonitor.registerSelfProtectAlarmBroadCast(TAG)
    }

    private fun removeProtection() {
        SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast(TAG)
    }

    fun changeLanguage(language: String?) {
        mCurrentCallSummaryInfo?.language = language
        // The language string is appended to the ASR text only when it is not null.
        language?.let { callDataManager?.appendAsrText(it) }
    }

    /**
     * ASR is paused while the end prompt plays; stopPlayPrompt resumes it.
     */
    fun startMixEndPromptAudio() {
        callDataManager?.pauseAsr()
    }

    fun stopPlayPrompt() {
        callDataManager?.resumeAsr()
    }

    fun isCallSummaryRunning(): Boolean = isAsrProcess.get() || isSummaryProcess.get()

    fun isSummaryProcessRunning(): Boolean = isSummaryProcess.get()

    fun isPreparingState(): Boolean = isPrepareingState.get()

    fun isCallSummaryFluidCardShowing(): Boolean = SubtitleCardManager.instance.hasSubtitleFluidCard()

    /**
     * True when the panel is shown and neither recognition nor summary runs.
     */
    fun isCallingPanelShowAndSummaryFinish(): Boolean = isSummaryPanelShow.get() && isCallSummaryFinish

    fun getCurrentSummaryInfo(): CallSummaryInfo? = callDataManager?.getCallSummaryInfo()

    /**
     * Empty string when there is no session.
     */
    fun getTelCallId(): String = callDataManager?.getAsrSessionId() ?: ""

    fun getSaveToNoteRes(hasAbstract: Boolean): Int {
        return if (hasAbstract) R.string.summary_save_to_note_summary_and_audio else R.string.summary_save_to_note_only_audio
    }

    /**
     * With a singleModeName of "X", this yields getSaveNameText("-X" + time). With an empty one,
     * the call name and time go into format_third_name_time.
     */
    fun formatCallNameTime(): String {
        val name = mCurrentCallSummaryInfo?.singleModeName ?: ""
        val timeStr = CallUiStatus.getSummaryFormatTime(System.currentTimeMillis())
        return if (name.isNotEmpty()) {
            SupportAppsUtil.getSaveNameText("-$name$timeStr")
        } else {
            AccessibilityApplication.getInstance().getString(R.string.format_third_name_time, mCurrentCallSummaryInfo?.callName ?: "", timeStr)
        }
    }

    fun registerCallSummaryListener(listener: CallSummaryService.SummaryCallback?) {
        callSummaryListener = listener
    }

    fun unRegisterCallSummaryListener() {
        callSummaryListener = null
    }

    fun registerGlobalSummaryListener(listener: EarPhoneSummaryClient.SummaryCallback?) {
        iotCallBack = listener
    }

    fun unRegisterGlobalSummaryListener() {
        iotCallBack = null
    }

    fun setIsNeedNoticeSaveNoteSuccess() {
        isNeedNoticeSaveNoteSuccess.set(true)
    }

    fun setIsFromOtherScene() {
        isFromOtherScene.set(true)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        AppLog.debug(TAG, "onConfigurationChanged() newConfig:$newConfig")
        // A showing dialog is rebuilt so that it picks up the new configuration.
        if (permissionDialog?.isDialogShowing() == true) {
            showAudioPermissionEx()
        }
    }

    fun closeMutexDialog() {
        if (permissionDialog?.isDialogShowing() == true) {
            permissionDialog?.dismissDialog()
            isPrepareingState.set(false)
        }
    }

    fun closeNowPanelTask() {
        SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
    }

    private fun showAudioPermissionEx() {
        // The previous dialog is dismissed first, so only one permission dialog exists at a time.
        permissionDialog?.dismissDialog()
        permissionDialog = AudioPermissionDialog(AccessibilityApplication.getInstance(), object : AudioPermissionDialog.AudioPermissionCallback {
            override fun onResult(authorized: Boolean) {
                // Whatever the choice, this attempt ends here.
                isPrepareingState.set(false)
                callSummaryListener?.onSummaryInterrupt(getCallId())
                if (authorized) {
                    PermissionCompat.openAppPermissions(AccessibilityApplication.getInstance())
                }
                // Every answer ends the attempt as stopped (isEnd false), so listeners get
                // onSummaryStop, not onSummaryEnd.
                closeApplication(false)
            }
        })
        permissionDialog?.showDialog(false, true)
    }

    /**
     * 被其他功能互斥打断后重新开始录音
     */
    open fun mutexStartAudioRecordAndAsr(info: CallSummaryInfo) {
        // Forced, because the interrupted session may still count as running.
        startAudioRecordAndAsr(info, true)
    }

    /**
     * 开始录音和语音识别
     * @param isForce 已在运行时也重新开始
     */
    fun startAudioRecordAndAsr(callSummaryInfo: CallSummaryInfo?, isForce: Boolean = false) {
        printLog("startAudioRecordAndAsr info:${callSummaryInfo == null} isAsr:${isAsrProcess.get()} isSummary:${isSummaryProcess.get()}")
        if (callSummaryInfo == null) {
            return
        }
        // A session that is still recognising or summarising is not restarted unless forced.
        if (!isForce && isCallSummaryRunning()) {
            AppLog.debug(TAG, "startAudioRecordAndAsr running")
            return
        }
        // The flags are set before startAsr, so callbacks arriving during the start see a session
        // in the recognising phase.
        isPrepareingState.set(true)
        isAsrProcess.set(true)
        isSummaryProcess.set(false)
        mCurrentCallSummaryInfo = callSummaryInfo
        // An existing manager is reused and only gets the new info and listener.
        val manager = callDataManager ?: CallDataManager().also { callDataManager = it }
        manager.setCallSummaryInfo(callSummaryInfo)
        manager.setAsrListener(asrCallBack)
        callSummaryListener?.onSummaryInit(callSummaryInfo.callId)
        // The listener is told of init before ASR starts, so it knows the call id before any
        // record-start event.
        manager.startAsr()
    }

    /**
     * 停止录音并生成摘要
     */
    fun startGenerateSummary() {
        printLog("startGenerateSummary isAsr:${isAsrProcess.get()} isSummary:${isSummaryProcess.get()}")
        // Nothing happens while the permission dialog shows, while a summary already runs, or when
        // recognition never started.
        if (permissionDialog?.isDialogShowing() == true || isSummaryProcess.get() || !isAsrProcess.get()) {
            return
        }
        // The flag is set before the manager is asked, so a second call returns at the guard
        // above.
        isSummaryProcess.set(true)
        callUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
        callSummaryListener?.onSummaryStart(getCallId())
        // False marks a first generation; clickRetrySummary passes true.
        callDataManager?.clickRetrySummary(false, null)
    }

    /**
     * 重新生成摘要
     */
    fun clickRetrySummary(bundle: Bundle? = null) {
        AppLog.info(TAG, "clickRetrySummary")
        // Unlike startGenerateSummary, this has no guard, so it regenerates in any state.
        isSummaryProcess.set(true)
        retryCall.set(true)
        callUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
        callDataManager?.clickRetrySummary(true, bundle)
    }

    fun startCallRetry(fluidCardId: String?) {
        AppLog.info(TAG, "startCallRetry $fluidCardId")
        // The card id is only logged.
        clickRetrySummary()
    }

    open fun installRetrySummary() {
        clickRetrySummary()
    }

    /**
     * A non-zero ASR state means an ASR retry is needed; without a manager it counts as 0, meaning
     * no retry.
     */
    fun checkIsNeedAsrRetry(): Boolean = (callDataManager?.getAsrState() ?: 0) != 0

    fun startAsrRetryUi() {
        isSummaryProcess.set(true)
        callUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
    }

    fun resetFluidFreezingEvent() {
        callUIStatus.resetFluidFreezingEvent()
    }

    /**
     * The retry service died, so summarising ends and the card shows the server error.
     */
    fun onRetryBinderDied() {
        AppLog.warn(TAG, "onRetryBinderDied")
        isSummaryProcess.set(false)
        callUIStatus.sendSummaryError(R.string.summary_net_server_error)
    }

    fun stopRetrySummaryFromUpload() {
        stopSummary(null)
    }

    /**
     * 停止摘要生成，已有内容存入便签
     */
    fun stopSummary(payload: Bundle?) {
        AppLog.info(TAG, "stopSummary ${payload != null}")
        // Recording stops before StopSummaryAction runs on what was collected; the earphone client
        // is told last.
        callDataManager?.stopAsr()
        StopSummaryAction(this, false).invoke()
        iotCallBack?.onSummaryStop()
    }

    /**
     * 保存当前数据：录音中则结束录音并生成摘要
     */
    fun rockSaveData() {
        // Only a call that is still recording and not yet summarising moves on to generation.
        if (isAsrProcess.get() && !isSummaryProcess.get()) {
            startGenerateSummary()
        }
    }

    fun jumpToSummarySuccessCard(isSummaryCard: Boolean = false) {
        AppLog.info(TAG, "jumpToSummarySuccessCard $isSummaryCard")
        // The detail page is opened before the session closes as ended.
        callDataManager?.jumpToSummaryDetail()
        closeApplication(true)
    }

    fun jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard: Boolean = false) {
        AppLog.info(TAG, "jumpToSummarySuccessCardByHasVoiceCard $isSummaryCard")
        callDataManager?.jumpToSummaryDetail()
        closeApplication(true)
    }

    fun updateBasicInfoFromPanel(bundle: Bundle?) {
        // Only the callName key is read; a missing bundle or key leaves the name unchanged.
        bundle?.getString("callName")?.let { mCurrentCallSummaryInfo?.callName = it }
    }

    fun summaryPanelDestroy(isSaved: Boolean, isClosed: Boolean, isFinished: Boolean) {
        AppLog.info(TAG, "summaryPanelDestroy isSaved:$isSaved isClosed:$isClosed isFinished:$isFinished")
        isSummaryPanelShow.set(false)
        isSummaryPanelOnStop.set(false)
        // A panel opened from another scene leaves the call summary running.
        if (isFromOtherScene.getAndSet(false)) {
            return
        }
        // A closed panel ends the session only when no recognition or summary is still running.
        if (isClosed && isCallSummaryFinish) {
            closeApplication(true)
        }
    }

    /**
     * 关闭通话摘要，通知监听方并释放数据
     * @param isEnd true 摘要流程结束，false 被中途停止
     */
    fun closeApplication(isEnd: Boolean = true, isRockSaveData: Boolean = false) {
        AppLog.info(TAG, "closeApplication isEnd:$isEnd isRockSaveData:$isRockSaveData")
        // Without a session there is nothing to close, and listeners are not notified.
        val manager = callDataManager ?: return
        // In this mode the call only saves, through rockSaveData, and the session stays open.
        if (isRockSaveData) {
            rockSaveData()
            return
        }
        // The call id is taken first, so the listeners below get it.
        val callId = getCallId()
        // Pending card messages and the freezing event are removed before the close card is sent,
        // so no stale state follows it.
        callUIStatus.removePendingMessages()
        callUIStatus.removeFluidFreezingEvent()
        callUIStatus.sendCloseSummaryStatusCard()
        // The field is nulled before destroy, so a closeApplication reached during destroy returns
        // at the check above.
        callDataManager = null
        manager.destroy()
        isAsrProcess.set(false)
        isSummaryProcess.set(false)
        isPrepareingState.set(false)
        isNeedNoticeSaveNoteSuccess.set(false)
        summaryHasSaveToNote.set(false)
        removeProtection()
        if (isEnd) {
            callSummaryListener?.onSummaryEnd(callId)
            iotCallBack?.onSummaryEnd()
        } else {
            callSummaryListener?.onSummaryStop(callId)
            iotCallBack?.onSummaryStop()
        }
    }

    /**
     * 语音识别和摘要流程的回调
     */
    private val asrCallBack: WrapCallBack = object : WrapCallBack() {
        // Active only when the call state equals CALL_STATE_ACTIVE; without info it is false.
        override fun isCallActive(): Boolean = mCurrentCallSummaryInfo?.callState == CALL_STATE_ACTIVE

        // The call has ended once no live caller listens for its summary any more.
        override fun isCallDied(): Boolean = callSummaryListener?.hasDeadCaller(getCallId()) ?: false

        override fun shouldShowAudioPermission(): Boolean {
            // Asks for the dialog whenever RECORD_AUDIO is not granted.
            return ContextCompat.checkSelfPermission(AccessibilityApplication.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        }

        override fun showAudioPermission() {
            showAudioPermissionEx()
        }

        override fun onAsrConnectSuccess(callId: Boolean, message: Boolean, length: Int): Boolean {
            isPrepareingState.set(false)
            iotCallBack?.onAudioRecordStart()
            // Returns the listener's answer, or false when no listener is registered.
            return callSummaryListener?.onAudioRecordStart(getCallId()) ?: false
        }

        override fun onAsrConnectFailed(callId: Boolean, message: Boolean, length: Int) {
            isPrepareingState.set(false)
            callSummaryListener?.onSummaryInterrupt(getCallId())
            iotCallBack?.onSummaryInterrupt()
            // A failed connect closes the session as stopped.
            closeApplication(false)
        }

        // Unlike a failed connect, this only notifies the listeners; the session stays open.
        override fun onAsrConnectDied(isCallEnded: Boolean, callData: Boolean, errorCode: Int) {
            callSummaryListener?.onSummaryInterrupt(getCallId())
            iotCallBack?.onSummaryInterrupt()
        }

        override fun onAsrLongTimeNoContent() {
            callSummaryListener?.onAsrLongTimeNoContent(getCallId())
        }

        override fun onSummaryGenerateStart() {
            // The summary flag is set before the ASR flag is cleared, so isCallSummaryRunning
            // stays true between the two steps.
            isSummaryProcess.set(true)
            isAsrProcess.set(false)
            iotCallBack?.onSummaryStart()
        }

        override fun summaryGenerating(isConnectStatus: Boolean, isErrorStatus: Boolean, isErrorCode: Boolean, content: Boolean, isCallEnded: Boolean) {
            // The third flag marks the end of generation: the summary is in its note. The card
            // closes the summary a moment after it shows it complete.
            if (isErrorCode) {
                summaryHasSaveToNote.set(true)
                callUIStatus.sendSummaryGenerateSuccess(false)
                iotCallBack?.onSummarySuccess(isConnectStatus)
            }
        }

        override fun onSummarySaveSuccess(length: Int) {
            summaryHasSaveToNote.set(true)
            isSummaryProcess.set(false)
            // length picks the message. For example, a length of 12 gives "summary and audio",
            // while 0 gives "only audio".
            DelayedResultAction(R.string.kit_summary_save_to_note, this@CallingSummaryCardProxyView, getSaveToNoteRes(length > 0), length > 0).invoke()
        }

        override fun dealWithSummaryException(isConnectStatus: Boolean, isErrorStatus: Boolean, code: Int, message: String) {
            // Summarising ends and the error title action runs; recognition flags are left as they
            // are.
            isSummaryProcess.set(false)
            ErrorTitleAction(this@CallingSummaryCardProxyView, false).invoke()
        }

        override fun dealWithSummaryAidlException(message: String) {
            // An AIDL failure is handled the same way as a summary exception.
            isSummaryProcess.set(false)
            ErrorTitleAction(this@CallingSummaryCardProxyView, false).invoke()
        }
    }
}
