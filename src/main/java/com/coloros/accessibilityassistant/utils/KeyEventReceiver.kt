/*
 * Listens for the system broadcast that closes system dialogs, and calls the given callback when
 * its reason is the home key or the recent-apps key. register and unregister must be paired, and
 * hasRegister stops a second registration.
 */
package com.coloros.accessibilityassistant.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 按键Receive
 */
class KeyEventReceiver(context: Context, changeCallback: () -> Unit) :
    BroadcastReceiver() {
    private var hasRegister = false
    private var context: Context? = context
    private var changeCallback: () -> Unit = changeCallback

    fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        if (!hasRegister) {
            hasRegister = true
            context?.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED)
        }
    }

    fun unregister() {
        try {
            if (hasRegister) {
                context?.unregisterReceiver(this)
            }
        } catch (e: Throwable) {
            AppLog.error(TAG, "error ${e.message}")
        }
        // Cleared even when unregisterReceiver throws, so a later register call registers again.
        hasRegister = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            // A broadcast without a reason extra is ignored.
            val reason = intent.getStringExtra("reason") ?: return
            if (reason == "homekey" || reason == "recentapps") {
                changeCallback.invoke()
            }
        }
    }

    companion object {
        private const val TAG = "KeyEventReceiver"
    }
}
