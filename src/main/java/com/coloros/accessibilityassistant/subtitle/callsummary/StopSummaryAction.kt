/*
 * Shows the stop-summary title, paired with the save-to-note message that matches whether an
 * abstract was produced, as given by hasAbstract.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class StopSummaryAction(
    private val view: CallingSummaryCardProxyView,
    private val hasAbstract: Boolean
) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            titleResId = com.coloros.accessibilityassistant.common.R.string.stop_summary_with_experience,
            messageResId = view.getSaveToNoteRes(hasAbstract)
        )
    }
}
