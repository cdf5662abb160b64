/*
 * Shows a non-cancelable alert telling the user the note app is missing and offering to install
 * it, then watches package broadcasts to learn when it arrives. show and recreate post their work
 * to the main thread. showDialog calls dismiss first, which also unregisters the receiver, and
 * then builds a themed COUI dialog that it stores in alertDialog. The install button registers the
 * receiver and reports onResult(true), while the cancel button and the back key report
 * onResult(false). When an added package's data string contains the note package name, the note
 * service is started and the listener gets onNoteInstalled.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work.exception

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLogger
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.utils.ThreadUtils

/**
 * With a null listener, every result and install notice is dropped.
 */
class InstallNoteDialog(private val listener: Listener?) {
    /**
     * Null until the first showDialog, and replaced by each later one.
     */
    private var alertDialog: AlertDialog? = null

    interface Listener {
        fun onNoteInstalled();

        fun onResult(result: Boolean)
    }

    /**
     * The filter also admits replaced and removed packages, but only ACTION_PACKAGE_ADDED is acted
     * on.
     */
    private val installBroadCast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLogger.d("InstallNoteDialog", "onReceive(),action:" + intent?.action)
            if (intent?.action == Intent.ACTION_PACKAGE_ADDED) {
                // For package broadcasts this is a URI string such as "package:com.coloros.note",
                // so the check below is a substring match on it.
                val packageName = intent?.dataString
                AppLogger.d("InstallNoteDialog", "onReceive(),packageName:$packageName")
                if (packageName?.contains("com.coloros.note") == true) {
                    // Handling is posted to the main thread instead of being done inside
                    // onReceive.
                    ThreadUtils.postToMain(Runnable { handleNoteInstalled(this@InstallNoteDialog) })
                }
            }
        }
    }

    private fun registerBroadcast() {
        AppLogger.d("InstallNoteDialog", "registerBroadCast()")
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package")
        // A failed registration is only logged, and no install notice will then arrive.
        runCatching { AccessibilityApplication.application().registerReceiver(installBroadCast, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS) }.onFailure { AppLogger.d("InstallNoteDialog", "registerBroadCast(),error") }
    }

    private fun unregisterBroadcast() {
        AppLogger.d("InstallNoteDialog", "unRegisterBroadCast()")
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so dismiss can be called before any install click.
        runCatching { AccessibilityApplication.application().unregisterReceiver(installBroadCast) }.onFailure { AppLogger.d("InstallNoteDialog", "unRegisterBroadCast(),error") }
    }

    /**
     * The receiver is unregistered even when no dialog is showing.
     */
    fun dismiss() {
        AppLogger.d("InstallNoteDialog", "dismiss()")
        unregisterBroadcast()
        if (isDialogShowing()) {
            alertDialog?.dismiss()
        }
    }

    /**
     * False before the first show.
     */
    fun isDialogShowing(): Boolean = alertDialog?.isShowing ?: false

    /**
     * Whether anything happens is decided when the posted runnable runs, not when recreate is
     * called.
     */
    fun recreate() {
        ThreadUtils.postToMain(Runnable { handleRecreate(this) })
    }

    fun show() {
        ThreadUtils.postToMain(Runnable { showDialog(this) })
    }

    companion object {
        private fun handleRecreate(
            ex: InstallNoteDialog
        ) {
            AppLogger.d("InstallNoteDialog", "recreate()")
            // show posts again, and showDialog then dismisses the old dialog and builds a new one
            // from current resources.
            if (ex.isDialogShowing()) {
                ex.show()
            }
        }

        private fun showDialog(ex: InstallNoteDialog) {
            AppLogger.d("InstallNoteDialog", "showDialog()")
            // Ensures only one dialog is open, and unregisters any receiver an earlier install
            // click registered.
            ex.dismiss()
            val application = AccessibilityApplication.application()
            val contextWrapper = ContextThemeWrapper(application, R.style.ThemeDialogAlert)
            contextWrapper.setTheme(R.style.ThemeDialogAlert)
            // The overlays are applied to the themed wrapper before the builder reads its theme
            // from it.
            COUIThemeOverlay.getInstance().applyThemeOverlays(contextWrapper)
            val builder: COUIAlertDialogBuilder = COUIAlertDialogBuilder(contextWrapper, com.support.appcompat.R.style.COUIAlertDialog_Custom)
            builder.setTitle(application.getString(R.string.call_summary_note_not_install_title))
            builder.setCustomDrawable(AppCompatResources.getDrawable(application, R.drawable.note_icon_svg))
            builder.setCustomMessage(application.getString(R.string.global_call_summary_note_not_install_desc_v1))
            builder.setPositiveButton(R.string.install, DialogInterface.OnClickListener { dialog: DialogInterface?, i: Int -> onInstallClick(ex, dialog, i) })
            builder.setNegativeButton(R.string.action_cancel, DialogInterface.OnClickListener { dialog: DialogInterface?, i: Int -> onCancelClick(ex, dialog, i) })
            // Not cancelable, so the back key is handled only by the key listener below.
            builder.setCancelable(false)
            builder.setOnKeyListener(DialogInterface.OnKeyListener { dialog: DialogInterface, keyCode: Int, event: KeyEvent -> onKeyDismiss(ex, dialog, keyCode, event) })
            builder.setWindowType(2314)
            // builder.show creates and shows the dialog in one call, and the result is kept for
            // isDialogShowing and dismiss.
            ex.alertDialog = builder.show()
            AppLogger.d("InstallNoteDialog", "showDialog(),show " + ex.isDialogShowing())
        }

        private fun onCancelClick(
            ex: InstallNoteDialog, dialog: DialogInterface?,
            i: Int
        ) {
            // The receiver is not registered on this path.
            ex.listener?.onResult(false)
        }

        private fun onInstallClick(ex: InstallNoteDialog, dialog: DialogInterface?, i: Int) {
            // Registering before notifying means an install the listener starts is already being
            // watched.
            ex.registerBroadcast()
            ex.listener?.onResult(true)
        }

        private fun onKeyDismiss(
            ex: InstallNoteDialog, dialog: DialogInterface,
            keyCode: Int, event: KeyEvent
        ): Boolean {
            // Only ACTION_DOWN is checked, so one back press reports a single result instead of
            // one for down and one for up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dialog.dismiss()
                ex.listener?.onResult(false)
            }
            // The key is not consumed even when handled.
            return false
        }

        /**
         * Runs on the main thread, posted from the receiver.
         */
        private fun handleNoteInstalled(ex: InstallNoteDialog) {
            AppLogger.d("InstallNoteDialog", "onReceive(),note install")
            // The note service is connected before the listener is notified.
            TranslateClients.getNoteEngine().startNoteService()
            ex.listener?.onNoteInstalled()
        }
    }
}
