/*
 * Tells the card that summary generation stopped by sending the stop message with the save-to-note
 * resource for a card without an abstract; there are no branches or state.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 生成摘要停止
 * @param view 浮窗视图
 */
internal class StopSummaryAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(
            R.string.stop_summary_with_experience,
            view.getSaveToNoteRes(false)
        )
    }
}
