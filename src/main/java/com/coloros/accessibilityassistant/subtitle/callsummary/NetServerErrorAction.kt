/*
 * When invoked, the title depends on VersionUtils.isFeatureDisabled. If it returns true, the
 * network/server error text is shown; otherwise the content-not-supported text is used. Both cases
 * use the no-abstract save-to-note message.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.utils.VersionUtils

internal class NetServerErrorAction(private val view: CallingSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        view.callUIStatus.sendSummarySuccess(
            titleResId = if (VersionUtils.isFeatureDisabled()) {
                com.coloros.accessibilityassistant.common.R.string.summary_net_server_error
            } else {
                com.coloros.accessibilityassistant.aikit.common.resources.R.string.cur_content_not_support_summary
            },
            messageResId = view.getSaveToNoteRes(false)
        )
    }
}
