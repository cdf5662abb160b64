/*
 * Looks up how many file collections were recorded for one detection date, logs that count, and
 * then writes it into the fragment's preference summary on the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件采集计数加载器。
 * 后台查询文件采集次数并更新偏好项摘要。
 */
internal suspend fun CollectPersonalInfoDisplayFragment.FileCollectCountLoader(
    detectionDate: Int
) {
    // This query runs on whatever dispatcher the caller uses, because only the summary update
    // switches threads.
    val collectNum = CollectOperationUtil.queryOperationCount(
        "collect_info_file", detectionDate)
    LogUtils.logInfo("CollectInfoDisplayFragment", "FILE collectionNum:$collectNum day:$detectionDate}")
    // The caller resumes only after the main-thread summary update has run.
    withContext(Dispatchers.Main) {
        // 刷新文件采集摘要
        FileCollectSummaryUpdater(collectNum)
    }
}
