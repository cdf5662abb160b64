/*
 * On every broadcast it receives, whatever the action, it logs that action and then resets the
 * self-protect timer through SelfProtectMonitor.
 */
package com.coloros.accessibilityassistant.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class SelfProtectStageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.debug(
            TAG, "onReceive.action: ${intent?.action}"
        )
        SelfProtectMonitor.resetSelfProtectTimeWithAlarmBroadCast()
    }

    companion object {
        private const val TAG = "SelfProtectStageReceiver"
    }
}
