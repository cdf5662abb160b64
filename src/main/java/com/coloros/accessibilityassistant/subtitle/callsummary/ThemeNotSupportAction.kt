/*
 * When invoked, shows the theme-not-supported title together with the no-abstract save-to-note
 * message.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class ThemeNotSupportAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            com.coloros.accessibilityassistant.aikit.common.resources.R.string.theme_not_support_generate,
            view.getSaveToNoteRes(false)
        )
    }
}
