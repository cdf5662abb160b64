/*
 * Queries the count held under the account-email key for the given day. Back on the main thread,
 * it sets that count as the formatted summary of the fragment's collection-count preference.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询账号邮箱的收集次数，并在主线程更新偏好项摘要
 */
class CollectEmailJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {

        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_account_email", day)
        LogUtils.logInfo(
            TAG,
            "COLLECT_EMAIL collectionNum:" + collectNum + " day:" + day + "}"
        )

        // The summary belongs to a UI preference, so it is written on the main dispatcher once the
        // query has returned.
        withContext(Dispatchers.Main) {
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }
    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }

}
