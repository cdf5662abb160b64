/*
 * Routes the showing of the summary language dialog to one of two lazily built helpers and ties
 * their dismissal to a local broadcast. showWithFlag and show each register dismissDialogBroadCast
 * with LocalBroadcastManager for the close action. When that broadcast arrives, or when unregister
 * is called, both helpers are dismissed, and unregister also removes the receiver. Configuration
 * changes are passed on to both helpers. shouldShowFirstUseDialog reads a stored flag without
 * needing an instance.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageRequest
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * Shows the summary language dialog through one of two helpers, picked by
 * [SupportLanguageRequest], and dismisses it when the close broadcast arrives.
 */
class GlobalSummaryLanguageDialogManager(private val dialogHost: GlobalSummaryCallback) {
    // Lazy per helper: unused target costs no construction.
    private val supportedHelper by lazy { GlobalSummaryLanguageManager(dialogHost) }

    private val fallbackHelper by lazy { GlobalSummaryOldLanguageDialogManager(dialogHost) }

    /**
     * Asked again on every show call, so the choice is not cached.
     */
    private fun isLanguageSupported(): Boolean {
        return SupportLanguageRequest.isTranslateSupportRealtimeLanguage()
    }

    fun showWithFlag(globalSummaryInfo: GlobalSummaryInfo, isFirstShow: Boolean) {
        // Always goes through supportedHelper.
        supportedHelper.showSummaryLanguageDialog(globalSummaryInfo, isFirstShow)
        LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
            .registerReceiver(dismissDialogBroadCast, IntentFilter("action.oplus.accessibilityassistant.dialog.close"))
    }

    /**
     * The two paths differ: when supported, supportedHelper shows its not-supported dialog;
     * otherwise fallbackHelper shows its start dialog.
     */
    fun show(globalSummaryInfo: GlobalSummaryInfo) {
        val supported = isLanguageSupported()
        if (supported) {
            supportedHelper.showLanguageNotSupportDialog(globalSummaryInfo)
        } else {
            fallbackHelper.showStartDialog(globalSummaryInfo)
        }
        LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
            .registerReceiver(dismissDialogBroadCast, IntentFilter("action.oplus.accessibilityassistant.dialog.close"))
    }

    /**
     * The intent contents are ignored; any broadcast that matches the registered filter closes the
     * dialogs of both helpers.
     */
    private val dismissDialogBroadCast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            dismissDialogs()
        }
    }

    /**
     * Reaches both lazy helpers, so each one is built here if it has not been built yet.
     */
    private fun dismissDialogs() {
        supportedHelper.dismiss()
        fallbackHelper.dismiss()
    }

    /**
     * Dialogs are dismissed before the receiver is removed, so nothing stays on screen once
     * broadcasts stop arriving.
     */
    fun unregister() {
        dismissDialogs()
        LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
            .unregisterReceiver(dismissDialogBroadCast)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        supportedHelper.onConfigurationChanged(newConfig)
        fallbackHelper.onConfigurationChanged(newConfig)
    }

    companion object {
        /**
         * Returns true until SubtitlePrefDb records that the language select tip has been shown.
         */
        fun shouldShowFirstUseDialog(): Boolean {
            val shown = SubtitlePrefDb.isLanguageSelectTipShown()
            AppLog.debug("GlobalSummaryLanguageManager-domestic", "isShowFirstUseLanguageSelectDialog $shown")
            return !shown
        }
    }
}
