/*
 * Turns taps on the floating card's summary, record and subtitle buttons into start or stop
 * requests on service binders, and turns the services' status events back into UI callbacks. A
 * start passes a per-key click throttle, then a call-mode and smart-voice gate, then an
 * audio-permission request. Work then moves to a pool thread for preparation and is posted back to
 * the main thread, where startCallSummary, startRecord or startSubtitle registers a fresh listener
 * and starts the service. Each feature keeps its last status in its own field, and a stop click
 * writes 4 there before the service reports, so the service's own 4 does not fire the callback
 * again. Audio-mode observers close the subtitle service when the device enters a call mode, and
 * sendAutoCloseAll with addCloseAllTask ends the running features together.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import com.coloros.accessibilityassistant.aikit.common.utils.StatusBarUtil
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.AudioModeState.Companion.registerObserver
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.AudioModeState.Companion.unRegisterObserver
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.RemoteException
import androidx.lifecycle.Observer
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.AudioStreamClassifier
import com.coloros.accessibilityassistant.base.BasePrivateActivity
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.OfflineModelRepository
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalBusinessCacheManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalDelayTaskManager
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.GlobalRecordKey
import com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache.RecordCacheType
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.AudioPermissionHelper
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ForegroundActivity
import com.coloros.accessibilityassistant.utils.InstallNoteDialog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils
import com.coloros.accessibilityassistant.widget.AgreementDialogController
import com.oplus.summary.IGlobalRecordBinder
import com.oplus.summary.IGlobalRecordListener
import com.oplus.summary.IGlobalSubtitleBinder
import com.oplus.summary.IGlobalSubtitleListener
import com.oplus.summary.IGlobalSummaryBinder
import com.oplus.summary.IGlobalSummaryListener
import business.BusinessServiceLocator
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import app.summary.SummaryPanelHolder
import subtitle.ExitListener
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter

class CombineGlobalUIControl {

    /**
     * A SYNCHRONIZED lazy builds only one instance even when first accessed from several threads,
     * so every click path and listener shares the same status fields and binders.
     */
    companion object {
        val instance: CombineGlobalUIControl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CombineGlobalUIControl()
        }
    }

    /**
     * The binders are looked up once in init and held in vals. A binder that is null at
     * construction stays null for the life of the singleton, and every ?. call on it is skipped.
     */
    private val summaryBinder: IGlobalSummaryBinder.Stub?
    private val recordBinder: IGlobalRecordBinder.Stub?
    private val subtitleBinder: IGlobalSubtitleBinder.Stub?

    private var summaryStatus = -1
    /**
     * These status fields, with summaryStatus above, hold the last state each feature reported.
     * Each start resets its field to -1, and a stop click sets it to 4 ahead of the service's own
     * stop event.
     */
    private var recordStatus = -1
    private var subtitleStatus = -1
    /**
     * Created on demand by getOrCreateWidget and read by onConfigurationChanged; it is reset and
     * set to null when the summary listener receives status 4.
     */
    private var dialogController: AgreementDialogController? = null

    init {
        summaryBinder = BusinessServiceLocator.getInstance().binderSet?.getSummaryBinder()
        recordBinder = BusinessServiceLocator.getInstance().binderSet?.getRecordBinder()
        // The as ExitListener? cast throws during construction if the UI interface is non-null but
        // of another type; a null interface leaves subtitleBinder null.
        subtitleBinder = (SubtitleImplRouter.instance.getUiInterface() as ExitListener?)?.getBinder()
    }

    /**
     * callBack gets 1 or 0 from closeSubtitleSelf's boolean result. If the service interface is
     * null, callBack is never called, yet the binder set is still told to stopSelf.
     */
    fun exitApp(callBack: (Int) -> Unit) {
        // Each entry point uses its own throttle key, so a rapid repeat of one action is dropped
        // without blocking the other buttons.
        if (ClickThrottle.isKeyBlocked("exitApp")) {
            AppLog.debug(TAG, "call isDuplicateClick")
            return
        }
        SummaryDataTrackReporter.reportEventClickFluidCloseBtn()
        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)
            ?.closeSubtitleSelf(AccessibilityApplication.getInstance(), true) { callBack(if (it) 1 else 0) }

        BusinessServiceLocator.getInstance().binderSet?.stopSelf(AccessibilityApplication.getInstance())
    }

    /**
     * Stopping needs both the caller's isRunning and the exclusion control to agree; if either is
     * false the click is handled as a start. A stop sets recordStatus to 4 and reports 4 at once,
     * which makes the listener skip the callback when the service later sends its own 4.
     */
    fun onClickRecordBtn(isRunning: Boolean, extra: Bundle?, callBack: (Any) -> Unit) {
        AppLog.debug(TAG, "onClickRecordBtn, extra null is ${extra == null}")
        if (ClickThrottle.isKeyBlocked("onClickRecordBtn")) {
            AppLog.debug(TAG, "call isDuplicateClick")
            return
        }
        if (isRunning && ApplicationMutualExclusionControl.isGlobalRecordRunning(false, null)) {
            recordBinder?.stopRecord(extra)
            recordStatus = 4
            callBack.invoke(4)
        } else {
            // A start is refused with a toast while the current audio mode is a call mode, and is
            // only logged when smart voice is not supported.
            if (AudioModeState.isInCallMode(AudioModeState.currentMode())) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.in_call_and_try_later,
                    R.drawable.global_logo
                )
            } else if (!SmartVoiceDataManger.checkIsSupportSmartVoice()) {
                AppLog.info(TAG, "onClickRecordBtn, not support smart voice")
            } else {
                AudioPermissionHelper.requestAudioPermission {
                    if (it) {
                        // The audio-info lookup runs on the pool thread, and startRecord is posted
                        // back to the main thread. A non-null extra is used as is instead of the
                        // looked-up info.
                        ThreadUtils.executeOnPool {
                            val info = extra ?: CallEntranceData.getCurrentRecordAudioInfo()
                            ThreadUtils.postToMainDelayed {
                                startRecord(info, callBack)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same running check as the record button, but a stop goes through closeSubtitleView
     * with the caller's extra. subtitleStatus is not touched here, so the service's 4 event is
     * what reports the stop.
     */
    fun onClickSubtitleBtn(isRunning: Boolean, extra: Bundle?, callBack: (Any) -> Unit) {
        AppLog.debug(TAG, "onClickSubtitleBtn, extra null is ${extra == null}")
        if (ClickThrottle.isKeyBlocked("onClickSubtitleBtn")) {
            AppLog.warn(TAG, "onClickSubtitleBtn: call isDuplicateClick")
            return
        }
        if (isRunning && ApplicationMutualExclusionControl.isGlobalSubtitleOpen(false, null)) {
            closeSubtitleView(extra)
        } else {
            startSubtitleFlow(extra, callBack)
        }
    }

    fun onClickSummaryBtn(isRunning: Boolean, extra: Bundle?, callBack: (Any) -> Unit) {
        AppLog.debug(TAG, "onClickSummaryBtn, extra null is ${extra == null}")
        if (ClickThrottle.isKeyBlocked("onClickSummaryBtn")) {
            AppLog.debug(TAG, "call isDuplicateClick")
            return
        }
        // A stop mirrors the record button: summaryStatus becomes 4 and the callback gets 4 before
        // the service answers.
        if (isRunning && ApplicationMutualExclusionControl.isGlobalSummaryRunning(false, null)) {
            summaryBinder?.stopCallSummary(extra)
            summaryStatus = 4
            callBack.invoke(4)
        } else if (AudioModeState.isInCallMode(AudioModeState.currentMode())) {
            ViewAnimUtils.showMessageByIdWithDuration(
                R.string.in_call_and_try_later,
                R.drawable.global_logo
            )
            // Unlike the record and subtitle paths, the summary call-mode refusal also collapses
            // the status-bar panels.
            StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
        } else if (!SmartVoiceDataManger.checkIsSupportSmartVoice()) {
            AppLog.info(TAG, "onClickSummaryBtn, not support smart voice")
        } else {
            // The snapshot is taken once and reused for the panel checks below and for the mutex
            // dialog, so both act on the same state even if it changes meanwhile.
            val exclusionBeforSum =
                ApplicationMutualExclusionControl.buildStateExcludingSubtitle(true)
            // When the binder set is null, this whole panel block is skipped and the flow goes
            // straight to the mutex and install checks.
            BusinessServiceLocator.getInstance().binderSet?.let {
                // If a writer or article panel is open and the binder set's panel check passes,
                // the panel is stopped and permission is requested right away, returning before
                // any mutex dialog.
                if ((exclusionBeforSum.summaryWriterOpen || exclusionBeforSum
                        .summaryArticleOpen) && it.checkSummaryPanelOnStop()
                ) {
                    SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
                    requestSummaryPermission(extra, callBack)
                    return
                } else if (exclusionBeforSum.summaryOpen) {
                    if (!KitRunningTimeManager.getIsExitSummaryWithoutSave() && it.checkSummaryPanelOnStop()) {
                        AppLog.info(
                            TAG,
                            "onClickSummaryBtn, close and save"
                        )
                        val summaryPanel =
                            SummaryPanelHolder.getInstance().panel
                        summaryPanel?.setSummaryExitWithoutSave(false)
                        SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
                        requestSummaryPermission(extra, callBack)
                        return
                    } else if (KitRunningTimeManager.getIsExitSummaryWithoutSave() || !it.checkSummaryPanelOnStop()) {
                        AppLog.info(TAG, "onClickSummaryBtn, not save")
                        SummaryPanelHolder.getInstance().panel
                            ?.setSummaryExitWithoutSave(true)
                    }
                }
            }

            // If the snapshot has anything open, the mutex dialog is shown. If nothing is open and
            // the notes app is missing, the install dialog is shown. Only when nothing is open and
            // notes is installed does the permission request start directly. Both dialogs are
            // posted to the main thread.
            if (exclusionBeforSum.isAnyOpen()) {
                ThreadUtils.postToMainDelayed {
                    showSummaryWidget(extra, callBack, exclusionBeforSum)
                }
            } else if (!NoteUtils.isNoteInstalled(AccessibilityApplication.getInstance())) {
                AppLog.warn(TAG, "startSummaryIntercept no Install")
                ThreadUtils.postToMainDelayed {
                    showInstallNote()
                }
            } else {
                requestSummaryPermission(extra, callBack)
            }
        }
    }

    /**
     * Forwards the new configuration to the summary binder. If the controller still holds a
     * callback stored by showSummaryWidget, it calls requestAgreement again with true, and
     * agreeing resumes requestSummaryPermission with the stored extras and that callback.
     */
    @Throws(RemoteException::class)
    fun onConfigurationChanged(newConfig: Configuration) {
        summaryBinder?.onConfigurationChange(newConfig)
        dialogController?.callback?.let {
            dialogController?.requestAgreement(true, agreeMethod = {
                requestSummaryPermission(dialogController?.extras, it)
            })
        }
    }

    fun updateSubtitleLanguage(text: Array<String>) {
        // A no-op when the subtitle binder was null at construction.
        subtitleBinder?.updateSubtitleLanguage(text)
    }

    /**
     * 获取字幕状态
     *
     * @return 字幕状态
     */
    fun getSubtitleStatus(): Int {
        // Holds -1 before the first subtitle event and again right after each startSubtitle, until
        // the service reports.
        return subtitleStatus
    }

    /**
     * 发送关闭信号
     */
    fun sendAutoCloseAll(extras: Bundle, hasShowDialog: Boolean = false): Boolean {
        // For each running feature, a false result from its saving check sets endCombineCard,
        // while a true result ORs that feature's STOP_ bit into type. Example: summary running and
        // saving, record off, subtitle running and not saving gives type = 0x0001 and
        // endCombineCard = true, so the call returns true and the card is sent type 1.
        var type = 0
        var endCombineCard = false
        if (ApplicationMutualExclusionControl.isGlobalSummaryRunning(false, null)) {
            //尝试关闭正在进行总结
            if (!ApplicationMutualExclusionControl.isGlobalSummarySaving(true, null)) {
                endCombineCard = true
            } else {
                type = type or STOP_SUMMARY
            }
        }
        if (ApplicationMutualExclusionControl.isGlobalRecordRunning(false, null)) {
            //尝试关闭正在进行录音
            if (!ApplicationMutualExclusionControl.isGlobalRecordSaving(true, null)) {
                endCombineCard = true
            } else {
                type = type or STOP_RECORD
            }
        }
        if (ApplicationMutualExclusionControl.isGlobalSubtitleOpen(false, null)) {
            //尝试关闭当前正在进行字幕
            if (!ApplicationMutualExclusionControl.isGlobalSubtitleSaving(true, null)) {
                endCombineCard = true
            } else {
                // Only the subtitle bit carries extra data: hasShowDialog is written into the
                // caller's own bundle under subtitleDialogShowCancel, and that bundle is then
                // passed to the card update.
                extras.putBoolean("subtitleDialogShowCancel", hasShowDialog)
                type = type or STOP_SUBTITLE
            }
        }
        AppLog.debug(TAG, "sendAutoCloseAll, type = $type, endCombineCard = $endCombineCard")
        // When anything changed, the CLOSE_ALL task is registered first. The card is then sent the
        // bit mask, but only if a bit is set, and the sessions are released last. With nothing
        // running, all three steps are skipped and false is returned.
        val updated = endCombineCard || type != 0
        if (updated) {
            addCloseAllTask()
        }
        if (type != 0) {
            SubtitleCardManager.instance
                .updateCombineCardContent(type, 0, 0, 0, extras)
        }
        if (updated) {
            releaseSessions()
        }
        return updated
    }

    /**
     * Sends only the STOP_SUBTITLE bit, with zeros for the three int arguments, and only while the
     * subtitle is open. isNeedShow goes under subtitleDialogShowCancel, the same key
     * sendAutoCloseAll uses.
     */
    fun sendCloseSubtitle(isNeedShow: Boolean) {
        AppLog.debug(TAG, "sendCloseSubtitle")
        if (ApplicationMutualExclusionControl.isGlobalSubtitleOpen(false, null)) {
            val extra = Bundle()
            extra.putBoolean(
                "subtitleDialogShowCancel",
                isNeedShow
            )
            SubtitleCardManager.instance.updateCombineCardContent(
                STOP_SUBTITLE,
                0,
                0,
                0,
                extra
            )
        }
    }

    /**
     * Ends the combine card service and drops the download listener. sendAutoCloseAll calls this
     * after registering the close-all task whenever it changed anything.
     */
    fun releaseSessions() {
        SubtitleCardManager.instance.sendEndCombineCardService()
        DownloadAiManager.removeDownloadListener()
    }

    /**
     * 添加关闭全部的事件
     */
    fun addCloseAllTask() {
        AppLog.info(TAG, "addCloseAllTask")
        // The private-mode check runs inside the task body, so it reflects the state when the
        // delayed task fires, not when it is registered. In private mode the task only logs.
        GlobalDelayTaskManager.registerTask(
            GlobalDelayTaskManager.DelayTaskType.CLOSE_ALL, GlobalDelayTaskManager.TaskContent(
                taskFunction = {
                    AppLog.info(
                        TAG,
                        "autoEndCombineCard close application, ${BasePrivateActivity.isPrivateMode()}"
                    )
                    if (!BasePrivateActivity.isPrivateMode()) {
                        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)
                            ?.closeSubtitle(AccessibilityApplication.getInstance())
                    }
                }
            )
        )
    }

    /**
     * The three observers have identical bodies but are separate lazy instances, so each feature
     * can register and unregister its own without removing another's. A null status is ignored,
     * and a call-mode status closes the subtitle service.
     */
    val recordObserver: Observer<Int> by lazy {
        Observer<Int> { status ->
            AppLog.debug(TAG, "recordObserver, observe mode change: $status")
            if (status != null && AudioModeState.isInCallMode(status)) {
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(AccessibilityApplication.getInstance())
            }
        }
    }

    val subtitleObserver: Observer<Int> by lazy {
        Observer<Int> { status ->
            AppLog.debug(TAG, "subtitleObserver, observe mode change: $status")
            if (status != null && AudioModeState.isInCallMode(status)) {
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(AccessibilityApplication.getInstance())
            }
        }
    }

    val summaryObserver: Observer<Int> by lazy {
        Observer<Int> { status ->
            AppLog.debug(TAG, "summaryObserver, observe mode change: $status")
            if (status != null && AudioModeState.isInCallMode(status)) {
                (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(AccessibilityApplication.getInstance())
            }
        }
    }

    /**
     * Built on the first showInstallNote. Accepting calls jumpAppRecover, while declining or a
     * detected note only logs.
     */
    private val installNoteDialog by lazy {
        InstallNoteDialog(object : InstallNoteDialog.Callback2 {
            override fun onInstallResult(accepted: Boolean) {
                if (accepted) {
                    jumpAppRecover()
                } else {
                    AppLog.info(TAG, "[doAfterPermitted] not agree.")
                }
            }

            override fun onNoteDetected() {
                AppLog.info(TAG, "[clickRetrySummary] not agree.")
            }
        })
    }

    /**
     * When call summary is not yet supported, action runs only after the download dialog succeeds,
     * followed by an async sync of the summary switch. Otherwise it runs at once on the caller's
     * thread. Both callers invoke this on a pool thread, which is why their actions post their UI
     * work to the main thread.
     */
    private fun runWithSubtitleReady(descriptionRes: Int, action: () -> Unit) {
        if (!DownloadAiManager.isCallSummarySupported()) {
            DownloadAiManager.checkAiUnit({ notFound ->
                DownloadAiManager.showDownloadDialog(descriptionRes, notFound, {
                    action.invoke()
                    SettingUtils.syncSummarySwitchAsync()
                }, { failReason ->
                    if (failReason != "download_aiunit_cancel") {
                        ViewAnimUtils.showMessageByIdWithDuration(
                            R.string.download_failed,
                            R.drawable.global_logo
                        )
                    }
                    AppLog.warn(
                        TAG,
                        "startDownload: download failed $failReason"
                    )
                })
            }, {
                // The second checkAiUnit callback shows the same failure toast but logs nothing.
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.download_failed,
                    R.drawable.global_logo
                )
            })
            // Panels collapse right after checkAiUnit is called, before its result arrives.
            StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
        } else {
            action.invoke()
        }
    }


    private fun getOrCreateWidget(): AgreementDialogController {
        // Reuses the current controller. A new one is made only before the first dialog or after
        // status 4 clears the field.
        return dialogController ?: AgreementDialogController().also { dialogController = it }
    }

    /**
     * A caller's extra is passed on unchanged. Only a null extra gets a new bundle with
     * subtitleDialogShowCancel set to true and, unless isNeedShow is null,
     * subtitleDialogIsNeedShow. The click path relies on the false default, and status 6 passes
     * true.
     */
    private fun closeSubtitleView(extra: Bundle?, isNeedShow: Boolean? = false) {
        AppLog.info(
            TAG,
            "handleCloseSubtitle: extras=$extra  isSaveNoDialog=$isNeedShow  subtitleBinder=$subtitleBinder"
        )
        val bundled =
            extra ?: Bundle().apply {
                putBoolean("subtitleDialogShowCancel", true)
                if (isNeedShow != null) {
                    putBoolean("subtitleDialogIsNeedShow", isNeedShow)
                }
            }
        subtitleBinder?.closeSubtitleView(bundled)
    }

    /**
     * Applies the same call-mode and smart-voice gates as the record button. A denied permission
     * ends the flow with no message.
     */
    private fun startSubtitleFlow(extra: Bundle?, callback: (Any) -> Unit) {
        if (AudioModeState.isInCallMode(AudioModeState.currentMode())) {
            ViewAnimUtils.showMessageByIdWithDuration(
                R.string.in_call_and_try_later,
                R.drawable.global_logo
            )
        } else if (!SmartVoiceDataManger.checkIsSupportSmartVoice()) {
            AppLog.info(
                TAG,
                "onClickSubtitleBtn, not support smart voice"
            )
        } else {
            AudioPermissionHelper.requestAudioPermission {
                if (it) {
                    startSubtitleDownload(extra, callback)
                }
            }
        }
    }

    private fun startSubtitleDownload(extra: Bundle?, callback: (Any) -> Unit) {
        ThreadUtils.executeOnPool {
            runSubtitlePluginDownload(extra, callback)
        }
    }

    private fun runSubtitlePluginDownload(extra: Bundle?, callback: (Any) -> Unit) {
        // The subtitle plugin message is shown if the download dialog appears; the lambda runs on
        // the pool thread or after a successful download.
        runWithSubtitleReady(R.string.export_download_subtitle_plugin_message) {
            // The card host's extras (its service id) carry no call: they go over the audio info.
            val bundle = CallEntranceData.getCurrentRecordAudioInfo().apply { extra?.let { putAll(it) } }
            ThreadUtils.postToMainDelayed {
                // A 200 ms throttle on START_SUBTITLE_VIEW drops a second start that reaches the
                // main thread within that window.
                if (!ClickThrottle.isKeyBlockedFor(200L, START_SUBTITLE_VIEW)) {
                    startSubtitle(bundle, callback)
                } else {
                    AppLog.info(
                        TAG,
                        "onClickSubtitleBtn, startSubtitleView isDuplicateClick"
                    )
                }
            }
        }
    }

    /**
     * Only mic or VoIP stream types qualify, and only while the cache for that package and type is
     * idle for both record and summary. It then shows the mic toast and, through a pool task given
     * 500L, marks the matching cached record with showRecordingToast.
     */
    private fun showRecordingMicToast(callId: String?, callType: Int, callPackage: String?) {
        AppLog.debug(
            TAG, "checkShowRecordingMicToast callId = $callId, callType = $callType"
        )
        if (AudioStreamClassifier.isMicOrVoipStream(callType)) {
            val typeKey = GlobalBusinessCacheManager.findKeyByPackage(
                callPackage, callType
            )
            //满足——idle状况下可以进行启动
            if (GlobalBusinessCacheManager.isIdle(
                    typeKey, RecordCacheType.TYPE_RECORD,
                    RecordCacheType.TYPE_SUMMARY
                )
            ) {
                // 手机mic录音提示, 但需要根据录音进行判断
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.toast_record_system_mic_voice,
                    R.drawable.global_logo
                )
                ThreadUtils.executeOnPool(500L) {
                    finishRecordingCache(typeKey, callId)
                }
            }
        }
    }

    private fun finishRecordingCache(key: GlobalRecordKey?, callId: String?) {
        // If the lookup returns null, nothing is marked.
        val record =
            GlobalBusinessCacheManager.findRecordByCallId(key, callId)
        record?.showRecordingToast = true
    }

    /**
     * Unlike the subtitle path, a non-null extra replaces the audio info entirely instead of being
     * merged into it. A denied permission ends the flow with no message.
     */
    private fun requestSummaryPermission(extra: Bundle?, callback: (Any) -> Unit) {
        AudioPermissionHelper.requestAudioPermission {
            if (it) ThreadUtils.executeOnPool {
                runWithSubtitleReady(R.string.export_download_ai_voice_plugin_message) {
                    val bundle = extra ?: CallEntranceData.getCurrentRecordAudioInfo()
                    ThreadUtils.postToMainDelayed {
                        startCallSummary(bundle, callback)
                    }
                }
            }
        }
    }

    private fun showSummaryWidget(
        extra: Bundle?,
        callback: (Any) -> Unit,
        status: ApplicationMutualExclusionControl.MutualExclusionState,
    ) {
        // Storing the extras and callback on the controller lets onConfigurationChanged resume the
        // same request. Agreeing in the mutex dialog requests permission with them.
        val widget = getOrCreateWidget()
        widget.setExtrasAndCallback(extra, callback)
        widget.showMutexDialog(status, agreeMethod = { requestSummaryPermission(extra, callback) })
        StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
    }

    private fun showInstallNote() {
        installNoteDialog.show()
    }

    private fun startCallSummary(extras: Bundle?, callback: (Any) -> Unit) {
        // This second throttle, keyed apart from the click key, also covers starts that arrive
        // from the dialogs and the permission path.
        if (ClickThrottle.isKeyBlocked("startCallSummary")) {
            AppLog.debug(TAG, "startCallSummary isDuplicateClick")
            return
        }
        // Three result codes, 5, 904 and 900, each show their own message and collapse the panels
        // without starting. Any other code starts the session.
        OfflineModelRepository.checkModelState { isUnlockState ->
            if (isUnlockState == 5) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.please_connect_to_internet,
                    R.drawable.global_logo
                )
                StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
            } else if (isUnlockState == 904) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.high_temp_cannot_summarize,
                    R.drawable.global_logo
                )
                StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
            } else if (isUnlockState == 900) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.please_close_some_applications,
                    R.drawable.global_logo
                )
                StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
            } else {
                // The status is reset and the listener is replaced on every start, so events go to
                // this call's callback. unRegister is called with null before the new listener is
                // registered.
                summaryStatus = -1
                summaryBinder?.unRegisterCallSummaryListener(null)
                summaryBinder?.registerCallSummaryListener(object : IGlobalSummaryListener.Stub() {
                    @Throws(RemoteException::class)
                    override fun onCallSummaryState(status: Int, error: Int, extra: Bundle?) {
                        when (status) {
                            // Status 1 reports the callback, then shows either the open-with-close
                            // message, when the extra flags summaryPanelShowing, or the finished
                            // message.
                            1 -> {
                                AppLog.debug(TAG, "Summary doing, extra = $extra")
                                summaryStatus = status
                                callback.invoke(summaryStatus)
                                if (extra != null && extra.getBoolean("summaryPanelShowing")) {
                                    ViewAnimUtils.showMessageWithDuration(
                                        ResourceUtils.getStringWithArgs(
                                            R.string.toast_open_with_close,
                                            ResourceUtils.getString3(R.string.ai_summary_app_name_v1)
                                        ), R.drawable.global_logo
                                    )
                                } else {
                                    ViewAnimUtils.showMessageByIdWithDuration(
                                        R.string.fluid_summary_finished, R.drawable.global_logo
                                    )
                                }
                                StatusBarUtil.collapsePanels(AccessibilityApplication.getInstance())
                            }

                            0 -> {
                                summaryStatus = status
                                callback.invoke(summaryStatus)
                                AudioModeState.instance.registerObserver(summaryObserver)
                                AppLog.debug(
                                    TAG,
                                    "Summary start, extra = $extra"
                                )
                                // Call details come from the event extra. callType falls back to
                                // -1 when the extra is null, and the mic-toast check receives the
                                // package before the type.
                                val callId = extra?.getString("callId")
                                val callType = extra?.getInt("callType") ?: -1
                                val callPackage = extra?.getString("callPackageName")
                                checkRecordingMicToast(callId, callPackage, callType)
                            }

                            -1 -> {
                                // Status -1 reports the callback and registers the mode observer,
                                // as status 0 does, but skips the mic-toast check.
                                summaryStatus = status
                                callback.invoke(summaryStatus)
                                AudioModeState.instance.registerObserver(summaryObserver)
                            }

                            4 -> {
                                // A stop click already set summaryStatus to 4 and invoked the
                                // callback. A later 4 from the service skips the callback, so it
                                // fires only once per stop, but still ends the session below.
                                if (summaryStatus != 4) {
                                    summaryStatus = status
                                    callback.invoke(summaryStatus)
                                }
                                AudioModeState.instance.unRegisterObserver(summaryObserver)
                                dialogController?.resetController()
                                dialogController = null
                            }

                            // Status 6 makes this side stop the summary with the original start
                            // extras. summaryStatus is set to 4 locally, so a following 4 event
                            // does not invoke the callback again.
                            6 -> {
                                // The extras captured by this listener, the ones the session was
                                // started with, are sent back to stop it.
                                summaryBinder.stopCallSummary(extras)
                                summaryStatus = 4
                                callback.invoke(summaryStatus)
                            }
                        }
                    }
                })
                //前台进行跳转
                if (SettingUtils.isKeyguardLocked()) {
                    ForegroundActivity.startWithBinder(summaryBinder, Bundle().apply {
                        putBoolean("key_empty_info", true)
                    })
                } else {
                    summaryBinder?.startCallSummary(extras)
                    AudioModeState.instance.registerObserver(summaryObserver)
                }
            }
        }
    }

    /**
     * 开启录音
     *
     * @param bundle   这个参数转给服务端
     * @param callback 录音回调
     */
    private fun startRecord(bundle: Bundle?, callback: (Any) -> Unit) {
        // Unlike the summary path, the record observer is registered right after startRecord,
        // whatever status comes back.
        recordStatus = -1
        recordBinder?.unRegisterRecordListener(null)
        recordBinder?.registerRecordListener(object : IGlobalRecordListener.Stub() {
            override fun onGlobalRecordState(
                status: Int, error: Int, path: String?, extra: Bundle?
            ) {
                AppLog.debug(TAG, "onClickRecordBtn recordStatus $status")
                when (status) {
                    1 -> {
                        recordStatus = status
                        callback.invoke(recordStatus)
                        ViewAnimUtils.showMessageByIdWithDuration(
                            R.string.fluid_record_finished, R.drawable.global_logo
                        )
                    }

                    -1, 0 -> {
                        // Both -1 and 0 report the callback, but only 0 runs the mic-toast check.
                        // It passes the service's path in the call-id slot used for the cache
                        // lookup.
                        recordStatus = status
                        callback.invoke(recordStatus)
                        if (status == 0) {
                            val callType = extra?.getInt("callType") ?: -1
                            val callPackage =
                                extra?.getString("callPackageName")
                            checkRecordingMicToast(path, callPackage, callType)
                        }
                    }

                    4 -> {
                        // After a stop click only the callback is skipped; the observer still goes.
                        if (recordStatus == 4) {
                            AppLog.debug(
                                TAG,
                                "onClickRecordBtn onGlobalRecordState reject"
                            )
                        } else {
                            recordStatus = status
                            callback.invoke(recordStatus)
                        }
                        AudioModeState.instance.unRegisterObserver(recordObserver)
                    }
                }
            }
        })
        recordBinder?.startRecord(bundle)
        AudioModeState.instance.registerObserver(recordObserver)
    }

    private fun startSubtitle(bundle: Bundle?, callback: (Any) -> Unit) {
        // The subtitle observer is registered only when status 0 arrives, not when the start is
        // sent.
        subtitleStatus = -1
        subtitleBinder?.unRegisterSubtitleListener(null)
        subtitleBinder?.registerSubtitleListener(object : IGlobalSubtitleListener.Stub() {
            override fun onGlobalSubtitleState(status: Int, extra: Bundle?) {
                AppLog.debug(
                    TAG,
                    "onGlobalSubtitleState oldStatus= $subtitleStatus, newStatus = $status"
                )
                when (status) {
                    1 -> {
                        subtitleStatus = status
                        callback.invoke(subtitleStatus)
                        ViewAnimUtils.showMessageByIdWithDuration(
                            R.string.fluid_subtitle_finished, R.drawable.global_logo
                        )
                    }

                    0 -> {
                        subtitleStatus = status
                        callback.invoke(subtitleStatus)
                        AudioModeState.instance.registerObserver(subtitleObserver)
                    }

                    4 -> {
                        // A repeated 4 returns before the unregister, so only the first 4 removes
                        // subtitleObserver.
                        if (subtitleStatus == 4) {
                            return
                        }
                        subtitleStatus = status
                        callback.invoke(subtitleStatus)
                        AudioModeState.instance.unRegisterObserver(subtitleObserver)
                    }

                    6 -> {
                        // Status 6 closes through closeSubtitleView with a null extra and true, so
                        // the built bundle carries both flags as true.
                        closeSubtitleView(null, true)
                    }
                }
            }
        })
        // A null bundle falls back to the current audio info. The click path always supplies a
        // non-null one.
        subtitleBinder?.startSubtitleView(bundle ?: CallEntranceData.getCurrentRecordAudioInfo())
    }

    private fun checkRecordingMicToast(callId: String?, callPackage: String?, callType: Int) {
        // When the feature is disabled, the mic toast is skipped for both record and summary.
        // Otherwise the check moves to a pool thread, and callType moves to the second argument
        // for showRecordingMicToast.
        if (VersionUtils.isFeatureDisabled()) {
            AppLog.warn(
                TAG,
                "checkShowRecordingMicToast reject"
            )
            return
        }
        ThreadUtils.executeOnPool {
            showRecordingMicToast(callId, callType, callPackage)
        }
    }

    /**
     * Uses an explicit target package. NEW_TASK is required because the activity is started from
     * the application context, not an activity. runCatching turns a failed start into an error log
     * instead of an exception.
     */
    private fun jumpAppRecover() {
        AppLog.debug(TAG, "jumpAppRecoverList,error")

        runCatching {
            val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
            intent.putExtra("fromPkg", "com.coloros.accessibilityassistant")
            intent.setPackage("com.oplus.apprecover")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AccessibilityApplication.getInstance().startActivity(intent)
        }.onFailure {
            AppLog.error(TAG, "jumpAppRecoverList,error")
        }
    }
}

/**
 * Kept private to this file, so only this class's logs use it.
 */
private const val TAG = "CombineGlobalUIControl"
/**
 * The STOP_ values are distinct bits, so sendAutoCloseAll can OR them together; all three give
 * 0x0007.
 */
const val STOP_SUMMARY = 0x0001
const val STOP_RECORD = 0x0002
const val STOP_SUBTITLE = 0x0004
/**
 * Throttle key for subtitle starts, checked with the 200 ms window after the plugin step.
 */
const val START_SUBTITLE_VIEW = "startSubtitleView"
