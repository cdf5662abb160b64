/*
 * Sends the final summary status to the card. For the save-to-note status it first sets the
 * progress to 100 of 100 and sends the status after postDelayedRunnable(1000); any other status is
 * sent at once.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.aikit.common.utils.postDelayedRunnable
import com.coloros.accessibilityassistant.common.R

/**
 * 生成摘要完成后，保存到笔记结果
 * @param view 浮窗视图
 * @param summaryStatusRes 摘要状态对应的资源Id
 * @param saveToNoteRes 新建笔记资源id
 */
internal class SaveToNoteStatusAction(
    private val view: GlobalSummaryCardProxyView,
    private val summaryStatusRes: Int,
    private val saveToNoteRes: Int
) : () -> Unit {
    override fun invoke() {
        if (R.string.kit_summary_save_to_note == summaryStatusRes) {
            view.globalUIStatus.updateProcessValue(100, 100)
            // Because of this delay, the progress update reaches the card before the save-to-note
            // status does. For example, summaryStatusRes equal to kit_summary_save_to_note takes
            // this path, and any other id goes straight to the else branch.
            postDelayedRunnable(1000) {
                view.globalUIStatus.sendSummarySuccess(summaryStatusRes, saveToNoteRes)
            }
        } else {
            view.globalUIStatus.sendSummarySuccess(summaryStatusRes, saveToNoteRes)
        }
    }
}
