/*
 * Builds and shows a non-cancelable stop-confirmation dialog whose message depends on which of
 * three running features are active, and reports the user's choice through StopCallback. Through
 * ButtonListener, the quit button reports true and the cancel button reports false, and the
 * back-invoked dismissal also reports false. The built dialog is kept in one field, so dismiss and
 * isShowing act on the most recently shown dialog.
 */
package com.coloros.accessibilityassistant.widget

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import java.lang.ref.WeakReference

class StopDialog(callback:StopCallback?) {
    /**
     * Both buttons share this listener class. It reads the callback through a weak reference, so
     * clicks report nothing once the callback has been collected.
     */
    private class ButtonListener(callback:StopCallback?):DialogInterface.OnClickListener{
        private val callbackRef = WeakReference(callback)
        override fun onClick(dialog: DialogInterface, which: Int) {
            when(which){
                DialogInterface.BUTTON_NEGATIVE -> {
                    callbackRef.get()?.onStopChoice(false)
                }
                DialogInterface.BUTTON_POSITIVE -> {
                    callbackRef.get()?.onStopChoice(true)
                }
            }
        }

    }
    interface StopCallback{
        fun onStopChoice(isStop:Boolean)
    }

    private val callback: StopCallback? = callback

    /**
     * Each showStopDialog call replaces this reference, so earlier dialogs can no longer be
     * reached through dismiss or isShowing.
     */
    private var dialog: AlertDialog? = null


    fun dismiss(){
        dialog?.dismiss()
    }

    fun isShowing():Boolean{
        // Returns false before the first show.
        return dialog?.isShowing?:false
    }

    fun showStopDialog(isRunAccessibilityRecord:Boolean,isRunAccessibilitySummary:Boolean,isRunAccessibilitySubtitle:Boolean) {
            val context = AccessibilityApplication.sContext
        var themedContext = ContextThemeWrapper(context, R.style.ThemeDialogAlert)
        themedContext.setTheme(R.style.ThemeDialogAlert)
        COUIThemeOverlay.getInstance().applyThemeOverlays(themedContext)
        val builder = COUIAlertDialogBuilder(themedContext)
        builder.setTitle(context.getString(R.string.common_dialog_stop_title))
        // Branches run from the three-feature case down to single features, so each combination
        // gets its most specific message. Example: record plus subtitle fails the first two
        // branches and takes the third. Summary alone, and all three flags false, fall through to
        // the summary message.
        when{
            isRunAccessibilityRecord && isRunAccessibilitySummary && isRunAccessibilitySubtitle ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_record_summary_subtitle))
            }
            isRunAccessibilityRecord && isRunAccessibilitySummary ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_record_summary))
            }
            isRunAccessibilityRecord && isRunAccessibilitySubtitle ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_record_subtitle))
            }
            isRunAccessibilitySummary && isRunAccessibilitySubtitle ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_summary_subtitle))
            }
            isRunAccessibilityRecord ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_record))
            }
            isRunAccessibilitySubtitle ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_subtitle))
            }
            else ->{
                builder.setMessage(context.getString(R.string.common_dialog_stop_message_summary))
            }
        }
        builder.setPositiveButton(R.string.color_accessibility_statement_quit,ButtonListener(callback))
        builder.setNegativeButton(R.string.action_cancel,ButtonListener(callback))
        // Plain cancellation is turned off, so leaving the dialog goes through the two buttons or
        // the back-invoked handler below.
        builder.setCancelable(false)
        val d  = builder.create()
        // Dismissing this way counts as not stopping
        d.setBackInvokedCallbackAndDismissListener {
            d.dismiss()
            callback?.onStopChoice(false)
        }


        dialog = d
        dialog?.window?.setType(2314)
        dialog?.show()
    }

}
