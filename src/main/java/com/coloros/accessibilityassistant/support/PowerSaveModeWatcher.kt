/*
 * Reports every change to the super_powersave_mode_state system setting through a no-argument
 * callback, without reading the new value. register() wraps the callback in a
 * PowerSaveSettingWatcher, whose ContentObserver runs on the main looper, and records that watcher
 * in a list. unregister() detaches every recorded watcher and empties the list. Errors while
 * registering or unregistering an observer are caught and logged rather than thrown.
 */
package com.coloros.accessibilityassistant.support

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog

class PowerSaveModeWatcher {
    private val context: Context = AccessibilityApplication.sContext
    /**
     * The empty default stays in place until register() supplies a real callback.
     */
    private var statusCallback = {}

    private val watchers = mutableListOf<PowerSaveSettingWatcher>()

    companion object {
        private const val TAG = "PowerSaveModeWatcher"
    }

    fun register(onStatusChange: () -> Unit) {
        statusCallback = onStatusChange
        val powerSaveWatcher =
            PowerSaveSettingWatcher(
                Settings.System.getUriFor("super_powersave_mode_state"),
                statusCallback
            )
        powerSaveWatcher.register()
        watchers.add(powerSaveWatcher)
    }

    fun unregister() {
        // Each watcher keeps the callback it was built with, so this reset alone does not stop
        // delivery; unregistering the observers below does.
        statusCallback = {}
        watchers.forEach {
            it.unregister()
        }
        watchers.clear()
    }

    private inner class PowerSaveSettingWatcher(
        private val uri: Uri,
        changeCallback: () -> Unit
    ) {
        private val observer: PowerSaveObserver

        fun register() {
            runCatching {
                // notifyForDescendants is true, so changes to URIs below this setting also notify
                // the observer.
                context.contentResolver.registerContentObserver(uri, true, observer)
            }.onFailure {
                AppLog.error(TAG, "registerWatcher error:" + it.message)
            }
        }

        fun unregister() {
            runCatching {
                context.contentResolver.unregisterContentObserver(observer)
            }.onFailure {
                AppLog.error(TAG, "unRegisterWatcher error:" + it.message)
            }
        }

        init {
            // A main-looper handler makes the callback run on the main thread.
            val handler = Handler(Looper.getMainLooper())
            observer = PowerSaveObserver(changeCallback, handler)
        }

        private inner class PowerSaveObserver(
            private val changeCallback: () -> Unit,
            handler: Handler
        ) : ContentObserver(handler) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                // No value check is made here, so turning power-save on and turning it off both
                // invoke the callback.
                changeCallback()
            }
        }
    }
}
