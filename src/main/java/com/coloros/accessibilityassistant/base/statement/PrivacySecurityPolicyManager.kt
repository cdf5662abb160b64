/*
 * Runs a consent and language flow: an optional user statement dialog, then a bottom panel for
 * choosing the subtitle source language, from which a target language is derived.
 * checkPermitPrivacyPolicy either shows the statement or goes straight to the delayed permit
 * callback. scheduleLanguageSelect loads the language map on a pool thread and builds the panel on
 * the main thread. Confirming the panel passes through checkPrivacyStatus, which may insert a
 * summary-start dialog, before languageSelectConfirm saves both languages and calls
 * onPermitChecked. A local broadcast receiver, registered each time the panel is built, lets other
 * components close the panel and summary dialog, and dismissAllDialogs tears everything down and
 * unregisters it.
 */
package com.coloros.accessibilityassistant.base.statement

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.view.Gravity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.subtitle.language.SupportLanguageManager
import com.coloros.accessibilityassistant.subtitle.view.GlobalSummaryStartDialog
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ConfigPrefs
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.coloros.accessibilityassistant.widget.COUILimitHeightListDialogBuilder
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.garberex.appcompat.theme.COUIThemeOverlay
import speech.PanelCallbacks
import speech.SpeechImplRouter
import business.BusinessBinderSet
import business.BusinessServiceLocator
import router.RouterServiceLocator
import java.lang.ref.WeakReference

/**
 * 隐私安全政策管理器
 *
 * 加载支持的语言列表
 */



class PrivacySecurityPolicyManager(private val mActivity: Context, private val callback: Callback) {




    /**
     * Rebuilt on every panel show; the previous builder is dismissed first, so at most one
     * language panel is held.
     */
    private var languageDialogBuilder: COUILimitHeightListDialogBuilder? = null
    /**
     * Created once on first show and reused; its listeners and texts are set again each time it is
     * shown.
     */
    private var policyDialog: COUIUserStatementDialog? = null
    private var secondaryDialog: COUIUserStatementDialog? = null

    /**
     * Index into the language keys that the panel preselects and uses to seed selectLanguage and
     * targetLanguage, so the language list must have more than this many entries.
     */
    private var selectedIndex: Int = 0

    private var permitStatus = -1

    private var summaryStartDialog: GlobalSummaryStartDialog? = null


    /**
     * onPermitChecked fires when the statement is accepted, when no statement is required, and
     * when a language choice is saved.
     */
    interface Callback {
        fun onPermitChecked()

    }

    /**
     * The manager reaches these methods only through an as? cast, so a caller that implements just
     * Callback gets no decline or dismiss notices.
     */
    interface PolicyCallback : Callback {
        fun onDeclined() {}
        fun onDismissed()
    }



