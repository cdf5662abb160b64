/*
 * Suspending step that clears the collect cache directory for the given context, so it must run
 * inside a coroutine.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.CollectCacheDir

/** Collect cache dir after recycle */
internal class RecycleKitAppCleanup(
    private val context: Context
) {
    suspend fun execute() {
        CollectCacheDir.clearCollectCache(context)
    }
}
