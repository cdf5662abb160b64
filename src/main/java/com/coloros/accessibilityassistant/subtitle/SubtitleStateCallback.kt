/*
 * Implements the proxy's lifecycle callback by reporting to its cross-process listener and
 * updating its card list. Start and doing report states to the listener; stop and end both run
 * feedbackStopState, and end also removes and closes the card and drops its dialog and queue data.
 */
package com.coloros.accessibilityassistant.subtitle

import android.os.Bundle
import card.CardInterface
import card.CardManager
import com.coloros.accessibilityassistant.GlobalSubtitleQueueManager
import com.coloros.accessibilityassistant.subtitle.view.ExitSpeechTextDialog
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * GlobalSubtitleServiceProxy 的 SubtitleCallback 实现
 */
class SubtitleStateCallback(
    private val proxy: GlobalSubtitleServiceProxy
) : GlobalSubtitleServiceProxy.SubtitleCallback {

    override fun onSubtitleStop(callId: String?) {
        AppLog.debug("GlobalSubtitleServiceProxy", "onSubtitleStop, callId = $callId")
        // Only the stop check runs; the card stays in cards.
        proxy.feedbackStopState(callId)
    }

    override fun onSubtitleStart(callId: String?) {
        AppLog.debug("GlobalSubtitleServiceProxy", "onSubtitleStart, callId = $callId")
        proxy.subtitleListener?.onGlobalSubtitleState(0, Bundle.EMPTY)
    }

    fun onSubtitleDoing(callId: String?) {
        AppLog.debug("GlobalSubtitleServiceProxy", "onSubtitleDoing, callId = $callId")
        proxy.subtitleListener?.onGlobalSubtitleState(1, Bundle.EMPTY)
    }

    override fun onSubtitleEnd(callId: String?) {
        AppLog.info(
            "GlobalSubtitleServiceProxy",
            "onSubtitleEnd, callId = $callId, size=${proxy.cards.size}"
        )
        // The check runs before removal, but the ending card is excluded by its own callId.
        proxy.feedbackStopState(callId)
        // Removed from the list before closing, so concurrent lookups stop finding it; an unknown
        // callId skips this block.
        proxy.findCardByCallId(callId)?.let { card ->
            proxy.cards.remove(card)
            // The ended card lets go of its recognition and of the recording kept for it.
            card.closeSubtitle()
            ExitSpeechTextDialog.clearData(callId)
        }
        // Queue removal runs even when no card matched.
        GlobalSubtitleQueueManager.removeSubtitle(callId ?: "")
        AppLog.info("GlobalSubtitleServiceProxy", "isGlobalSubtitleRunning() = ${proxy.isOtherSubtitleRunning()}")
        // With no argument, every remaining card counts; the removed card no longer does.
        if (!proxy.isOtherSubtitleRunning()) {
            CardManager.getInstance().getCardInterface()?.notifyState(3)
        }
    }
}
