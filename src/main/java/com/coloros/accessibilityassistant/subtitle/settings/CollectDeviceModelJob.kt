/*
 * Queries the count stored under the device-model key for the given day. It writes the formatted
 * number into the fragment's collection-count preference summary, switching to the main thread
 * only for that write.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询设备机型的收集次数，并在主线程更新偏好项摘要
 */
class CollectDeviceModelJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {

        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_device_model", day)
        LogUtils.logInfo(
            TAG,
            "COLLECT_DEVICE_MODEL collectionNum:" + collectNum + " day:" + day + "}"
        )
        withContext(Dispatchers.Main) {
            // If collectionNumPref is null, the safe call skips the update, so a missing
            // preference does not cause an error.
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }

    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }
}
