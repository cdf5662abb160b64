/*
 * Reads the count stored under the device-brand key for the given day. It then shows that count,
 * formatted by the fragment, as the summary of the fragment's collection-count preference on the
 * main thread.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询设备品牌的收集次数，并在主线程更新偏好项摘要
 */
class CollectDeviceBrandJob(private val day: Int, private val fragment: CollectPersonalInfoDisplayFragment) {

    suspend fun collect() {

        val collectNum = CollectOperationUtil.queryOperationCount("collect_info_device_brand", day)
        LogUtils.logInfo(
            TAG,
            "COLLECT_DEVICE_BRAND collectionNum:" + collectNum + " day:" + day + "}"
        )
        // UI preferences must be changed on the main thread, and collect returns only after this
        // block has run.
        withContext(Dispatchers.Main) {
            fragment.collectionNumPref?.summary = fragment.formatItemCount(collectNum)
        }

    }

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }

}
