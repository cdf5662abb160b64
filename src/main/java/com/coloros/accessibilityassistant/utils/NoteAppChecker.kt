package com.coloros.accessibilityassistant.utils

import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R

/**
 * Checks for the notes app before a note action: runs the action when it is installed, and
 * otherwise tells the user, by a toast or by the install-notes dialog.
 */
object NoteAppChecker {

    private const val TAG = "NoteAppChecker"

    fun checkNoteApp(onInstalled: () -> Unit, toastOnly: Boolean) {
        if (NoteUtils.isNoteInstalled(AccessibilityApplication.sContext)) {
            onInstalled()
            return
        }
        AppLog.info(TAG, "checkNoteApp: notes app missing, toastOnly = $toastOnly")
        if (toastOnly) {
            ViewAnimUtils.showMessageById(R.string.no_note)
        } else {
            InstallNoteDialog.showIfHidden()
        }
    }
}
