/*
 * Sends the summary-not-supported message with the save-to-note resource for a card without an
 * abstract, whatever other state the card is in.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 摘要不支持
 * @param view 浮窗视图
 */
internal class SummaryNotSupportAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(R.string.summary_not_support, view.getSaveToNoteRes(false))
    }
}
