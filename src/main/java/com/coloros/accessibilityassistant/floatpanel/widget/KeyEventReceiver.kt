/*
 * Listens for the system broadcast that closes system dialogs and calls the callback only when the
 * broadcast's reason is "homekey" or "recentapps". The registered flag pairs register() with
 * unregister(), so repeated register() calls add a single registration. unregister() is only tried
 * when that flag is set, and any error it raises is logged.
 */
package com.coloros.accessibilityassistant.floatpanel.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.coloros.accessibilityassistant.utils.AppLogger

class KeyEventReceiver(context: Context, private val changeCallback: () -> Unit) : BroadcastReceiver() {

    /**
     * Set before registerReceiver is called, and cleared by unregister() even when unregistering
     * fails.
     */
    private var registered = false
    private var context: Context? = context

    companion object {
        private const val TAG = "KeyEventReceiver"
    }

    fun register() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        if (!registered) {
            registered = true
            // On API 33 and above the export flag is passed explicitly. Older releases use the
            // two-argument overload, which has no flag parameter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context?.registerReceiver(this, filter, Context.RECEIVER_EXPORTED)
            } else {
                context?.registerReceiver(this, filter)
            }
        }
    }

    fun unregister() {
        try {
            if (registered) {
                context?.unregisterReceiver(this)
            }
        } catch (e: Throwable) {
            AppLogger.logWriter.error(TAG, "error ${e.message}")
        }
        // Cleared outside the try, so after a failed unregister a later register() can register
        // again.
        registered = false
    }


    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
            // A broadcast without a reason extra ends here without calling back.
            val reason = intent.getStringExtra("reason") ?: return
            if (reason == "homekey" || reason == "recentapps") {
                changeCallback.invoke()
            }
        }
    }

}
