/*
 * Drives the retry-summary card from summary progress callbacks. Each status method first cancels
 * or restarts the overtime timer, then checks that the proxy is still processing. If it is, it
 * builds the card on a pool thread: it either starts the call summary card or updates its content
 * with a state plus title and subtitle values. Delayed save-end and close actions run through a
 * main-looper Handler. The shared errorCode field carries the last error into later success
 * updates.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CallUiStatus
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.SummaryCardDataBuilder
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import card.CardInterface
import card.CardManager

/**
 * 自动总结卡片状态通知的回调类，控制card数据的变更
 */
class RetryUIStatus(val cardProxyView: RetrySummaryCardProxy) : CallUiStatus {

    /**
     * Runs on the main looper, so delayed card actions execute on the UI thread. Cases that return
     * true mark the message as handled. EVENT_SAVE_END jumps to the summary card and then falls
     * through to the false return.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            EVENT_SAVE_END -> {
                cardProxyView.jumpToSummaryCard()
            }

            EVENT_SAVE_END_HAS_VOICE -> {
                cardProxyView.jumpToSummaryCardByVoice()
                return@Handler true
            }

            EVENT_CLOSE_CARD -> {
                cardProxyView.closeCard()
                return@Handler true
            }

            EVENT_SAVE_ERROR -> {
                cardProxyView.closeCard()
                return@Handler true
            }

            // Fires 300000 ms after resetFluidFreezingEvent unless a success, error or save-fail
            // call cancels it first. On fluid devices it shows the save-fail state with errorCode
            // 0. Otherwise it closes the card with the flag set to true.
            EVENT_SUMMARY_OVERTIME -> {
                AppLog.info(TAG, "FreezingEvent start!!!")
                SummaryDataTrackReporter.reportEventSummaryOverTime()
                if (ScreenUtils.isFluidFeature()) {
                    sendSummarySaveFail(0)
                } else {
                    cardProxyView.closeCard(true)
                }
                return@Handler true
            }
        }
        return@Handler false
    }
    /**
     * Holds the last value given to an error or save-fail method, or to setErrorCode. That value
     * is used as a card subtitle, for example a string resource id, and sendSummarySuccess reuses
     * it when its own subTitle2 is 0.
     */
    private var errorCode = 0

    /**
     * A single instance, so removeInstallMsg cancels the same Runnable that waitForNoteInstall
     * schedules.
     */
    private val installCheckTask = Runnable { checkNoteInstalled() }

    private fun checkNoteInstalled() {
        AppLog.debug(TAG, "waitNoteInstall()")
        // If the note app is installed, the retry proceeds. If not, the card switches to the
        // save-fail state with the not-installed title as its first subtitle.
        if (NoteUtils.isNoteInstalled(AccessibilityApplication.context)) {
            cardProxyView.clickRetrySummary()
        } else {
            sendSummarySaveFail(R.string.call_summary_note_not_install_title)
        }
    }

    private fun jumpAppRecoverList() {
        AppLog.debug(TAG, "jumpAppRecoverList,error")
        try {
            val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
            intent.putExtra("fromPkg", "com.coloros.accessibilityassistant")
            intent.setPackage("com.oplus.apprecover")
            // Needed because the activity is started from the application context rather than an
            // Activity. Any failure, such as the target package being absent, is only logged.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AccessibilityApplication.context.startActivity(intent)
        } catch (throwable: Throwable) {
            AppLog.warn(TAG, "jumpAppRecoverList,error")
        }
    }

    /**
     * Returns true when the proxy is no longer processing, so late callbacks leave the card
     * untouched. Otherwise it refreshes the current card interface, if one exists, before the
     * caller posts its update.
     */
    private fun shouldRejectUpdate(): Boolean {
        if (!cardProxyView.isProcessing()) {
            AppLog.error(TAG, "rejectCardUpdate reject")
            return true
        }
        val card: CardInterface? = CardManager.getInstance().cardInterface
        card?.refreshCard()
        return false
    }

    private fun postCardUpdate(state: Int, title: Int, subTitle1: Int, subTitle2: Int) {
        ThreadUtils.executeOnPool {
            updateCard(state, title, subTitle1, subTitle2)
        }
    }

    /**
     * Runs on the pool thread. With no subtitle fluid card it requests a new call summary card;
     * otherwise it updates the existing card's content. Both paths pass the proxy's record id, and
     * the fluid status change follows in either case.
     */
    private fun updateCard(state: Int, title: Int, subTitle1: Int, subTitle2: Int) {
        val subtitleCardManager = SubtitleCardManager.instance
        if (!subtitleCardManager.hasSubtitleFluidCard()) {
            AppLog.debug(TAG, "checkCardIsOpen() sendStartCardService")
            subtitleCardManager.sendStartCallSummaryCard(
                AccessibilityApplication.context,
                state,
                title,
                subTitle1,
                subTitle2,
                cardProxyView.getRecordId()
            )
        } else {
            subtitleCardManager.updateCardContent(
                state,
                title,
                subTitle1,
                subTitle2,
                cardProxyView.getRecordId()
            )
        }
        SummaryCardDataBuilder.autoChangeFluidStatus(state, this)
    }

    override fun getLabel(): String {
        return cardProxyView.getSummaryText()
    }

    /**
     * Null when the proxy has no summary info; otherwise the speechType is reported as the count.
     */
    override fun getCount(): Int? {
        val callSummaryInfo = cardProxyView.getCallSummaryInfo()
        return callSummaryInfo?.speechType
    }

