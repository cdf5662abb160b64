/*
 * Drives the global summary status card for one call. Each send method maps a summary state to a
 * numeric status with title and value arguments, then posts them to a background thread. There,
 * the card service is started on first use or its content is updated, and SummaryCardDataBuilder
 * adjusts the fluid status. A main-looper Handler holds the delayed save-end, close and timeout
 * events. sendSummaryGenerating arms a 2-minute net-error timeout and a 5-minute over-time
 * timeout, which the success, error and save-fail paths cancel. rejectCardUpdate gates every
 * update, blocking it while the card is hidden or the summary is not running.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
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
 * 负责全局摘要卡片的状态管理
 *
 */
open class GlobalSummaryStatusPresenter(private val cardProxyView: GlobalSummaryCardProxyView) :
    CallUiStatus {

    /**
     * Fires 60 000 ms after startNoteInstallWait. If the note app is still missing, it marks the
     * save as failed with the not-installed title; otherwise it retries the summary.
     */
    private val noteInstallCheck = Runnable {
        AppLog.debug(TAG, "waitNoteInstall(), ${cardProxyView.callId}")
        cardProxyView.removeCallback()
        if (!NoteUtils.isNoteInstalled(AccessibilityApplication.getAppContext())) {
            // 便签未安装，按保存失败处理
            cardProxyView.onSaveSummaryFail()
            sendSummarySaveFail(R.string.call_summary_note_not_install_title)
        } else {
            cardProxyView.clickRetrySummary()
        }
    }

    /**
     * Holds the last error code from sendSummaryError or sendSummarySaveFail, or a value given to
     * setStatusValue, and is reset to 0 on generate success. It is the value for the net-error
     * post and the fallback when sendSummarySuccess receives percent 0.
     */
    private var statusValue: Int = 0

    /**
     * Set by showOrHideCard; while it is true, rejectCardUpdate blocks every card post.
     */
    private var cardHidden = false

    /**
     * Bound to the main looper, so every delayed event here runs on the UI thread. Returning true
     * marks a message as consumed.
     */
    private val handler = Handler(
        Looper.getMainLooper(),
        Handler.Callback { msg ->
            AppLog.info(TAG, "handleMessage, ${cardProxyView.callId}")
            when (msg.what) {
                MSG_SAVE_END -> {
                    cardProxyView.jumpToSummarySuccessCard()
                    // Returning false lets Handler also run its own handleMessage, which this
                    // plain Handler does not override, so the outcome matches the other cases.
                    return@Callback false
                }

                MSG_SAVE_END_HASVOICE -> {
                    cardProxyView.jumpToSummarySuccessCardByHasVoiceCard()
                    return@Callback true
                }

                MSG_CLOSE_CARD_VIEW -> {
                    cardProxyView.closeApplication()
                    return@Callback true
                }

                MSG_AUTO_CLOSE_CARD_VIEW -> {
                    // Handled exactly like MSG_CLOSE_CARD_VIEW.
                    cardProxyView.closeApplication()
                    return@Callback true
                }

                MSG_SUMMARY_GENERATE_OVER_TIME -> {
                    //5分钟内未生成摘要成功
                    SummaryDataTrackReporter.reportEventSummaryOverTime();
                    //流体云2.0下显示保存失败，否则直接关闭
                    if (ScreenUtils.isFluidFeature()) {
                        sendSummarySaveFail(0)
                    } else {
                        cardProxyView.closeApplication(true)
                    }
                    return@Callback true
                }

                // Fires at 2 minutes. It posts the success status with statusValue as its
                // value, and leaves the pending 5-minute timeout in place.
                MSG_SUMMARY_GENERATE_NET_ERROR -> {
                    if (!rejectCardUpdate()) {
                        // Status 5 with the net-error title; the currentValue slot carries a
                        // string resource id instead of a count.
                        postStartStatusSeedlingIntent(
                            5,
                            R.string.summary_net_server_error,
                            R.string.fluid_card_error_message1_no_format, statusValue,
                            false
                        )
                    }
                    return@Callback true
                }
            }
            // Any other what value falls through and is reported as unhandled.
            return@Callback false
        }
    )

    open fun startNoteInstallWait() {
        AppLog.debug(TAG, "waitNoteInstall(), ${cardProxyView.callId}")
        // Posts noteInstallCheck to the main thread 60 000 ms from now; removeInstallMsg cancels
        // it.
        ThreadUtils.replaceOnMain(60_000L, noteInstallCheck);
    }

    fun setStatusValue(value: Int) {
        statusValue = value
    }

    override fun getLabel(): String? {
        return cardProxyView.formatCallNameTime()
    }

    override fun getCount(): Int? {
        // Returns the data manager's call type, or null when the proxy has no data manager.
        return cardProxyView.callDataManager?.getCallType()
    }

    override fun sendCloseCardEvent(timeDelay: Long) {
        AppLog.debug(TAG, "sendCloseCardEvent$timeDelay, ${cardProxyView.callId}")
        // Each of the three send-event methods first clears every pending save-end and close
        // message, so only the latest one scheduled fires. The timeout messages are not touched.
        removePendingMessages()
        handler.sendEmptyMessageDelayed(MSG_CLOSE_CARD_VIEW, timeDelay)
    }

    fun updateProcessValue(currentValue: Int, totalValue: Int) {
        AppLog.debug(TAG, "updateProcessValue $totalValue, ${cardProxyView.callId}")
        // Progress updates skip the background post and call SubtitleCardManager directly on the
        // caller's thread. When the card is not initialised, this path only logs and does not
        // start the service.
        if (rejectCardUpdate()) {
            return
        }
        val callId = cardProxyView.callId;
        if (!SubtitleCardManager.instance.isSubtitleCardInited(callId)) {
            AppLog.debug(TAG, "checkCardIsOpen() sendStartCardService, ${cardProxyView.callId}")
        }
        SubtitleCardManager.instance.updateProcessValue(callId, currentValue, totalValue)
    }

    override fun sendSaveEndEventHasVoice(timeLong: Long) {
        AppLog.debug(TAG, "sendSaveEndEventHasVoice$timeLong, ${cardProxyView.callId}")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(MSG_SAVE_END_HASVOICE, timeLong)
    }

    override fun sendSummarySuccess(state: Int, message: Int, percent: Int) {
        AppLog.info(TAG, "sendSummarySuccess, ${cardProxyView.callId}")
        //取消摘要超时的事件
        removeFluidFreezingEvent()
        if (rejectCardUpdate()) {
            AppLog.info(TAG, "sendSummarySuccess: rejectCardUpdate")
            return
        }
        postStartStatusSeedlingIntent(
            5,
            state, message,
            if (percent == 0) statusValue else percent,
            false
        )
    }

    override fun removePendingMessages() {
        AppLog.debug(TAG, "removeMsg, ${cardProxyView.callId}")
        // Clears only save-end and close; the timeout and auto-close messages stay queued.
        handler.removeMessages(MSG_SAVE_END)
        handler.removeMessages(MSG_SAVE_END_HASVOICE)
        handler.removeMessages(MSG_CLOSE_CARD_VIEW)
    }

    override fun sendSaveEndEvent(timeLong: Long) {
        AppLog.debug(TAG, "sendSaveEndEvent$timeLong, ${cardProxyView.callId}")
        removePendingMessages()
        handler.sendEmptyMessageDelayed(MSG_SAVE_END, timeLong)
    }

    fun getStatusValue(): Int {
        return statusValue
    }

    /**
     * Determines whether the status card is visible
     *
     * @return true if the card is not hidden
     */
    fun isCardVisible(): Boolean {
        return !cardHidden
    }

    fun removeAllCallbacks() {
        AppLog.debug(TAG, "removeMsg, ${cardProxyView.callId}")
        // A null token removes every message and callback on this handler, including both summary
        // timeouts.
        handler.removeCallbacksAndMessages(null)
    }

    open fun removeFluidFreezingEvent() {
        AppLog.warn(TAG, "removeFluidFreezingEvent, ${cardProxyView.callId}")
        handler.removeMessages(MSG_SUMMARY_GENERATE_OVER_TIME)
        handler.removeMessages(MSG_SUMMARY_GENERATE_NET_ERROR)
    }

    open fun removeInstallMsg() {
        AppLog.debug(TAG, "removeInstallMsg, ${cardProxyView.callId}")
        // Cancels the 60-second note-install check if it is still pending.
        ThreadUtils.removeFromMain(noteInstallCheck)
    }

    open fun resetFluidFreezingEvent() {
        AppLog.warn(TAG, "resetFluidFreezingEvent, ${cardProxyView.callId}")
        //保证上一次的一定取消
        removeFluidFreezingEvent()
        //如果5分钟内未获取到摘要结果，按超时处理
        handler.sendEmptyMessageDelayed(MSG_SUMMARY_GENERATE_OVER_TIME, 5 * 60 * 1000L)
        //如果摘要2分钟内未获取到摘要结果，设置显示网络异常
        handler.sendEmptyMessageDelayed(MSG_SUMMARY_GENERATE_NET_ERROR, 2 * 60 * 1000L)
    }

    fun showOrHideCard(hideCard: Boolean) {
        AppLog.info(TAG, "showOrHideStatusCard hideCard = $hideCard")
        // Showing the card again only clears the flag; the next accepted status post restarts the
        // card service through doSendStartStatusSeedlingIntent.
        cardHidden = hideCard
        if (hideCard) {
            stopCardService()
        }
    }

    /**
     * 结束悬浮窗流程
     */
    fun stopCardService() {
        SubtitleCardManager.instance.sendEndStatusCardService(cardProxyView.callId)
    }

    open fun sendSummaryError(errorCode: Int) {
        // The error code is stored before the gate, so it is kept even when the card update is
        // rejected.
        statusValue = errorCode
        removeFluidFreezingEvent()
        val callId = cardProxyView.callId;
        AppLog.info(TAG, "sendSummaryError, $callId")
        if (rejectCardUpdate()) {
            return
        }
        val errorMessage: Int = R.string.summary_create_fail_title
        // Status 7, with the error code passed in the currentValue slot.
        postStartStatusSeedlingIntent(
            7,
            errorMessage, errorCode, 0, false
        )
    }

    open fun sendSummaryGenerateSuccess(resetPrivacyMode: Boolean) {
        // Clearing statusValue means a later sendSummarySuccess with percent 0 posts 0.
        statusValue = 0
        removeFluidFreezingEvent()
        val callId = cardProxyView.callId;
        AppLog.info(TAG, "sendSummaryGenerateSuccess, $callId")
        if (rejectCardUpdate()) {
            return
        }
        if (rejectCardUpdate()) {
            AppLog.info(TAG, "sendSummaryGenerateSuccess: rejectCardUpdate")
            return
        }
        val title = R.string.summary_state_complete
        // Status 13 is the only path here that can pass resetPrivacyMode as true to
        // autoChangeFluidStatus.
        postStartStatusSeedlingIntent(
            13,
            title, 0, 0, resetPrivacyMode
        )
    }

    open fun sendSummaryGenerating(title: Int) {
        // The timeouts are re-armed before the gate, so they run even while card updates are
        // rejected.
        resetFluidFreezingEvent()
        AppLog.info(TAG, "sendSummaryGenerating, ${cardProxyView.callId}")
        if (rejectCardUpdate()) {
            return
        }
        postStartStatusSeedlingIntent(
            4,
            title, 0, 0, false
        )
    }

    open fun sendSummarySaveFail(errorCode: Int) {
        statusValue = errorCode
        removeFluidFreezingEvent()
        if (rejectCardUpdate()) {
            return
        }
        AppLog.info(TAG, "sendSummarySaveFail, ${cardProxyView.callId}")
        // Status 6, with the error code passed in the currentValue slot.
        postStartStatusSeedlingIntent(
            6,
            R.string.save_fail_title, errorCode, 0, false
        )
    }

    /**
     * Returns true to block an update when the card is hidden or the call summary is not running.
     * Otherwise it tells the current card that the summary is running, a side effect repeated on
     * every accepted check, including the recheck on the background thread.
     */
    private fun rejectCardUpdate(): Boolean {
        if (cardHidden) {
            AppLog.info(TAG, "rejectCardUpdate reject hidden, ${cardProxyView.callId}")
            return true;
        }
        val summaryRunning = cardProxyView.isCallSummaryRunning
        if (!summaryRunning) {
            AppLog.info(TAG, "rejectCardUpdate reject, ${cardProxyView.callId}")
            return true
        } else {
            //摘要进行中，通知当前卡片
            (CardManager.getInstance().getCurrentCard() as CardInterface?)?.onSummaryRunning()
        }
        return false
    }

    private fun postStartStatusSeedlingIntent(
        status: Int,
        title: Int, currentValue: Int, totalValue: Int,
        resetPrivacyMode: Boolean
    ) {
        // Runs off the main thread, and the gate is checked again there because state can change
        // before the task runs.
        runOnBackground {
            doSendStartStatusSeedlingIntent(status, title, currentValue, totalValue, resetPrivacyMode)
        }
    }

    private fun doSendStartStatusSeedlingIntent(
        status: Int,
        msgTitle: Int,
        currentValue: Int,
        totalValue: Int,
        resetPrivacyMode: Boolean
    ) {
        if (rejectCardUpdate()) return
        AppLog.debug(TAG, "sendStartStatusSeedlingIntent, ${cardProxyView.callId}")
        val callId = cardProxyView.callId;
        // The first accepted post starts the status card service with this presenter as its status
        // source, using an empty string for a null callId. Later posts only update the card
        // content.
        if (!SubtitleCardManager.instance.isSubtitleCardInited(callId)) {
            AppLog.debug(TAG, "checkCardIsOpen() sendStartCardService, ${cardProxyView.callId}")
            SubtitleCardManager.instance
                .sendStartStatusCardService(
                    cardProxyView.callId ?: "", cardProxyView.telCallId,
                    status,
                    msgTitle,
                    currentValue, totalValue, this
                )
        } else {
            SubtitleCardManager.instance.updateGlobalSummaryStatusCardContent(
                cardProxyView.callId,
                status, msgTitle, currentValue, totalValue, cardProxyView.telCallId
            )
        }
        // Applied after both the start and update branches, using the same status code.
        SummaryCardDataBuilder.autoChangeFluidStatus(status, this, resetPrivacyMode)
    }

    companion object {

        /**
         * 跳转摘要成功卡片
         */
        private const val MSG_SAVE_END = 8192

        /**
         * 有录音时跳转摘要成功卡片
         */
        private const val MSG_SAVE_END_HASVOICE = 8193

        /**
         * 关闭界面
         */
        private const val MSG_CLOSE_CARD_VIEW = 8194

        /**
         * 自动关闭界面
         */
        private const val MSG_AUTO_CLOSE_CARD_VIEW = 8195

        /**
         * 摘要生成5分钟内未返回结果
         */
        private const val MSG_SUMMARY_GENERATE_OVER_TIME = 8196

        /**
         * 摘要生成2分钟内未返回结果，流体云卡片显示网络异常
         */
        private const val MSG_SUMMARY_GENERATE_NET_ERROR = 8197

        private const val TAG = "GlobalThirdCallUIStatus"
    }
}
