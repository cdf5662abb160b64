/*
 * Forwards the system screen on and screen off broadcasts to a single ScreenStateListener and
 * ignores every other action.
 */
package com.coloros.accessibilityassistant.subtitle

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.coloros.accessibilityassistant.utils.AppLog

class ScreenBroadcastReceiver : BroadcastReceiver() {
    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
    }

    /**
     * setListener must be called before any screen broadcast arrives, because reading an unset
     * lateinit throws.
     */
    private lateinit var mListener: ScreenStateListener

    fun setListener(listener: ScreenStateListener) {
        mListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        AppLog.debug("ScreenBroadcastReceiver", "onReceive.action: $action")
        when (action) {
            Intent.ACTION_SCREEN_OFF -> {
                mListener.onScreenOff()
            }
            Intent.ACTION_SCREEN_ON -> {
                mListener.onScreenOn()
            }
            else -> {}
        }
    }

    companion object
}
