/*
 * When invoked, shows the summary card's result using the caller-supplied title and the
 * save-to-note message for the no-abstract case.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class ContentRiskAction(
    private val view: CallingSummaryCardProxyView,
    private val contentRiskRes: Int
) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            titleResId = contentRiskRes,
            messageResId = view.getSaveToNoteRes(false)
        )
    }
}
