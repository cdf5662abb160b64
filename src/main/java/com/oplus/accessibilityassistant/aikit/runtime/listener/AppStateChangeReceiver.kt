/*
 * Calls onDismiss when a close-system-dialogs broadcast arrives with reason homekey or recentapps.
 * registerReceiver and unregisterReceiver check receiverTag so this instance is registered at most
 * once at a time. The context passed at registration is kept for unregistering. Both methods log
 * any Throwable and do not rethrow it.
 */
package com.oplus.accessibilityassistant.aikit.runtime.listener

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.coloros.accessibilityassistant.aikit.common.utils.FeatureFlags
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

class AppStateChangeReceiver(private val onDismiss: () -> Unit) : BroadcastReceiver() {
    companion object {
        private const val TAG = "AppStateChangeReceiver"
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"

        // home键事件的键值
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"

        // 关闭recent键事件的键值
        private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
    }

    /**
     * Records whether this instance is currently registered. It is volatile so a change made on
     * one thread is seen by other threads.
     */
    @Volatile
    private var receiverTag = false
    /**
     * Kept only so unregisterReceiver can use the context that registered this receiver.
     */
    private var context: Context? = null

    override fun onReceive(context: Context, intent: Intent) {
        // 接收到广播时执行的操作
        LogUtils.i(TAG, "onReceive action: ${intent.action}")
        when (intent.action) {
            Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                // A broadcast with no reason extra is ignored.
                reason ?: return
                if (SYSTEM_DIALOG_REASON_HOME_KEY == reason || SYSTEM_DIALOG_REASON_RECENT_APPS == reason) {
                    // 点击home键或recent键时执行回调
                    LogUtils.w(TAG, "reason: $reason")
                    onDismiss.invoke()
                }
            }
        }
    }

    fun registerReceiver(context: Context) {
        try {
            if (!receiverTag) {
                LogUtils.i(TAG, "registerAppStateChangeReceiver")
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)

                this.context = context
                if (FeatureFlags.isDebugEnabled()) {
                    // The exported flag is passed only when debug features are enabled; otherwise
                    // the two-argument overload is used.
                    context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
                } else {
                    context.registerReceiver(this, filter)
                }
                // Set only after registration returns. If registerReceiver throws, the flag stays
                // false and a later call tries again.
                receiverTag = true
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "registerReceiver failed: ${e.localizedMessage}")
        }
    }

    fun unregisterReceiver() {
        try {
            if (receiverTag) {
                LogUtils.i(TAG, "unregisterReceiver")
                context?.unregisterReceiver(this)
            }
            // Reset even when the receiver was not registered, so the flag is false after any call
            // that does not throw.
            receiverTag = false
        } catch (e: Throwable) {
            LogUtils.e(TAG, "unregisterReceiver failed: ${e.localizedMessage}")
        }
    }

}
