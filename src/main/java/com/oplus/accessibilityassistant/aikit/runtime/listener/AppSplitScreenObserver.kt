/*
 * Relays split-screen state changes from OplusSplitScreenManager to one stored callback that takes
 * no arguments. registerSplitScreenObserver saves the callback and then registers a single stub
 * object, and unregistering passes that same object. Any Throwable from either call is logged and
 * not rethrown.
 */
package com.oplus.accessibilityassistant.aikit.runtime.listener

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.oplus.app.IOplusSplitScreenObserver
import com.oplus.splitscreen.OplusSplitScreenManager

object AppSplitScreenObserver {
    private lateinit var callback: () -> Unit

    private const val TAG = "AppSplitScreenObserver"

    private const val EVENT_SPLIT_SCREEN_MODE_CHANGE = "splitScreenModeChange"
    private const val KEY_IS_IN_SPLIT_SCREEN_MODE = "isInSplitScreenMode"

    /**
     * Built once with the object, so register and unregister always refer to the same binder stub.
     */
    private val splitScreenStateObserver: IOplusSplitScreenObserver =
        object : IOplusSplitScreenObserver.Stub() {
            override fun onStateChanged(str: String?, bundle: Bundle?) {
                LogUtils.i(TAG, "onStateChanged, event: $str, bundle: $bundle")
                // Because && binds tighter than ||, the callback fires for every
                // splitScreenModeChange event whatever its bundle holds. It also fires for any
                // other event whose bundle has isInSplitScreenMode set to true. For example,
                // another event whose bundle has that key false does not trigger it.
                if (EVENT_SPLIT_SCREEN_MODE_CHANGE == str || bundle != null && bundle.getBoolean(
                        KEY_IS_IN_SPLIT_SCREEN_MODE
                    )
                ) {
                    callback.invoke()
                }
            }
        }

    fun registerSplitScreenObserver(callback: () -> Unit) {
        // Stored before registering so the stub has a callback once events start to arrive.
        this.callback = callback
        try {
            OplusSplitScreenManager.getInstance()
                .registerSplitScreenObserver(splitScreenStateObserver)
        } catch (th: Throwable) {
            LogUtils.e(TAG, "registerSplitScreenObserver fail, $th")
        }
    }

    fun unregisterSplitScreenObserver() {
        try {
            OplusSplitScreenManager.getInstance()
                .unregisterSplitScreenObserver(splitScreenStateObserver)
        } catch (th: Throwable) {
            LogUtils.e(TAG, "unregisterSplitScreenObserver fail, $th")
        }
    }
}