    /**
     * Holds the context weakly so the dialog keeping this listener does not keep the host alive; a
     * non-Activity context or a cleared reference makes the dismiss a no-op.
     */
    class FinishOnDismissListener(private val mContext: WeakReference<Context>) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            val context = mContext.get()
            if (context != null && context is Activity) {
                context.finishAndRemoveTask()
                // Passing zero for both animations removes the exit transition after the task is
                // finished.
                context.overridePendingTransition(0, 0)
            }
        }
    }

    private class LanguageSelectListener(
        private val supportLanguage: Array<String>,
        private val manager: PrivacySecurityPolicyManager,
        private val supportLanguageMap: LinkedHashMap<String, List<String>>,
        private val mDecodeResultSelectedIndex: BooleanArray,
        private val builder: COUILimitHeightListDialogBuilder
    ) : COUILimitHeightListDialogBuilder.ItemClickListener {
        /**
         * Sets the manager's source and target languages from the clicked key, then moves the
         * single checked flag in the shared array that the list renders.
         */
        override fun onItemClick(which: Int) {
            // 繁体中文：源语言按 zh 处理，目标语言优先 zh-TW
            if (supportLanguage[which] == "zh-TW") {
                manager.selectLanguage = "zh"
                var targetLanguageList: List<String>? = supportLanguageMap[manager.selectLanguage]
                manager.targetLanguage =
                    if (targetLanguageList != null && targetLanguageList.contains("zh-TW")) {
                        "zh-TW"
                    } else {
                        // Repeats the lookup for zh; for example, a zh list of [en, ja] yields en,
                        // and a missing zh key makes the target zh itself.
                        targetLanguageList = supportLanguageMap[manager.selectLanguage]
                        targetLanguageList?.getOrNull(0) ?: manager.selectLanguage
                    }
            } else {
                manager.selectLanguage = supportLanguage[which]
                val targetLanguageList: List<String>? = supportLanguageMap[manager.selectLanguage]
                // The target is the first entry listed for the source; a missing or empty list
                // falls back to the source language.
                manager.targetLanguage = targetLanguageList?.getOrNull(0) ?: manager.selectLanguage
            }
            // The builder has already moved its selection to which; this keeps exactly one true
            // entry, for which.
            mDecodeResultSelectedIndex[builder.selectedIndex] = false
            mDecodeResultSelectedIndex[which] = true
            // Storing which here means the next click clears this entry's flag before setting its
            // own.
            builder.selectedIndex = which
        }
    }

    /**
     * Source and target languages being edited; written by the panel and its listener, and saved
     * only in languageSelectConfirm, which fills either one if it is still empty.
     */
    private var selectLanguage: String = ""
    private var targetLanguage: String = ""

    /**
     * Handles the local close action: each showing dialog (language panel, summary dialog) is
     * dismissed, and onDismissed is called once for each, so both showing gives two calls.
     */
    private val dismissDialogReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isLanguageDialogShowing()) {
                AppLog.debug(TAG, "mDismissDialogBroadCast")
                val cb = callback as? PolicyCallback
                cb?.onDismissed()
                languageDialogBuilder?.dismissDialog()
            }

            val dialog = summaryStartDialog
            if (dialog != null && dialog.isDialogShowing()) {
                val cb = callback as? PolicyCallback
                cb?.onDismissed()
                summaryStartDialog?.dismissDialog()
                summaryStartDialog = null
            }
        }
    }

    private fun loadSupportedLanguages() {
        // Runs on the pool thread; LinkedHashMap keeps insertion order, so the key array and the
        // display-name array stay parallel by index.
        val mapSupportLanguage: LinkedHashMap<String, List<String>> = SupportLanguageManager.getSupportLanguageWithAutoLanguage()
        val supportLanguages: Array<String> = mapSupportLanguage.keys.toTypedArray<String>()
        val displayLanguageValues: Array<String> = SupportLanguageManager.getLanguageNames(supportLanguages, false)
        // The language map and display names are computed off the main thread; the panel is
        // built and shown on the main thread.
        ThreadUtils.postToMainDelayed {
            showSourceLanguageSelectPanelInner(mapSupportLanguage, supportLanguages, displayLanguageValues)
        }
    }

    /**
     * Must run on the main thread; entrySummary is never passed from within this class, so the
     * list gets an empty summary array.
     */
    private fun showSourceLanguageSelectPanelInner(
        supportLanguageMap: LinkedHashMap<String, List<String>>,
        supportLanguageValues: Array<String>,
        supportDisplayLanguages: Array<String>,
        entrySummary: Array<String>? = null
    ) {
        // Seeds the pair from the preselected entry, so pressing confirm without a click still
        // saves a language.
        selectLanguage = supportLanguageValues[selectedIndex]
        val targetList = supportLanguageMap[selectLanguage]
        targetLanguage = targetList?.getOrNull(0) ?: selectLanguage

        val mDecodeResultSelectedIndex = BooleanArray(supportDisplayLanguages.size)
        mDecodeResultSelectedIndex[selectedIndex] = true
        var dialogContext: Context = mActivity
        // A non-Activity context, such as a service, has no dialog theme, so it is wrapped in the
        // app theme and the COUI overlays are applied before inflating.
        if (mActivity !is Activity) {
            dialogContext = ContextThemeWrapper(mActivity, R.style.AppNoTitleTheme)
            val themeHelper = COUIThemeOverlay.getInstance()
            themeHelper.applyThemeOverlays(dialogContext)
        }

        languageDialogBuilder?.dismissDialog()
        languageDialogBuilder = null

        val builder = COUILimitHeightListDialogBuilder(dialogContext)
        builder.setTitle(mActivity.resources.getString(R.string.dialog_choice_language_title))
        // With cancel disabled, the panel closes through the confirm button, the close broadcast,
        // a rebuild, or dismissAllDialogs.
        builder.setCancelable(false)
        builder.setListData(supportDisplayLanguages, mDecodeResultSelectedIndex, builder.selectedIndex, entrySummary ?: arrayOf())
        builder.setItemClickListener(LanguageSelectListener(supportLanguageValues, this, supportLanguageMap, mDecodeResultSelectedIndex, builder))
        builder.setWindowType(2314)
        builder.setWindowGravity(Gravity.BOTTOM)
        // A cancel marks the language tip as shown even though no language is saved, and reports a
        // decline to a PolicyCallback.
        builder.setOnCancelListener { dialog ->
            SubtitlePrefDb.setLanguageSelectTipShown(true)
            val cb = callback as? PolicyCallback
            cb?.onDeclined()
        }
        // Confirm does not save directly; checkPrivacyStatus decides whether the summary-start
        // dialog must come first.
        builder.setPositiveButton(R.string.ensure) { dialog, which -> checkPrivacyStatus() }
        languageDialogBuilder = builder
        val intentFilter = IntentFilter("action.oplus.accessibilityassistant.dialog.close")
        // Unregistering first keeps at most one registration when the panel is rebuilt, for
        // example after a configuration change or a declined summary dialog, so the receiver does
        // not fire twice.
        LocalBroadcastManager.getInstance(AccessibilityApplication.sContext).unregisterReceiver(dismissDialogReceiver)
        LocalBroadcastManager.getInstance(AccessibilityApplication.sContext).registerReceiver(dismissDialogReceiver, intentFilter)

        val panel = builder.show()
        panel?.setBackInvokedCallbackAndDismissListener(0,
            { },
            { panel.dismiss() }
        )
        SettingUtils.clearSubtitleOnKeyguardLocked()
    }

    /**
     * The statement's protocol text gets one clickable entry, the policy-detail string, which is
     * also the format argument of the description, paired with the single listener by position.
     */
    private fun showPrivacyStatementDialog() {
        if (policyDialog == null) {
            policyDialog = COUIUserStatementDialog(mActivity)
        }


        val details = ArrayList<String>()
        details.add(mActivity.getString(R.string.color_accessibility_privacy_policy_detail))

        val clickCallbacks = ArrayList<StatementHelper.ClickListener>()


        clickCallbacks.add(object : StatementHelper.ClickListener {
            override fun onClick() {
                // The statement page lives in another package; a failure to start it, such as a
                // missing activity, is caught and only logged.
                try {
                    val intent = Intent("com.coloros.bootreg.activity.statementpage").apply {
                        putExtra("statement_intent_flag", 2)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        setPackage("com.coloros.bootreg")
                    }
                    mActivity.startActivity(intent)
                } catch (e: Throwable) {
                    AppLog.error(TAG, "showSpeechToTextPrivacyDialog start error " + e.message)
                }
            }
        })

        policyDialog?.apply {
            setLogoDrawable(ContextCompat.getDrawable(mActivity, R.drawable.app_icon))
            setTitleText(R.string.welcome_use)
            setAppName(mActivity.getString(R.string.app_name_os14))
            setAppMessage(mActivity.getString(R.string.accessibility_statement_description_os141_title))
            setBottomButtonText(mActivity.getString(R.string.color_accessibility_statement_contine))
            setExitButtonText(mActivity.getString(R.string.not_agree))

            val argStatementValue = mActivity.getString(R.string.color_accessibility_privacy_policy_detail)
            val descString = mActivity.getString(R.string.accessibility_statement_description_os141_desc_v2, *arrayOf<Any>(argStatementValue))
            val descSpannable = StatementHelper.buildSpannable(mActivity, descString, details, clickCallbacks)
            setProtocolText(descSpannable)

            // Closing the statement by exit or cancel finishes the host task through this
            // listener; only the accept path removes it first.
            setOnDismissListener(FinishOnDismissListener(WeakReference(mActivity)))
            setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                override fun onBottomButtonClick() {
                    // The permit callback is posted with a delay, then the dialog is dismissed
                    // without the finishing listener: the callback ends the host Activity once
                    // whatever follows the statement is done.
                    postCallbackDelayed()
                    policyDialog?.setOnDismissListener(null)
                    policyDialog?.dismiss()
                }

                // The speech service's panel callbacks are told onPanelShown, then the dismiss
                // finishes the host, and the decline is reported.
                override fun onExitButtonClick() {
                    val panelCallbacks = SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?
                    panelCallbacks?.onPanelShown()

                    policyDialog?.dismiss()
                    val cb = callback as? PolicyCallback
                    cb?.onDeclined()
                }
            })
            setOnCancelListener { dialog ->
                val panelCallbacks = SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?
                panelCallbacks?.onPanelShown()

                policyDialog?.dismiss()
                val cb = callback as? PolicyCallback
                cb?.onDeclined()
            }
            show()
        }
    }




    /**
     * Engine closed: save at once. Engine open: save if the not-supported flag is set or the
     * source supports summaries; if the feature is disabled, save and notify the binder set of a
     * language change; otherwise ask first. For example, with the engine open, the flag unset, an
     * unsupported source and the feature enabled, the summary dialog is shown.
     */
    private fun checkPrivacyStatus() {
        if (ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
            if (SubtitlePrefDb.isSummaryLanguageNotSupported()) {
                languageSelectConfirm()
            } else if (GlobalRecordManager.isSupportedSummaryLanguage(selectLanguage)) {
                languageSelectConfirm()
            } else if (VersionUtils.isFeatureDisabled()) {
                languageSelectConfirm()
                val mWindowServiceInterface = BusinessServiceLocator.getInstance().getBinderSet()
                mWindowServiceInterface?.notifyLanguageChanged()
            } else {
                showSummaryStartDialog()
            }
        } else {
            languageSelectConfirm()
        }
    }

    private fun postCallbackDelayed() {
        // Posts to the main thread after 350 ms rather than calling directly, so the callback runs
        // after the current dialog work is done.
        ThreadUtils.postToMainDelayed(350L) { callback.onPermitChecked() }
    }

    /**
     * Empty values get fallbacks: with both empty and a default of en, the source becomes en and
     * the target becomes en too. It then reports events, saves both, marks the tip shown and calls
     * onPermitChecked at once, without the delay used by postCallbackDelayed.
     */
    private fun languageSelectConfirm() {
        if (selectLanguage.isEmpty()) {
            selectLanguage = SupportLanguageManager.getDefaultLanguage()
            AppLog.warn(TAG, "languageSelectConfirm: selectLanguage is empty $selectLanguage")
        }
        if (targetLanguage.isEmpty()) {
            targetLanguage = selectLanguage
            AppLog.warn(TAG, "languageSelectConfirm: targetLanguage is empty $targetLanguage")
        }
        AppLog.debug(TAG, "languageSelectConfirm: write value: $selectLanguage")
        SubtitleReporterOs14.reportEventStartUse()
        SubtitleReporterOs14.reportEventClickGuideContinue(selectLanguage)
        SubtitleReporterOs14.reportSelectLanguage(selectLanguage, targetLanguage)
        SubtitlePrefDb.setLanguageSelectTipShown(true)
        SubtitlePrefDb.setSourceLanguageV2(selectLanguage)
        SubtitlePrefDb.setTargetLanguageV2(targetLanguage)
        val cb = callback
        cb.onPermitChecked()
    }


    /**
     * Each dialog's dismiss listener is cleared before dismissing so the finishing listener cannot
     * end the host, and the receiver is unregistered until the next panel build registers it
     * again.
     */
    fun dismissAllDialogs() {
        policyDialog?.let {
            if (it.isShowing) {
                it.setOnDismissListener(null)
                it.dismiss(false)
            }
        }
        languageDialogBuilder?.let {
            if (it.isDialogShowing()) {
                languageDialogBuilder?.dismissDialog()
            }
        }
        secondaryDialog?.let {
            if (it.isShowing) {
                it.setOnDismissListener(null)
                it.dismiss(false)
            }
        }
        summaryStartDialog?.let {
            if (it.isDialogShowing()) {
                summaryStartDialog?.dismissDialog()
                summaryStartDialog = null
            }
        }
        LocalBroadcastManager.getInstance(AccessibilityApplication.sContext).unregisterReceiver(dismissDialogReceiver)
    }

    fun dismissPolicyDialog() {
        // Unlike dismissAllDialogs, this does not clear the dismiss listener first.
        policyDialog?.dismiss(false)
    }

    /**
     * Loads languages off the main thread; the panel appears later on the main thread, so callers
     * must not expect it to be showing on return.
     */
    fun scheduleLanguageSelect() {
        ThreadUtils.executeOnPool {

            loadSupportedLanguages()
        }
    }

    fun showSummaryStartDialog() {
        // Replaces any earlier summary dialog. Continue saves the current choice; otherwise
        // language selection reopens with a freshly loaded list.
        summaryStartDialog?.dismissDialog()
        summaryStartDialog = GlobalSummaryStartDialog(object : GlobalSummaryStartDialog.ResultCallback {
            override fun onResult(isContinue: Boolean) {
                if (isContinue) {
                    languageSelectConfirm()
                } else {
                    scheduleLanguageSelect()
                }
            }
        })
        summaryStartDialog?.showUpdateLanguageDialog()
    }

    fun isPolicyDialogShowing(): Boolean = policyDialog?.isShowing == true
    fun isSummaryStartDialogShowing(): Boolean = summaryStartDialog?.isDialogShowing() == true

    fun checkPermitPrivacyPolicy(status: Int = -1) {
        // The status is only stored; the ConfigPrefs flag alone decides between showing the
        // statement and going straight to the delayed callback.
        permitStatus = status
        if (ConfigPrefs.statementType) {
            showPrivacyStatementDialog()
        } else {
            postCallbackDelayed()
        }
    }

    fun isLanguageDialogShowing(): Boolean {
        return languageDialogBuilder?.isDialogShowing() == true
    }

    /**
     * A showing panel is torn down and rebuilt from a fresh load so it picks up the new
     * configuration's resources; the rebuilt panel preselects selectedIndex again, not the user's
     * last click.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        languageDialogBuilder?.let {
            if (it.isDialogShowing()) {
                languageDialogBuilder?.dismissDialog()
                scheduleLanguageSelect()
            }
        }
    }

    companion object {
        private const val TAG = "PrivacySecurityPolicyManager"

        /**
         * The protocol line under a statement: text with the agreement and policy names put in
         * (as %1$s and %2$s); each name opens its page.
         */
        @JvmStatic
        fun buildProtocolText(context: Context, text: String, agreement: String, policy: String): SpannableStringBuilder {
            // Listeners pair with the names list by position, so the use agreement must stay
            // first; a null router makes a click do nothing.
            val listeners = listOf(
                StatementHelper.ClickListener { RouterServiceLocator.getInstance().router?.openUseAgreement(context, false) },
                StatementHelper.ClickListener { RouterServiceLocator.getInstance().router?.openAccessibilityAgreement(context, false) }
            )
            return StatementHelper.buildSpannable(context, String.format(text, agreement, policy), listOf(agreement, policy), listeners)
        }
    }


}
