/*
 * Holds one global summary session as a set of atomic state flags: preparing, recognition running
 * and summary running. startAudioRecordAndAsr() creates or reuses a GlobalCallDataManager and
 * starts recognition. startGenerateSummary(), clickRetrySummary() and the ASR retry listener move
 * the session into summary generation and update the status card through globalUIStatus. Results
 * come back through asrCallBack and the panel callbacks. closeApplication() is the single
 * teardown: it drops the data manager, clears all flags and tells the registered listener whether
 * the session ended or was stopped.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import app.summary.SummaryPanelHolder
import business.PanelCallback
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.CallSummaryService
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.retrymanager.RetryClient
import com.coloros.accessibilityassistant.retrymanager.RetryListener
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.WrapCallBack
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import ipc.call.CallSession
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 全局摘要卡片代理：一次全局（三方应用/会议）摘要的录音、识别、摘要生成和状态卡片的统一入口。
 * [com.coloros.accessibilityassistant.GlobalSummaryServiceProxy] 每个会话持有一个实例。
 */
@Keep
class GlobalSummaryCardProxyView : CallSession {

    /**
     * Set by the first startAudioRecordAndAsr() and kept until closeApplication(). Several getters
     * read null as meaning there is no session.
     */
    internal var callDataManager: GlobalCallDataManager? = null
        private set

    // 当前状态：录音识别中、准备中、摘要生成中
    private val isAsrProcess = AtomicBoolean(false)
    /**
     * isCallSummaryRunning ORs this flag with isAsrProcess, so recognition alone, summary alone or
     * both count as running.
     */
    private val isSummaryProcess = AtomicBoolean(false)
    private val isPrepareing = AtomicBoolean(false)
    /**
     * Set by setIsNeedNoticeSaveNoteSuccess() and cleared in closeApplication().
     */
    private val isNeedNoticeSaveNoteSuccess = AtomicBoolean(false)

    // 当前的一些状态需要通知到外部
    private var callSummaryListener: CallSummaryService.SummaryCallback? = null

    var currentSummaryInfo: GlobalSummaryInfo? = null
        private set

    override fun getCallId(): String? = currentSummaryInfo?.callId

    /**
     * Empty when no data manager is held.
     */
    val telCallId: String
        get() = callDataManager?.getAsrText() ?: ""

    val retryCall = AtomicBoolean(false)
    val isApplicationClosed = AtomicBoolean(false)
    val isFromOtherScene = AtomicBoolean(false)
    val isSummaryIsOnStop = AtomicBoolean(false)
    var isSummaryPanelShow: Boolean = false
    var retryClient: RetryClient? = null

    val globalUIStatus: GlobalSummaryStatusPresenter = GlobalSummaryStatusPresenter(this)

    val summaryPanelInteractCallback: PanelCallback = SummaryPanelCallback(this)

    val isCallSummaryRunning: Boolean
        get() = isAsrProcess.get() || isSummaryProcess.get()

    val isSummaryProcessRunning: Boolean
        get() = isSummaryProcess.get()

    val isOnlyGlobalAsrRunning: Boolean
        get() = isAsrProcess.get() && !isSummaryProcess.get()

    val isPreparingState: Boolean
        get() = isPrepareing.get()

    /**
     * Also true before any start and after closeApplication(). isCurrentSummaryFinish additionally
     * needs a held data manager.
     */
    val isSummaryFinish: Boolean
        get() = !isCallSummaryRunning

    /**
     * Recognition and summary have both ended while the card is still held.
     */
    val isCurrentSummaryFinish: Boolean
        get() = callDataManager != null && !isCallSummaryRunning

    /**
     * Needs both the panel shown and its onStop flag. summaryPanelDestroy() clears both.
     */
    val isSummaryPanelOnStop: Boolean
        get() = isSummaryPanelShow && isSummaryIsOnStop.get()

