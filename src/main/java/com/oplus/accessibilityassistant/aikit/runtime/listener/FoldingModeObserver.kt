/*
 * Reads the oplus_system_folding_mode global setting and reports each change to one stored
 * callback as a folded flag. registerFoldingModeObserver saves the callback and then watches that
 * setting's URI with a lazily created ContentObserver. Each change re-reads the setting instead of
 * using details from the notification. Errors while registering or unregistering are logged and
 * swallowed.
 */
package com.oplus.accessibilityassistant.aikit.runtime.listener

import android.database.ContentObserver
import android.provider.Settings
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

object FoldingModeObserver {

    private const val TAG = "FoldingModeObserver"

    private const val SYSTEM_FOLDING_MODE_KEYS = "oplus_system_folding_mode"
    private const val SYSTEM_FOLDING_MODE_OPEN = 1
    private const val SYSTEM_FOLDING_MODE_CLOSE = 0
    /**
     * Created with a null Handler, so onChange is not posted to any particular looper.
     */
    private val observer by lazy {

        object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                LogUtils.i(TAG, "onChange: $selfChange")
                callback.invoke(isFolded())
            }
        }
    }
    private lateinit var callback: (Boolean) -> Unit

    @JvmStatic
    fun getFoldMode(): Int {
        // If the setting is missing, the default 0 is returned, which counts as closed.
        return Settings.Global.getInt(ContextProvider.appContext.contentResolver,
            SYSTEM_FOLDING_MODE_KEYS,
            SYSTEM_FOLDING_MODE_CLOSE)
    }

    @JvmStatic
    fun isFolded(): Boolean {
        // Only 0 means folded. A value of 1, or any other value, gives false; for example, a
        // setting of 1 returns false.
        return getFoldMode() == SYSTEM_FOLDING_MODE_CLOSE
    }

    @JvmStatic
    fun registerFoldingModeObserver(callback: (Boolean) -> Unit) {
        try {
            // Assigned before registering, so the observer never runs with the callback unset.
            this.callback = callback
            val uri = Settings.Global.getUriFor(SYSTEM_FOLDING_MODE_KEYS)
            // Passing false means only this exact URI is watched, not URIs below it.
            ContextProvider.appContext.contentResolver.registerContentObserver(uri, false, observer);
        } catch (e: Throwable) {
            LogUtils.e(TAG, "registerFoldingModeObserver error: $e")
        }
    }

    @JvmStatic
    fun unregisterFoldingModeObserver() {
        try {
            ContextProvider.appContext.contentResolver.unregisterContentObserver(observer)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "unregisterFoldingModeObserver error: $e")
        }
    }
}
