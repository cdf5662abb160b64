/*
 * Shows one process-wide system-window alert asking the user to install the note app, and reports
 * what happens to subscribers. The companion lazily creates the single instance through
 * InstanceFactory. Its listener is a CallbackImpl, which passes each event on to the callbacks
 * list. The install button registers a package receiver and reports true, while cancel and the
 * back path report false. When an added package matches the note package, onNoteDetected follows 2
 * s later, and the receiver stays registered until dismiss runs.
 */
package com.coloros.accessibilityassistant.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import java.util.concurrent.CopyOnWriteArrayList

class InstallNoteDialog(private val listener: Callback2?) {

    companion object {
        private val instanceHolder: Lazy<InstallNoteDialog> = lazy(InstanceFactory)

        /**
         * Copy-on-write, so CallbackImpl's loops walk a snapshot while callbacks are added or
         * removed.
         */
        internal val callbacks = CopyOnWriteArrayList<Callback2>()

        private val instance: InstallNoteDialog
            get() = instanceHolder.value
        /**
         * A callback already in the list is not added again.
         */
        fun addCallback(callback: Callback2){
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
        fun removeCallback(callback: Callback2){
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        fun dismissIfShowing() {
            // The first call of any of these creates the instance.
            if (instance.isShowing) {
                instance.dismiss()
            }
        }

        fun showIfHidden() {
            if (!instance.isShowing) {
                instance.show()
            }
        }

        fun recreateDialog() {
            instance.recreate()
        }

        internal fun jumpAppRecoverList() {
            try {
                // Uses an explicit package and NEW_TASK because it starts from the application
                // context; a missing target or any other throw is only logged.
                val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
                intent.putExtra("fromPkg", "com.coloros.accessibilityassistant")
                intent.setPackage("com.oplus.apprecover")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                AccessibilityApplication.sContext.startActivity(intent)
            } catch (th: Throwable) {
                AppLog.error("InstallNoteDialog", "jumpAppRecoverList,error ${th.message}")
            }
        }
    }
    interface Callback2{
        fun onInstallResult(isSuccess: Boolean)
        /**
         * Empty by default; CallbackImpl calls it before onInstallResult with the callback count
         * taken when the result arrived.
         */
        fun onCallbackCount(isSuccess: Boolean, count: Int){

        }
        fun onNoteDetected()
    }

    private var dialog: AlertDialog? = null
    private val installReceiver: BroadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug("InstallNoteDialog" , "onReceive(),action:" + intent?.action)
            // Only PACKAGE_ADDED is handled; the REPLACED and REMOVED actions in the filter are
            // logged and dropped. The data string has the form package:<name>, so the contains
            // check matches that name and any name containing it.
            if (Intent.ACTION_PACKAGE_ADDED == intent?.action) {
                val dataString = intent?.dataString
                AppLog.debug("InstallNoteDialog" , "onReceive(),packageName:$dataString")
                if (dataString?.contains("com.coloros.note") == true) {
                    // Waits 2000 ms before reporting; each matching broadcast posts its own report
                    // while the receiver is registered.
                    ThreadUtils.postToMainDelayed(2000L){
                        AppLog.debug("InstallNoteDialog" , "onReceive(),note install")
                        listener?.onNoteDetected()
                    }
                }
            }
        }
    }
    /**
     * Called only from the install button; if registration fails, it is logged and no detection
     * follows.
     */
    private fun registerBroadCast() {
        AppLog.debug("InstallNoteDialog" , "registerBroadCast()")
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.addDataScheme("package")
        try {
            AccessibilityApplication.sContext.registerReceiver(installReceiver, intentFilter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS)
        } catch (th: Throwable) {
            AppLog.debug("InstallNoteDialog" , "registerBroadCast(),error")
        }
    }

    private fun unRegisterBroadCast() {
        AppLog.debug("InstallNoteDialog" , "unRegisterBroadCast()")
        try {
            // Unregistering a receiver that is not registered throws. The catch lets dismiss run
            // in any state.
            AccessibilityApplication.sContext.unregisterReceiver(installReceiver)
        } catch (th: Throwable) {
            AppLog.debug("InstallNoteDialog" , "unRegisterBroadCast(),error")
        }
    }
    fun dismiss(){
        AppLog.debug("InstallNoteDialog" , "dismiss()")
        // Unregisters even when no dialog is showing, so a receiver left by an earlier install tap
        // is dropped.
        unRegisterBroadCast()
        if (isShowing){
            dialog?.dismiss()
        }
    }
    val isShowing: Boolean
        get() = dialog != null && dialog?.isShowing == true
    /**
     * Rebuilds only a dialog that is showing; show() replaces it with a newly built one.
     */
    fun recreate(){
        ThreadUtils.replaceOnMain {
            AppLog.debug("InstallNoteDialog" , "recreate()")
            if (isShowing){
                show()
            }
        }
    }
    fun show(){
        ThreadUtils.replaceOnMain {
            AppLog.debug("InstallNoteDialog" , "showDialog()")
            // Tears down the previous dialog and receiver before building, so the field holds at
            // most one dialog.
            dismiss()
            val context = AccessibilityApplication.sContext
            val themedContext = ContextThemeWrapper(context, R.style.ThemeDialogAlert)
            themedContext.setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(themedContext)
            val builder = COUIAlertDialogBuilder(
                themedContext,
                com.support.dialog.R.style.COUIAlertDialog_Custom
            )
            builder.setTitle(context.getString(R.string.call_summary_note_not_install_title))
            builder.setCustomDrawable(AppCompatResources.getDrawable(context, R.drawable.note_icon_svg))
            builder.setCustomMessage(ResourceUtils.getString(R.string.global_call_summary_note_not_install_desc_v1))
            builder.setPositiveButton(R.string.install) { _: DialogInterface?, _: Int ->
                registerBroadCast()
                listener?.onInstallResult(true)
            }
            builder.setNegativeButton(R.string.action_cancel) { _: DialogInterface?, _: Int ->
                listener?.onInstallResult(false)
            }
            // Outside taps do not cancel; the lambda registered after show dismisses the dialog
            // and reports false instead.
            builder.setCancelable(false)
            // shown from the application context, so a system window type is needed
            builder.setWindowType(2314)
            val alertDialog = builder.show()
            alertDialog.setBackInvokedCallbackAndDismissListener {
                alertDialog.dismiss()
                listener?.onInstallResult(false)
            }
            // Stored after show, so the isShowing in the log below reflects this new dialog.
            dialog = alertDialog
            AppLog.debug("InstallNoteDialog" , "showDialog(),show $isShowing")
        }
    }
}
