/*
 * Reports changes to four device settings to one callback, and ends the process when the
 * foreground user changes. startWatching creates one observer per setting across the system,
 * global and secure tables. It registers each observer on the main looper, keeps it in a list, and
 * then registers a receiver for user-switch broadcasts. stopWatching unregisters everything in
 * that list and the receiver. The callback gets the key of the setting that changed, but
 * breath-mode and power-save changes are forwarded only while that mode is on.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings

class PhoneStatusWatcher {
    private var statusCallback: (String) -> Unit = {}
    private var receiver: UserSwitchReceiver? = null
    /**
     * Each startWatching call appends four observers. stopWatching unregisters all of them and
     * empties the list.
     */
    private val observers = ArrayList<SettingObserver>()

    fun startWatching(context: Context, onStatusChange: (String) -> Unit) {
        statusCallback = onStatusChange

        // Each observer captures the callback passed here, so later reassignments of
        // statusCallback do not reach it.
        SettingObserver(
            context,
            Settings.System.getUriFor("super_powersave_mode_state"),
            "super_powersave_mode_state",
            statusCallback
        ).apply {
            register(context)
            observers.add(this)
        }

        SettingObserver(
            context,
            Settings.Global.getUriFor("children_mode_on"),
            "children_mode_on",
            statusCallback
        ).apply {
            register(context)
            observers.add(this)
        }

        SettingObserver(
            context,
            Settings.Secure.getUriFor("op_breath_mode_status"),
            "op_breath_mode_status",
            statusCallback
        ).apply {
            register(context)
            observers.add(this)
        }

        SettingObserver(
            context,
            Settings.Secure.getUriFor("one_handed_mode_activated"),
            "one_handed_mode_activated",
            statusCallback
        ).apply {
            register(context)
            observers.add(this)
        }

        if (receiver == null) {
            receiver = UserSwitchReceiver()
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_USER_FOREGROUND)
            addAction(Intent.ACTION_USER_BACKGROUND)
        }
        // Broadcasts are accepted only from senders holding the given permission. The null
        // scheduler delivers onReceive on the main thread.
        context.registerReceiver(receiver, filter, "oppo.permission.OPPO_COMPONENT_SAFE", null)
    }

    fun stopWatching(context: Context) {
        try {
            // Clearing statusCallback does not silence the observers, which hold their own
            // reference. Unregistering them below is what stops delivery.
            statusCallback = {}
            for (observer in observers) {
                observer.unregister(context)
            }
            observers.clear()
            receiver?.let {
                context.unregisterReceiver(it)
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "unRegister: error ${e.message}")
        }
    }

    private class SettingObserver(
        context: Context,
        private val uri: Uri,
        key: String,
        changeCallback: (String) -> Unit,
    ) {
        private val observer =
            SettingContentObserver(key, context, changeCallback, Handler(Looper.getMainLooper()))

        fun register(context: Context) {
            val resolve = context.contentResolver
            // With descendants set to true, changes to uris beneath this setting's uri are
            // reported too.
            resolve.registerContentObserver(uri, true, observer)
        }

        fun unregister(context: Context) {
            val resolve = context.contentResolver
            resolve.unregisterContentObserver(observer)
        }

        private class SettingContentObserver(
            private val key: String,
            private val context: Context,
            private val changeCallback: (String) -> Unit,
            handler: Handler
        ) :
            ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                LogUtils.d(TAG, "onChange: key=$key")
                // A breath-mode change is passed on only while DeviceModeChecker.isBreathModeState
                // reports the mode active, so leaving the mode produces no callback.
                if (key == "op_breath_mode_status" && !DeviceModeChecker.isBreathModeState(
                        context
                    )
                ) {
                    LogUtils.w(TAG, "onChange: is exit breath")
                    return
                }
                if (key == "super_powersave_mode_state" && !DeviceModeChecker.isPowerSaveMode(
                        context
                    )
                ) {
                    LogUtils.w(TAG, "onChange: is exit PowerSaveMode")
                    return
                }
                changeCallback(key)
            }
        }
    }

    private class UserSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            LogUtils.d(TAG, "onReceive: ${intent?.action}")
            // Either user-switch action ends this app's own process at once, and no callback is
            // made.
            if (intent?.action == Intent.ACTION_USER_BACKGROUND || intent?.action == Intent.ACTION_USER_FOREGROUND) {
                Process.killProcess(Process.myPid())
            }
        }
    }

    companion object {
        private const val TAG = "PhoneStatusWatcher"
    }
}
