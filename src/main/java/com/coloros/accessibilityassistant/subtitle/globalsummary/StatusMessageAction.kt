/*
 * Sets the summary result message on the card, branching the same way as SaveToNoteStatusAction.
 * The save-to-note status gets progress 100 of 100 first and its message after
 * postDelayedRunnable(1000); other statuses are sent immediately.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable
import com.coloros.accessibilityassistant.common.R

/**
 * 设置摘要结果消息状态
 * @param view 视图
 * @param summaryStatusRes 摘要状态对应的资源Id
 * @param saveToNoteRes 新建笔记资源id
 */
internal class StatusMessageAction(
    private val view: GlobalSummaryCardProxyView,
    private val summaryStatusRes: Int,
    private val saveToNoteRes: Int
) : () -> Unit {
    override fun invoke() {
        if (R.string.kit_summary_save_to_note == summaryStatusRes) {
            view.globalUIStatus.updateProcessValue(100, 100)
            // The lambda captures view and both constructor ids, so the delayed call sends exactly
            // the ids this action was built with.
            postDelayedRunnable(1000) {
                view.globalUIStatus.sendSummarySuccess(summaryStatusRes, saveToNoteRes)
            }
        } else {
            view.globalUIStatus.sendSummarySuccess(summaryStatusRes, saveToNoteRes)
        }
    }
}
