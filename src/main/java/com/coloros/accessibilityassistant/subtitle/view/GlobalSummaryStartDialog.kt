/*
 * Shows system-window alert dialogs for the global summary feature and reports the user's choice
 * as a boolean through ResultCallback. showStartDialog builds a "cannot generate" notice and,
 * after showing it, registers a local broadcast receiver so another component can close it; its
 * buttons, back gesture and that broadcast each unregister the receiver before or while reporting.
 * showUpdateLanguageDialog builds a confirmation whose positive button asks the binder set to
 * close the summary application before reporting true. Both dialogs share one dialog field, so
 * showing the second replaces the reference to the first.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import business.BusinessServiceLocator
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import java.lang.ref.WeakReference

/**
 * Alert dialogs for the global summary: a cannot-generate notice and an update-language confirmation.
 */
class GlobalSummaryStartDialog(private val callback: ResultCallback?) {
    /**
     * Most recently created dialog; both show methods overwrite it, and isDialogShowing and
     * dismissDialog act only on this reference.
     */
    private var dialog: AlertDialog? = null

    /**
     * Callback interface for dialog result.
     */
    interface ResultCallback {
        /**
         * Called when the dialog is dismissed with a result.
         * @param sureToStop true for the positive choice, false otherwise
         */
        fun onResult(sureToStop: Boolean)
    }

    /**
     * A receiver to accept broadcast to dismiss current dialog.
     */
    private val dismissReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Does nothing unless a dialog is showing; otherwise the callback gets false before
            // the dismiss, so a broadcast-forced close counts as a cancel.
            if (isDialogShowing()) {
                callback?.onResult(false)
                dismissDialog()
                AppLog.debug("GlobalStartSummaryDialog", "mDismissDialogBroadCast")
            }
        }
    }

    /**
     * Dismiss dialog and unregister the dismiss receiver.
     */
    fun dismissDialog() {
        // The receiver is unregistered only inside this check, so calling this after the dialog
        // has already closed leaves the registration untouched.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
            LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
                .unregisterReceiver(dismissReceiver)
        }
    }

    /**
     * Returns whether showing this dialog currently.
     *
     * @return `true` for showing this dialog.
     */
    fun isDialogShowing(): Boolean {
        AppLog.debug("GlobalStartSummaryDialog", "isShow(), ${dialog?.isShowing}")
        return dialog?.isShowing == true
    }

    /**
     * Show start dialog.
     */
    @SuppressLint("WrongConstant")
    fun showStartDialog() {
        // Wraps AccessibilityApplication.sContext with the alert theme and COUI overlays, because
        // the dialog is built from that context rather than from an activity.
        val themedContext = ContextThemeWrapper(
            AccessibilityApplication.sContext, R.style.ThemeDialogAlert
        ).apply {
            setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
        val builder = COUIAlertDialogBuilder(themedContext).apply {
            setTitle(R.string.dialog_cant_not_generate_title)
            setMessage(R.string.dialog_cant_not_generate_message)
            // Each listener holds only a weak reference to callback and turns the button id into
            // true for positive or false for negative.
            val positiveListener = ButtonClickListener(callback)
            val negativeListener = ButtonClickListener(callback)
            // Unregistering before reporting means a later close broadcast cannot deliver a second
            // result for the same dialog.
            setPositiveButton(R.string.setting) { dialogInterface, which ->
                LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
                    .unregisterReceiver(dismissReceiver)
                positiveListener.onClick(dialogInterface, which)
            }
            setNegativeButton(R.string.action_cancel) { dialogInterface, which ->
                LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
                    .unregisterReceiver(dismissReceiver)
                negativeListener.onClick(dialogInterface, which)
            }
            // Not cancelable, so the back gesture goes only through the callback installed below.
            setCancelable(false)
        }
        dialog = builder.create().apply {
            // Back gesture calls dismissOnCancel, which dismisses, unregisters the receiver and
            // reports false.
            setBackInvokedCallbackAndDismissListener(
                backInvokedCallback = { dismissOnCancel(this, this@GlobalSummaryStartDialog) }
            )
        }.also {
            // The window type must be set before show(); this dialog uses the WINDOW_TYPE constant
            // for its window.
            it.window?.setType(WINDOW_TYPE)
        }
        dialog?.show()
        // Registered only after show(), so a close broadcast sent before this point is not
        // received.
        LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
            .registerReceiver(
                dismissReceiver, IntentFilter("action.oplus.accessibilityassistant.dialog.close")
            )
    }

    /**
     * Show update language dialog.
     */
    @SuppressLint("WrongConstant")
    fun showUpdateLanguageDialog() {
        val themedContext = ContextThemeWrapper(
            AccessibilityApplication.sContext, R.style.ThemeDialogAlert
        ).apply {
            setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
        val builder = COUIAlertDialogBuilder(themedContext).apply {
            setTitle(R.string.dialog_update_language_title)
            setMessage(R.string.dialog_update_language_message)
            // Both arguments are passed through but unused; the result is always true after the
            // close request.
            setPositiveButton(com.support.preference.R.string.dialog_ok) { dialogInterface, which ->
                stopAndSaveSummary(this@GlobalSummaryStartDialog, dialogInterface, which)
            }
            // Passed directly, so the button id is BUTTON_NEGATIVE and the callback receives
            // false.
            setNegativeButton(R.string.action_cancel, ButtonClickListener(callback))
            setCancelable(false)
        }

        // No dismiss receiver is registered for this dialog, so its back handler only dismisses
        // and reports false.
        dialog = builder.create().apply {
            setBackInvokedCallbackAndDismissListener(
                backInvokedCallback = { dismissOnLanguageCancel(this, this@GlobalSummaryStartDialog) }
            )
        }.also {
            it.window?.setType(WINDOW_TYPE)
        }
        dialog?.show()
    }

    companion object {
        private const val WINDOW_TYPE = 0x90a

        /**
         * Handles back on the start dialog: same outcome as the cancel button, reporting false
         * after unregistering.
         */
        private fun dismissOnCancel(alert: AlertDialog, owner: GlobalSummaryStartDialog) {
            alert.dismiss()
            LocalBroadcastManager.getInstance(AccessibilityApplication.sContext)
                .unregisterReceiver(owner.dismissReceiver)
            owner.callback?.onResult(false)
        }

        private fun stopAndSaveSummary(owner: GlobalSummaryStartDialog, @Suppress("UNUSED_PARAMETER") dialogInterface: DialogInterface, @Suppress("UNUSED_PARAMETER") which: Int) {
            AppLog.error("GlobalStartSummaryDialog", "stopAndSaveSummary")
            // If getBinderSet() returns null the close request is skipped, but the callback below
            // still receives true.
            BusinessServiceLocator.getInstance().getBinderSet()?.closeSummaryApplication(true, true)
            owner.callback?.onResult(true)
        }

        private fun dismissOnLanguageCancel(alert: AlertDialog, owner: GlobalSummaryStartDialog) {
            alert.dismiss()
            owner.callback?.onResult(false)
        }
    }

    /**
     * The weak reference lets callback be collected while the dialog is open; after that, clicks
     * report nothing.
     */
    private class ButtonClickListener(callbackRef: ResultCallback?) :
        DialogInterface.OnClickListener {
        private val callbackRef = WeakReference(callbackRef)

        override fun onClick(dialog: DialogInterface, which: Int) {
            // Any other button id, such as a neutral button, produces no callback.
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> callbackRef.get()?.onResult(true)
                DialogInterface.BUTTON_NEGATIVE -> callbackRef.get()?.onResult(false)
            }
        }
    }
}
