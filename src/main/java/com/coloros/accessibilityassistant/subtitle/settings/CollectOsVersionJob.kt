/*
 * Gets the count stored under the OS key for the given day. It displays that count, through the
 * fragment's formatter, as the summary of the collection-count preference on the main thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询OS版本的收集次数，并在主线程更新偏好项摘要
 */
class CollectOsVersionJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {

        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_os", day)
        LogUtils.logInfo(
            TAG,
            "COLLECT_OS_VERSION collectionNum:" + collectNum + " day:" + day + "}"
        )

        withContext(Dispatchers.Main) {
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }
    }

    companion object {
        /**
         * Every job shown here logs under this same tag, so their entries can be found together in
         * the log.
         */
        private const val TAG = "CollectInfoDisplayFragment"
    }

}