    val isSummaryFluidShowing: Boolean
        get() = SubtitleCardManager.instance.isSubtitleCardInited(callId)

    /**
     * The audio files of the session, which an ASR retry uploads.
     */
    val retryAsrPath: List<String>?
        get() = callDataManager?.getAsrResultList()

    /**
     * Used during an ASR retry. Progress goes to the card, and the recognized text is handed to
     * the data manager before clickRetrySummary() runs, so a successful ASR retry goes straight on
     * to regenerating the summary.
     */
    val retryAsrListener: RetryListener = object : RetryListener {
        override fun onRetryCountChanged(value: Int) {
            AppLog.debug(TAG, "onRetryCountChanged $value")
        }

        override fun onRetryProgress(current: Int, total: Int) {
            globalUIStatus.updateProcessValue(current, total)
        }

        override fun onRetryAsrResult(result: String) {
            callDataManager?.onAsrResult(result)
            clickRetrySummary()
        }
    }

    fun registerCallSummaryListener(listener: CallSummaryService.SummaryCallback?) {
        callSummaryListener = listener
    }

    fun setIsNeedNoticeSaveNoteSuccess() {
        isNeedNoticeSaveNoteSuccess.set(true)
    }

    fun setIsFromOtherScene() {
        isFromOtherScene.set(true)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        AppLog.debug(TAG, "onConfigurationChanged() newConfig:$newConfig")
    }

    fun closeCurrentPanelTask() {
        SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
    }

    fun checkIsMeetOrCallType(): Boolean = currentSummaryInfo?.isMeetAndCallType == true

    /**
     * With no data manager the state reads as 0, so no retry is needed. Any non-zero state asks
     * for one.
     */
    fun judgeIsNeedAsrRetry(): Boolean = (callDataManager?.getAsrState() ?: 0) != 0

    /**
     * 开始录音和语音识别；已在运行时不重新开始
     */
    fun startAudioRecordAndAsr(summaryInfo: GlobalSummaryInfo?) {
        AppLog.info(TAG, "startAudioRecordAndAsr info:${summaryInfo == null} running:$isCallSummaryRunning")
        // Null info, or a session that is already recognizing or summarizing, returns without
        // changes, so a second call cannot replace the current info.
        if (summaryInfo == null || isCallSummaryRunning) {
            return
        }
        // Preparing stays true until asrCallBack hears connect success or failure.
        isPrepareing.set(true)
        isAsrProcess.set(true)
        isSummaryProcess.set(false)
        isApplicationClosed.set(false)
        currentSummaryInfo = summaryInfo
        // Reuses a manager left from an earlier start. Because closeApplication() nulls the field,
        // the next session after a close gets a new one.
        val manager = callDataManager ?: GlobalCallDataManager(this).also { callDataManager = it }
        manager.setAsrListener(asrCallBack)
        // The listener hears init before startAsr() is asked to connect.
        callSummaryListener?.onSummaryInit(summaryInfo.callId)
        manager.startAsr(summaryInfo)
    }

    /**
     * 停止录音并生成摘要
     */
    fun startGenerateSummary(bundle: Bundle? = null) {
        AppLog.info(TAG, "startGenerateSummary isAsr:${isAsrProcess.get()} isSummary:${isSummaryProcess.get()}")
        // Proceeds only while recognition runs and no summary has begun. For example, asr=true and
        // summary=false proceeds, while a repeat call then finds summary=true and returns.
        if (isSummaryProcess.get() || !isAsrProcess.get()) {
            return
        }
        isSummaryProcess.set(true)
        globalUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
        callSummaryListener?.onSummaryStart(callId ?: "")
        // false marks a first generation; clickRetrySummary() passes true.
        callDataManager?.startGenerateSummary(false, currentSummaryInfo, bundle)
    }

