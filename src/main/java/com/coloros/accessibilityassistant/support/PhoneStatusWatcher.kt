/*
 * Watches several system, global and secure settings and passes the key of the setting that
 * changed to a status callback. It also kills its own process when a user moves to the foreground
 * or background. register() builds one PhoneSettingWatcher per key, leaving out power-save when
 * asked to. Each watcher owns a ContentObserver on the main looper. register() then registers a
 * permission-protected user-switch receiver. Breath-mode and power-save changes are reported only
 * while that mode is on, so leaving either mode is filtered out. unregister() detaches every
 * observer and the receiver inside one runCatching.
 */
package com.coloros.accessibilityassistant.support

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
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.BreathModeUtils

class PhoneStatusWatcher {
    private val context: Context = AccessibilityApplication.sContext
    /**
     * Each watcher gets the current value when it is built, so the reset in unregister() does not
     * reach existing observers; they stop only when unregistered.
     */
    private var statusCallback: (status: String) -> Unit = {}

    /**
     * Records each watcher that register() created, so that unregister() can detach them and clear
     * the list.
     */
    private val watchers = mutableListOf<PhoneSettingWatcher>()
    private var userReceiver: UserSwitchReceiver? = null

    companion object {
        private const val TAG = "PhoneStatusWatcher"
        private const val PERMISSION_SAFE_COMPONENT = "oppo.permission.OPPO_COMPONENT_SAFE"
    }

    fun register(onStatusChange: (status: String) -> Unit, excludePowerSave: Boolean) {
        statusCallback = onStatusChange
        // With excludePowerSave true, no observer exists for super_powersave_mode_state, so its
        // changes are never reported.
        if (!excludePowerSave) {
            val powerSaveWatcher =
                PhoneSettingWatcher(
                    Settings.System.getUriFor("super_powersave_mode_state"),
                    "super_powersave_mode_state", statusCallback
                )
            powerSaveWatcher.register()
            watchers.add(powerSaveWatcher)
        }

        val childrenModeWatcher =
            PhoneSettingWatcher(
                Settings.Global.getUriFor("children_mode_on"),
                "children_mode_on", statusCallback
            )
        childrenModeWatcher.register()
        watchers.add(childrenModeWatcher)

        val breathModeWatcher =
            PhoneSettingWatcher(
                Settings.Secure.getUriFor("op_breath_mode_status"),
                "op_breath_mode_status", statusCallback
            )
        breathModeWatcher.register()
        watchers.add(breathModeWatcher)

        val oneHandedModeWatcher =
            PhoneSettingWatcher(
                Settings.Secure.getUriFor("one_handed_mode_activated"),
                "one_handed_mode_activated", statusCallback
            )
        oneHandedModeWatcher.register()
        watchers.add(oneHandedModeWatcher)

        //注册用户切换广播
        if (userReceiver == null) userReceiver = UserSwitchReceiver()
        // Only the two user-switch actions are filtered. The receiver object is created once and
        // reused on later register() calls.
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND) //切换到另一个用户 "android.intent.action.USER_FOREGROUND"
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND) //后台 "android.intent.action.USER_BACKGROUND"
        // Because a permission is passed, only senders that hold PERMISSION_SAFE_COMPONENT can
        // deliver to this receiver.
        AccessibilityApplication.sContext.registerReceiver(
            userReceiver, intentFilter,
            PERMISSION_SAFE_COMPONENT, null
        )
    }

    fun unregister() {
        // If any unregister call throws, the steps after it are skipped: the remaining watchers
        // and the receiver stay registered and the list is not cleared. The error is only logged.
        kotlin.runCatching {
            statusCallback = {}
            watchers.forEach {
                it.unregister()
            }
            watchers.clear()
            userReceiver?.let {
                AccessibilityApplication.sContext.unregisterReceiver(it)
            }
        }.onFailure {
            AppLog.error(TAG, "unRegister: error ${it.message}")
        }
    }

    private inner class PhoneSettingWatcher(
        private val uri: Uri, key: String,
        changeCallback: (status: String) -> Unit
    ) {
        private val observer: SettingChangeObserver

        fun register() {
            // notifyForDescendants is true, so changes to URIs below this setting also call
            // onChange.
            context.contentResolver.registerContentObserver(uri, true, observer)
        }

        fun unregister() {
            context.contentResolver.unregisterContentObserver(observer)
        }

        init {
            // Binding the observer to a main-looper handler makes onChange, and therefore the
            // status callback, run on the main thread.
            val handler = Handler(Looper.getMainLooper())
            observer = SettingChangeObserver(key, changeCallback, handler)
        }

        private inner class SettingChangeObserver(
            private val key: String,
            private val changeCallback: (status: String) -> Unit,
            handler: Handler
        ) : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                AppLog.debug(TAG, "onChange: key=$key")
                // Example: when breath mode is turned off, onChange fires for
                // op_breath_mode_status, isBreathMode returns false, and nothing is reported.
                // Turning it on passes the key through.
                if (key == "op_breath_mode_status"
                    && !BreathModeUtils.isBreathMode(AccessibilityApplication.sContext)
                ) {
                    AppLog.warn(TAG, "onChange: is exit breath")
                    return
                }
                if (key == "super_powersave_mode_state" && !SettingUtils.isPowerSaveMode()) {
                    AppLog.warn(TAG, "onChange: is exit PowerSaveMode")
                    return
                }
                // children_mode_on and one_handed_mode_activated are not filtered and are reported
                // on every change, in either direction.
                changeCallback(key)
            }
        }
    }

    private inner class UserSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug(TAG, "onReceive: ${intent?.action}")
            // A switch in either direction ends the current process immediately, using its own
            // pid.
            if (Intent.ACTION_USER_BACKGROUND == intent?.action || Intent.ACTION_USER_FOREGROUND == intent?.action) {
                Process.killProcess(Process.myPid())
            }
        }
    }

}
