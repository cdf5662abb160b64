/*
 * Reports that the current theme cannot generate a summary, taking the message from the aikit
 * resources rather than the common R, with the save-to-note resource for a card without an
 * abstract.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

/**
 * 当前主题不支持生成摘要
 * @param view 浮窗视图
 */
internal class ThemeNotSupportAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(
            com.coloros.accessibilityassistant.aikit.common.resources.R.string.theme_not_support_generate,
            view.getSaveToNoteRes(false)
        )
    }
}
