/*
 * Serves as a base activity that closes itself when another component sends an exit reason as a
 * local broadcast. sendExitReason builds an intent with a fixed action and a "reason" extra.
 * onCreate registers a receiver for that action, and the receiver hands each known reason to an
 * open method that subclasses can override. onDestroy unregisters the receiver. Process-wide
 * created and resumed flags in the companion follow the lifecycle of the instances.
 */
package com.coloros.accessibilityassistant.subtitle.splitscreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.subtitle.SubtitleEngine
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ExitUtils
import com.coloros.accessibilityassistant.widget.ExitConfirmDialog
import core.ActivityHelper

open class BaseAsrActivity : BaseSplitScreenActivity() {

    companion object {
        /**
         * Companion fields, so one value is shared by every instance of this class and its
         * subclasses.
         */
        private var isActivityCreated = false
        private var isActivityResumed = false
        fun isCreated(): Boolean = isActivityCreated

        fun isResumed(): Boolean = isActivityResumed
        /**
         * Returns LocalBroadcastManager's result, which is false when no receiver matched, for
         * example when no instance has passed onCreate.
         */
        fun sendExitReason(context: Context, reason: String):Boolean {
            val intent = Intent("com.coloros.accessibilityassistant.subtitle.SubtitleSplitScreenMainActivity")
            intent.setPackage("com.coloros.accessibilityassistant")
            intent.putExtra("reason", reason)
            return LocalBroadcastManager.getInstance(context.applicationContext).sendBroadcast(intent)
        }
    }

    private var exitReceiver: BroadcastReceiver? = null
    private var exitDialog: ExitConfirmDialog? = null

    fun showExitDialog() {
        // isAvailable gives a nullable Boolean, and the dialog opens only when it is exactly
        // false.
        val isSubtitleContinue=SubtitleEngine.isAvailable()
        if (isSubtitleContinue==true||isSubtitleContinue==null){
            return
        }
        if (exitDialog?.isShowing==true){
            return
        }
        // The dialog is built once and reused on later calls, and a second one is never shown
        // while one is open.
        if (exitDialog == null) {
            exitDialog = ExitConfirmDialog(applicationContext, object : ExitConfirmDialog.Callback {
                override fun onResult(isContinue: Boolean) {
                    // The task is removed in either case. Only a "continue" result also calls
                    // ExitUtils.exit first.
                    if (isContinue) {
                        ExitUtils.exit(applicationContext)
                    }
                    finishAndRemoveTask()
                }
            })
        }
        exitDialog?.show(this)
    }

    /** "exit_app": the subtitles end and the page closes */
    open fun exitApp() {
        finishAndRemoveTask()
    }

    /** "exit_app_no_finish": the subtitles end while the page stays */
    open fun exitAppWithoutFinish() {
    }

    /** "exit_activity": only the page closes */
    open fun exitActivity() {
        finishAndRemoveTask()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is created once for each instance.
        if (exitReceiver == null) {
            exitReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val reason=intent?.getStringExtra("reason")
                    when(reason){
                        "exit_app"->{
                            exitApp()
                        }
                        "exit_app_no_finish"->{
                            exitAppWithoutFinish()
                        }
                        "exit_activity"->{
                            exitActivity()
                        }
                        else ->AppLog.debug("BaseAsrActivity", "else reason:$reason")
                    }
                }
            }
        }
        // The filter uses the same action string that sendExitReason puts on its intent.
        exitReceiver?.let { receiver ->
            LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(receiver, IntentFilter("com.coloros.accessibilityassistant.subtitle.SubtitleSplitScreenMainActivity"))
        }
        isActivityCreated = true
        ActivityHelper.setupActivity(this,true)
    }

    override fun onDestroy() {
        isActivityCreated = false
        // runCatching keeps an unregister failure from skipping the dismiss and super.onDestroy
        // below. The failure is logged instead.
        runCatching {
            exitReceiver?.let {
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(it)
                exitReceiver = null
            }
        }.onFailure {
            AppLog.error("BaseAsrActivity", "onDestroy()," + it.message)
        }
        // Dismissed before super.onDestroy, so the dialog does not outlive the activity it was
        // shown for.
        exitDialog?.dismiss()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Reset on every pause, so isResumed is true only between onResume and onPause.
        isActivityResumed = false
    }

    override fun onResume() {
        super.onResume()
        isActivityResumed = true
    }

}
