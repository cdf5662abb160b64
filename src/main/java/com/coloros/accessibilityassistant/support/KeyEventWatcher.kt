/*
 * Calls one stored callback when the system broadcasts a request to close system dialogs for the
 * home-key or recent-apps reason. register() stores the callback and then registers this receiver
 * on the application context. unregister() detaches it. Failures in either step are caught and
 * only logged, so they never throw to the caller.
 */
package com.coloros.accessibilityassistant.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog

class KeyEventWatcher : BroadcastReceiver() {
    companion object {
        private const val TAG = "KeyEventWatcher"
        private const val SYSTEM_ACTION = Intent.ACTION_CLOSE_SYSTEM_DIALOGS
        private const val SYSTEM_REASON_RECENT_APPS = "recentapps"
        private const val SYSTEM_REASON_HOME_KEY = "homekey"
    }

    /**
     * The empty default lets onReceive run safely before register() supplies a callback.
     */
    private var changeCallback: (() -> Unit) = {}
    private var context: Context = AccessibilityApplication.sContext

    fun register(changeCallback: () -> Unit) {
        // The callback is stored before registration, so it is kept even if registerReceiver
        // fails.
        this.changeCallback = changeCallback
        runCatching {
            val intentFilter = IntentFilter()
            intentFilter.addAction(SYSTEM_ACTION)
            context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED)
        }.onFailure {
            AppLog.error(TAG, "registerReceiver(),fail")
        }
    }

    fun unregister() {
        runCatching {
            context.unregisterReceiver(this)
        }.onFailure {
            AppLog.error(TAG, "unregisterReceiver(),fail")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.action
        if (action == SYSTEM_ACTION) {
            // A broadcast without a reason extra ends handling here, and reasons other than the
            // two constants are ignored.
            val reason: String = intent.getStringExtra("reason") ?: return
            if (reason == SYSTEM_REASON_HOME_KEY || reason == SYSTEM_REASON_RECENT_APPS) {
                this.changeCallback.invoke()
            }
        }
    }
}
