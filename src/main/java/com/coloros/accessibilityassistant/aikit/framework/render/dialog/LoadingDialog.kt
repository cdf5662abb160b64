package com.coloros.accessibilityassistant.aikit.framework.render.dialog

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

/**
 * A progress dialog built by LoadingDialogHelper. It is shown [timeout] ms after creation (at once
 * for 0), so quick work finishes without it; once shown it stays at least [interval] ms unless
 * dismissed with force.
 */
class LoadingDialog(
    private val builder: COUIAlertDialogBuilder,
    timeout: Long,
    private val interval: Long,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var dialog: Dialog? = null
    private var shownAt = 0L
    private var dismissed = false
    private val showRunnable = Runnable {
        if (!dismissed) {
            dialog = builder.show()
            shownAt = SystemClock.elapsedRealtime()
        }
    }

    init {
        if (timeout <= 0L) showRunnable.run() else handler.postDelayed(showRunnable, timeout)
    }

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    @JvmOverloads
    fun dismiss(force: Boolean = false) {
        dismissed = true
        handler.removeCallbacks(showRunnable)
        val shown = dialog ?: return
        val remaining = interval - (SystemClock.elapsedRealtime() - shownAt)
        if (force || remaining <= 0L) {
            shown.dismiss()
        } else {
            handler.postDelayed({ shown.dismiss() }, remaining)
        }
    }
}
