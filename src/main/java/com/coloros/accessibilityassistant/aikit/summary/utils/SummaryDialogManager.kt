/*
 * Builds the overlay dialogs used by the summary feature: a bottom share list, an install prompt
 * and a storage-full prompt. It also owns one loading dialog that stays up for a minimum time.
 * Each prompt builder themes the given context, sets the application-overlay window type and
 * returns the dialog already shown, so the caller can dismiss it. The loading dialog lives in
 * instance state: showLoading replaces it and records showTime. dismissWithMinDelay reads that
 * time to close the dialog either at once or after a delay. The positive buttons of the install
 * and storage prompts start an external activity only when it resolves.
 */
package com.coloros.accessibilityassistant.aikit.summary.utils

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.ColorUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.summary.views.LoadingDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.support.dialog.R.style
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SummaryDialogManager {

    companion object

    /**
     * The JvmName keeps any generated getter for this property from clashing with the public
     * getLoadingDialog() on the JVM.
     */
    @get:JvmName("loadingDialogValue")
    private var loadingDialog: LoadingDialog? = null
    private var showTime = 0L
    /**
     * This flag is true while a delayed dismissal is pending, so repeated early calls schedule
     * only one coroutine.
     */
    private var dismissScheduled = false
    private var lastDismissTime = 0L

    fun getLoadingDialog(): LoadingDialog? = loadingDialog

    fun showShareDialog(context: Context, clickListener: DialogInterface.OnClickListener, negativeClickListener: DialogInterface.OnClickListener): AlertDialog {
        val themedContext = ColorUtils.createThemedContext(context, useYellowTheme = false)
        val builder = COUIAlertDialogBuilder(themedContext, style.COUIAlertDialog_List_Bottom)
        // The overlay window type lets the dialog appear from a non-Activity context, which
        // requires the overlay permission.
        builder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        builder.setTitle(R.string.bottom_dialog_share_tile)
        builder.setItems(R.array.bottom_dialog_share_options, clickListener)
        builder.setNegativeButton(R.string.cancel_text, negativeClickListener, false)
        builder.setBlurBackgroundDrawable(false)
        return builder.show()
    }

    fun showInstallDialog(context: Context, titleResId: Int, messageResId: Int): AlertDialog {
        val themedContext = ColorUtils.createThemedContext(context, useYellowTheme = false)
        val dialogBuilder = COUIAlertDialogBuilder(themedContext)
        dialogBuilder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialogBuilder.setTitle(titleResId)
        dialogBuilder.setMessage(messageResId)
        dialogBuilder.setPositiveButton(R.string.note_install_right_install) { dialog, which ->
            openAppRecover(context, dialog, which)
        }
        dialogBuilder.setNegativeButton(R.string.cancel_text) { dialog, which ->
            dismissInstallDialog(dialog, which)
        }
        return dialogBuilder.show()
    }

    fun showLoading(context: Context, messageResId: Int = R.string.summary_share_generating): SummaryDialogManager {
        val themedContext = ColorUtils.createThemedContext(context, useYellowTheme = false)
        // Closes any dialog from an earlier call before replacing the reference, so no earlier
        // loading dialog is left open without a reference.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog(themedContext, context.getString(messageResId))
        loadingDialog?.show()
        showTime = System.currentTimeMillis()
        // Returns this so calls can be chained on the manager.
        return this
    }

    fun showStorageDialog(context: Context): AlertDialog {
        val themedContext = ColorUtils.createThemedContext(context, useYellowTheme = false)
        val dialogBuilder = COUIAlertDialogBuilder(themedContext)
        dialogBuilder.setWindowType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        dialogBuilder.setTitle(R.string.storage_not_enought)
        dialogBuilder.setMessage(R.string.storage_not_enought_content)
        dialogBuilder.setPositiveButton(R.string.storage_not_enought_right_clear) { dialog, which ->
            openPhoneManager(context, dialog, which)
        }
        dialogBuilder.setNegativeButton(R.string.cancel_text) { dialog, which ->
            dismissStorageDialog(dialog, which)
        }
        return dialogBuilder.show()
    }

    // Keeps the loading dialog visible for at least one second before dismissing it.
    fun dismissWithMinDelay(onDismissed: () -> Unit) {
        val elapsed = System.currentTimeMillis() - showTime
        // Example: a call 300 ms after showLoading gives an elapsed time of 300, so dismissal runs
        // on the main thread after a further 700 ms. If showLoading was never called, showTime is
        // 0, the elapsed time is huge and dismissal happens at once.
        if (elapsed >= 1000) {
            invokeDismiss(onDismissed)
        } else {
            // While a delayed dismissal is pending, a second early call returns here and its
            // onDismissed callback is never run.
            if (dismissScheduled) return
            dismissScheduled = true
            ContextProvider.ioScope.launch(Dispatchers.Default) {
                delay(1000 - elapsed)
                withContext(Dispatchers.Main) {
                    invokeDismiss(onDismissed)
                    // The flag is cleared only after the dismissal has run, on the main thread, so
                    // the next early call can schedule again.
                    dismissScheduled = false
                }
            }
        }
    }

    private fun invokeDismiss(onDismiss: () -> Unit) {
        loadingDialog?.dismiss()
        // The callback runs even when no loading dialog exists.
        onDismiss()
        lastDismissTime = System.currentTimeMillis()
    }

    private fun openAppRecover(context: Context, dialog: DialogInterface, which: Int) {
        val intent = Intent().apply {
            component = ComponentName("com.oplus.apprecover", "com.oplus.apprecover.view.AppRecoverActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Resolving the intent first avoids ActivityNotFoundException when the target component is
        // not installed. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
        // Activity.
        if (context.packageManager.resolveActivity(intent, 0) != null) {
            context.startActivity(intent)
        }
    }

    private fun dismissInstallDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun openPhoneManager(context: Context, dialog: DialogInterface, which: Int) {
        val intent = Intent().apply {
            action = "oplus.intent.action.CLEAR_MAIN_ACTIVITY"
            setPackage("com.coloros.phonemanager")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Same guard as in openAppRecover: the implicit action is started only if some activity in
        // the given package handles it.
        if (context.packageManager.resolveActivity(intent, 0) != null) {
            context.startActivity(intent)
        }
    }

    private fun dismissStorageDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
