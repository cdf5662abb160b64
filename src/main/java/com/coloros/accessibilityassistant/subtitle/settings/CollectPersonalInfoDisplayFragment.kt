package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.storage.CollectOperationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CollectPersonalInfoDisplayFragment {

    companion object {
        private const val TAG = "CollectInfoDisplayFragment"
    }

    /**
     * The count is read on the caller's dispatcher; only the summary update switches to the main
     * thread, where preference views must be changed.
     */
    private suspend fun picCollectionJob(day: Int) {
        val collectionNum = CollectOperationUtil.queryOperationCount("collect_info_pic", day)
        LogUtils.info(TAG, "PIC collectionNum:$collectionNum day:$day}")
        withContext(Dispatchers.Main) {
            // Safe call: the update is skipped when the preference is null.
            collectionNumPref?.summary = getTimesText(collectionNum)
        }
    }

    /**
     * Same flow as the picture job, but counts call-number collections instead.
     */
    private suspend fun callNumberCollectionJob(day: Int) {
        val collectionNum = CollectOperationUtil.queryOperationCount("collect_info_call_number", day)
        LogUtils.info(TAG, "CALL_NUMBER collectionNum:$collectionNum day:$day}")
        withContext(Dispatchers.Main) {
            collectionNumPref?.summary = getTimesText(collectionNum)
        }
    }
}
