/*
 * Shows the error title again for a retry. Unlike ErrorCardAction, it resets the status value to 0
 * first and passes only two arguments to sendSummarySuccess, so the third parameter keeps its
 * default.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 错误重试
 * @param view 浮窗视图
 * @param hasAbstract 是否已经生成摘要
 */
internal class ErrorRetryAction(private val view: GlobalSummaryCardProxyView, private val hasAbstract: Boolean) :
    () -> Unit {
    override fun invoke() {
        view.globalUIStatus.setStatusValue(0)
        view.globalUIStatus.sendSummarySuccess(R.string.fluid_card_error_title, view.getSaveToNoteRes(hasAbstract))
    }
}
