/*
 * Clears the error code and shows the generic card error title, with the save-to-note message
 * picked by whether an abstract exists.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class ErrorTitleAction(private val view: CallingSummaryCardProxyView, private val hasAbstract: Boolean) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.errorCode = 0
        view.callUIStatus.sendSummarySuccess(
            com.coloros.accessibilityassistant.common.R.string.fluid_card_error_title,
            view.getSaveToNoteRes(hasAbstract)
        )
    }
}
