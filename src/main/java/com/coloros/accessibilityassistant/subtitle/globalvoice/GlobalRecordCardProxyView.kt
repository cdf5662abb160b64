/*
 * Runs one global recording session as a CallSession. startAudioRecordAndAsr creates a
 * GlobalRecordDataManager, installs a GlobalRecordBase listener and starts ASR. stopRecord or
 * directSaveAudioFile then starts saving, and closeApplication or closeInnerApplication tears the
 * session down on the pool thread. Three AtomicBooleans track the phase: isAsrProcess is set at
 * start, isSaveFileProcess when saving begins, and isPrepareingState until ASR connects or the
 * permission dialog is answered; both close paths clear all three. Phase changes go to the
 * registered RecordStateListener and are shown through GlobalRecordUIStatus.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.GlobalRecordServiceProxy
import com.coloros.accessibilityassistant.GlobalSubtitleQueueManager
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryInfo
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.PermissionCompat
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.utils.SupportAppsUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.widget.AudioPermissionDialog
import ipc.call.CallSession
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import card.CardInterface
import card.CardManager
import errorcode.ErrorCodeHelper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
class GlobalRecordCardProxyView() : CallSession {
    /**
     * Created lazily by startAudioRecordAndAsr and set to null at the start of either close path,
     * so null means no session or one already closing; other classes can read it but not assign
     * it.
     */
    var callDataManager: GlobalRecordDataManager? = null
        private set

    //  当前状态：IsRecordingState IsPrepareingState、IsSummaryState
    private var isAsrProcess = AtomicBoolean(false)
    /**
     * True from the moment stopRecord or directSaveAudioFile starts saving until a close path
     * resets it; while set, start, stop and direct save all return early.
     */
    private var isSaveFileProcess = AtomicBoolean(false)
    /**
     * True from a passing startAudioRecordAndAsr until ASR connects, the permission dialog is
     * answered or dismissed, or the session closes.
     */
    private var isPrepareingState = AtomicBoolean(false)
    /**
     * Written only by checkIfStartSummary and read only by getCallId; the close paths never clear
     * it, so getCallId keeps the last started callId.
     */
    private var mCurrentCallSummaryInfo: GlobalSummaryInfo? = null

    // 当前的一些状态需要通知到外部
    private var callSummaryListener: GlobalRecordServiceProxy.RecordStateListener? = null

    /**
     * Built with this instance so the UI status helper can reach the session.
     */
    private var recordUiStatus: GlobalRecordUIStatus = GlobalRecordUIStatus(this)

    // 录音权限对话框
    private var permissionDialog: AudioPermissionDialog? = null
    /**
     * Set by directSaveAudioFile while ASR runs; while true, closeApplication hands off to
     * closeInnerApplication, which resets it.
     */
    private val isInnerFinish: AtomicBoolean = AtomicBoolean(false)
    /**
     * Set when the recorder reports an error, checked in onAsrStop to skip the normal saved state,
     * and cleared by showRecordErrorState after DELAY_RECORD_SAVE_TIME.
     */
    private val isInnerErrorFinish: AtomicBoolean = AtomicBoolean(false)

    companion object {
        private const val TAG = "GlobalRecordCardProxyView"
        // Delay in milliseconds before stopRecord shows the saving text.
        private const val DELAY_300MS: Long = 300
        private const val RECORD_SUCCESS = 0x02
        // Delay in milliseconds before the final saved or error state is shown after recording
        // ends.
        private const val DELAY_RECORD_SAVE_TIME: Long = 1800


        // Uses the same "SubtitleService" key as addProtection, so it undoes that registration;
        // both close paths call it.
        fun removeProtection() {
            SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast("SubtitleService")
            AppLog.debug(TAG, "removeProtect()")
        }

        fun addProtection() {
            SelfProtectMonitor.registerSelfProtectAlarmBroadCast("SubtitleService")
            AppLog.debug(TAG, "selfProtect()")
        }

    }

    /**
     *
     * 检查是否需要开启摘要
     * @return  true:可以开启摘要
     *          false:不可以开启摘要
     *
     */
    private fun checkIfStartSummary(callSummaryInfo: GlobalSummaryInfo?): Boolean {
        // Always returns true, so the isForce check in startAudioRecordAndAsr never rejects; the
        // call's real effect is storing the info for getCallId, null included.
        mCurrentCallSummaryInfo = callSummaryInfo
        return true
    }

    /**
     * 获取联系人名字
     */
    private fun getContactName(): String {
        return callDataManager?.getSummaryInfo()?.callName ?: ""
    }

    /**
     * 获取录制结束时间
     * @return 结束时间
     */
    private fun getEndDuration(): Long {
        // Falls back to 0 when there is no manager, processor or work manager.
        return callDataManager?.getAsrProcessor()?.workManager?.endDuration ?: 0
    }

    /**
     * 获取录制开始时间
     * @return 开始时间
     */
    private fun getStartTime(): Long {
        // Falls back to the current time, so formatCallNameTime still gets a timestamp without a
        // running processor.
        return callDataManager?.getAsrProcessor()?.workManager?.startWallTime ?: System.currentTimeMillis()
    }

    /**
     * 打印全局摘要日志
     * @param message 日志内容
     */
    private fun printLog(message: String) {
        val callId = callDataManager?.getSummaryInfo()?.callId ?: ""
        val uuid = callDataManager?.getSummaryInfo()?.callUuid ?: ""
        // callId and uuid become empty strings when no manager or summary info exists.
        SummaryDataTrackReporter.reportLogEvent("0", callId, uuid, "", "GlobalRecordCardProxyView $message")
    }

    /**
     * 显示权限对话框[AudioPermissionDialog.showDialog]
     */
    private fun showAudioPermissionEx() {
        // Dismissing first keeps a single dialog; onConfigurationChanged relies on this to rebuild
        // the dialog without stacking.
        permissionDialog?.dismissDialog()
        permissionDialog = AudioPermissionDialog(AccessibilityApplication.getInstance(), object : AudioPermissionDialog.AudioPermissionCallback {
            override fun onResult(isOpenSettings: Boolean) {
                // Any answer counts as an interruption and clears preparing; choosing settings
                // also opens the app permission page before the service callback is told.
                callSummaryListener?.onRecordInterrupt(callDataManager?.getSummaryInfo()?.callId ?: "")
                isPrepareingState.set(false)
                if (isOpenSettings) {
                    PermissionCompat.openAppPermissions(AccessibilityApplication.getInstance())
                }
                val subtitleCallback = SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?
                subtitleCallback?.onPermissionResult(AccessibilityApplication.getInstance())
            }
        })
        permissionDialog?.showDialog(true)
    }

    /**
     * 关闭录音流程，走完统一的closeApplication
     * @param isRealExitApp 是否彻底退出悬浮窗
     */
    fun closeApplication(isRealExitApp: Boolean = true) {
        val callId = callDataManager?.getSummaryInfo()?.callId ?: ""
        AppLog.info(TAG, "closeApplication(), callId = $callId")
        // callDataManager is cleared before teardown is queued, so a second close finds it null and
        // returns, and listeners and cleanup fire at most once per session.
        val manager = callDataManager
        if (manager == null) {
            AppLog.debug(TAG,"closeApplication(), reject, callId = $callId")
            return
        }
        // An inner finish takes over the whole teardown, and isRealExitApp is ignored on that
        // path.
        if (isInnerFinish.get()) {
            closeInnerApplication()
            return
        }
        // Cleared before anything is queued, so a repeated or concurrent close sees null and
        // returns.
        callDataManager = null
        ThreadUtils.postToMain {
            recordUiStatus.removeCloseMessage()
        }
        ThreadUtils.executeOnPool {
            SubtitleCardManager.instance.onGlobalRecordClosed(callId)

            callSummaryListener?.onCardEnd(callId)
            // onRecordStop is only reported when the floating window stays, that is, when
            // isRealExitApp is false.
            if (!isRealExitApp) {
                callSummaryListener?.onRecordStop(callId)
            }
            AppLog.debug(TAG, "closeApplication(), isRealExitApp:$isRealExitApp, callId = $callId")
            // 销毁之前取出的数据
            manager.destroy()
            // RTASR engines are reset only if no other recording for a different callId runs and
            // neither global summary nor global subtitle is active.
            if (!(GlobalRecordServiceProxy.getInstance().isOtherRecordRunning(callId))) {
                // 只有在其他录制没有依赖RTASR的时候才能关闭RTASR
                if (!ApplicationMutualExclusionControl.isGlobalSummaryRunning(true, null) && !ApplicationMutualExclusionControl.isGlobalSubtitleOpen(true, null)) {
                    AppLog.debug(TAG,"clear rtasr")
                    TranslateClients.getTranslateEngine().clearMap("RtAsrEngineMap")
                    TranslateClients.getTranslateEngine().resetAllEngines()
                }
            }
            isAsrProcess.set(false)
            isSaveFileProcess.set(false)
            isPrepareingState.set(false)

            GlobalSubtitleQueueManager.removeRecord(callId)
            // 解除保活
            removeProtection()

            // 判断可否执行关闭卡片操作
            GlobalDelayTaskManager.checkAndInvokeDelayTask(GlobalDelayTaskManager.DelayTaskType.CLOSE_ALL, {
                !ApplicationMutualExclusionControl.isRunning(null, null, null)
            })
            val proxy: CardInterface? = CardManager.getInstance().getCardInterface()
            proxy?.notifyCardClose(2)
        }
    }

    /**
     * Unlike closeApplication, this path reads callId from the manager on the pool thread, calls
     * destroyAll, always reports onRecordStop and clears isInnerFinish; it skips the RTASR reset,
     * the queue removal, the delayed task and the card notification.
     */
    private fun closeInnerApplication() {
        val manager = callDataManager
        if (manager == null) {
            AppLog.debug(TAG,"closeInnerApplication() reject")
            return
        }
        callDataManager = null
        ThreadUtils.postToMain {
            recordUiStatus.removeCloseMessage()
        }
        ThreadUtils.executeOnPool {
            val callId = manager.getSummaryInfo()?.callId ?: ""
            SubtitleCardManager.instance.onGlobalRecordClosed(callId)
            callSummaryListener?.onCardEnd(callId)
            callSummaryListener?.onRecordStop(callId)
            manager.destroyAll()
            isAsrProcess.set(false)
            isSaveFileProcess.set(false)
            isPrepareingState.set(false)
            isInnerFinish.set(false)
            // 解除保活
            removeProtection()
            AppLog.debug(TAG,"closeInnerApplication()")
        }
    }

    /**
     * 关闭权限对话框
     */
    fun closeMutexDialog() {
        AppLog.debug(TAG, "closeMutexDialog()")
        // Preparing is cleared only if a dialog was actually showing.
        if (permissionDialog?.isDialogShowing() == true) {
            permissionDialog?.dismissDialog()
            isPrepareingState.set(false)
            AppLog.debug(TAG,"closeDialog() permissionDialog")
        }
    }

    /**
     * 直接保存录音文件
     */
    fun directSaveAudioFile() {
        // Rejected while the permission dialog is open, as stopRecord is.
        if (permissionDialog?.isDialogShowing() == true) {
            AppLog.info(TAG,"directSaveAudioFile(),no audio permission")
            return
        }
        printLog("directSaveAudioFile isAsr:${isAsrProcess.get()} isSummary:${isSaveFileProcess.get()}")
        AppLog.debug(TAG,"directSaveAudioFile()")
        if (isSaveFileProcess.get()) {
            AppLog.debug(TAG,"directSaveAudioFile(),isSummaryProcess doing摘要生成中，不能频繁调用")
            return
        }
        // Only reached with isSaveFileProcess false, so this reduces to whether ASR is active;
        // otherwise nothing is running.
        if (!isSaveFileProcess.get() && isAsrProcess.get()) {  // 语音识别doing，摘要生成并未在进行
            AppLog.debug(TAG,"directSaveAudioFile(),isAsrProcess doing isSummaryProcess no")
            // 设置关闭标识，需要等录音完成
            isInnerFinish.set(true)
            isSaveFileProcess.set(true)
            ThreadUtils.executeOnPool {
                // Shown at once from the pool thread, unlike stopRecord, which waits DELAY_300MS
                // on the main thread.
                recordUiStatus.sendRecordSaving(R.string.fluid_saving)
            }
            // Passes null summary info, while stopRecord forwards the caller's info.
            callDataManager?.startSaveAudio(false, null)

            callDataManager?.getSummaryInfo()?.let { summaryInfo ->
                SummaryDataTrackReporter.reportEventClickFunctionBtnEnd("1", summaryInfo.callPackageName ?: "com.coloros.accessibilityassistant", getEndDuration(), false)
            }
        } else {
            AppLog.debug(TAG,"directSaveAudioFile(), has ended")
        }
    }

    /**
     * With a non-empty single-mode name "A" and formatted time T, the result is
     * getSaveNameText("-A" + T); otherwise the format_third_name_time string is filled with the
     * contact name, empty when unknown, and T.
     */
    fun formatCallNameTime(): String {
        val groupChatName: String? = callDataManager?.getSummaryInfo()?.getSingleModeName()
        val timeStr: String = CallUiStatus.getSummaryFormatTime(getStartTime())
        return if (groupChatName != null && groupChatName.isNotEmpty()) {
            SupportAppsUtil.getSaveNameText("-$groupChatName$timeStr")
        } else {
            AccessibilityApplication.getInstance().getString(R.string.format_third_name_time, getContactName(), timeStr)
        }
    }

    /**
     * Read from the info stored at the last start attempt, not from callDataManager, so it can be
     * non-null after close.
     */
    override fun getCallId(): String? {
        return mCurrentCallSummaryInfo?.callId
    }

    /**
     * 获取摘要信息([GlobalSummaryInfo])
     */
    fun getCurrentSummaryInfo(): GlobalSummaryInfo? {
        return callDataManager?.getSummaryInfo()
    }

    /**
     * 判断录音是否在运行
     */
    fun isGlobalRecordRunning(): Boolean {
        AppLog.debug(TAG, "isAsrProcess.get():${isAsrProcess.get()}")
        AppLog.debug(TAG, "isSummaryProcess.get():${isSaveFileProcess.get()}")
        // True during both the ASR phase and the saving phase.
        return isAsrProcess.get() || isSaveFileProcess.get()
    }

    /**
     * 判断录音是否在准备中
     */
    fun isPreparingState(): Boolean {
        return isPrepareingState.get()
    }

    /**
     * 判断录音是否在进行中
     */
    fun isRecording(): Boolean {
        // Saving takes priority, so a session that is still recognising but already saving reports
        // false; the preparing phase reports true because isAsrProcess is already set.
        if (isSaveFileProcess.get()) {
            // 摘要生成中
            return false
        } else if (isAsrProcess.get()) {
            // 语音识别doing，摘要生成并未在进行
            return true
        }
        // 结束
        return false
    }

    /**
     * 判断录音保存是否在运行
     */
    fun isSaveFileProcessRunning(): Boolean {
        return isSaveFileProcess.get()
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        AppLog.debug(TAG,"onConfigurationChanged() newConfig:$newConfig")
        // Rebuilt on configuration change so the showing dialog is recreated for the new
        // configuration.
        if (permissionDialog?.isDialogShowing() == true) {
            showAudioPermissionEx()
        }
    }

    fun registerCallSummaryListener(listener: GlobalRecordServiceProxy.RecordStateListener?) {
        AppLog.debug(TAG,"registerCallSummaryListener() listener:$listener")
        // Only one listener is held; registering another replaces it.
        callSummaryListener = listener
    }

    /**
     * 开始录音和语音识别
     * @param callSummaryInfo 开启录音信息
     * @param isForce 是否强制启动录音，默认false
     */
    fun startAudioRecordAndAsr(callSummaryInfo: GlobalSummaryInfo?, isForce: Boolean = false) {
        // Preparing is set once the checks pass; it is cleared when ASR connects, when the permission
        // dialog returns, or on close.
        if (!checkIfStartSummary(callSummaryInfo) && !isForce) {
            AppLog.debug(TAG,"cannot start audio")
            return
        }
        // Empty defaults apply only when the info is null, which is logged and rejected just
        // below.
        var callId = callSummaryInfo?.callId ?: ""
        var uuid = callSummaryInfo?.callUuid ?: ""
        SummaryDataTrackReporter.reportLogEvent("0", callId, uuid, "", "GlobalRecordCardProxyView info:${callSummaryInfo == null} isAsr:${isAsrProcess.get()} isSummary:${isSaveFileProcess.get()}")
        // mCurrentCallSummaryInfo has already been set to null by checkIfStartSummary at this
        // point.
        if (callSummaryInfo == null) {
            AppLog.debug(TAG, "startAudioRecordAndAsr callSummaryInfo == null")
            return
        }
        AppLog.debug(TAG,"startAudioRecordAndAsr ${callSummaryInfo.callUuid}")
        // Together with the ASR check, this allows one session at a time: a new start is refused
        // until a close path resets the flags.
        if (isSaveFileProcess.get()) {
            AppLog.debug(TAG,"startAudioRecordAndAsr isSummaryProcess doing")
            return
        }
        if (isAsrProcess.get()) {
            AppLog.debug(TAG,"startAudioRecordAndAsr isAsrProcess doing")
            return
        }
        // Both flags are set before startAsr, so a repeated start issued while connecting is
        // rejected.
        isPrepareingState.set(true)
        isAsrProcess.set(true)
        // An existing manager is reused; both close paths null it, so the next session gets a
        // fresh one.
        if (callDataManager == null) {
            callDataManager = GlobalRecordDataManager(this)
        }
        AppLog.debug(TAG,"startAudioRecordAndAsr")
        // A new listener is installed on every accepted start and captures this call's summary
        // info.
        callDataManager?.setRecordListener(object : GlobalRecordBase() {
            // Summary generation is switched off for this recording.
            override fun isSummaryEnabled(): Boolean {
                return false
            }

            // A recording error marks the session, saves what exists through directSaveAudioFile,
            // and shows the error state DELAY_RECORD_SAVE_TIME later; the save happens only if ASR
            // is still active and not already saving.
            override fun onRecordStatus(isPermission: Boolean, errCode: Int) {
                AppLog.debug(TAG,"recordError")
                // 合并，下次录音时不能直接录制
                isInnerErrorFinish.set(true)
                directSaveAudioFile()
                ThreadUtils.postToMainDelayed(DELAY_RECORD_SAVE_TIME) {
                    showRecordErrorState(errCode)
                }
            }

            // Returns the listener's answer, or false with no listener registered.
            override fun onAsrConnectSuccess(isFirst: Boolean, enable: Boolean, channel: Int): Boolean {
                super.onAsrConnectSuccess(isFirst, enable, channel)
                AppLog.debug(TAG,"asrConnectSuccess")
                isPrepareingState.set(false)
                val isWin = callSummaryListener?.onAudioRecordStart(callSummaryInfo.callId) ?: false
                AppLog.debug(TAG,"asrConnectSuccess callSummaryListener = $callSummaryListener")
                printLog("asrConnectSuccess")
                return isWin
            }

            override fun isCallActive(): Boolean {
                // Returns the listener's shouldIgnoreRecord result for this call, or true with no
                // listener.
                return callSummaryListener?.shouldIgnoreRecord(callSummaryInfo.callId) ?: true
            }

            override fun onRecordStart() {
                super.onRecordStart()
                AppLog.debug(TAG,"recordStart")
                callSummaryListener?.onRecordStart(callSummaryInfo.callId)
            }

            override fun onAsrStop() {
                super.onAsrStop()
                AppLog.debug(TAG,"recordEnd, callId = ${callSummaryInfo.callId}")

                // onRecordEnd goes out before the error check, so the listener hears it even after
                // a recording error.
                callSummaryListener?.onRecordEnd(callSummaryInfo.callId)
                if (isInnerErrorFinish.get()) {
                    // 合并，之前发生过录音错误，这次录音不生效，直接return
                    AppLog.info(TAG,"recordEnd reject")
                    return
                }
                // For an error-free end, the saved state appears DELAY_RECORD_SAVE_TIME later on
                // the main thread.
                ThreadUtils.postToMainDelayed(DELAY_RECORD_SAVE_TIME) {
                    showSaveRecordState()
                }
            }

            override fun showAudioPermission() {
                super.showAudioPermission()
                AppLog.debug(TAG,"showAudioPermission")
                showAudioPermissionEx()
            }
            /**
             * 显示录音保存状态
             */
            fun showSaveRecordState() {
                // Shows the saved text with no second message.
                recordUiStatus.onRecordSaveSuccess(R.string.fluid_save_record, 0, 0)
            }

            /**
             * 显示录音执行的错误状态
             */
            private fun showRecordErrorState(errorCode: Int) {
                // Clearing the flag here lets a later recording show the normal saved state; an
                // occupied channel selects its own message, and any other code shows the network
                // or server error.
                isInnerErrorFinish.set(false) // 合并，重置状态
                if (ErrorCodeHelper.isChannelOccupied(errorCode)) {
                    recordUiStatus.onRecordSaveSuccess(R.string.fluid_save_record, R.string.voice_channel_occupied, 0)
                } else {
                    recordUiStatus.onRecordSaveSuccess(R.string.fluid_save_record, R.string.summary_net_server_error, 0)
                }
            }
        })
        callDataManager?.startAsr(callSummaryInfo)
    }

    override fun stop(bundle: Bundle?) {
        // A null bundle becomes null summary info, which is passed on to startSaveAudio.
        stopRecord(if (bundle != null) GlobalSummaryInfo.fromBundle(bundle) else null)
    }

    /**
     * 停止全局录音并生成摘要
     * @param callSummaryInfo 摘要信息
     */
    fun stopRecord(callSummaryInfo: GlobalSummaryInfo?) {
        // Rejected while the permission dialog waits for an answer.
        if (permissionDialog?.isDialogShowing() == true) {
            AppLog.info(TAG,"stopRecord(), no audio permission")
            return
        }
        printLog("stopRecord isAsr:${isAsrProcess.get()} isSummary:${isSaveFileProcess.get()}")
        AppLog.debug(TAG,"startGenerateSummary()")
        if (isSaveFileProcess.get()) {
            AppLog.debug(TAG,"stopRecord(),isSummaryProcess doing摘要生成中，不能频繁调用")
            return
        }
        if (!isSaveFileProcess.get() && isAsrProcess.get()) {  // 语音识别doing，摘要生成并未在进行
            // Only the saving text is delayed; the flag and the save request below run at once.
            ThreadUtils.postToMainDelayed(DELAY_300MS) {  // 延时300ms后显示保存中
                recordUiStatus.sendRecordSaving(R.string.fluid_saving)
            }
            AppLog.debug(TAG,"stopRecord(),isAsrProcess doing isSummaryProcess no")
            isSaveFileProcess.set(true)
            // Forwards the caller's summary info, unlike directSaveAudioFile.
            callDataManager?.startSaveAudio(false, callSummaryInfo)
            callDataManager?.getSummaryInfo()?.let { summaryInfo ->
                SummaryDataTrackReporter.reportEventClickFunctionBtnEnd("1", summaryInfo.callPackageName ?: "com.coloros.accessibilityassistant", getEndDuration(), true)
            }
        } else {
            AppLog.debug(TAG,"stopRecord(), has ended")
        }
    }

    /**
     * 反注册录音状态监听器
     */
    fun unRegisterCallSummaryListener() {
        AppLog.debug(TAG,"unRegisterCallSummaryListener()")
        // Later callbacks become no-ops through the safe calls, and isCallActive then defaults to
        // true.
        callSummaryListener = null
    }
}
