/*
 * Runs the language picker for a global summary whose current target language cannot be
 * summarized. A snackbar tip comes first, and its action opens a single-choice dialog of
 * languages. Picking a language saves it to SubtitlePrefDb and sends two local broadcasts. If the
 * pick is a supported summary language, the pending GlobalSummaryInfo is passed to the listener.
 * The open dialog and the pending info are kept in fields so a configuration change can rebuild
 * the dialog, and dismiss() clears both. While a dialog is showing, show calls log and return.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.subtitle.language.SupportSummaryLanguageManager
import com.coloros.accessibilityassistant.subtitle.view.SubtitleLanguageDialogs
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ForegroundActivity
import com.coloros.accessibilityassistant.widget.CustomSnakeToast
import business.BusinessBinderSet
import business.BusinessServiceLocator
import kotlin.math.max

class GlobalSummaryLanguageManager(private val listener: GlobalSummaryCallback?) {

    companion object {
        private const val TAG = "GlobalSummaryLanguageManager"
    }

    private var languageDialog: SubtitleLanguageDialogs? = null
    private var summaryInfo: GlobalSummaryInfo? = null

    /**
     * The cancel callback is cleared before dismissing because it would set summaryInfo to null,
     * and the rebuild below needs that info. The rebuilt dialog takes its first-show flag from
     * shouldShowFirstUseDialog(), not from the flag used when it was first opened.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (languageDialog?.isAnyDialogShowing() == true) {
            languageDialog?.clearCancelCallBack()
            languageDialog?.dismissDialogs()
            summaryInfo?.let { info ->
                showSummaryLanguageDialog(
                    info, GlobalSummaryLanguageDialogManager.shouldShowFirstUseDialog()
                )
            }
        }
    }

    fun dismiss() {
        languageDialog?.dismissDialogs()
        languageDialog = null
        summaryInfo = null
    }

    /**
     * Only the tip's action button leads on to the language dialog, because it is the only place
     * the callback is invoked, always with false.
     */
    fun showLanguageNotSupportDialog(globalSummaryInfo: GlobalSummaryInfo) {
        showLanguageNotSupportTips { isCancel ->
            if (!isCancel)
                showSummaryLanguageDialog(globalSummaryInfo)
        }
    }

    /**
     * Does nothing while a language dialog is showing, so the tip never stacks over an open
     * picker.
     */
    private fun showLanguageNotSupportTips(dialogCallBack: (Boolean) -> Unit) {
        if (languageDialog?.isAnyDialogShowing() == true) {
            AppLog.error(
                TAG,
                "showLanguageNotSupportTips summaryLanguageSelectDialog is showing"
            )
            return
        }
        AppLog.error(TAG, "showLanguageNotSupportTips")
        val tips = AccessibilityApplication.appContext.getString(
            R.string.summary_export_language_not_support_tips,
            SupportSummaryLanguageManager
                .getLanguageName(
                    GlobalRecordManager.currentToLanguage
                )
        )
        CustomSnakeToast.show(
            tips,
            AccessibilityApplication.appContext.getString(R.string.select_language)
        ) {
            dialogCallBack(false)
        }
        // On the lock screen, ForegroundActivity is also started with the summary binder and the
        // key_empty_info flag set to true.
        if (SettingUtils.isKeyguardLocked()) {
            val binder = BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet?
            val bundle = Bundle().apply {
                putBoolean("key_empty_info", true)
            }
            ForegroundActivity.start(binder?.getSummaryBinder(), bundle)
        }
    }


    fun showSummaryLanguageDialog(
        globalSummaryInfo: GlobalSummaryInfo,
        isFirstShow: Boolean = false
    ) {
        if (languageDialog?.isAnyDialogShowing() == true) {
            AppLog.error(
                TAG,
                "showSummaryLanguageDialog summaryLanguageSelectDialog is showing"
            )
            return
        }
        // The info is stored before the dialog opens so that onConfigurationChanged can reopen it.
        // It is cleared once the user picks or cancels.
        summaryInfo = globalSummaryInfo
        languageDialog = showSummaryLanguageDialogInner { isCancel, targetCode ->
            if (!isCancel) {
                // The picked code is written as the source language only on a first show.
                // Otherwise source is null and only the target is written.
                saveLanguageAndNotify(
                    if (isFirstShow) targetCode
                    else null, targetCode
                )

                // The language is saved even when it cannot be summarized, but the summary request
                // is only forwarded for a supported language.
                if (!GlobalRecordManager.isSupportedSummaryLanguage(targetCode)) {
                    AppLog.warn(
                        TAG,
                        "updateSummaryLanguage not support language"
                    )
                } else {
                    listener?.onSummary(globalSummaryInfo)
                }
            }
            summaryInfo = null
        }
    }

    private fun showSummaryLanguageDialogInner(languageListener: (Boolean, String) -> Unit): SubtitleLanguageDialogs {
        AppLog.debug(TAG, "showSummaryLanguageDialogInner")
        // The saved target language serves as the key into the source-to-targets map. If it is not
        // a key, indexOf gives -1 and max clamps it to 0, so the first key's list is used. For
        // example, with keys [a, b] and a saved value of x, the list for a is chosen.
        val mapSourceAndTarget = SupportLanguageManager.getSupportLanguageWithAutoLanguage(true)
        val source = SubtitlePrefDb.getTargetLanguage(false)
        val languageList =
            mapSourceAndTarget[mapSourceAndTarget.keys.toTypedArray()[max(
                mapSourceAndTarget.keys.indexOf(source), 0
            )
            ]
            ]
                ?: emptyList()

        val supportSummaryLanguage =
            SupportSummaryLanguageManager.getSupportSummaryLanguage().toMutableList()
        // This keeps only the summary languages the chosen key also offers, in the summary
        // manager's order.
        supportSummaryLanguage.retainAll(languageList)
        // This is the preselected row, or -1 when the saved language is not in the filtered list.
        val index = supportSummaryLanguage.indexOf(source)
        // The first callback is a no-op. Only the second callback, fired on a selection, reports
        // back, with isCancel set to false.
        val dialog = SubtitleLanguageDialogs(
            AccessibilityApplication.appContext, { _: Int, _: String, _: String -> },
            { targetIndex: Int, targetCode: String, language: String ->
                AppLog.debug(
                    TAG,
                    "showSummaryLanguageDialog targetIndex:" + targetIndex
                            + "  targetCode" + targetCode + "  language" + language
                )
                SubtitlePrefDb.setLanguageSelectTipShown(true)
                languageListener(false, targetCode)
            })
        dialog.setCancelCallBack {
            AppLog.debug(TAG, "showSummaryLanguageDialog addCancelListener")
            languageListener(true, "")
        }

        dialog.showSingleChoiceDialog(
            index,
            supportSummaryLanguage.toTypedArray(),
            R.string.select_summary_language
        )
        SettingUtils.clearSubtitleOnKeyguardLocked()
        return dialog
    }

    /**
     * The source is written only when it is non-null and non-empty, and the target is always
     * written. Both broadcasts go out after the writes, so receivers read the new values.
     */
    private fun saveLanguageAndNotify(source: String?, target: String) {
        if (!source.isNullOrEmpty()) {
            SubtitlePrefDb.setSourceLanguageV2(source)
        }

        SubtitlePrefDb.setTargetLanguageV2(target)
        LocalBroadcastManager.getInstance(
            AccessibilityApplication.appContext
        )
            .sendBroadcast(Intent("action_fluid_language_changed"))
        LocalBroadcastManager.getInstance(
            AccessibilityApplication.appContext
        )
            .sendBroadcast(Intent("action_setting_language_changed"))

    }


}
