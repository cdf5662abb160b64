/*
 * Reports over-long content by choosing between the meeting-or-call text and the recording text,
 * and sends it with the save-to-note resource picked by hasAbstractNote.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import com.coloros.accessibilityassistant.common.R

/**
 * 摘要信息过长操作
 * @param view 浮窗视图
 * @param hasAbstractNote 是否已经生成摘要笔记
 */
internal class TooLongAction(private val view: GlobalSummaryCardProxyView, private val hasAbstractNote: Boolean) :
    () -> Unit {
    override fun invoke() {
        // 通话记录总结过长信息和会议消息过长信息
        val isMeetSummary = view.callDataManager?.getSummaryInfo()?.isMeetAndCallType == true
        val summaryContentId =
            if (isMeetSummary) R.string.summary_save_to_note_summary_too_length2 else R.string.record_content_long2
        view.globalUIStatus.sendSummarySuccess(summaryContentId, view.getSaveToNoteRes(hasAbstractNote))
    }
}
