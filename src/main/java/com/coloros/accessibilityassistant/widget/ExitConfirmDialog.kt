package com.coloros.accessibilityassistant.widget

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

/**
 * Asks, once the subtitles can no longer run (the privacy consent was withdrawn), whether to exit
 * them. The answer goes to [Callback.onResult]: true for exit, false for cancel.
 */
class ExitConfirmDialog(private val context: Context, private val callback: Callback) {

    interface Callback {
        fun onResult(isContinue: Boolean)
    }

    private var dialog: AlertDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /** Shows the dialog over the activity; a dialog still up is replaced. */
    fun show(activity: Activity) {
        dialog?.dismiss()
        AppLog.debug(TAG, "show")
        dialog = COUIAlertDialogBuilder(activity, com.support.dialog.R.style.COUIAlertDialog_Custom)
            .setTitle(R.string.privacy_rollback)
            .setMessage(context.getString(R.string.privacy_rollback_detail))
            .setPositiveButton(R.string.privacy_rollback_exit) { _, _ -> callback.onResult(true) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback.onResult(false) }
            .setCancelable(false)
            .show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private const val TAG = "ExitConfirmDialog"
    }
}