    override fun sendCloseCardEvent(delay: Long) {
        AppLog.debug(TAG, "sendCloseCardEvent$delay")
        // Clearing first keeps at most one save-end, save-end-with-voice or close message pending.
        // The overtime message is not touched here.
        removePendingMessages()
        handler.sendEmptyMessageDelayed(EVENT_CLOSE_CARD, delay)
    }

    override fun sendSaveEndEventHasVoice(delay: Long) {
        AppLog.debug(TAG, "sendSaveEndEventHasVoice$delay")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(EVENT_SAVE_END_HAS_VOICE, delay)
    }

    /**
     * Example: after sendSummaryError(e), a call to sendSummarySuccess(t, a, 0) posts subtitles a
     * and e. sendSummaryWithoutCount zeroes errorCode first, so its second subtitle is 0.
     */
    override fun sendSummarySuccess(title: Int, subTitle1: Int, subTitle2: Int) {
        AppLog.error(TAG, "sendSummarySuccess")
        removeFluidFreezingEvent()
        if (shouldRejectUpdate()) return
        postCardUpdate(
            STATUS_SUMMARY_SUCCESS, title, subTitle1,
            if (subTitle2 == 0) errorCode else subTitle2
        )
    }

    /**
     * 释放之前的消息
     */
    override fun removePendingMessages() {
        AppLog.debug(TAG, "removeMsg")
        handler.removeMessages(EVENT_SAVE_END)
        handler.removeMessages(EVENT_SAVE_END_HAS_VOICE)
        handler.removeMessages(EVENT_CLOSE_CARD)
    }

    override fun sendSaveEndEvent(delay: Long) {
        AppLog.debug(TAG, "sendSaveEndEvent$delay")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(EVENT_SAVE_END, delay)
    }

    fun removeFluidFreezingEvent() {
        AppLog.info(TAG, "removeFluidFreezingEvent")
        handler.removeMessages(EVENT_SUMMARY_OVERTIME)
    }

    fun removeInstallMsg() {
        AppLog.debug(TAG, "removeInstallMsg")
        ThreadUtils.removeFromMain(installCheckTask)
    }

    fun resetFluidFreezingEvent() {
        AppLog.info(TAG, "resetFluidFreezingEvent")
        removeFluidFreezingEvent()
        // 300000 ms is five minutes. Removing the message first means repeated generating updates
        // restart the countdown instead of stacking it.
        handler.sendEmptyMessageDelayed(EVENT_SUMMARY_OVERTIME, 300000L)
    }

    /**
     * errorCode is stored before the rejection check, so it is kept even when no card update is
     * posted.
     */
    fun sendSummaryError(errorCode: Int) {
        this.errorCode = errorCode
        removeFluidFreezingEvent()
        AppLog.error(TAG, "sendSummaryError")
        if (shouldRejectUpdate()) return
        postCardUpdate(
            STATUS_SUMMARY_ERROR, R.string.summary_create_fail_title, errorCode,
            0
        )
    }

    fun sendSummarySaveFailTip(errorCode: Int) {
        this.errorCode = errorCode
        removeFluidFreezingEvent()
        AppLog.error(TAG, "sendSummarySaveFailTip")
        if (shouldRejectUpdate()) return
        postCardUpdate(
            STATUS_SUMMARY_SAVE_FAIL_TIP, R.string.summary_create_fail_title,
            errorCode, 0
        )
    }

    /**
     * The only status method that restarts the overtime timer instead of cancelling it. A
     * generating card that gets no further status within five minutes therefore triggers
     * EVENT_SUMMARY_OVERTIME.
     */
    fun sendSummaryGeneratingWithStop(title: Int) {
        resetFluidFreezingEvent()
        AppLog.error(TAG, "sendSummaryGeneratingWithStop")
        if (shouldRejectUpdate()) return
        postCardUpdate(STATUS_SUMMARY_GENERATING_WITH_STOP, title, 0, 0)
    }

    fun sendSummarySaveFail(errorCode: Int) {
        this.errorCode = errorCode
        removeFluidFreezingEvent()
        AppLog.error(TAG, "sendSummarySaveFail")
        if (shouldRejectUpdate()) return
        postCardUpdate(STATUS_SUMMARY_SAVE_FAIL, R.string.save_fail_title, errorCode, 0)
    }

    fun sendSummaryWithoutCount(title: Int) {
        errorCode = 0
        sendSummarySuccess(title, 0, 0)
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    /**
     * Opens the app recovery list, then checks for the note app after 60000 ms. removeInstallMsg
     * cancels that pending check.
     */
    fun waitForNoteInstall() {
        jumpAppRecoverList()
        AppLog.debug(TAG, "waitNoteInstall()")
        ThreadUtils.replaceOnMain(60000, installCheckTask)
    }

    companion object {
        private const val TAG = "RetryUIStatus"

        // Handler message ids
        private const val EVENT_SAVE_END = 12288
        private const val EVENT_SAVE_END_HAS_VOICE = 12289
        private const val EVENT_CLOSE_CARD = 12290
        private const val EVENT_SAVE_ERROR = 12291
        private const val EVENT_SUMMARY_OVERTIME = 12292

        // Card states passed to the subtitle card
        private const val STATUS_SUMMARY_SUCCESS = 5
        private const val STATUS_SUMMARY_SAVE_FAIL = 6
        private const val STATUS_SUMMARY_ERROR = 7
        private const val STATUS_SUMMARY_SAVE_FAIL_TIP = 8
        private const val STATUS_SUMMARY_GENERATING_WITH_STOP = 9
    }
}
