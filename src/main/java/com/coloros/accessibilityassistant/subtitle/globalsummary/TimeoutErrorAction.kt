/*
 * Chooses the timeout text based on whether transcription is still running, and sends it with the
 * save-to-note resource for a card without an abstract.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 生成摘要超时后的处理
 * @param view 浮窗视图
 */
internal class TimeoutErrorAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        // A null callDataManager makes this comparison false, so that case gets the
        // content-not-supported message, the same as a finished transcription.
        val messageRes = if (view.callDataManager?.isTranscribing() == true) {
            R.string.oppo_summary_timeout_error
        } else {
            com.coloros.accessibilityassistant.aikit.common.resources.R.string.cur_content_not_support_summary
        }
        view.globalUIStatus.sendSummarySuccess(messageRes, view.getSaveToNoteRes(false))
    }
}
