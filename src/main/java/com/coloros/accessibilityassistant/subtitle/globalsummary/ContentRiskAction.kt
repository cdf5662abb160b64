/*
 * Shows a content-risk result on the floating card by sending the given risk message resource with
 * the save-to-note resource for a card without an abstract.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

/**
 * 触发风控
 * @param view 浮窗视图
 * @param contentRiskRes 风险提示内容
 */
internal class ContentRiskAction(private val view: GlobalSummaryCardProxyView, private val contentRiskRes: Int) :
    () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(contentRiskRes, view.getSaveToNoteRes(false))
    }
}
