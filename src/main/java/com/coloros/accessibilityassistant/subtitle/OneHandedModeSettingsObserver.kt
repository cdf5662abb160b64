/*
 * Keeps the current one-handed mode state, an activated flag and an offset, in step with two
 * secure settings for the current user. register() hooks one ContentObserver on both setting URIs
 * and then reads both values straight away, so the properties are valid without waiting for a
 * change. After that, onChange reloads only the value whose URI changed. A read that fails leaves
 * the old value in place, and unregister() puts both values back to false and 0.
 */
package com.coloros.accessibilityassistant.subtitle

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import com.oplus.wrapper.os.UserHandle
import settings.SettingsHelper

class OneHandedModeSettingsObserver {

    companion object {
        private const val LOG_TAG: String = "OneHandedModeSettingsObserver"
        private const val MINI_ZOOM_OFFSET = "one_handed_mode_offset"
        private const val MINI_ZOOM_ACTIVATED = "one_handed_mode_activated"
    }


    /**
     * Resolved lazily and compared by equality in SettingsObserver.onChange to decide which value
     * to reload.
     */
    private val offsetUri: Uri by lazy { Settings.Secure.getUriFor(MINI_ZOOM_OFFSET) }
    private val activatedUri: Uri by lazy { Settings.Secure.getUriFor(MINI_ZOOM_ACTIVATED) }
    /**
     * Built on the main looper, so onChange runs on the main thread; the same instance serves both
     * URIs.
     */
    private val observer: SettingsObserver by lazy { SettingsObserver(Handler(Looper.getMainLooper())) }

    var isActivated: Boolean = false
        private set

    var offset: Int = 0
        private set

    private fun updateMiniZoomOffset() {
        try {
            val settings = AccessibilityApplication.context
            // Read with default 0 for the current user; if the read throws, offset keeps its
            // previous value.
            offset = SettingsHelper.getInt(
                settings,
                MINI_ZOOM_OFFSET,
                0,
                UserHandle.USER_CURRENT
            )
        } catch (ex: Throwable) {
            AppLog.debug(LOG_TAG, "computeMiniZoomOffset(),error")
        }
    }

    private fun notifyOneHandedMode() {
        try {
            val settings = AccessibilityApplication.context
            // Only a stored value of exactly 1 counts as active; 0, a missing setting (default 0)
            // or any other number gives false.
            isActivated = SettingsHelper.getInt(
                settings,
                MINI_ZOOM_ACTIVATED,
                0,
                UserHandle.USER_CURRENT
            ) == 1
        } catch (ex: Throwable) {
            AppLog.debug(LOG_TAG, "notifyOneHandedMode(),error")
        }
    }

    fun register() {
        // Values are reset, then read from settings once the observer is registered, so they reflect
        // the current state without waiting for a change notification.
        isActivated = false
        offset = 0
        try {
            val settings = AccessibilityApplication.context
            val contentResolver = settings.contentResolver
            // With notifyForDescendants set to false, only changes to these exact URIs reach the
            // observer.
            contentResolver.registerContentObserver(activatedUri, false, observer)
            contentResolver.registerContentObserver(offsetUri, false, observer)
            notifyOneHandedMode()
            updateMiniZoomOffset()
        } catch (ex: Throwable) {
            AppLog.debug(LOG_TAG, "register(),error")
        }
    }

    fun unregister() {
        try {
            val settings = AccessibilityApplication.context
            val contentResolver = settings.contentResolver
            contentResolver.unregisterContentObserver(observer)
            contentResolver.unregisterContentObserver(observer)
        } catch (ex: Throwable) {
            AppLog.debug(LOG_TAG, "unRegister(),error")
        }
        // Reset even if unregistering threw, so callers never see stale state after this call.
        isActivated = false
        offset = 0
    }


    private inner class SettingsObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
            super.onChange(selfChange, uri, flags)
            AppLog.debug(LOG_TAG, "SettingsObserver onChange")
            if (uri == null) {
                return
            }
            // A URI that matches neither setting is ignored.
            if(activatedUri == uri) {
                notifyOneHandedMode()
            }else if (offsetUri == uri) {
                updateMiniZoomOffset()
            }
        }
    }
}
