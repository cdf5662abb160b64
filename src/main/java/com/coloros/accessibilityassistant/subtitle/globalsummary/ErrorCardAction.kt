/*
 * Shows the summary error card by sending the error title with the save-to-note resource chosen by
 * hasAbstract. It also passes an explicit third argument of 0, which ErrorRetryAction does not
 * pass.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 显示摘要错误卡片
 * @param view 浮窗视图
 * @param hasAbstract 是否已经生成摘要
 */
internal class ErrorCardAction(private val view: GlobalSummaryCardProxyView, private val hasAbstract: Boolean) :
    () -> Unit {
    override fun invoke() {
        view.globalUIStatus.sendSummarySuccess(R.string.fluid_card_error_title, view.getSaveToNoteRes(hasAbstract), 0)
    }
}