    /**
     * 重新生成摘要
     */
    fun clickRetrySummary(bundle: Bundle? = null) {
        AppLog.info(TAG, "clickRetrySummary")
        // No state check here: each call sets the flags and asks the data manager again, even with
        // recognition already stopped.
        isSummaryProcess.set(true)
        retryCall.set(true)
        globalUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
        callDataManager?.startGenerateSummary(true, currentSummaryInfo, bundle)
    }

    /**
     * 流体云卡片上点击重试
     */
    fun fluClickRetry() {
        AppLog.info(TAG, "fluClickRetry")
        // A single client is created on first use and reused. onRetryBinderDied() drops it, so the
        // next tap builds a new one.
        if (retryClient == null) {
            retryClient = RetryClient()
        }
        retryClient?.startGlobalRetry(callId, this, null)
    }

    fun startAsrRetryUi() {
        // Puts the card into the generating state for the ASR retry. The summary itself is
        // requested later, when retryAsrListener gets the text.
        isSummaryProcess.set(true)
        globalUIStatus.sendSummaryGenerating(R.string.summary_state_geneating)
    }

    fun resetFluidFreezingEvent() {
        globalUIStatus.resetFluidFreezingEvent()
    }

    fun removeCallback() {
        globalUIStatus.removeInstallMsg()
    }

    /**
     * 停止摘要生成，已有内容存入便签
     */
    fun stopSummary(payload: Bundle?) {
        AppLog.info(TAG, "stopSummary ${payload != null}")
        // Recognition is paused first, then StopSummaryAction runs on this object.
        callDataManager?.pauseAsr()
        StopSummaryAction(this).invoke()
    }

    /**
     * The summary queue starts a queued summary by stopping its session.
     */
    override fun stop(extras: Bundle?) = stopSummary(extras)

    /**
     * The AI service died during an ASR retry: the retry client is dropped and the card leaves
     * the generating state.
     */
    fun onRetryBinderDied() {
        AppLog.info(TAG, "onRetryBinderDied")
        retryClient = null
        onSaveSummaryFail()
    }

    fun onSaveSummaryFail() {
        isSummaryProcess.set(false)
        callDataManager?.onSaveSummaryFail()
    }

    fun getSaveToNoteRes(hasAbstract: Boolean): Int {
        return if (hasAbstract) R.string.summary_save_to_note_summary_and_audio else R.string.summary_save_to_note_only_audio
    }

    fun formatCallNameTime(): String {
        val info = currentSummaryInfo
        // appName wins over callName. With neither, the name is empty.
        val name = info?.appName ?: info?.callName ?: ""
        val timeStr = CallUiStatus.getSummaryFormatTime(System.currentTimeMillis())
        // For example, the name Meeting passes "-Meeting" followed by the formatted time to
        // getSaveNameText(). An empty name fills the format string with an empty name and the
        // time.
        return if (name.isNotEmpty()) {
            SupportAppsUtil.getSaveNameText("-$name$timeStr")
        } else {
            AccessibilityApplication.getInstance().getString(R.string.format_third_name_time, "", timeStr)
        }
    }

    fun updateBasicInfoFromPanel(bundle: Bundle?) {
        // Only a callName string in the bundle changes the info. A null bundle, a missing key or
        // no current info leaves it as it is.
        bundle?.getString("callName")?.let { currentSummaryInfo?.callName = it }
    }

    fun jumpToSummarySuccessCard(isSummaryCard: Boolean = false) {
        AppLog.info(TAG, "jumpToSummarySuccessCard $isSummaryCard")
        callDataManager?.jumpToSummaryDetail()
        // Closes as finished, so the listener hears onSummaryEnd rather than onSummaryStop.
        closeApplication(true)
    }

