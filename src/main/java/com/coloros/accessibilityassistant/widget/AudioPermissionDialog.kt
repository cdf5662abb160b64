/*
 * Shows a non-cancelable alert saying the audio permission is missing and reports the user's
 * choice through AudioPermissionCallback. showDialog closes any dialog still showing, builds a
 * themed dialog on the application context, and stores it in dialog so dismissDialog and
 * isDialogShowing act on the latest one. The positive button reports true; the negative button and
 * the back gesture report false.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import java.lang.ref.WeakReference

class AudioPermissionDialog(private val context: Context, private val callback: AudioPermissionCallback?) {

    /**
     * Latest dialog built by showDialog; it is not cleared on dismiss, so isDialogShowing reads
     * that dialog's own isShowing flag.
     */
    private var dialog: AlertDialog? = null

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Returns false when no dialog has been built yet.
     */
    fun isDialogShowing() = dialog?.isShowing ?: false

    fun showDialog(isSubtitle: Boolean = false, isCallSummary: Boolean=false) {
        AppLog.info("AudioPermissionDialog", "showDialog, isSubtitle = $isSubtitle, isCallSummary = $isCallSummary," +
                " isShow = ${isDialogShowing()}")
        if (isDialogShowing()) {
            dismissDialog()
        }

        // Themed on the application context rather than the constructor's context, with the theme
        // overlays applied before the builder reads it.
        val contextWrapper = ContextThemeWrapper(AccessibilityApplication.sContext, R.style.ThemeDialogAlert).apply {
            setTheme(R.style.ThemeDialogAlert)
            COUIThemeOverlay.getInstance().applyThemeOverlays(this)
        }
        val builder = COUIAlertDialogBuilder(contextWrapper)
        builder.setTitle(builder.context.getString(R.string.audio_permission_dialog_title))
        // isSubtitle picks the tip template and takes priority over isCallSummary for the second
        // argument: isSubtitle=false with isCallSummary=true gives tip3 with the settings title
        // and the call summary name, while both false gives tip3 with the settings title and the
        // app name.
        builder.setMessage(
            builder.context.getString(if (isSubtitle) R.string.not_audio_permission_tip2 else R.string.not_audio_permission_tip3,
                builder.context.getString(R.string.global_aigc_settings_title),
                if (isSubtitle) builder.context.getString(R.string.global_aigc_settings_title) else if (isCallSummary) builder.context.getString(R.string.ai_call_summary) else builder.context.getString(R.string.app_name_os14))
        )
        builder.setPositiveButton(
            builder.context.getString(R.string.global_cd_subtitle_set),
            DialogOnClickListener(callback)
        )
        builder.setNegativeButton(
            builder.context.getString(R.string.action_cancel),
            DialogOnClickListener(callback)
        )
        // Not cancelable by outside touches, so results come from the two buttons or the back
        // callback set below.
        builder.setCancelable(false)
        builder.create()
            .apply {
                // Back dismisses the dialog and reports false through the strong callback field,
                // not the weak reference held by the button listeners.
                setBackInvokedCallbackAndDismissListener(backInvokedCallback = {
                    dismiss()
                    AppLog.debug("AudioPermissionDialog", "DialogOnClickListener: onKey ${this@AudioPermissionDialog.callback == null}")
                    this@AudioPermissionDialog.callback?.onResult(false)
                })
            }
            .apply {
                dialog = this
                window?.setType(2314)
            }
        dialog?.show()
    }


    interface AudioPermissionCallback {
        fun onResult(authorized: Boolean)
    }

    /**
     * Holds the callback only weakly; the outer dialog object keeps a strong reference in its
     * constructor property, so a click after the callback has been collected reports nothing.
     */
    private class DialogOnClickListener(callback: AudioPermissionCallback?) : android.content.DialogInterface.OnClickListener {
        private val callbackRef = WeakReference(callback)

        override fun onClick(dialog: android.content.DialogInterface, which: Int) {
            val callback = callbackRef.get()
            AppLog.debug("AudioPermissionDialog", "DialogOnClickListener: onClick $which, ${callback == null}")
            // Only the two buttons are handled; any other which value is ignored.
            if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                callback?.onResult(true)
            } else if (which == android.content.DialogInterface.BUTTON_NEGATIVE) {
                callback?.onResult(false)
            }
        }
    }

    companion object
}
