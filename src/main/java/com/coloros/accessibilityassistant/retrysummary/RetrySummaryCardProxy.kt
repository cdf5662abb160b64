/*
 * Runs one retry-summary flow over a saved recording. The shared instance creates a
 * RetryDataManager on the first startAudioRecordAndAsr call, gives it a RetryCallBack and starts
 * ASR. The callback's handlers turn each ASR, summary and note-saving outcome into three things: a
 * state on the RetryUIStatus card, a result Bundle for the registered
 * RetrySummaryService.SummaryCallback, and track-report events. The PanelCallback from
 * getSummaryCallback lets a summary panel reach the same manager chain to read data, change theme,
 * retry or stop. Two processing flags and three one-shot error flags are shared across calls;
 * closeCard clears them and drops the manager, so the next start builds a fresh one.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.content.res.Configuration
import android.os.Bundle
import business.BusinessServiceLocator
import business.PanelCallback
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.RetrySummaryService
import com.coloros.accessibilityassistant.aikit.common.resources.R as AikitR
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.retrysummary.entity.RetrySummaryStatusBuilder
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.FluidSummaryCardUIStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.work.RetryCallBack
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.InstallNoteDialog
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.SelfProtectMonitor
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.widget.MutexPopupManager
import com.coloros.translate.engine.callsummary.ShareLinkListener
import com.coloros.translate.engine.callsummary.SummaryListener
import errorcode.ErrorCodeHelper
import java.util.concurrent.atomic.AtomicBoolean
import speech.ReadyCallbacks
import speech.SpeechImplRouter
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import app.summary.SummaryPanelHolder

/**
 * 通话摘要代理
 */
class RetrySummaryCardProxy {
    /**
     * Created in startAudioRecordAndAsr and set back to null in closeCard. Every access uses a
     * safe call, so calls made before a start or after a close get their fallback values, such as
     * false, null, 0 or an empty string.
     */
    private var retrySummaryData: RetryDataManager? = null
    /**
     * Receives the start, result, interrupt, stop and end Bundles. It is set and cleared only
     * through registerCallSummaryListener and unRegisterCallSummaryListener, and every call on it
     * is a safe call, so events are dropped while no listener is registered.
     */
    private var callSummaryListener: RetrySummaryService.SummaryCallback? = null
    private var mutexDialog: MutexPopupManager? = null
    private var mutexCallback: MutexPopupManager.MutexChoiceListener? = null
    /**
     * These three flags are set by the callback when the matching error arrives. formatShow reads
     * them, and the branch it takes clears its own flag, so the message shows once. closeCard
     * clears all three.
     */
    private var noSupportLanguage = false
    private var noHumanVoice = false
    private var notRecognized = false

    /**
     * Built once with this proxy and kept for the proxy's whole life; getCardView hands out this
     * same object.
     */
    private val cardView = RetryUIStatus(this)

    /**
     * Both processing flags are set true together by startAudioRecordAndAsr and reset only in
     * closeCard. While either is true, isProcessing returns true and a second start returns early.
     */
    private val asrProcessing = AtomicBoolean(false)
    private val summaryProcessing = AtomicBoolean(false)
    /**
     * Set true on every entry to startAudioRecordAndAsr, even when the info is null. It is cleared
     * on ASR connect success, by closeMutexDialog when a dialog was showing, and by closeCard.
     */
    private val audioRecording = AtomicBoolean(false)
    /**
     * The explicit JVM getter name keeps this property's generated getter from clashing with the
     * public getSummaryCallback function, which has the same JVM signature.
     */
    @get:JvmName("summaryCallbackValue")
    private val summaryCallback: PanelCallback by lazy {
        // Each panel request is forwarded to the ASR manager reached through retrySummaryData.
        // With no manager, the queries return false or null and the commands do nothing.
        object : PanelCallback {
            override fun getFallbackTitle(): String {
                // Uses the summary text when it is not blank, otherwise the call name, otherwise
                // an empty string.
                return getSummaryText()
            }

            override fun summarize(
                content: String,
                linkDataCallback: Any
            ) {
                // A callback of any other type makes the cast yield null, so no share link is
                // requested.
                val listener = linkDataCallback as? ShareLinkListener
                listener?.let {
                    retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.combineModel?.getShareLink(content, listener)
                }
            }

            override fun isOfflineModel(): Boolean =
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.getModelTypeFlag() ?: false

            /**
             * Returns false when no manager exists; otherwise the manager decides for the given
             * theme code and type, either of which may be null.
             */
            override fun hasCacheData(themeCode: Long?, themeType: Int?): Boolean {
                AppLog.debug(TAG, "getCacheData: themeCode = $themeCode, $themeType")
                return retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.haveCacheData(themeCode, themeType) ?: false
            }

            override fun updateLikeStatus(data: Bundle?) {
                updatePanelInfo(data)
            }

            override fun setCallback(listener: Any?) {
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()
                    ?.combineModel?.setListener(listener as? SummaryListener)
            }

            override fun resetSummary() {
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.resetErrorCode()
            }

            override fun retry(data: Bundle?) {
                // A non-null bundle from the panel counts as a theme change. For null, an empty
                // Bundle is created so that theme data can still be written into it.
                val hasChangedTheme = data != null
                AppLog.info(TAG, "reStartSummary, hasChangedTheme: $hasChangedTheme")
                val bundle = data ?: Bundle()
                // Theme data must be written into the bundle before startCreateSummary reads it;
                // reversing these two steps would start the summary without the theme fields.
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.summaryData?.updateThemeDataToBundle(bundle)
                retrySummaryData?.getAsrWorkManager()?.startCreateSummary(hmsCallAndGroupId = bundle)
            }

            override fun onPanelStop(isFinish: Boolean, isCancel: Boolean, isError: Boolean, reason: Int) {
                AppLog.debug(TAG, "isPanelOnStop")
            }

            override fun onDestroyPanel(isFinished: Boolean, isExitWithoutSave: Boolean, isGenerating: Boolean) {
            }

            override fun getSummaryBean(): Any? {
                return retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.summaryData?.lastFinishData
            }

            override fun stopSummary(data: Bundle?) {
                // Destroys the work manager without reading the bundle. The processing flags are
                // left untouched; only closeCard resets them.
                retrySummaryData?.getAsrWorkManager()?.destroy()
            }

            override fun saveNote(): Any? {
                return null
            }

            override fun onInitPanel() {
            }

            override fun onContentRisk() {
                // On a content-risk notice, the summary data held by the ASR manager is cleared.
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.summaryData?.clear()
            }

            override fun onThemeNotSupported() {
                // Stops the summary for the manager's current ASR UUID, passing true.
                // dealAfterSummaryEnd makes the same call on its content-safe path.
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.let { it.stopSummaryExit(it.getAsrUUID(), true) }
            }
        }
    }
    /**
     * Lazily built. The first access creates it, including the dismiss in closeCard and the
     * recreate in onConfigurationChanged, even if it was never shown.
     */
    private val installNoteDialog by lazy {
        InstallNoteDialog(object : InstallNoteDialog.Callback2 {
            override fun onInstallResult(isSuccess: Boolean) {
                if (isSuccess) {
                    cardView.sendSaveEndEvent(0L)
                } else {
                    //恢复保存状态
                    val bundle = recordStatusBundle(-9001, 0)
                    callSummaryListener?.onSummaryResult(bundle)
                    cardView.sendSummarySaveFail(R.string.call_summary_note_not_install_title)
                }
            }

            override fun onNoteDetected() {
                // Calls clickRetrySummary on the shared instance, then removes the install
                // message. That retry is still subject to the click debounce and to the processing
                // flags.
                instance.clickRetrySummary()
                cardView.removeInstallMsg()
            }
        })
    }

