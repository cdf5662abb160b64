/*
 * Runs the older consent-then-language flow for a global summary. A start dialog asks for
 * agreement, and declining ends the flow. After agreement, if the current language is already a
 * summary language, the listener gets the summary info at once. Otherwise a FluidSettingPage
 * opens, and a later language selection there updates the subtitle languages and then requests the
 * summary. The dialog, the page and the pending info live in fields so a configuration change can
 * rebuild whichever one is showing.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary

import android.content.res.Configuration
import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.subtitle.callsummary.fluid.CombineGlobalUIControl
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.view.FluidSettingPage
import com.coloros.accessibilityassistant.subtitle.view.GlobalSummaryStartDialog
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ForegroundActivity
import business.BusinessBinderSet
import business.BusinessServiceLocator

class GlobalSummaryOldLanguageDialogManager(private val listener: GlobalSummaryCallback?) {

    companion object {
        private const val TAG = "GlobalSummaryLanguageDialogOld"
    }

    private var startDialog: GlobalSummaryStartDialog? = null
    private var settingPage: FluidSettingPage? = null
    private var summaryInfo: GlobalSummaryInfo? = null


    /**
     * The start dialog and the guide dialog are each checked separately, and a showing one is torn
     * down and reopened with the stored info.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (startDialog?.isDialogShowing() == true) {
            startDialog?.dismissDialog()
            summaryInfo?.let { info -> showStartDialog(info) }
        }
        if (settingPage?.isGuideDialogShowing() == true) {
            settingPage?.release()
            summaryInfo?.let { info -> showFluidSettingPage(info) }
        }
    }

    /**
     * After dismiss, summaryInfo is null, so a late selection in the setting page no longer
     * triggers a summary.
     */
    fun dismiss() {
        if (startDialog?.isDialogShowing() == true) {
            startDialog?.dismissDialog()
        }
        settingPage?.release()
        summaryInfo = null
    }

    fun showStartDialog(globalSummaryInfo: GlobalSummaryInfo) {
        // Any earlier start dialog is closed so that only one is tracked.
        startDialog?.dismissDialog()
        summaryInfo = globalSummaryInfo
        startDialog = GlobalSummaryStartDialog(
            object : GlobalSummaryStartDialog.ResultCallback {
                override fun onResult(targetCode: Boolean) {
                    // A false result means the user did not agree. The flow stops without a
                    // callback, and summaryInfo is left as it was.
                    if (!targetCode) {
                        AppLog.error(
                            TAG,
                            "showLanguageNotSupportDialog  not Agree"
                        )
                        return
                    }
                    if (!GlobalRecordManager.isSummaryLanguage()) {
                        showFluidSettingPage(globalSummaryInfo)
                    } else {
                        AppLog.debug(
                            TAG,
                            "showLanguageNotSupportDialog" +
                                    " Agree and is summary language"
                        )
                        listener?.onSummary(globalSummaryInfo)
                    }

                }
            }
        )
        startDialog?.showStartDialog()

        // On the lock screen, ForegroundActivity is also started with the summary binder and
        // key_empty_info set to true.
        if (SettingUtils.isKeyguardLocked()) {
            val binder =
                BusinessServiceLocator.getInstance().getBinderSet() as BusinessBinderSet?
            val bundle = Bundle().apply {
                putBoolean("key_empty_info", true)
            }
            ForegroundActivity.start(binder?.getSummaryBinder(), bundle)
        }
    }

    private fun showFluidSettingPage(globalSummaryInfo: GlobalSummaryInfo) {
        // The existing page is released and then reused. It is built, with its listener attached,
        // only the first time.
        settingPage?.release()
        if (settingPage == null) {
            settingPage = FluidSettingPage(AccessibilityApplication.appContext)
            settingPage?.setLanguageSelectListener(object :
                FluidSettingPage.LanguageSelectListener {
                override fun onLanguagesSelected(languages: Array<String>?) {
                    // The check is repeated after selection. The languages are applied and the
                    // summary is requested only once the current language is a summary language.
                    if (GlobalRecordManager.isSummaryLanguage()
                    ) {
                        languages?.let {
                            CombineGlobalUIControl.instance
                                .updateSubtitleLanguage(languages)
                        }
                        // This reads the summaryInfo field rather than the parameter, so a dismiss
                        // before selection suppresses the callback.
                        summaryInfo?.let { info -> listener?.onSummary(info) }
                    } else {
                        AppLog.error(
                            TAG,
                            "onTargetChange  reject"
                        )
                    }
                }
            })
        }
        // Cancel and retry on the page are only logged.
        settingPage?.show(
            {
                AppLog.error(TAG, "showSettingLanguage cancel ignore")
            },
            {
                AppLog.error(TAG, "showSettingLanguage retry ignore")
            }, true
        )
    }
}
