/*
 * Logs every broadcast action and forwards screen-off and screen-on actions to the listener; other
 * actions, or a null intent, do nothing further.
 */
package com.coloros.accessibilityassistant.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * 监听屏幕变化的广播接收器
 *
 */
class ScreenBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private const val TAG = "ScreenBroadcastReceiver"
    }

    /**
     * setListener must be called before the first screen on/off broadcast arrives, or reading this
     * lateinit throws UninitializedPropertyAccessException.
     */
    private lateinit var mListener: ScreenStateListener

    fun setListener(listener: ScreenStateListener) {
        this.mListener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        AppLog.verbose(TAG, "onReceive.action: $action")
        if (Intent.ACTION_SCREEN_OFF == action) {
            mListener.onScreenOff()
        } else if (Intent.ACTION_SCREEN_ON == action) {
            mListener.onScreenOn()
        }
    }

    /**
     * 屏幕监听器
     *
     */
    interface ScreenStateListener {
        fun onScreenOn()

        fun onScreenOff()
    }
}
