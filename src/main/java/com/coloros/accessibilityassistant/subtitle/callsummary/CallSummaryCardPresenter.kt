/*
 * Drives the call-summary status card. Each status method records an error code, manages a
 * five-minute freezing timeout and checks whether updates are allowed. It then hands a state
 * number, title, message and error value to a background task that either starts the fluid card or
 * updates the one already shown. A main-looper Handler runs the delayed end-of-card actions and
 * the freezing timeout, and scheduling any end action first cancels all three pending end actions,
 * so only the latest one runs. Hiding the card ends the call summary and blocks every later update
 * until the card is unhidden.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils

/**
 * Implements the CallUiStatus callbacks and is open, so the status methods marked open can be
 * overridden.
 */
open class CallSummaryCardPresenter(private val cardProxyView: CallingSummaryCardProxyView) :
    CallUiStatus {

    /**
     * Set by the failure paths and cleared by sendSummaryGenerating and
     * sendSummaryGenerateSuccess. sendSummarySuccess falls back to it when callType is 0.
     */
    var errorCode = 0
    /**
     * Changed only through setHiddenStatusCard; while it is true, shouldRejectCardUpdate turns
     * away every status dispatch and updateProcessValue.
     */
    var cardHidden: Boolean = false
        private set

    /**
     * Hiding ends the summary card at once. Unhiding only clears the flag, and the next accepted
     * status goes through startCardServiceOrUpdate, which starts a new card if no fluid card is
     * present.
     */
    fun setHiddenStatusCard(hideCard: Boolean) {
        AppLog.info("CallUIStatus", "showOrHideStatusCard hideCard = $hideCard")
        cardHidden = hideCard
        if (hideCard) {
            sendCloseSummaryStatusCard()
        }
    }

    /**
     * The state numbers used by callers are 4 for generating, 5 for success, 6 for save failure, 7
     * for error, 8 for the generate-fail tip and 13 for generation complete. The presenter itself
     * is passed along so autoChangeFluidStatus can call back into it.
     */
    private fun dispatchStatusIntent(state: Int, title: Int, message: Int, error: Int, notSetDelayTime: Boolean) {
        AppLog.debug(
            "CallUIStatus",
            "sendStartStatusSeedlingIntent: state= $state title= $title message= $message error= $error"
        )
        runOnBackground { startCardServiceOrUpdate(state, title, message, error, this, notSetDelayTime) }
    }

    // Card updates are skipped while the status card is hidden or no call summary is running
    private fun shouldRejectCardUpdate(): Boolean {
        if (cardHidden) {
            AppLog.info("CallUIStatus", "rejectCardUpdate reject, hiddenStatusCard")
            return true
        }
        if (!cardProxyView.isCallSummaryRunning()) {
            AppLog.info("CallUIStatus", "rejectCardUpdate reject")
            return true
        }
        return false
    }

    /**
     * The same instance goes to replaceOnMain and removeFromMain, so removeInstallMsg can cancel
     * the wait started by waitNoteInstall.
     */
    private val noteInstallChecker: Runnable = Runnable {
        checkNoteInstalled(this)
    }

    /**
     * The intent is started from the application context rather than an Activity, so Android needs
     * FLAG_ACTIVITY_NEW_TASK. A failed launch is logged and swallowed, so waitNoteInstall still
     * schedules its check.
     */
    private fun jumpAppRecoverList() {
        AppLog.debug("CallUIStatus", "jumpAppRecoverList,error")
        runCatching {
            val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
            intent.putExtra(
                "fromPkg",
                "com.coloros.accessibilityassistant"
            )
            intent.setPackage("com.oplus.apprecover")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AccessibilityApplication.instance.startActivity(intent)
        }.onFailure {
            AppLog.error("CallUIStatus", "jumpAppRecoverList,error")
        }
    }

    /**
     * The code is stored and the freezing timeout is cancelled before the reject check, so even a
     * rejected call updates errorCode and stops the timeout. The code goes in the message slot
     * with error 0, and callers pass 0 from the freezing handler or a string resource from
     * checkNoteInstalled.
     */
    open fun sendSummarySaveFail(code: Int) {
        errorCode = code
        removeFluidFreezingEvent()
        AppLog.info("CallUIStatus", "sendSummarySaveFail")
        if (shouldRejectCardUpdate()) return

        dispatchStatusIntent(
            6,
            R.string.save_fail_title,
            code,
            0,
            false
        )
        AppLog.info("CallUIStatus", "sendSummarySaveFail: resetAsrAndSummaryFlags")
    }


    /**
     * Unlike the status methods, this skips dispatchStatusIntent and updates the card directly on
     * the caller's thread, passing null as the first argument.
     */
    fun updateProcessValue(state: Int, processValue: Int) {
        AppLog.debug("CallUIStatus", "updateProcessValue $processValue")
        if (shouldRejectCardUpdate()) {
            return
        }
        SubtitleCardManager.instance.updateProcessValue(null, state, processValue)
    }

    /**
     * The install check runs after 60 000 ms, and removeInstallMsg can cancel it before then
     * because it uses the same Runnable.
     */
    open fun waitNoteInstall() {
        AppLog.info("CallUIStatus", "waitNoteInstall: jumpAppRecoverList and wait for note install")
        jumpAppRecoverList()
        ThreadUtils.replaceOnMain(60 * 1000L, noteInstallChecker)
    }

    /**
     * Reads the label from the shared CallingSummaryCardProxyView.get() instance, not from the
     * cardProxyView passed to the constructor.
     */
    override fun getLabel(): String {
        return CallingSummaryCardProxyView.get().formatCallNameTime()
    }

    /**
     * Returns null when there is no current summary info.
     */
    override fun getCount(): Int? {
        return cardProxyView.getCurrentSummaryInfo()?.callType
    }

    /**
     * Cancels any pending end action first, so a close scheduled now replaces an earlier jump to
     * the success card.
     */
    override fun sendCloseCardEvent(delayms: Long) {
        AppLog.info("CallUIStatus", "sendCloseCardEvent: delay=$delayms, will trigger closeApplication")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(SEND_END_CARD_EVENT_CLOSE, delayms)
    }

    /**
     * Same replacement rule as sendCloseCardEvent, but the message leads to the has-voice
     * success-card jump.
     */
    override fun sendSaveEndEventHasVoice(delayms: Long) {
        AppLog.info("CallUIStatus", "sendSaveEndEventHasVoice: delay=$delayms, will trigger jumpToSummarySuccessCardByHasVoiceCard")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(SEND_END_CARD_EVENT_HAS_VOICE, delayms)
    }

    /**
     * The freezing timeout is cancelled even when the update is then rejected.
     */
    override fun sendSummarySuccess(titleResId: Int, messageResId: Int, callType: Int) {
        AppLog.info("CallUIStatus", "sendSummarySuccess title=$titleResId")
        removeFluidFreezingEvent()
        if(shouldRejectCardUpdate()) {
            AppLog.info("CallUIStatus", "sendSummarySuccess: rejectCardUpdate")
            return
        }

        // A callType of 0 reuses the last stored code. For example, sendSummaryError(x) followed
        // by success with callType 0 sends error x.
        val message = if (callType == 0) errorCode else callType
        dispatchStatusIntent(5, titleResId, messageResId, message, false)
        AppLog.info("CallUIStatus", "sendSummarySuccess: resetAsrAndSummaryFlags")
    }

    /**
     * Only the three end-card messages are removed, and a pending freezing timeout is left in
     * place.
     */
    override fun removePendingMessages() {
        AppLog.debug("CallUIStatus", "removeMsg")
        handler.removeMessages(SEND_END_CARD_EVENT)
        handler.removeMessages(SEND_END_CARD_EVENT_HAS_VOICE)
        handler.removeMessages(SEND_END_CARD_EVENT_CLOSE)
    }

    /**
     * A negative delay only cancels whatever is pending; for example, sendSaveEndEvent(-1) drops a
     * scheduled close without posting anything.
     */
    override fun sendSaveEndEvent(delayms: Long) {
        AppLog.info("CallUIStatus", "sendSaveEndEvent: delay=$delayms, will trigger jumpToSummarySuccessCard")
        removePendingMessages()
        if (delayms >= 0) {
            handler.sendEmptyMessageDelayed(SEND_END_CARD_EVENT, delayms)
        }
    }

    open fun removeFluidFreezingEvent() {
        AppLog.warn("CallUIStatus", "removeFluidFreezingEvent")
        handler.removeMessages(SEND_FLUID_FREEZING_EVENT)
    }

    open fun removeInstallMsg() {
        AppLog.debug("CallUIStatus", "removeInstallMsg")
        ThreadUtils.removeFromMain(noteInstallChecker)
    }

    /**
     * Under Handler.Callback, returning false lets Handler.handleMessage run as well, which for a
     * plain Handler does nothing more. When the freezing timeout fires, it reports the overtime
     * event and then, on devices with the fluid feature, shows a save failure with code 0; on
     * other devices it closes the application with true.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                SEND_END_CARD_EVENT -> {
                    AppLog.info("CallUIStatus", "handleMessage: SEND_END_CARD_EVENT -> jumpToSummarySuccessCard")
                    cardProxyView.jumpToSummarySuccessCard()
                    return false
                }
                SEND_END_CARD_EVENT_HAS_VOICE -> {
                    AppLog.info("CallUIStatus", "handleMessage: SEND_END_CARD_EVENT_HAS_VOICE -> jumpToSummarySuccessCardByHasVoiceCard")
                    cardProxyView.jumpToSummarySuccessCardByHasVoiceCard()
                    return true
                }
                SEND_END_CARD_EVENT_CLOSE -> {
                    AppLog.info("CallUIStatus", "handleMessage: SEND_END_CARD_EVENT_CLOSE -> closeApplication")
                    cardProxyView.closeApplication()
                    return true
                }
                SEND_INSTALL_NOTE -> {
                    AppLog.info("CallUIStatus", "handleMessage: SEND_INSTALL_NOTE -> closeApplication")
                    cardProxyView.closeApplication()
                    return true
                }
                SEND_FLUID_FREEZING_EVENT -> {
                    AppLog.warn("CallUIStatus", "handleMessage: SEND_FLUID_FREEZING -> FreezingEvent start!!!")
                    SummaryDataTrackReporter.reportEventSummaryOverTime()
                    if (ScreenUtils.isFluidFeature()) {
                        sendSummarySaveFail(0)
                    } else {
                        cardProxyView.closeApplication(true)
                    }
                    return true
                }
                else -> return false
            }
        }
    })

    companion object {
        // Each message code is distinct, so removeMessages can cancel one kind of event without
        // touching the others.
        private const val SEND_END_CARD_EVENT: Int = 0x2000
        private const val SEND_END_CARD_EVENT_HAS_VOICE: Int = 0x2001
        private const val SEND_END_CARD_EVENT_CLOSE: Int = 0x2002
        private const val SEND_INSTALL_NOTE: Int = 0x2003
        private const val SEND_FLUID_FREEZING_EVENT: Int = 0x2004

        // Starts the card service if no fluid card is shown yet, otherwise updates the existing card
        private fun startCardServiceOrUpdate(state: Int, title: Int, message: Int, error: Int, callsummaryPresent: CallSummaryCardPresenter, notSetDelayTime: Boolean) {
            if (!SubtitleCardManager.instance.hasSubtitleFluidCard()) {
                AppLog.debug("CallUIStatus", "checkCardIsOpen() sendStartCardService")
                SubtitleCardManager.instance.sendStartCallSummaryCard(AccessibilityApplication.instance, state, title, message, error, callsummaryPresent.cardProxyView.getTelCallId())
            } else {
                SubtitleCardManager.instance.updateCardContent(state, title, message, error, callsummaryPresent.cardProxyView.getTelCallId())
            }
            SummaryCardDataBuilder.autoChangeFluidStatus(state, callsummaryPresent, notSetDelayTime)
        }

        // Runs when the install wait elapses. If the note app is present the summary is retried;
        // otherwise a save failure is shown with the not-installed title as its message.
        private fun checkNoteInstalled(callsummaryPresent: CallSummaryCardPresenter) {
            AppLog.debug("CallUIStatus", "waitNoteInstall()")
            if (NoteUtils.isNoteInstalled(AccessibilityApplication.instance)) {
                callsummaryPresent.cardProxyView.clickRetrySummary()
            } else {
                callsummaryPresent.sendSummarySaveFail(R.string.call_summary_note_not_install_title)
            }
        }
    }

    // Fires the freezing event if the summary does not progress within five minutes
    open fun resetFluidFreezingEvent() {
        AppLog.warn("CallUIStatus", "resetFluidFreezingEvent")
        removeFluidFreezingEvent()
        handler.sendEmptyMessageDelayed(SEND_FLUID_FREEZING_EVENT, (5 * 60 * 1000).toLong())
    }

    /**
     * Skips the hidden and running checks, so it ends the summary card even when the status
     * methods would be rejected.
     */
    fun sendCloseSummaryStatusCard() {
        AppLog.info("CallUIStatus", "sendCloseSummaryStatusCard: sendEndCallSummary")
        SubtitleCardManager.instance.sendEndCallSummary()
    }

    /**
     * Does not cancel the end-card messages, so a close or jump already scheduled still happens.
     */
    open fun sendSummaryError(message: Int) {
        errorCode = message
        removeFluidFreezingEvent()
        AppLog.info("CallUIStatus", "sendSummaryError: message=$message, flags NOT reset (for retry support)")
        if (shouldRejectCardUpdate()) {
            return
        }

        dispatchStatusIntent(7, R.string.summary_create_fail_title, message, 0, false)
    }

    /**
     * Same flow as sendSummaryError, but it sends state 8 instead of 7.
     */
    open fun sendSummaryGenerateFailTip(message: Int) {
        errorCode = message
        removeFluidFreezingEvent()
        AppLog.info("CallUIStatus", "sendSummarySaveFailTip")
        if (shouldRejectCardUpdate()) return

        dispatchStatusIntent(8, R.string.summary_create_fail_title, message, 0, false)
        AppLog.info("CallUIStatus", "sendSummaryGenerateFailTip: resetAsrAndSummaryFlags")
    }


    /**
     * Clearing errorCode means that a later sendSummarySuccess with callType 0 sends 0 as its
     * error value. This is the only caller that can pass notSetDelayTime through to
     * autoChangeFluidStatus.
     */
    open fun sendSummaryGenerateSuccess(notSetDelayTime: Boolean) {
        errorCode = 0
        removeFluidFreezingEvent()
        AppLog.info("CallUIStatus", "sendSummaryGenerateSuccess: notSetDelayTime=$notSetDelayTime, flags NOT reset (waiting for save)")
        if (shouldRejectCardUpdate()) {
            AppLog.info("CallUIStatus", "sendSummaryGenerateSuccess: rejectCardUpdate")
            return
        }

        dispatchStatusIntent(13, R.string.summary_state_complete, 0, 0, notSetDelayTime)
    }

    /**
     * Each call restarts the five-minute clock, even when the update is then rejected. For
     * example, calls at minute 0 and minute 4 make the timeout fire at minute 9, unless a success
     * or failure method cancels it first.
     */
    open fun sendSummaryGenerating(title: Int) {
        errorCode = 0
        resetFluidFreezingEvent()
        AppLog.info("CallUIStatus", "sendSummaryGenerating")
        if (shouldRejectCardUpdate()) return

        dispatchStatusIntent(4, title, 0, 0, false)
    }
}
