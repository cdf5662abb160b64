/*
 * Picks the result title from the ASR state and shows it with the no-abstract save-to-note
 * message.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class TimeoutOrUnsupportedAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        // The timeout text is used only when isAsrSuspended() returns true; a null callDataManager
        // or false falls back to content-not-supported.
        val titleResId = if (view.callDataManager?.isAsrSuspended() == true) {
            com.coloros.accessibilityassistant.common.R.string.oppo_summary_timeout_error
        } else {
            com.coloros.accessibilityassistant.aikit.common.resources.R.string.cur_content_not_support_summary
        }
        view.callUIStatus.sendSummarySuccess(
            titleResId = titleResId,
            messageResId = view.getSaveToNoteRes(false)
        )
    }
}
