/*
 * Delivers a summary result one second after invocation, posting sendSummarySuccess and the IoT
 * success callback through postDelayedRunnable.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable

/**
 * 延迟1S刷新结果
 */
internal class DelayedResultCopy(
    private val titleRes: Int,
    private val view: CallingSummaryCardProxyView,
    private val messageRes: Int,
    private val hasAbstract: Boolean,
) : () -> Unit {
    override fun invoke() {
        // Only the save-to-note title first fills progress to 100 of 100; both branches then post
        // an identical delayed update, so other titles leave progress unchanged.
        if (com.coloros.accessibilityassistant.common.R.string.kit_summary_save_to_note == titleRes) {
            view.callUIStatus.updateProcessValue(100, 100)

            // 1000 is the one-second delay named in the class comment.
            postDelayedRunnable(1000) {
                view.callUIStatus.sendSummarySuccess(titleRes, messageRes)
                view.iotCallBack?.onSummarySuccess(hasAbstract)
            }
        } else {
            postDelayedRunnable(1000) {
                view.callUIStatus.sendSummarySuccess(titleRes, messageRes)
                view.iotCallBack?.onSummarySuccess(hasAbstract)
            }
        }
    }
}