    /**
     * calcStartTemp is called at the start and on an accepted retry click. calcEndTempOrReport is
     * called on each path that ends in an error or result report.
     */
    private val temperatureTime = SummaryDataTrackReporter.EventTemperatureTime()

    /**
     * Debounce flag for clickRetrySummary. It is set when a click is accepted and cleared on the
     * main thread TOAST_DELAY_LONG later.
     */
    private val clickPending = AtomicBoolean(false)

    companion object {
        private const val TAG = "RetrySummaryCardProxyView"
        private const val CALLBACK_TAG = "RetryCallBack"
        // TOAST_DELAY (300) and TOAST_DELAY_LONG (1000) are delays passed to ThreadUtils for card
        // closing, debounce release and the mutex answer.
        private const val TOAST_DELAY = 300L
        private const val TOAST_DELAY_LONG = 1000L

        // The synchronized lazy builds exactly one shared proxy, even under concurrent first
        // access.
        val instance: RetrySummaryCardProxy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrySummaryCardProxy()
        }
    }

    /**
     * The parameter only chooses which click event is reported: the retry-summary click when the
     * manager allows retry, the retry-button click otherwise. formatShow then gets the manager's
     * completion state as hasAbstract, not this parameter.
     */
    fun jumpToSummaryCard(hasAbstract: Boolean = false) {
        if (hasAbstract) {
            if (retrySummaryData?.isRetryAllowed() == true) {
                SummaryDataTrackReporter.reportRetrySummaryClick(noteType())
            } else {
                SummaryDataTrackReporter.reportEventClickSummaryRetryBtn(noteType())
            }
        }
        val isCompleted = retrySummaryData?.isCompleted() == true
        // Falls back to 0 when there is no manager or no ASR status. In formatShow a length of 0
        // leads to the empty-record messages.
        val length = retrySummaryData?.getAsrStatus()?.length ?: 0
        AppLog.warn(TAG, "jumpToSummarySuccessCard l:$length")
        formatShow(isCompleted, length)
    }

    /**
     * Like jumpToSummaryCard, but a true parameter reports only the voice retry-button click.
     */
    fun jumpToSummaryCardByVoice(hasAbstract: Boolean = false) {
        if(hasAbstract) {
            SummaryDataTrackReporter.reportEventClickVoiceRetryBtn()
        }
        val isCompleted = retrySummaryData?.isCompleted() == true
        val length = retrySummaryData?.getAsrStatus()?.length ?: 0
        AppLog.warn(TAG, "jumpToSummarySuccessCardByHasVoiceCard l:$length")
        formatShow(isCompleted, length)
    }

    /**
     * Chooses a card title and a message id, then shows them, shows a save-to-note message, or
     * closes the card, depending on isSummaryReady. errorCode matters only on the non-retryable
     * path, where a non-zero value selects the part-summary message.
     */
    private fun formatShow(hasAbstract: Boolean, lenAsr: Int, errorCode: Int = 0) {
        // asrNormal means getRetryCount is 0. That same value is passed elsewhere to
        // ErrorCodeHelper as an error code. With no manager, this flag and summaryNormal are both
        // false, because null is never equal to 0 or false.
        var asrNormal = (retrySummaryData?.getRetryCount() == 0)
        var summaryNormal = retrySummaryData?.isSummarySaved() == false
        val isSafe = retrySummaryData?.isAsrRunning() == true
        val is14k = retrySummaryData?.isCancelled() == true
        AppLog.info(TAG, "formatShow asrNormal:$asrNormal summaryNormal:$summaryNormal isSafe: $isSafe is14k: $is14k hasAbstract: $hasAbstract length: $lenAsr")
        //是否删除语音和文本
        var deleteVoiceAndText = (retrySummaryData?.getAsrStatus()?.asrShort == true
                || is14k)
        deleteVoiceAndText = deleteVoiceAndText || (!asrNormal) || (!summaryNormal)
        var errorTitle =  if(deleteVoiceAndText) R.string.fluid_card_error_title else R.string.kit_summary_save_to_note

        var errorMsgId = 0
        // Example with both flags normal, ASR not running and not cancelled. lenAsr 0 forces the
        // error title, sets record_content_short2 and picks message2. lenAsr 40 with hasAbstract
        // false picks message3. lenAsr 40 with hasAbstract true leaves errorMsgId at 0.
        if(asrNormal && summaryNormal) {
            if(isSafe || is14k) {
                errorMsgId = if(hasAbstract) {
                    R.string.fluid_card_error_message4
                } else {
                    R.string.fluid_card_error_message1
                }
            } else if(lenAsr == 0 || !hasAbstract) {
                errorTitle = R.string.fluid_card_error_title
                cardView.setErrorCode(R.string.record_content_short2)
                errorMsgId = if(lenAsr > 0) {
                    R.string.fluid_card_error_message3
                } else {
                    R.string.fluid_card_error_message2
                }
            }
        } else if (noSupportLanguage) {
            noSupportLanguage = false
            cardView.setErrorCode(0)
            errorMsgId = R.string.global_no_support_language_message
        } else if (noHumanVoice) {
            noHumanVoice = false
            cardView.setErrorCode(0)
            errorMsgId = R.string.global_no_human_voice_message
        } else if (notRecognized) {
            notRecognized = false
            cardView.setErrorCode(R.string.not_recognized)
            errorMsgId = R.string.fluid_card_error_message2
        } else if (hasAbstract) {
            errorMsgId = if (!asrNormal) R.string.fluid_card_error_message else R.string.fluid_card_error_message4
        } else {
            // Example with no abstract and no matching flag: lenAsr 25 with asrNormal true gives
            // message3, lenAsr 25 with asrNormal false gives message1, and lenAsr 0 gives
            // message2.
            if (lenAsr > 0) {
                errorMsgId = if(asrNormal){
                    R.string.fluid_card_error_message3
                } else {
                    R.string.fluid_card_error_message1
                }
            } else {
                errorMsgId = R.string.fluid_card_error_message2
            }
        }
        AppLog.debug(TAG, "formatShowSuccessTxt show: ${if(errorMsgId == 0) "" else ResourceUtils.getString(errorMsgId)}")

        // Only a retryable summary shows errorTitle and errorMsgId. Otherwise the card either
        // shows a save-to-note title with message 0 when hasAbstract is true, or closes after
        // TOAST_DELAY on a pool thread.
        if (!isSummaryReady()) {
            val summaryMsg = if(!deleteVoiceAndText && errorCode == 0) {
                R.string.kit_summary_save_to_note
            }else {
                R.string.summary_save_to_note_part_summary
            }
            if (!hasAbstract) {
                ThreadUtils.executeOnPool(TOAST_DELAY) {
                    closeCard()
                }
            } else {
                cardView.sendSummarySuccess(summaryMsg, 0, 0)
            }
        } else {
            cardView.sendSummarySuccess(errorTitle,errorMsgId, 0)
        }
    }

    /**
     * 关闭通话摘要卡片
     */
    fun closeCard(isRealExitApp: Boolean = true, isSaveNoteSuccess: Boolean = true) {
        noHumanVoice = false
        notRecognized = false
        noSupportLanguage = false
        ThreadUtils.postToMainDelayed {
            cardView.removeFluidFreezingEvent()
            cardView.removeInstallMsg()
            cardView.resetFluidFreezingEvent()
            mutexDialog?.dismissDialog()
            installNoteDialog.dismiss()
        }
        ThreadUtils.executeOnPool {
            if (isRealExitApp) {
                // The listener is notified before the manager is destroyed and nulled, so
                // recordStatusCommonData still reads the current summary info.
                callSummaryListener?.onSummaryStop(recordStatusCommonData())
            } else {
                callSummaryListener?.onSummaryEnd(recordStatusCommonData())
            }
            AppLog.debug(
                TAG,
                "closeApplication(), isRealExitApp:$isRealExitApp isSaveNoteSuccess:${retrySummaryData?.isSaveSuccess()}"
            )

            retrySummaryData?.destroy()
            // Clears both named engine maps and resets all engines and the global call engine on
            // the shared translate engine.
            TranslateClients.getTranslateEngine().clearMap("FileAsrEngineMap")
            TranslateClients.getTranslateEngine().clearMap("RtAsrEngineMap")
            TranslateClients.getTranslateEngine().resetAllEngines()
            TranslateClients.getTranslateEngine().resetGlobalCallEngine()
            // After this, a later startAudioRecordAndAsr creates a new manager, and the cleared
            // flags make isProcessing return false.
            retrySummaryData = null
            asrProcessing.set(false)
            summaryProcessing.set(false)
            audioRecording.set(false)
            SubtitleCardManager.instance.sendEndCardService(isRealExitApp, isSaveNoteSuccess)
            removeProtect()

            // When the feature flag reports disabled, the binder service is also asked to stop
            // itself with the application context.
            if (VersionUtils.isFeatureDisabled()) {
                BusinessServiceLocator.getInstance().binderSet?.stopSelf(
                    AccessibilityApplication.getInstance()
                )
            }
        }
    }

    /**
     * Returns early for null info or while a run is in flight. Otherwise it sets both processing
     * flags, creates a manager if none exists, installs the callback, then starts ASR and the
     * start timer.
     */
    fun startAudioRecordAndAsr(callSummaryInfo: RetrySummaryInfo?, isRetry: Boolean = false) {
        audioRecording.set(true)
        if (callSummaryInfo == null) {
            AppLog.debug(TAG, "startAudioRecordAndAsr callSummaryInfo == null")
            return
        }

        AppLog.debug(TAG, "startAudioRecordAndAsr " + callSummaryInfo.titleName)
        // The summary flag is checked before the ASR flag, but both are set together below, so in
        // practice either one blocks a restart until closeCard.
        if (summaryProcessing.get()) {
            AppLog.debug(TAG, "startAudioRecordAndAsr isSummaryProcess doing")
            return
        }
        if (asrProcessing.get()) {
            AppLog.debug(TAG, "startAudioRecordAndAsr isAsrProcess doing")
            return
        }
        asrProcessing.set(true)
        summaryProcessing.set(true)
        // Only the first call after a close creates the manager, sets card type 3, and stores this
        // info and its note type. A later call reuses the existing manager without replacing its
        // info.
        if (null == retrySummaryData) {
            FluidSummaryCardUIStatus.setCarType(3)
            retrySummaryData = RetryDataManager()
            this.retrySummaryData?.setSummaryInfo(callSummaryInfo)
            temperatureTime.setNoteType(callSummaryInfo.realNoteType)
        }
        AppLog.debug(TAG, "startAudioRecordAndAsr:" + callSummaryInfo.titleName)
        // The callback is set before startAsr so that events raised by the start reach these
        // handlers.
        this.retrySummaryData?.setAsrCallback(object : RetryCallBack() {

            override fun getCurrentTime() : Long? {
                // Returns the summary info's speechStartTime, or the current wall-clock time when
                // there is no info.
                return elapsedStart()
            }

            // Counts as died when no listener is registered.
            override fun isCallDied() = (callSummaryListener?.isCallDied()?: true)

            // A retry reads a saved recording, so no call is active during it.
            override fun isCallActive() = false

            // Clears audioRecording and returns the listener's onSummaryInterrupt answer, or false
            // when no listener is registered.
            override fun onAsrConnectSuccess(
                hasPermissions: Boolean,
                notchSearch: Boolean,
                errorCode: Int
            ): Boolean {
                super.onAsrConnectSuccess(hasPermissions, notchSearch, errorCode)
                AppLog.debug(CALLBACK_TAG, "asrConnectSuccess")
                audioRecording.set(false)
                val curr = callSummaryListener?.onSummaryInterrupt() ?: false
                AppLog.debug(CALLBACK_TAG, "asrConnectSuccess callSummaryListener = $callSummaryListener")
                logState("asrConnectSuccess")
                return curr
            }

            // Connection failure: a non-retryable summary shows a save failure first. The listener
            // then gets the message mapped from errorCode with code 0, the events are reported,
            // and a retryable summary has its card closed after TOAST_DELAY_LONG.
            override fun onAsrConnectFailed(
                hasPermissions: Boolean,
                notchSearch: Boolean,
                errorCode: Int
            ) {
                super.onAsrConnectFailed(hasPermissions, notchSearch, errorCode)
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("asrConnectFailed")
                callSummaryListener?.onSummaryResult(recordStatusBundle(ErrorCodeHelper.toErrorMessage(errorCode, ""), 0))
                reportSummaryEvent(errorCode)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            // Same handling as a connection failure, but logged under a different state name.
            override fun onAsrConnectDied(
                hasPermissions: Boolean,
                notchSearch: Boolean,
                errorCode: Int
            ) {
                super.onAsrConnectDied(hasPermissions, notchSearch, errorCode)
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("asrConnectDied")
                callSummaryListener?.onSummaryResult(recordStatusBundle(ErrorCodeHelper.toErrorMessage(errorCode, ""), 0))
                reportSummaryEvent(errorCode)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            // Unlike the connection handlers, AIDL start errors send message 0 with the fixed code
            // -9000, and report -9000 as the summary error.
            override fun onStartSummaryAidlError() {
                super.onStartSummaryAidlError()
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("startSummaryAidlError")
                callSummaryListener?.onSummaryResult(recordStatusBundle(0, -9000))
                reportSummaryEvent(-9000)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            override fun dealWithSummaryAidlError(message: String) {
                super.dealWithSummaryAidlError(message)
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("dealWithSummaryAidlError")
                callSummaryListener?.onSummaryResult(recordStatusBundle(0, -9000))
                reportSummaryEvent(-9000)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            // A note-creation failure uses code -9001 for both the listener Bundle and the report;
            // otherwise it follows the AIDL error pattern.
            override fun noteCreateAidlFail(msg: String) {
                super.noteCreateAidlFail(msg)
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("noteCreateAidlFail: $msg")
                callSummaryListener?.onSummaryResult(recordStatusBundle(0, -9001))
                reportSummaryEvent(-9001)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            override fun dealWithSummaryAidlException(message: String) {
                super.dealWithSummaryAidlException(message)
                if (!isSummaryReady()) {
                    cardView.sendSummarySaveFail(0)
                }
                logState("dealWithSummaryAidlException")
                callSummaryListener?.onSummaryResult(recordStatusBundle(0, -9000))
                reportSummaryEvent(-9000)
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                }
            }

            // Handles summary errors. A retryable summary closes the card after a delay. Otherwise
            // the listener gets a Bundle whose message is mapped from getRetryCount and whose code
            // is mapped from errorCode, and then the code picks the card state.
            override fun dealWithSummaryException(
                hasAbstract: Boolean,
                hasEntry: Boolean,
                errorCode: Int,
                message: String
            ) {
                super.dealWithSummaryException(hasAbstract, hasEntry, errorCode, message)
                logState("dealWithSummaryEx  hasAbstract:$hasAbstract hasEntry:$hasEntry code:$errorCode")
                if (isSummaryReady()) {
                    combinationSuccessUpdateUi()
                    return
                }
                val bundle = recordStatusBundle(
                    ErrorCodeHelper.toErrorMessage(retrySummaryData?.getRetryCount()?: 0, ""),
                    ErrorCodeHelper.toCode(errorCode, "")
                )
                callSummaryListener?.onSummaryResult(bundle)
                // This point is reached only for non-retryable info. If the manager can save to
                // note, formatShow gets the ASR length and this non-zero code, giving the
                // part-summary message or a close; otherwise the card shows the server error.
                if (ErrorCodeHelper.isStopSummary(errorCode)) {
                    if (retrySummaryData?.canSaveToNote() == true) {
                        if(isSummaryReady()) {
                            ThreadUtils.executeOnPool(TOAST_DELAY_LONG) { closeCard() }
                            return
                        }
                        if(!isSummaryReady()){
                            val l = retrySummaryData?.getAsrStatus()?.length ?: 0
                            AppLog.warn(CALLBACK_TAG, "dealWithSummaryException l:$l")
                            formatShow(hasAbstract, l, errorCode)
                            return
                        }
                        cardView.sendSummaryWithoutCount(R.string.kit_summary_save_to_note)
                    } else {
                        cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                    }
                    AppLog.debug(CALLBACK_TAG, "dealWithSummaryException isStopSummary dealWith")
                    return
                }

                // Content-safety and content-rejected codes skip reporting and any card change;
                // only the final warning is logged.
                if (!ErrorCodeHelper.isContentSafety(errorCode) && !ErrorCodeHelper.isContentRejected(errorCode)) {
                    reportSummaryEvent(errorCode)

                    // The predicates are tested in this fixed order and the first match decides
                    // the card, so a code matching two of them gets the earlier one's text. Codes
                    // that match none show summary_net_server_error.
                    if (ErrorCodeHelper.isServiceUnavailable(errorCode)) {
                        cardView.sendSummaryError(R.string.summary_service_not_available)
                        return
                    }

                    if (ErrorCodeHelper.isCountZero(errorCode)) {
                        SummaryDataTrackReporter.reportEventSummaryCountZero()
                        cardView.sendSummaryError(R.string.record_summary_count_zero2)
                        return
                    }

                    if (ErrorCodeHelper.isNoHumanVoiceError(errorCode)) {
                        // Besides showing the error now, sets the flag so the next formatShow
                        // shows the no-human-voice message once.
                        noHumanVoice = true
                        cardView.sendSummaryError(R.string.global_no_human_voice)
                        return
                    }

                    if (ErrorCodeHelper.isNotSupportLanguageError(errorCode)) {
                        noSupportLanguage = true
                        cardView.sendSummaryError(R.string.exp_not_support_language)
                        return
                    }

                    if (ErrorCodeHelper.isStorageFull(errorCode)) {
                        cardView.sendSummaryError(R.string.not_enough_storage)
                        return
                    }

                    if (ErrorCodeHelper.isExperienceStop(errorCode)) {
                        cardView.sendSummaryError(R.string.stop_summary_with_experience)
                        return
                    }

                    // For a save-to-note code, the card is closed after TOAST_DELAY as a real
                    // exit.
                    if (ErrorCodeHelper.isSaveToNote(errorCode)) {
                        if(!isSummaryReady()) {
                            ThreadUtils.executeOnPool(TOAST_DELAY) { closeCard(true) }
                            return
                        }
                        cardView.setErrorCode(0)
                        cardView.sendSummarySuccess(R.string.fluid_card_error_title,R.string.summary_save_to_note_record_text, 0)
                        return
                    }

                    if (ErrorCodeHelper.isNoNetwork(errorCode)) {
                        cardView.sendSummaryWithoutCount(R.string.fluid_card_error_no_network)
                        return
                    }

                    if (ErrorCodeHelper.isServiceInterrupt(errorCode)) {
                        cardView.sendSummaryWithoutCount(R.string.fluid_card_error_service_interrupt)
                        return
                    }

                    if (ErrorCodeHelper.isServerError(errorCode)) {
                        cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                        return
                    }

                    if (ErrorCodeHelper.isServerErrorOther(errorCode)) {
                        cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                        return
                    }

                    if (ErrorCodeHelper.isRequestError(errorCode)) {
                        cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                        return
                    }

                    // The audio-only title depends on the feature flag; both titles are paired
                    // with the only-audio save message.
                    if (ErrorCodeHelper.isAudioOnly(errorCode)) {
                        cardView.sendSummarySuccess(
                            if(VersionUtils.isFeatureDisabled()) {
                                R.string.summary_net_server_error
                            } else {
                                AikitR.string.cur_content_not_support_summary
                            }, R.string.summary_save_to_note_only_audio, 0)
                        return
                    }

                    if (ErrorCodeHelper.isThemeNotSupported(errorCode)) {
                        cardView.sendSummarySuccess(AikitR.string.theme_not_support_generate, R.string.summary_save_to_note_only_audio, 0)
                        return
                    }

                    cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                    return
                }

                //状态未发生变化不需要处理UI
                AppLog.warn(CALLBACK_TAG, "dealWithSummaryException isContentSafety return")
            }

            // The listener is told the summary started for every info type, but only a
            // non-retryable summary moves the card to the generating state.
            override fun onSummaryGenerateStart() {
                super.onSummaryGenerateStart()
                AppLog.debug(CALLBACK_TAG, "summaryGenerateStart")
                AppLog.debug(
                    CALLBACK_TAG,
                    "summaryGenerateStart callSummaryListener = $callSummaryListener"
                )
                callSummaryListener?.onSummaryStart(recordStatusCommonData())
                if (isSummaryReady()) {
                    AppLog.info(CALLBACK_TAG, "summaryGenerateStart combination reject")
                    return
                }
                cardView.sendSummaryGeneratingWithStop(R.string.summary_state_geneating)
                logState("summaryGenerateStart")
            }

            // Runs when the saved text is short. The retry count acts as an error code. With 0,
            // size 0 shows the saved-record success and size 5 shows record_content_short2. A
            // non-zero count picks a card state through ErrorCodeHelper. Every path then notifies
            // the listener, reports with isShort and ends the timer.
            override fun onSummarySaveSuccess(size: Int) {
                super.onSummarySaveSuccess(size)
                AppLog.debug(CALLBACK_TAG, "summarySaveSuccessWhenLengthLessThan length:$size")
                val retryCount = retrySummaryData?.getRetryCount()?: 0
                if(retryCount == 0){
                    if (size == 0) {
                        cardView.setErrorCode(0)
                        cardView.sendSummarySuccess(R.string.fluid_card_error_title,R.string.summary_save_to_note_record, 0)
                    } else {
                        cardView.sendSummaryError(R.string.record_content_short2)
                    }
                } else {
                    // These count checks set the same one-shot flags as dealWithSummaryException,
                    // so a later formatShow can show the matching message.
                    if(ErrorCodeHelper.isNoHumanVoice(retryCount)) {
                        noHumanVoice = true
                        cardView.sendSummaryError(R.string.global_no_human_voice)
                    } else if(ErrorCodeHelper.isNotSupportLanguage(retryCount)) {
                        noSupportLanguage = true
                        cardView.sendSummaryError(R.string.exp_not_support_language)
                    } else if(ErrorCodeHelper.isNotRecognized(retryCount)) {
                        notRecognized = true
                        cardView.sendSummaryError(R.string.not_recognized)
                    } else if(ErrorCodeHelper.isNetworkError(retryCount)) {
                        cardView.sendSummaryWithoutCount(R.string.fluid_card_error_no_network)
                    } else if(ErrorCodeHelper.isServiceInterrupted(retryCount)) {
                        cardView.sendSummaryWithoutCount(R.string.fluid_card_error_service_interrupt)
                    } else if(ErrorCodeHelper.isStopSummary(retryCount)) {
                        if(!isSummaryReady()) {
                            val hasAbstract = retrySummaryData?.isCompleted() == true
                            AppLog.warn(CALLBACK_TAG, "summarySaveSuccessWhenLengthLessThan l:$size")
                            formatShow(hasAbstract, size, retryCount)
                        } else if(size == 0) {
                            cardView.setErrorCode(0)
                            cardView.sendSummarySuccess(R.string.fluid_card_error_title,R.string.summary_save_to_note_record, 0)
                        } else {
                            cardView.sendSummaryError(R.string.record_content_short2)
                        }
                    } else {
                        cardView.sendSummaryWithoutCount(R.string.summary_net_server_error)
                    }
                }
                AppLog.info(CALLBACK_TAG, "summarySaveSuccessWhenLengthLessThan  l:$size e:$retryCount")
                logState("summaryTxtLessThan l:$size e:$retryCount")
                val bundle = recordStatusBundle(
                    ErrorCodeHelper.toErrorMessage(retryCount, ""),
                    0
                )
                callSummaryListener?.onSummaryResult(bundle)
                SummaryDataTrackReporter.reportEventAsrError(
                    noteType(),
                    retrySummaryData?.getOutputPath(),
                    retryCount
                )
                SummaryDataTrackReporter.reportEventSummaryError(
                    noteType(),
                    retrySummaryData?.getOutputPath(),
                    isShort = true
                )
                temperatureTime.calcEndTempOrReport()
            }

            // The listener gets the copy-failure Bundle, and the card shows the storage failure
            // text.
            override fun onCopyMp3Failed() {
                super.onCopyMp3Failed()
                AppLog.debug(CALLBACK_TAG, "copyMp3FileFail")
                logState("copyMp3FileFail")
                callSummaryListener?.onCopyMp3Fail(recordStatusCommonData())
                cardView.sendSummarySaveFail(R.string.summary_net_error_storge_no_title)
            }

            // The callback names map to differently named listener events: retryCreateNote is
            // reported as note-register success, onRetryStart as copy-mp3 success, and onRetryEnd
            // as support-combination failure.
            override fun retryCreateNote() {
                AppLog.debug(CALLBACK_TAG, "noteRegisterCallBackSuccess")
                callSummaryListener?.onNoteRegisterSuccess(recordStatusCommonData())
            }

            override fun onRetryStart() {
                AppLog.debug(CALLBACK_TAG, "copyMp3FileSuccess")
                callSummaryListener?.onCopyMp3Success(recordStatusCommonData())
            }

            override fun onRetryEnd() {
                AppLog.debug(CALLBACK_TAG, "supportCombinationFail")
                callSummaryListener?.onSupportCombinationFail(recordStatusCommonData())
                // Besides the listener event, the card shows the server error text.
                cardView.sendSummarySaveFail(R.string.summary_net_server_error)
            }

            // A retry reads a saved recording and never asks for the microphone.
            override fun shouldShowAudioPermission(): Boolean {
                return false
            }

            // The error code is read only for the log. The card is always closed after
            // TOAST_DELAY_LONG on a pool thread.
            private fun combinationSuccessUpdateUi() {
                val errorCode = retrySummaryData?.getErrorCode()?: 0
                AppLog.debug(CALLBACK_TAG, "combinationSuccessUpdateUi  errorCode:$errorCode")
                logState("RetryCallBack errorCode:$errorCode")
                ThreadUtils.executeOnPool(TOAST_DELAY_LONG) {
                    closeCard()
                }
            }

            override fun summaryGenerating(
                hasAbstract: Boolean,
                hasEntry: Boolean,
                isFinish: Boolean,
                isOver14kSize: Boolean,
                isOverCount: Boolean
            ) {
                super.summaryGenerating(
                    hasAbstract,
                    hasEntry,
                    isFinish,
                    isOver14kSize,
                    isOverCount
                )
                AppLog.debug(
                    CALLBACK_TAG,
                    "summaryGenerating isOver14kSize:$isOver14kSize isFinish:$isFinish"
                )
                // Progress updates without isFinish only reach the base class. A finished run
                // closes the card for a retryable summary, or goes through dealAfterSummaryEnd
                // otherwise.
                if (isFinish) {
                    if (isSummaryReady()) {
                        combinationSuccessUpdateUi()
                        return
                    }
                    dealAfterSummaryEnd(isOver14kSize, hasAbstract, hasEntry)
                }
            }

            // Handles three outcomes in order: an over-size record, a normal end, and otherwise a
            // content-safe or timeout stop. Each reports its own summary-error variant and ends
            // the timer.
            private fun dealAfterSummaryEnd(
                isOver14kSize: Boolean,
                hasAbstract: Boolean,
                hasEntry: Boolean
            ) {
                SummaryDataTrackReporter.reportEventAsrError(
                    noteType(),
                    retrySummaryData?.getOutputPath(), retrySummaryData?.getRetryCount() ?: 0
                )
                val errorMsg = ErrorCodeHelper.toErrorMessage(retrySummaryData?.getRetryCount() ?: 0, "")
                val bundle = recordStatusBundle(errorMsg, 0)
                if(isOver14kSize) {
                    // The over-size case wraps the common Bundle with the builder's over-size
                    // marker before sending it, and the card shows record_content_long2.
                    callSummaryListener?.onSummaryResult(RetrySummaryStatusBuilder.recordOver14kSize(bundle))
                    AppLog.warn(CALLBACK_TAG, "summaryGenerating isOver14kSize")
                    cardView.sendSummaryError(R.string.record_content_long2)
                    SummaryDataTrackReporter.reportEventSummaryError(
                        noteType(),
                        retrySummaryData?.getOutputPath(),
                        is14k = true)
                    temperatureTime.calcEndTempOrReport()
                    return
                }
                // A normal end needs the manager not to report ASR running or a timeout. With no
                // manager, both comparisons are true, because null is never equal to true.
                if(retrySummaryData?.isAsrRunning() != true
                    && retrySummaryData?.isSummaryTimeout() != true) {
                    callSummaryListener?.onSummaryResult(bundle)
                    val l = retrySummaryData?.getAsrStatus()?.length ?: 0
                    AppLog.warn(CALLBACK_TAG, "summaryGenerating l:$l")
                    formatShow(hasAbstract, l)
                    logState("summaryGenerating  hasAbs:$hasAbstract hasEn:$hasEntry asrEr:${retrySummaryData?.isAsrError()}summaryEr:${retrySummaryData?.isSummarySaved()}")
                    SummaryDataTrackReporter.reportEventSummaryError(
                        noteType(),
                        retrySummaryData?.getOutputPath(),
                        0
                    )
                    temperatureTime.calcEndTempOrReport()
                    return
                }
                AppLog.warn(CALLBACK_TAG, "summaryGenerating content safe")
                // Stops the summary for the current ASR UUID before showing the error. A timeout
                // takes priority over the unsupported-content message.
                retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.let { it.stopSummaryExit(it.getAsrUUID(), true) }
                val errorCode = if(retrySummaryData?.isSummaryTimeout() == true)
                    R.string.oppo_summary_timeout_error
                else
                    AikitR.string.cur_content_not_support_summary
                cardView.sendSummaryError(errorCode)
                SummaryDataTrackReporter.reportEventSummaryError(
                    noteType(),
                    retrySummaryData?.getOutputPath(),
                    isSpaceNotEnough = true)
                temperatureTime.calcEndTempOrReport()
                // The listener is notified last here, with the Bundle wrapped by the content-safe
                // marker, after the card and reports are updated.
                callSummaryListener?.onSummaryResult(RetrySummaryStatusBuilder.recordContentSafe(bundle))
            }

            // Both defaults are empty for retryable speech; otherwise they are the title name and
            // content URI, or empty when there is no info.
            override fun getDefaultTitle() = summaryTitle()

            override fun getDefaultContent() = summaryContent()
        })
        // startAsr gets the info from this call, even when a reused manager still holds the info
        // from an earlier call.
        this.retrySummaryData?.startAsr(callSummaryInfo)
        temperatureTime.calcStartTemp()
    }

    /**
     * Asks the manager to stop ASR only while a run is marked in progress. It does not clear the
     * processing flags; closeCard does that.
     */
    fun stopSummary(bundle: Bundle? = null) {
        AppLog.debug(TAG, "stopSummary()")
        if (isProcessing()) {
            retrySummaryData?.stopAsr()
        }
    }

    /**
     * Rebuilds the install dialog for the new configuration. If a mutex dialog is showing, the
     * check runs again with the stored listener, which builds and shows a new dialog or answers
     * true.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        AppLog.debug(TAG, "onConfigurationChanged() newConfig:$newConfig")
        installNoteDialog.recreate()
        if (mutexDialog?.isDialogShowing() == true) {
            checkMutexStatus(mutexCallback)
        }
    }

    /**
     * 注册监听
     */
    fun registerCallSummaryListener(listener: RetrySummaryService.SummaryCallback?) {
        AppLog.debug(TAG, "registerCallSummaryListener() listener:$listener")
        // A null listener is stored as well, which has the same effect as
        // unRegisterCallSummaryListener.
        callSummaryListener = listener
    }

    /**
     * 自保护
     */
    fun selfProtect() {
        // Registers the self-protect alarm under "RecordSummary"; removeProtect, called from
        // closeCard, unregisters the same key.
        SelfProtectMonitor.registerSelfProtectAlarmBroadCast("RecordSummary")
        AppLog.debug(TAG, "selfProtect()")
    }

    /**
     * Replaces any existing dialog. On decline, mutexCallback gets false at once. On agree, each
     * open feature in mutexStatus is closed, and then mutexCallback gets true on the main thread
     * after TOAST_DELAY.
     */
    fun showMutexDialog(mutexStatus: ApplicationMutualExclusionControl.MutualExclusionState) {
        mutexDialog?.dismissDialog()
        mutexDialog = MutexPopupManager(AccessibilityApplication.getInstance(),
            object : MutexPopupManager.MutexResultListener {
                override fun onResult(isAgree: Boolean) {
                    if (!isAgree) {
                        AppLog.debug(TAG, "showDialog  not Agree")
                        mutexCallback?.onChoice(false)
                        return
                    }
                    if (mutexStatus.subtitleOpen) {
                        AppLog.info(TAG, "subtitleOpen close")
                        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)
                            ?.closeSubtitle(AccessibilityApplication.getInstance())
                    }

                    if (mutexStatus.speechOpen) {
                        AppLog.info(TAG, "speechOpen close")
                        (SpeechImplRouter.instance.getUiInterface() as ReadyCallbacks?)?.onReady()
                    }

                    if (mutexStatus.summaryOpen) {
                        AppLog.info(TAG, "callOpen close")
                        BusinessServiceLocator.getInstance().binderSet?.closeSummaryApplication(false, false)
                    }
                    if (mutexStatus.rtAsrOpen) {
                        AppLog.info(TAG, "thirdPartSummaryOpen close")
                        BusinessServiceLocator.getInstance().binderSet?.closeThirdSummary(false)
                    }

                    if (mutexStatus.summaryArticleOpen || mutexStatus.summaryWriterOpen) {
                        AppLog.debug(TAG, "panelSummaryOpen close")
                        SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
                    }

                    // The positive answer is posted only after all the close requests above have
                    // been issued.
                    ThreadUtils.replaceOnMain(TOAST_DELAY) {
                        mutexCallback?.onChoice(true)
                    }
                }
            })
        // The dialog is shown through a posted main-thread task rather than in this call.
        ThreadUtils.postToMainDelayed {
            mutexDialog?.showTurnedOnCallSummary(mutexStatus)
        }
    }

    /**
     * Stores the listener, which the dialog answer later uses. The state excludes speech; if no
     * other feature is open, the listener gets true at once and no dialog is built.
     */
    fun checkMutexStatus(listener: MutexPopupManager.MutexChoiceListener?) {
        mutexCallback = listener
        val mutexStatus = ApplicationMutualExclusionControl.buildStateExcludingSpeech()
        if (mutexStatus.isAnyOpen()) {
            showMutexDialog(mutexStatus)
            return
        }
        listener?.onChoice(true)
    }

    /**
     * 点击重试摘要
     */
    fun clickRetrySummary() {
        logState("clickRetrySummary isAsr:${asrProcessing.get()} isSummary:${summaryProcessing.get()}")
        if(clickPending.get()){
            AppLog.debug(TAG, "clickRetrySummary(),doing")
            return
        }
        clickPending.set(true)
        AppLog.debug(TAG, "clickRetrySummary()")
        if (summaryProcessing.get()) {
            if (asrProcessing.get()) {
                AppLog.debug(
                    TAG,
                    "startGenerateSummary(),isAsrProcess doing isSummaryProcess no"
                )
                summaryProcessing.set(true)
                // Asks the manager to retry with true and restarts the start timer for this retry.
                retrySummaryData?.clickRetrySummary(true)
                temperatureTime.calcStartTemp()
            }
        }
        // 短时间内的重复点击不处理
        ThreadUtils.postToMainDelayed(TOAST_DELAY_LONG){
            clickPending.set(false)
        }
    }

    fun closeMutexDialog() {
        AppLog.debug(TAG, "closeMutexDialog()")
        val isShow = mutexDialog?.isDialogShowing() == true
        if (isShow) {
            mutexDialog?.dismissDialog()
            audioRecording.set(false)
            AppLog.debug(TAG, "closeMutexDialog() mMutexDialog")
        }
    }

    /**
     * 更新面板状态
     */
    private fun updatePanelInfo(data: Bundle?) {
        // Ignores null data. Only keys present in the Bundle are applied, so missing keys leave
        // their fields unchanged; a null themeInfo skips both theme fields.
        if (data == null) return

        AppLog.info(TAG, "updateBasicInfoFromPanel, data = $data")
        retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.summaryData?.let { dataManager ->
            with(data) {
                if (containsKey("themeCode")) {
                    dataManager.themeInfo?.setThemeCode(getLong("themeCode"))
                }
                if (containsKey("themeType")) {
                    dataManager.themeInfo?.setSummaryType(getInt("themeType"))
                }
                if (containsKey("likeStatus")) {
                    dataManager.likeStatus = getString("likeStatus")
                }
            }
        }
    }

    /**
     * 停止自保护
     */
    private fun removeProtect() {
        // Unregisters the alarm registered by selfProtect under the same key.
        SelfProtectMonitor.unRegisterSelfProtectAlarmBroadCast("RecordSummary")
        AppLog.debug(TAG, "removeProtect()")
    }

    fun unRegisterCallSummaryListener() {
        AppLog.debug(TAG, "unRegisterCallSummaryListener()")
        callSummaryListener = null
    }

    /**
     * Besides logging, each state note is reported as a summary-exception event with the call
     * UUID, note id and output path, using empty strings when they are missing.
     */
    private fun logState(msg: String) {
        AppLog.debug(TAG, "printLog $msg")
        SummaryDataTrackReporter.reportEventSummaryException(
            "0",
            retrySummaryData?.getSummaryInfo()?.callUuid ?: "",
            retrySummaryData?.getSummaryInfo()?.noteId ?: "",
            retrySummaryData?.getOutputPath() ?: "",
            "$TAG $msg"
        )
    }

    fun getSummaryText(): String {
        return retrySummaryData?.getAsrWorkManager()?.getAsrManager()?.summaryData?.summaryText
            ?.takeIf { it.isNotBlank() } ?: retrySummaryData?.getSummaryInfo()?.callName ?: ""
    }

    fun getCallSummaryInfo() = retrySummaryData?.getSummaryInfo()

    /**
     * Both builders read the current summary info, which becomes null after closeCard.
     */
    fun recordStatusCommonData(): Bundle {
        return RetrySummaryStatusBuilder.getRecordStatusCommonData(retrySummaryData?.getSummaryInfo())
    }

    fun recordStatusBundle(errMessage: Int, errCode: Int): Bundle {
        // Also passes the manager's task id. errMessage and errCode are the values the handlers
        // derive through ErrorCodeHelper or fix as -9000 and -9001.
        return RetrySummaryStatusBuilder.getRecordStatusBundleData(retrySummaryData?.getSummaryInfo(), retrySummaryData?.getTaskId(), errMessage, errCode)
    }

    fun getCardView() = cardView

    fun getSummaryCallback(): PanelCallback = summaryCallback

    fun getRecordId() = retrySummaryData?.getRecordId() ?: ""

    /**
     * True while either processing flag is set, from a start until closeCard.
     */
    fun isProcessing(): Boolean {
        AppLog.debug(TAG, "isAsrProcess.get():${asrProcessing.get()}")
        AppLog.debug(TAG, "isSummaryProcess.get():${summaryProcessing.get()}")
        if (asrProcessing.get() || summaryProcessing.get()) {
            return true
        }
        return false
    }

    /**
     * 获取起始时间
     */
    private fun elapsedStart(): Long {
        retrySummaryData?.getSummaryInfo()?.let {
            return it.speechStartTime
        }
        return System.currentTimeMillis()
    }

    /**
     * True only when info exists and is a retryable summary. Many handlers use this to decide
     * between closing the card and showing an error state.
     */
    private fun isSummaryReady(): Boolean {
        val info = retrySummaryData?.getSummaryInfo()
        if(info != null && info.isRetryableSummary) {
           return true
        }
        return false
    }

    private fun noteType(): String {
        // Falls back to record type 6 when there is no manager, before mapping the code to a
        // report type.
        val code = retrySummaryData?.getRecordType() ?: 6
        return SummaryDataTrackReporter.resolveReportType(code)
    }

    private fun summaryTitle() = retrySummaryData?.getSummaryInfo()?.let {
        if (it.isRetryableSpeech) ""
        else it.titleName
    } ?: ""

    private fun summaryContent() = retrySummaryData?.getSummaryInfo()?.let {
        if (it.isRetryableSpeech) ""
        else it.summaryContentUri
    } ?: ""

    /**
     * Reports the ASR error with the retry count, then the summary error with the given code, then
     * ends the timer. The connection, AIDL and summary-error handlers share this sequence.
     */
    private fun reportSummaryEvent(errorCode: Int) {
        SummaryDataTrackReporter.reportEventAsrError(
            noteType(),
            retrySummaryData?.getOutputPath(),
            retrySummaryData?.getRetryCount() ?: 0
        )
        SummaryDataTrackReporter.reportEventSummaryError(
            noteType(),
            retrySummaryData?.getOutputPath(),
            errorCode
        )
        temperatureTime.calcEndTempOrReport()
    }
}
