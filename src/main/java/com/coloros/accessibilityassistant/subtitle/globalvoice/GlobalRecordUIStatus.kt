/*
 * Drives the record status card for one GlobalRecordCardProxyView. Saving and save-success events
 * first check that the global recording is still running. Then, on a background thread, they
 * either start the status card service for the call id or update the existing card. A success also
 * schedules the application to close after 5 seconds through a main-looper Handler; scheduling
 * again, or calling removeCloseMessage, cancels the pending close.
 */
package com.coloros.accessibilityassistant.subtitle.globalvoice

import android.os.Handler
import android.os.Looper
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.subtitle.SubtitleCardManager
import com.coloros.accessibilityassistant.subtitle.SummaryProvider
import com.coloros.accessibilityassistant.utils.AppLog
import card.CardInterface
import card.CardManager

/**
 * 描述：负责录音场景下的入口页相关模块卡片显示、状态透出
 */
open class GlobalRecordUIStatus(val cardProxyView: GlobalRecordCardProxyView) :
    SummaryProvider {
    /**
     * Runs on the main thread. Only MSG_CLOSE_CARD is handled, closing with false; other messages
     * return false and stay unhandled.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        AppLog.debug(TAG, "handleMessage: ${it.what}, ${cardProxyView.getCallId()}")
        when (it.what) {
            MSG_CLOSE_CARD -> {
                cardProxyView.closeApplication(false)
                return@Handler true
            }
        }
        return@Handler false
    }

    companion object {
        private const val TAG = "GlobalRecordUIStatus"

        private const val MSG_CLOSE_CARD = 0x2002
    }

    override fun getLabel(): String {
        return cardProxyView.formatCallNameTime()
    }

    /**
     * 关闭卡片
     */
    fun sendCloseCardDelayed(delay: Long) {
        AppLog.debug(TAG, "sendCloseCardEvent$delay, ${cardProxyView.getCallId()}")
        // Clearing first keeps at most one close pending, so the delay restarts from the latest
        // call.
        removeCloseMessage()
        handler.sendEmptyMessageDelayed(MSG_CLOSE_CARD, delay)
    }

    fun removeCloseMessage() {
        AppLog.debug(TAG, "removeMsg, ${cardProxyView.getCallId()}")
        handler.removeMessages(MSG_CLOSE_CARD)
    }

    /**
     * Besides giving an answer, this refreshes the card through CardManager when recording is
     * still running, so each check also triggers a refresh.
     */
    private fun isCardUpdateRejected(): Boolean {
        // 如果全局录音已停止，则不再更新卡片
        if (!cardProxyView.isGlobalRecordRunning()) {
            AppLog.info(TAG, "rejectCardUpdate reject, ${cardProxyView.getCallId()}")
            return true
        } else {
            val cardInterface: CardInterface? = CardManager.getInstance().getCardInterface()
            cardInterface?.refreshCard()
            return false
        }
    }

    /**
     * 卡片状态和内容写入 seedling 卡片，若当前卡片未创建，则创建录音卡片
     * @param type 状态类型
     * @param status 状态值
     * @param resCode 结果码
     * @param source 来源
     */
    private fun sendStartStatusSeedlingIntent(
        type: Int,
        status: Int,
        resCode: Int = 0,
        source: Int = 0
    ) {
        runOnBackground {
            // The check repeats inside the background task, so a recording that stopped after the
            // caller's check gets no update, and the card is refreshed a second time.
            if (isCardUpdateRejected()) return@runOnBackground

            val recordCardManager = SubtitleCardManager.instance
            // 获取callId
            val callId = cardProxyView.getCallId() ?: ""
            AppLog.debug(TAG, "sendStartStatusSeedlingIntent, $callId")
            // The first event for a call id starts the card service, with this provider as the
            // label source; later events only update the content.
            val isCardReady = recordCardManager.isRecordStatusCardInited(callId)
            if (!isCardReady) {
                AppLog.debug(TAG, "checkCardIsOpen() sendStartCardService, callId = $callId")
                recordCardManager.sendStartRecordStatusCardService(
                    callId,
                    type,
                    status,
                    resCode,
                    source,
                    this
                )
            } else {
                recordCardManager.updateRecordStatusCardContent(
                    callId,
                    type,
                    status,
                    resCode,
                    source
                )
            }
        }
    }

    /**
     *onSuccess的卡片收起入口
     */
    fun onRecordSaveSuccess(state: Int, status: Int, source: Int) {
        AppLog.info(TAG, "sendRecordSaveSuccess, ${cardProxyView.getCallId()}")
        if (isCardUpdateRejected()) return
        // Type is 11 when status is 0 and 12 otherwise. state goes in as the card status and
        // status as the result code. Example: state 3 with status 0 gives type 11, status 3 and
        // resCode 0.
        sendStartStatusSeedlingIntent(
            if (status == 0) 11 else 12,
            state,
            status,
            source
        )
        // The close is scheduled right away, while the card write may still be waiting on the
        // background thread.
        sendCloseCardDelayed(5000L)
    }

    fun sendRecordSaving(state: Int) {
        AppLog.info(TAG, "sendRecordSaving, ${cardProxyView.getCallId()}")
        if (isCardUpdateRejected()) return
        // Sends type 10 with the given state; result code and source keep their default of 0.
        sendStartStatusSeedlingIntent(
            10,
            state
        )
    }
}
