/*
 * Holds a single observer reference and unregisters it from the content resolver when one is
 * present.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils.logDebug
import android.content.Context
import android.database.ContentObserver

object SuperPowerSaveUtil{
    private const val TAG = "SuperPowerSaveUtil"
    // 超级省电模式监听
    private var superPowerSaveObserver: ContentObserver? = null

    /**
     * 注销超级省电模式监听
     */
    @JvmStatic
    fun unregisterSuperPowerSaveObserver(context :Context) {
        if (superPowerSaveObserver != null) {
            superPowerSaveObserver?.let {
                context.contentResolver.unregisterContentObserver(it)
                logDebug(TAG, "unregisterSupperPowerSaveModeObserver")
            }
            // Clearing the field after unregistering turns a second call into a no-op rather than
            // a second unregister.
            superPowerSaveObserver = null
        }
    }
}
