/*
 * Shows the generic error title with the record-text save-to-note message, passing 0 as a third
 * argument instead of calling getSaveToNoteRes.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class SaveRecordTextAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            com.coloros.accessibilityassistant.common.R.string.fluid_card_error_title,
            com.coloros.accessibilityassistant.common.R.string.summary_save_to_note_record_text,
            0
        )
    }
}
