/*
 * Looks up the count under the error-log key for the given day and logs it. It shows the count
 * through the fragment's formatter as the collection-count preference summary, updated on the main
 * thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询错误日志的收集次数，并在主线程更新偏好项摘要
 */
class CollectErrorLogJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {

        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_error_log", day)
        LogUtils.logInfo(TAG, "COLLECT_ERROR_LOG collectionNum:$collectNum day:$day}")
        withContext(Dispatchers.Main) {
            // formatItemCount receives the raw count, and its result replaces any earlier summary
            // text.
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }

    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }
}
