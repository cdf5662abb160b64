/*
 * Forwards the dialog's install result and note detection to every callback registered on
 * InstallNoteDialog, and opens the app-recover list first when the result is a success.
 */
package com.coloros.accessibilityassistant.utils

class CallbackImpl : InstallNoteDialog.Callback2 {

    override fun onInstallResult(isSuccess: Boolean) {
        // Read once, so each callback gets the same count.
        val sizePre = InstallNoteDialog.Companion.callbacks.size
        AppLog.error("InstallNoteDialog", "mCallbackList = $sizePre")
        if (isSuccess) {
            InstallNoteDialog.jumpAppRecoverList()
        }
        for (callback in InstallNoteDialog.Companion.callbacks) {
            callback.onCallbackCount(isSuccess, sizePre)
            callback.onInstallResult(isSuccess)
        }
    }

    override fun onNoteDetected() {
        for (callback in InstallNoteDialog.callbacks) {
                callback.onNoteDetected()
        }
    }
}
