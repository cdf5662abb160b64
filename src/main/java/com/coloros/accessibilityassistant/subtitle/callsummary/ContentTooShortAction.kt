/*
 * Shows the content-too-short result on the summary card, then tells any IoT callback that the
 * summary finished without an abstract.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

internal class ContentTooShortAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.errorCode = 0
        view.callUIStatus.sendSummarySuccess(
            titleResId = com.coloros.accessibilityassistant.common.R.string.content_too_short,
            messageResId = view.getSaveToNoteRes(false)
        )
        // Runs only after the card state is sent, and is skipped when iotCallBack is null.
        view.iotCallBack?.onSummarySuccess(false)
    }
}
