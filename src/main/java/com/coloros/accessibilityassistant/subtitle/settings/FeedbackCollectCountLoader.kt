/*
 * Looks up how many feedback content collections were recorded for one detection date, logs that
 * count, and then writes it into the fragment's preference summary on the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 反馈采集计数加载器。
 * 后台查询反馈采集次数并更新偏好项摘要。
 */
internal suspend fun CollectPersonalInfoDisplayFragment.FeedbackCollectCountLoader(
    detectionDate: Int
) {
    // This query runs on whatever dispatcher the caller uses, because only the summary update
    // switches threads.
    val collectNum = CollectOperationUtil.queryOperationCount(
        "collect_info_feedback_content", detectionDate)
    LogUtils.logInfo("CollectInfoDisplayFragment", "COLLECT_EMAIL collectionNum:$collectNum day:$detectionDate}")
    // The caller resumes only after the main-thread summary update has run.
    withContext(Dispatchers.Main) {
        // 刷新反馈采集摘要
        FeedbackCollectSummaryUpdater(collectNum)
    }
}
