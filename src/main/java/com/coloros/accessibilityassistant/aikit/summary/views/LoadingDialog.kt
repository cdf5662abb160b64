package com.coloros.accessibilityassistant.aikit.summary.views

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The modal "generating" dialog of the summary panel, showing [message] until it is dismissed.
 */
class LoadingDialog(context: Context, message: String) : AlertDialog(context) {
    init {
        setMessage(message)
        setCancelable(false)
    }
}
