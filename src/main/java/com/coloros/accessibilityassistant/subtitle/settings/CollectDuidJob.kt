/*
 * Fetches the count kept under the duid key for the given day and logs it. It then puts the
 * fragment-formatted count into the collection-count preference summary on the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询duid信息的收集次数，并在主线程更新偏好项摘要
 */
class CollectDuidJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {
        // The query is not wrapped in a dispatcher switch, so it runs in whatever context the
        // caller launched collect in.
        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_duid", day)
        LogUtils.logInfo(
            TAG,
            "COLLECT_ERROR_LOG collectionNum:" + collectNum + " day:" + day + "}"
        )
        withContext(Dispatchers.Main) {
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }
    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }

}
