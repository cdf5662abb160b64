/*
 * Reports too-short content. It first resets the card status value to 0, then sends the too-short
 * message with the save-to-note resource for a card without an abstract.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 内容过短
 * @param view 浮窗视图
 */
internal class ContentTooShortAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.globalUIStatus.setStatusValue(0)
        view.globalUIStatus.sendSummarySuccess(R.string.content_too_short, view.getSaveToNoteRes(false))
    }
}
