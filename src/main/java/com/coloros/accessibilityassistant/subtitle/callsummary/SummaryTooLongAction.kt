/*
 * Shows the summary-too-long title on the card, with the save-to-note message that
 * getSaveToNoteRes picks from the constructor's hasAbstract flag.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class SummaryTooLongAction(
    private val view: CallingSummaryCardProxyView,
    private val hasAbstract: Boolean
) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            titleResId = com.coloros.accessibilityassistant.common.R.string.summary_save_to_note_summary_too_length2,
            messageResId = view.getSaveToNoteRes(hasAbstract)
        )
    }
}