    fun jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard: Boolean = false) {
        AppLog.info(TAG, "jumpToSummarySuccessCardByHasVoiceCard $isSummaryCard")
        callDataManager?.jumpToSummaryDetail()
        closeApplication(true)
    }

    fun summaryPanelDestroy(hideByOtherScene: Boolean, stopped: Boolean, isPendantShow: Boolean) {
        AppLog.info(TAG, "summaryPanelDestroy other:$hideByOtherScene stopped:$stopped pendant:$isPendantShow")
        // The panel flags are cleared on every destroy, before either early return.
        isSummaryPanelShow = false
        isSummaryIsOnStop.set(false)
        // A panel opened from another scene leaves the summary running.
        if (isFromOtherScene.getAndSet(false) || hideByOtherScene) {
            return
        }
        // Closes only when the panel was stopped, recognition and summary have both ended with the
        // manager still held, and no pendant shows. A stop while a summary is still generating
        // keeps the session.
        if (stopped && isCurrentSummaryFinish && !isPendantShow) {
            closeApplication(true)
        }
    }

    /**
     * 关闭全局摘要，通知监听方并释放数据
     * @param isEnd true 摘要流程结束，false 被中途停止
     */
    fun closeApplication(isEnd: Boolean = true) {
        AppLog.info(TAG, "closeApplication isEnd:$isEnd")
        // With no data manager held the close returns at once, so a second close sends no second
        // end or stop event.
        val manager = callDataManager ?: return
        // The id is taken from currentSummaryInfo, which this close does not clear.
        val id = callId ?: ""
        isApplicationClosed.set(true)
        globalUIStatus.removePendingMessages()
        globalUIStatus.removeFluidFreezingEvent()
        globalUIStatus.stopCardService()
        // The field is nulled before destroy() runs, so getters read no session during the
        // teardown.
        callDataManager = null
        manager.destroy()
        isAsrProcess.set(false)
        isSummaryProcess.set(false)
        isPrepareing.set(false)
        isNeedNoticeSaveNoteSuccess.set(false)
        if (isEnd) {
            callSummaryListener?.onSummaryEnd(id)
        } else {
            callSummaryListener?.onSummaryStop(id)
        }
    }

    /**
     * 语音识别和摘要流程的回调
     */
    private val asrCallBack: WrapCallBack = object : WrapCallBack() {
        // Only a callState of CALL_STATE_ACTIVE counts as active. Any other state, or no info,
        // counts as inactive.
        override fun isCallActive(): Boolean = currentSummaryInfo?.callState == CALL_STATE_ACTIVE

        override fun shouldShowAudioPermission(): Boolean {
            // True while the record-audio permission is not granted.
            return ContextCompat.checkSelfPermission(AccessibilityApplication.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
        }

        override fun onAsrConnectSuccess(callId: Boolean, message: Boolean, length: Int): Boolean {
            isPrepareing.set(false)
            // The Boolean parameter named callId shadows the property, hence the qualified
            // receiver. Returns the listener's answer, or false when none is registered.
            return callSummaryListener?.onAudioRecordStart(this@GlobalSummaryCardProxyView.callId ?: "") ?: false
        }

        override fun onAsrConnectFailed(callId: Boolean, message: Boolean, length: Int) {
            isPrepareing.set(false)
            callSummaryListener?.onSummaryInterrupt(this@GlobalSummaryCardProxyView.callId ?: "")
            // A failed connect interrupts and then closes as stopped, so the listener hears
            // onSummaryInterrupt and then onSummaryStop.
            closeApplication(false)
        }

        override fun onAsrConnectDied(isCallEnded: Boolean, callData: Boolean, errorCode: Int) {
            // Here callId is the property, since no parameter shadows it. The session is reported
            // as interrupted but is not closed.
            callSummaryListener?.onSummaryInterrupt(callId ?: "")
        }

        override fun onAsrLongTimeNoContent() {
            callSummaryListener?.onAsrLongTimeNoContent(callId ?: "")
        }
    }

    companion object {
        private const val TAG = "GlobalSummaryCardProxyView"
        private const val CALL_STATE_ACTIVE = 1
    }
}
