/*
 * Picks one of two messages based on the feature switch in VersionUtils and sends it with the
 * save-to-note resource for a card without an abstract.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.VersionUtils

/**
 * 网络服务异常或摘要内容不支持
 * @param view 浮窗视图
 */
internal class NetOrUnsupportedAction(private val view: GlobalSummaryCardProxyView) : () -> Unit {
    override fun invoke() {
        // If the feature is not disabled, the content-not-supported message from the aikit
        // resources is used; if VersionUtils reports it disabled, the network or server error
        // message is used instead.
        val messageRes = if (!VersionUtils.isFeatureDisabled()) {
            com.coloros.accessibilityassistant.aikit.common.resources.R.string.cur_content_not_support_summary
        } else {
            R.string.summary_net_server_error
        }
        view.globalUIStatus.sendSummarySuccess(messageRes, view.getSaveToNoteRes(false))
    }
}
