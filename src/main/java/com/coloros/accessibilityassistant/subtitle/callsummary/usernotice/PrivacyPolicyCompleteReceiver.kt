package com.coloros.accessibilityassistant.subtitle.callsummary.usernotice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Waits for the user notice screen (PrivacyPolicyActivity) to finish its privacy flow: the
 * in-app broadcasts it sends when the statement or the AIGC notice is agreed. The completion
 * action set by the caller runs on each of them.
 */
class PrivacyPolicyCompleteReceiver : BroadcastReceiver() {

    private var completeAction: (() -> Unit)? = null
    private var registered = false

    /**
     * True from a completion until [stop]: the flow that was waited for is over.
     */
    @Volatile
    var isPolicyDone = false
        private set

    fun setCompleteAction(action: () -> Unit) {
        completeAction = action
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.debug(TAG, "onReceive: ${intent?.action}")
        isPolicyDone = true
        completeAction?.invoke()
    }

    /**
     * Starts waiting; a receiver already waiting stays registered once.
     */
    @Synchronized
    fun start(context: Context) {
        isPolicyDone = false
        if (registered) {
            return
        }
        val filter = IntentFilter().apply {
            addAction(ACTION_STATEMENT_AGREE)
            addAction(ACTION_AIGC_AGREE)
        }
        LocalBroadcastManager.getInstance(context.applicationContext).registerReceiver(this, filter)
        registered = true
    }

    /**
     * Stops waiting and drops the completion action.
     */
    fun stop(context: Context) {
        unregister(context)
        completeAction = null
        isPolicyDone = false
    }

    @Synchronized
    fun unregister(context: Context) {
        if (!registered) {
            return
        }
        LocalBroadcastManager.getInstance(context.applicationContext).unregisterReceiver(this)
        registered = false
    }

    companion object {
        private const val TAG = "PrivacyPolicyCompleteReceiver"
        private const val ACTION_STATEMENT_AGREE = "com.coloros.accessibilityassistant.subtitle.agree"
        private const val ACTION_AIGC_AGREE = "com.coloros.accessibilityassistant.aigc.agree"
    }
}
