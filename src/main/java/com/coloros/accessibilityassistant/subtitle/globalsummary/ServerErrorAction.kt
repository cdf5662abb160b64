/*
 * Shows the network or server error message. Only the save-to-note resource depends on
 * hasAbstractNote, which is passed to getSaveToNoteRes.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 服务异常操作
 * @param view 浮窗视图
 * @param hasAbstractNote 是否已有摘要笔记
 */
internal class ServerErrorAction(private val view: GlobalSummaryCardProxyView, private val hasAbstractNote: Boolean) : () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(R.string.summary_net_server_error, view.getSaveToNoteRes(hasAbstractNote))
    }
}
