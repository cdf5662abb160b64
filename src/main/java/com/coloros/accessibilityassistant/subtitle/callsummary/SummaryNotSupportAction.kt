/*
 * Shows the summary-not-supported title with the save-to-note message for the no-abstract case
 * when invoked.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class SummaryNotSupportAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            com.coloros.accessibilityassistant.common.R.string.summary_not_support,
            view.getSaveToNoteRes(false)
        )
    }
}
