/*
 * Suspending step that clears expired records from kit storage, so it must be called from a
 * coroutine.
 */
package com.oplus.accessibilityassistant.aikit.runtime

import android.content.Context
import storage.KitStorageManager

/** Clean expired storage after init */
internal class InitKitAppStorageCleanup(
    private val context: Context
) {
    suspend fun execute() {
        KitStorageManager.clearExpiredRecords(context)
    }
}
