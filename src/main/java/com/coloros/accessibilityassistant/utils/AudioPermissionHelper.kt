/*
 * Runs an audio-permission request whose result goes to one stored callback.
 * requestAudioPermission saves the callback and asks the translation client on a pool thread. A
 * granted result calls the callback with true and clears it. Any other result posts a main-thread
 * task that opens AudioPermissionDialog unless one is already showing. Agreeing in the dialog
 * opens the app's permission settings, declining calls the callback with false, and both then
 * queue clearDialog.
 */
package com.coloros.accessibilityassistant.utils

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.widget.AudioPermissionDialog
import com.coloros.translate.engine.client.TranslationClient

object AudioPermissionHelper {
    private const val TAG = "AudioPermissionHelper"

    /**
     * Only one caller is kept at a time: a second request before a result overwrites the first
     * callback, and the first is then never called.
     */
    private var callback: ((Boolean) -> Unit)? = null

    private var dialog: AudioPermissionDialog? = null

    @JvmStatic
    fun requestAudioPermission(callback: (Boolean) -> Unit) {
        this.callback = callback

        ThreadUtils.executeOnPool {
            checkAudioPermission()
        }
    }

    @JvmStatic
    fun getCallback(): ((Boolean) -> Unit)? {
        return callback
    }

    @JvmStatic
    fun setCallback(callback: ((Boolean) -> Unit)?) {
        this.callback = callback
    }

    @JvmStatic
    fun refreshDialogIfShowing() {
        // The dialog is rebuilt rather than reused: showPermissionDialog dismisses the current
        // dialog and shows a new one with the same callback.
        if (dialog != null && dialog!!.isDialogShowing()) {
            showPermissionDialog()
        }
    }

    @JvmStatic
    fun scheduleDialogDismiss() {
        ThreadUtils.postToMainDelayed {
            clearDialog()
        }
    }

    @JvmStatic
    fun getDialog(): AudioPermissionDialog? {
        return dialog
    }

    /**
     * Dropping the callback here ends the request, so a caller needs a new requestAudioPermission
     * to hear another result.
     */
    private fun clearDialog() {
        dialog?.let { it.dismissDialog() }
        dialog = null
        callback = null
    }

    @JvmStatic
    fun showPermissionDialog() {
        SettingUtils.clearSubtitleOnKeyguardLocked()

        if (dialog != null) {
            dialog?.let { it.dismissDialog() }
            dialog = null
        }
        dialog = AudioPermissionDialog(AccessibilityApplication.sContext, object : AudioPermissionDialog.AudioPermissionCallback{
            override fun onResult(permitted: Boolean) {
                AppLog.debug(TAG, "showPermissionDialog: doAfterPermitted, $permitted, ${callback == null}" )
                if (permitted) {
                    PermissionCompat.openAppPermissions(AccessibilityApplication.sContext)
                } else {
                    callback?.let { it(false) }
                }
                scheduleDialogDismiss()
            }
        })
        dialog?.showDialog(true)
    }

    private class PermissionResultCallback : TranslationClient.PermissionCallback {
        override fun onResult(permissionGranted: Boolean?) {
            AppLog.debug(TAG, "checkAudioPermission onSuccess, permissionGranted = $permissionGranted")
            // A null result counts as not granted and leads to the dialog.
            if (permissionGranted == true) {
                callback?.let { it(true) }
                setCallback(null)
            } else {
                ThreadUtils.postToMainDelayed {
                    reshowDialogIfNotShown()
                }
            }
        }

        private fun reshowDialogIfNotShown() {
            if (getDialog() == null || !getDialog()!!.isDialogShowing()) {
                showPermissionDialog()
            }
        }
    }

    private fun checkAudioPermission() {
        AppLog.debug(TAG, "checkAudioPermission")
        TranslateClients.getTranslateClient().checkAudioPermission(AccessibilityApplication.sContext, PermissionResultCallback())
    }
}
