/*
 * Routes summary card actions to whichever card is shown, chosen by
 * FluidSummaryCardUIStatus.getCurrentSummaryCardType(). Each dispatcher sends type 2 to the
 * third-party card singleton, 3 to the retry card and 4 to the global summary card looked up by
 * fluidCardId. Any other value goes to the calling card singleton. When no global card matches a
 * type-4 id, the action is skipped or null is returned.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.fluid

import android.os.Bundle
import com.coloros.accessibilityassistant.GlobalSummaryServiceProxy
import com.coloros.accessibilityassistant.retrysummary.RetrySummaryCardProxy
import com.coloros.accessibilityassistant.subtitle.callsummary.CallingSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalSummaryCardProxyView
import com.coloros.accessibilityassistant.subtitle.thirdsummary.ThirdSummaryCardProxyView
import com.coloros.accessibilityassistant.utils.AppLog
import business.PanelCallback

/*
 * Description        :串接各个类型的卡片的回调
 */
object FluidSummaryCardUiCallBack {
    private const val TAG = "FluidSummaryCardUICallBack"

    // 卡片类型: 2 三方卡片, 3 重试卡片, 4 全局摘要卡片, 其余为通话卡片

    /**
     * 点击重试摘要
     */
    fun clickRetrySummary(fluidCardId: String?) {
        AppLog.debug(TAG, "clickRetrySummary ${FluidSummaryCardUIStatus.getCurrentSummaryCardType()}")
        // In the else branch fluidCardId is passed through to startCallRetry, while types 2 and 3
        // ignore it.
        when (FluidSummaryCardUIStatus.getCurrentSummaryCardType()) {
            2 -> ThirdSummaryCardProxyView.getInstance().clickRetrySummary()
            3 -> RetrySummaryCardProxy.instance.clickRetrySummary()
            4 -> findGlobalSummaryCard(fluidCardId)?.fluClickRetry()
            else -> CallingSummaryCardProxyView.getInstance().startCallRetry(fluidCardId)
        }
    }

    /**
     * 按 callId 查找全局摘要卡片
     */
    fun findGlobalSummaryCard(fluidCardId: String?): GlobalSummaryCardProxyView? {
        // Returns null when the global summary service has no card for that id; every type-4
        // caller then does nothing or returns null.
        return GlobalSummaryServiceProxy.getInstance().findSummaryCardByCallId(fluidCardId)
    }

    /**
     * 保存到语音便签
     */
    fun getGlobalSummaryCardView(fluidCardId: String?): PanelCallback? {
        AppLog.debug(TAG, "saveSummaryToNote summaryCardType=${FluidSummaryCardUIStatus.getCurrentSummaryCardType()}, $fluidCardId")
        // Only returns the matched card's panel interaction callback and does no saving itself.
        // The result is null for type 4 when no global card matches.
        return when (FluidSummaryCardUIStatus.getCurrentSummaryCardType()) {
            2 -> ThirdSummaryCardProxyView.getInstance().summaryPanelInteractCallback
            3 -> RetrySummaryCardProxy.instance.getSummaryCallback()
            4 -> findGlobalSummaryCard(fluidCardId)?.summaryPanelInteractCallback
            else -> CallingSummaryCardProxyView.getInstance().summaryPanelInteractCallback
        }
    }

    fun isCallSummaryRunning(): Boolean{
        // Ignores the current card type: true if either the calling card or the third-party card
        // reports a running summary. The retry and global cards are not consulted.
        val isTarget = CallingSummaryCardProxyView.getInstance().isCallSummaryRunning() || ThirdSummaryCardProxyView.getInstance().isCallSummaryRunning()
        AppLog.debug(TAG, "isCallSummaryRunning ")
        return isTarget
    }

    fun jumpToSummarySuccessCard(isSummaryCard : Boolean,fluidCardId: String?) {
        AppLog.debug(TAG, "jumpToSummarySuccessCard: summaryCardType= ${FluidSummaryCardUIStatus.getCurrentSummaryCardType()} " +
                "isFromFluid= $isSummaryCard  callId=$fluidCardId")
        // isSummaryCard is passed unchanged to whichever card is selected.
        when (FluidSummaryCardUIStatus.getCurrentSummaryCardType()){
            2 -> ThirdSummaryCardProxyView.getInstance().jumpToSummarySuccessCard(isSummaryCard)
            3 -> RetrySummaryCardProxy.instance.jumpToSummaryCard(isSummaryCard)
            4 -> findGlobalSummaryCard(fluidCardId)?.jumpToSummarySuccessCard(isSummaryCard)
            else ->
                CallingSummaryCardProxyView.getInstance().jumpToSummarySuccessCard(isSummaryCard)
        }
    }
    fun jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard : Boolean,fluidCardId: String?) {
        AppLog.debug(TAG, "jumpToSummarySuccessCardByHasVoiceCard ${FluidSummaryCardUIStatus.getCurrentSummaryCardType()}")
        // Voice-card variant of jumpToSummarySuccessCard, with the same type-to-card mapping.
        when(FluidSummaryCardUIStatus.getCurrentSummaryCardType()){
            2 -> ThirdSummaryCardProxyView.getInstance().jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard)
            3 -> RetrySummaryCardProxy.instance.jumpToSummaryCardByVoice(isSummaryCard)
            4 -> findGlobalSummaryCard(fluidCardId)?.jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard)
            else -> CallingSummaryCardProxyView.getInstance().jumpToSummarySuccessCardByHasVoiceCard(isSummaryCard)
        }
    }

    /**
     * 停止总结
     */
    fun stopSummary(fluidCardId: String? = null, payload: Bundle? = null) {
        AppLog.debug(TAG, "stopSummary ${FluidSummaryCardUIStatus.getCurrentSummaryCardType()}")
        // The type is read before the pending message and freezing state for this card id are
        // cleared, and that stored value selects the target. payload is forwarded as is, possibly
        // null.
        val cardType = FluidSummaryCardUIStatus.getCurrentSummaryCardType()
        FluidSummaryCardUIStatus.removeMessage(fluidCardId)
        FluidSummaryCardUIStatus.resetFreezingEvent(fluidCardId)
        when (cardType) {
            2 -> {
                ThirdSummaryCardProxyView.getInstance().stopSummary(payload)
            }
            3 -> {
                RetrySummaryCardProxy.instance.stopSummary(payload)
            }
            4 -> {
                findGlobalSummaryCard(fluidCardId)?.stopSummary(payload)
            }
            else -> {
                CallingSummaryCardProxyView.getInstance().stopSummary(payload)
            }
        }
    }

}
