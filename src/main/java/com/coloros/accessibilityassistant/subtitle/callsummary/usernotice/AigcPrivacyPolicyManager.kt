/*
 * Runs the consent flow for the AI call summary and subtitle features as a chain of dialogs.
 * checkPrivacyPolicyAndPermission themes the context and then either skips ahead to the follow-up
 * steps or shows one of two statement sheets. Agreeing re-enters showPrivacyOrPlanDialog, which
 * moves through the user plan dialog, the first-open card and the AI authorize guide; each of
 * these calls back into it until onPrivacyDialogDismiss with operation 1 ends the flow. The fields
 * fromType, authorizeFlag and userPlanShown carry state between these asynchronous steps, and the
 * callbacks read the values stored by the last entry call. Rejection reaches onPrivacyRejected
 * through the sheets' dismiss listeners, and a separate rollback dialog ends the flow with a false
 * result.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.usernotice

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackPanelUtil
import com.coloros.accessibilityassistant.base.statement.StatementHelper
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.SubtitleViewListener
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.coloros.accessibilityassistant.utils.setOnBackPressedListener
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.statement.COUILinkMovementMethod
import com.garberex.appcompat.statement.COUIUserStatementDialog
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import com.oplus.aiunit.toolkits.AISettings
import com.oplus.aiunit.toolkits.callback.AuthorizeCallback
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import router.RouterServiceLocator

open class AigcPrivacyPolicyManager {

  /**
   * The current statement sheet. Both show methods first dismiss a showing sheet with its listener
   * removed and then replace it, so the replacement is not reported as a rejection.
   */
  private var statementDialog: COUIUserStatementDialog? = null
  private var userPlanDialog: AlertDialog? = null
  private var rollbackDialog: AlertDialog? = null
  /**
   * Stored by checkPrivacyPolicyAndPermission and passed unchanged as the second argument of
   * onPrivacyResult.
   */
  private var authorizeFlag: Boolean = false
  /**
   * Cached for the first-open card so repeated calls reuse one builder; dismissAllDialogs clears
   * it, so the next card gets a fresh builder.
   */
  private var dialogBuilder: COUIAlertDialogBuilder? = null
  private var firstOpenDialog: AlertDialog? = null
  /**
   * Flow type from the last checkPrivacyPolicyAndPermission or showUserPlanDialog call. The
   * asynchronous steps (plan result, card button, authorize callbacks, rollback agree) read this
   * field rather than a parameter. Type 3 makes showPrivacyOrPlanDialog finish at once, 6 and 7
   * enable the plan dialog and the card, and 3, 6, 7 and 10 select the subtitle sheet.
   */
  private var fromType: Int = 0
  /**
   * Set when the plan dialog is shown and never cleared here, so the chain offers the plan dialog
   * at most once per instance.
   */
  private var userPlanShown: Boolean = false
  /**
   * -1 after a sheet is shown, 0 after the user agrees, 1 after a rejection or a failed show.
   */
  private var dialogState: Int = -1
  /**
   * Starts as the constructor context. checkPrivacyPolicyAndPermission replaces it with a themed
   * wrapper, which every dialog and string lookup then uses.
   */
  private var appContext: Context
  /**
   * Keeps the constructor context unchanged; it decides the Activity checks and the rollback
   * window type, and it is the context handed to the authorize guide.
   */
  private lateinit var rawContext: Context
  /**
   * Receives onPrivacyDisagree on rejection and onPrivacyResult when the chain ends.
   */
  private val privacyCallback: PrivacyCallback?
  private var settingsCallback: SubtitleViewListener? = null

  /**
   * onPrivacyDisagree follows every path into onPrivacyRejected. onPrivacyResult is the single end
   * of the chain and is called after the privacy state is saved.
   */
  interface PrivacyCallback {
    fun onPrivacyDisagree()
    fun onPrivacyResult(result: Boolean, authorizeFlag: Boolean)
  }

  /**
   * Both contexts start as the same object. No settings listener is kept, so changes in sheet
   * visibility are not reported.
   */
  constructor(context: Context, privacyCallback: PrivacyCallback?) {
    this.appContext = context
    this.rawContext = context
    this.privacyCallback = privacyCallback
  }

  /**
   * Same as the two-argument form, plus a listener that is told through onPrivacyDialogShowChanged
   * when a sheet appears or goes away.
   */
  constructor(context: Context, settingsCallback: SubtitleViewListener?, privacyCallback: PrivacyCallback?) {
    this.appContext = context
    this.rawContext = context
    this.privacyCallback = privacyCallback
    this.settingsCallback = settingsCallback
  }

  /**
   * Builds the rollback text: a detail line, a newline, then the protocol sentence with both
   * document names filled in. The name list and the click list are built in the same order, user
   * agreement first, so the second entry opens the accessibility agreement. The handlers capture
   * the passed context instead of reading appContext at click time.
   */
  private fun buildRollbackMessage(context: Context): SpannableStringBuilder {
    val activityNames = ArrayList<String>()
    activityNames.add(ResourceUtils.getString(R.string.common_ai_audio_user_agreement))
    activityNames.add(ResourceUtils.getString(R.string.common_ai_audio_protect_policy))
    val clickListeners = ArrayList<StatementHelper.ClickListener>()
    clickListeners.add(object : StatementHelper.ClickListener {
      override fun onClick() {
        val router = RouterServiceLocator.getInstance().router
        router?.openUseAgreement(context, false)
      }
    })
    clickListeners.add(object : StatementHelper.ClickListener {
      override fun onClick() {
        val router = RouterServiceLocator.getInstance().router
        router?.openAccessibilityAgreement(context, false)
      }
    })
    val text = ResourceUtils.getString(R.string.privacy_rollback_detail_152) + "\n" +
      ResourceUtils.getStringWithArgs(
        R.string.exp_protocol_text,
        ResourceUtils.getString(R.string.common_ai_audio_user_agreement),
        ResourceUtils.getString(R.string.common_ai_audio_protect_policy)
      )
    return StatementHelper.buildSpannable(context, text, activityNames, clickListeners)
  }

  /**
   * Shows the one-time explanation card for flow types 6 and 7. Its only button clears the tip
   * flag, which stops showPrivacyOrPlanDialog from choosing the card again, then re-enters the
   * chain with the stored fromType. Any earlier card is dismissed first, and the cached builder
   * has its title, message and button set again on each call.
   */
  private fun showFirstOpenCard() {
    val tag = "AigcPrivacyPolicyManager"
    AppLog.debug(tag, "firstOpenCardInstructions")
    firstOpenDialog?.dismiss()
    val context = appContext
    if (dialogBuilder == null) {
      dialogBuilder = COUIAlertDialogBuilder(context)
    }
    val dialogBuilder = this.dialogBuilder
    if (dialogBuilder != null) {
      dialogBuilder.setTitle(R.string.subtitle_usage_desc)
      dialogBuilder.setMessage(R.string.subtitle_record_voice_desc_for_summary)
      dialogBuilder.setNegativeButton(R.string.known_to_user) { dialog, _ ->
        SubtitlePrefDb.setExpFirstShowFluidCardTip(false)
        dialog?.dismiss()
        showPrivacyOrPlanDialog(fromType)
      }
      // A new dialog is created on every call, even from the cached builder; the back listener
      // only logs.
      val temDialog = dialogBuilder.create()
      temDialog.setOnBackPressedListener {
        AppLog.debug("AigcPrivacyPolicyManager", "firstOpenCardInstructionsDialog back false")
      }
      firstOpenDialog = temDialog
    }

    firstOpenDialog?.show()

    // Touching outside does not close the card.
    firstOpenDialog?.setCanceledOnTouchOutside(false)
  }

  /**
   * Maps the theme type to a dialog style. 1 selects the record theme, 2 the call theme, and any
   * other value, for example 0, the statement style. Each branch returns the context of a
   * throwaway builder that carries the style, so dialogs later built on it inherit the theme.
   */
  private fun getDialogThemeContext(fromType: Int): Context {
    AppLog.debug("AigcPrivacyPolicyManager", "getDialogThemeContext: $fromType")
    return if (fromType != 1) {
      if (fromType != 2) {
        COUIAlertDialogBuilder(
          appContext,
          R.style.StatementDialogStyle,
          com.support.dialog.R.style.COUIAlertDialog_BottomWarning
        ).context
      } else {
        COUIAlertDialogBuilder(
          appContext,
          R.style.CallDialogPrivacyTheme,
          com.support.dialog.R.style.COUIAlertDialog_BottomWarning
        ).context
      }
    } else {
      COUIAlertDialogBuilder(
        appContext,
        R.style.RecordDialogPrivacyTheme,
        com.support.dialog.R.style.COUIAlertDialog_BottomWarning
      ).context
    }
  }

  /**
   * Three icon, title and description rows for the subtitle sheet, in a fixed order: recording,
   * summary, subtitle.
   */
  private fun buildWelcomeItems(): List<COUIUserStatementDialog.COUIUserStatementListItem> {
    val items = ArrayList<COUIUserStatementDialog.COUIUserStatementListItem>()
    items.add(COUIUserStatementDialog.COUIUserStatementListItem(
      ContextCompat.getDrawable(appContext, R.drawable.welcome_item_1),
      appContext.getString(R.string.smart_voice_statement_record),
      appContext.getString(R.string.export_welcome_page_record)
    ))
    items.add(COUIUserStatementDialog.COUIUserStatementListItem(
      ContextCompat.getDrawable(appContext, R.drawable.welcome_item_2),
      appContext.getString(R.string.ai_summary_app_name_v1),
      appContext.getString(R.string.export_welcome_page_summary)
    ))
    items.add(COUIUserStatementDialog.COUIUserStatementListItem(
      ContextCompat.getDrawable(appContext, R.drawable.welcome_item_3),
      appContext.getString(R.string.smart_voice_statement_subtitle),
      appContext.getString(R.string.smart_voice_statement_subtitle_info)
    ))
    return items
  }

  /**
   * Builds the agreement sentence with a leading newline and fills in both document names through
   * String.format. The handlers call getContext() when clicked, so they open the documents with
   * whatever appContext holds at that moment.
   */
  private fun buildProtocolText(): SpannableStringBuilder {
    val protocolText = "\n" +
      appContext.getString(R.string.exp_protocol_text)
    val args = arrayOfNulls<Any>(2)
    val userAgreement = appContext.getString(R.string.common_ai_audio_user_agreement)
    args[0] = userAgreement
    val protectPolicy = appContext.getString(R.string.common_ai_audio_protect_policy)
    args[1] = protectPolicy
    val activityNames = ArrayList<String>()
    activityNames.add(userAgreement)
    activityNames.add(protectPolicy)
    val clickListeners = ArrayList<StatementHelper.ClickListener>()
    clickListeners.add(object : StatementHelper.ClickListener {
      override fun onClick() {
        val router = RouterServiceLocator.getInstance().router
        router?.openUseAgreement(getContext(), false)
      }
    })
    clickListeners.add(object : StatementHelper.ClickListener {
      override fun onClick() {
        val router = RouterServiceLocator.getInstance().router
        router?.openAccessibilityAgreement(getContext(), false)
      }
    })
    return StatementHelper.buildSpannable(appContext, String.format(protocolText,
      *args), activityNames, clickListeners)
  }

  /**
   * Joins the statement paragraphs. With isSummary false the first line is left out, which gives
   * part2, a newline, part3 followed directly by part4, a newline, then part5. The name and
   * listener lists are empty, so nothing in this text is linked. part5 has the storage path filled
   * in.
   */
  private fun buildStatementText(isSummary: Boolean): SpannableStringBuilder {
    val activityNames = ArrayList<String>()
    val clickListeners = ArrayList<StatementHelper.ClickListener>()
    val part1 = if (isSummary)
      appContext.getString(R.string.summary_statement_0_161_new) + "\n"
    else
      ""
    val part2 = appContext
      .getString(R.string.ai_audio_statement_summary_151)
    val part3 = appContext.getString(R.string.summary_statement_1_161)
    val part4 = appContext.getString(R.string.summary_statement_2_161)
    val part5 = appContext.getString(
      R.string.summary_statement_3_161,
      appContext.getString(R.string.summary_statement_3_161_path)
    )
    val fullText = part1 + part2 +
      "\n" + part3 + part4 +
      "\n" + part5
    return StatementHelper.buildSpannable(appContext, fullText, activityNames, clickListeners)
  }

  /**
   * Used in place of the full statement when VersionUtils.isFeatureDisabled() is true. isSummary
   * picks the AI export wording over the plain one, and both take the same path argument.
   */
  private fun buildExportStatement(isSummary: Boolean): SpannableStringBuilder {
    val filePath = appContext
      .getString(R.string.summary_statement_3_161_path)
    val activityNames = ArrayList<String>()
    val clickListeners = ArrayList<StatementHelper.ClickListener>()
    val text = if (isSummary)
      appContext.getString(R.string.summary_statement_ai_export, filePath)
    else
      appContext.getString(R.string.summary_statement_export, filePath)
    return StatementHelper.buildSpannable(appContext, text, activityNames, clickListeners)
  }

  /**
   * Common rejection path, reached from the sheets' dismiss listeners. It records the event, sets
   * dialogState to 1, reports the sheet as hidden and notifies the privacy callback. It never
   * reaches onPrivacyResult.
   */
  private fun onPrivacyRejected() {
    KitRunningTimeManager.onUserEvent("document", "notAgreePrivacySecurity", null)
    SubtitleReporter.reportAgreePrivacySecurity(false)
    dialogState = 1
    val listener = settingsCallback
    listener?.onPrivacyDialogShowChanged(false)
    privacyCallback?.onPrivacyDisagree()
  }

  /**
   * Closes every dialog this instance holds. Each dialog is closed inside its own try block, so a
   * failure on one does not stop the rest. The sheet's dismiss listener is removed first, so this
   * closing is not treated as a rejection. A field is nulled only when its dialog was showing, and
   * a hidden dialog keeps its reference.
   */
  fun dismissAllDialogs() {
    try {
      val sheetDialog = statementDialog
      if (sheetDialog != null && sheetDialog.isShowing) {
        statementDialog?.setOnDismissListener(null)
        statementDialog?.dismiss(false)
        statementDialog = null
      }
    } catch (th: Throwable) {
      AppLog.debug("AigcPrivacyPolicyManager", "mBottomSheetDialog error")
    }
    try {
      // Cleared unconditionally, so the next first-open card builds a fresh builder.
      dialogBuilder = null
      val subtitleDialog = firstOpenDialog
      if (subtitleDialog != null && subtitleDialog.isShowing) {
        firstOpenDialog?.dismiss()
        firstOpenDialog = null
      }
    } catch (th: Throwable) {
    }
    try {
      val planDialog = userPlanDialog
      if (planDialog != null && planDialog.isShowing) {
        userPlanDialog?.dismiss()
        userPlanDialog = null
      }
    } catch (th: Throwable) {
    }
    try {
      val rollbackDialogRef = rollbackDialog
      if (rollbackDialogRef != null && rollbackDialogRef.isShowing) {
        rollbackDialog?.dismiss()
        rollbackDialog = null
      }
    } catch (th: Throwable) {
    }
  }

  /**
   * afterAgreeOp 0 re-enters the chain through showPrivacyOrPlanDialog. 1 saves the privacy state
   * and ends the flow, passing showOnReject as the result together with authorizeFlag. Any other
   * value does nothing. For example, authorize success passes 0, and authorize failure passes 1
   * with false.
   */
  private fun onPrivacyDialogDismiss(afterAgreeOp: Int, fromTypeRef: Int, showOnReject: Boolean) {
    AppLog.debug("AigcPrivacyPolicyManager", "onPrivacyDialogDismiss, fromType:$fromTypeRef")
    when (afterAgreeOp) {
      0 -> showPrivacyOrPlanDialog(fromTypeRef)
      1 -> {
        SettingUtils.savePrivacyState()
        val callback = privacyCallback
        callback?.onPrivacyResult(showOnReject, authorizeFlag)
      }
    }
  }

  /**
   * Runs the AI unit privacy guide and then the authorize guide, both with rawContext. A second
   * click under the same key within 1000 ms is dropped. Authorize success re-enters the chain,
   * which checks authorization again on the pool thread; failure ends the flow with a false
   * result.
   */
  private fun showAuthorizeDialog() {
    if (ClickThrottle.isKeyBlockedFor(1000L, "onClickAuthorizeBtn")) {
      AppLog.debug("AigcPrivacyPolicyManager", "showAuthorizeDialog: call isDuplicateClick")
      return
    }
    AppLog.info("AigcPrivacyPolicyManager",
      "showAuthorizeDialog " + (rawContext is Activity))
    // The AI unit privacy guide comes first; if it fails, the flow ends with a false result and no
    // authorize guide is shown.
    DownloadAiManager.checkPrivacyGuide({ _ ->
      val context = rawContext
      AISettings.startAuthorizeGuide(context, "aigc_call_summary", object : AuthorizeCallback {
        override fun onFail(errorCode: Int) {
          AppLog.error("AigcPrivacyPolicyManager", "Authorize failed")
          onPrivacyDialogDismiss(1, fromType, false)
        }

        override fun onSuccess() {
          AppLog.debug("AigcPrivacyPolicyManager", "Authorize success")
          onPrivacyDialogDismiss(0, fromType, true)
        }
      })
    }, { _ ->
      onPrivacyDialogDismiss(1, fromType, false)
    })
  }

  /**
   * Dismiss listener of the summary sheet. Any dismissal that still has it attached, including the
   * one from the exit button, counts as a rejection.
   */
  private fun onPrivacyDismiss(dialog: DialogInterface?) {
    AppLog.info("AigcPrivacyPolicyManager", "setOnDismissListener")
    onPrivacyRejected()
  }

  /**
   * Positive button of the rollback dialog. It only closes the dialog and reports false; no
   * dismiss listener is set on this dialog, so neither privacy callback is called.
   */
  private fun onRollbackExit(dialog: DialogInterface?, which: Int) {
    val subtitleDialog = rollbackDialog
    subtitleDialog?.dismiss()
    SubtitleReporterOs14.reportEventRollBackPrivateStatus(false)
  }

  /**
   * Negative button. It removes the dismiss listener, closes the dialog and ends the flow through
   * operation 1, so onPrivacyResult receives false; it then reports true.
   */
  private fun onRollbackAgree(dialog: DialogInterface?, which: Int) {
    rollbackDialog?.setOnDismissListener(null)
    rollbackDialog?.dismiss()
    onPrivacyDialogDismiss(1, fromType, false)
    SubtitleReporterOs14.reportEventRollBackPrivateStatus(true)
  }

  /**
   * Shows the subtitle version of the statement sheet for flow types 3, 6, 7 and 10. It differs
   * from showPrivacyDialog in five ways: it sends the accessibility command first, lists the
   * welcome rows, uses the non-summary text, syncs the smart status for type 7 and records a
   * disagree click. The fromType parameter shadows the field, and the agree path passes the
   * parameter on directly.
   */
  private fun showSubtitlePrivacyDialog(fromType: Int) {
    val tag = "AigcPrivacyPolicyManager"
    AppLog.debug(tag, "showSubtitlePrivacyDialog")
    sendAccessibilityCommand()
    TrackPanelUtil.trackPanelPageExposure("", true, pageName = "ai_note_auth_page")
    val sheetDialog = statementDialog
    if (sheetDialog != null && sheetDialog.isShowing) {
      statementDialog?.setOnDismissListener(null)
      statementDialog?.dismiss()
      statementDialog = null
    }
    val newDialog = COUIUserStatementDialog(appContext)
    statementDialog = newDialog
    newDialog.setListItems(buildWelcomeItems())
    newDialog.setLogoDrawable(ContextCompat.getDrawable(appContext, R.drawable.global_logo))
    newDialog.setAppName(appContext.getString(R.string.global_aigc_settings_title))
    newDialog.setTitleText(R.string.welcome_use)
    newDialog.setBottomButtonText(appContext.getText(R.string.color_accessibility_statement_contine))
    newDialog.setExitButtonText(appContext.getString(R.string.not_agree))
    val statement = if (VersionUtils.isFeatureDisabled())
      buildExportStatement(false)
    else
      buildStatementText(false)
    newDialog.setStatement(statement)
    newDialog.setProtocolText(buildProtocolText())
    newDialog.setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
      override fun onBottomButtonClick() {
        // Removed before closing, so agreeing is not also counted as a rejection by
        // onSubtitleDismiss.
        newDialog.setOnDismissListener(null)
        if (fromType == 7) {
          SmartVoiceDataManger.syncRecommendSmartStatus()
        }
        SubtitleReporter.reportAgreePrivacySecurity(true)
        SubtitlePrefDb.restoreSubtitleSettings(true)
        dialogState = 0
        val subtitleDialog = statementDialog
        subtitleDialog?.dismiss(false)
        val callback = settingsCallback
        callback?.onPrivacyDialogShowChanged(false)
        // Operation 0 continues into the plan, card or authorize steps.
        onPrivacyDialogDismiss(0, fromType, false)
        TrackPanelUtil.trackPanelClick("", "agree", "ai_note_auth_page")
      }

      // The dismiss listener stays attached, so closing here runs onSubtitleDismiss and the
      // rejection path.
      override fun onExitButtonClick() {
        SubtitlePrefDb.setStatementHasClickDisagree(true)
        val subtitleDialog = statementDialog
        subtitleDialog?.dismiss(false)
        TrackPanelUtil.trackPanelClick("", "disagree", "ai_note_auth_page")
      }
    })
    newDialog.setOnDismissListener { dialog -> onSubtitleDismiss(dialog) }
    if (!::rawContext.isInitialized) {
      AppLog.error(tag, "showSubtitlePrivacyDialog: mRawContext is not initialized")
      return
    }
    // The sheet is shown when rawContext is not an Activity, or is one that is neither finishing
    // nor destroyed. Otherwise the call only logs, and the new dialog stays in statementDialog
    // unshown.
    val activity = rawContext as? Activity
    if (activity == null || !activity.isFinishing) {
      if (activity == null || !activity.isDestroyed) {
        try {
          statementDialog?.show()
          dialogState = -1
          settingsCallback?.onPrivacyDialogShowChanged(true)
        } catch (th: Throwable) {
          AppLog.error("AigcPrivacyPolicyManager", "showPrivacyDialog: error " + th.message)
          settingsCallback?.onPrivacyDialogShowChanged(false)
          dialogState = 1
          statementDialog?.dismiss()
        }
        return
      }
    }
    AppLog.error("AigcPrivacyPolicyManager", "showPrivacyDialog: activity is finish")
  }

  /**
   * Dismiss listener of the subtitle sheet; it handles the dismissal as a rejection, the same way
   * onPrivacyDismiss does.
   */
  private fun onSubtitleDismiss(dialog: DialogInterface?) {
    AppLog.info("AigcPrivacyPolicyManager", "setOnDismissListener")
    onPrivacyRejected()
  }

  /**
   * Returns the current context, which may be the themed one; the protocol link handlers read it
   * at click time.
   */
  fun getContext(): Context {
    return appContext
  }

  /**
   * Shows the summary statement sheet for every flow type outside 3, 6, 7 and 10, with the summary
   * logo, name, app message and text. Agreeing follows the same steps as in the subtitle sheet.
   * Exiting closes the sheet with its listener attached, so onPrivacyDismiss reports a rejection.
   * It is public, so a direct call uses whatever appContext the last entry call left, or else the
   * constructor context.
   */
  fun showPrivacyDialog(fromType: Int) {
    AppLog.debug("AigcPrivacyPolicyManager", "showPrivacyDialog")
    TrackPanelUtil.trackPanelPageExposure("", true, pageName = "ai_summary_auth_page")
    val sheetDialog = statementDialog
    if (sheetDialog != null && sheetDialog.isShowing) {
      statementDialog?.setOnDismissListener(null)
      statementDialog?.dismiss()
      statementDialog = null
    }
    val newDialog = COUIUserStatementDialog(appContext)
    statementDialog = newDialog
    newDialog.setLogoDrawable(ContextCompat.getDrawable(appContext, R.drawable.ai_summary_logo))
    newDialog.setTitleText(R.string.welcome_use)
    newDialog.setAppName(appContext.getString(R.string.ai_summary_app_name_v1))
    newDialog.setAppMessage(appContext.getString(R.string.summary_statement_app_message))
    newDialog.setBottomButtonText(appContext.getText(R.string.color_accessibility_statement_contine))
    newDialog.setExitButtonText(appContext.getString(R.string.not_agree))
    val statement = if (VersionUtils.isFeatureDisabled())
      buildExportStatement(true)
    else
      buildStatementText(true)
    newDialog.setStatement(statement)
    newDialog.setProtocolText(buildProtocolText())
    newDialog.setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
      override fun onBottomButtonClick() {
        newDialog.setOnDismissListener(null)
        SubtitleReporter.reportAgreePrivacySecurity(true)
        SubtitlePrefDb.restoreSubtitleSettings(true)
        dialogState = 0
        val dlg = statementDialog
        dlg?.dismiss(false)
        val callback = settingsCallback
        callback?.onPrivacyDialogShowChanged(false)
        onPrivacyDialogDismiss(0, fromType, false)
        TrackPanelUtil.trackPanelClick("", "agree", "ai_summary_auth_page")
      }

      override fun onExitButtonClick() {
        val dlg = statementDialog
        dlg?.dismiss(false)
        TrackPanelUtil.trackPanelClick("", "disagree", "ai_summary_auth_page")
      }
    })
    newDialog.setOnDismissListener { dialog -> onPrivacyDismiss(dialog) }
    if (!::rawContext.isInitialized) {
      AppLog.error("AigcPrivacyPolicyManager", "showSubtitlePrivacyDialog: mRawContext is not initialized")
      return
    }
    val activity = rawContext as? Activity
    if (activity == null || !activity.isFinishing) {
      if (activity == null || !activity.isDestroyed) {
        try {
          statementDialog?.show()
          dialogState = -1
          settingsCallback?.onPrivacyDialogShowChanged(true)
        } catch (th: Throwable) {
          AppLog.error("AigcPrivacyPolicyManager", "showPrivacyDialog: error " + th.message)
          settingsCallback?.onPrivacyDialogShowChanged(false)
          dialogState = 1
          statementDialog?.dismiss()
        }
        return
      }
    }
    AppLog.error("AigcPrivacyPolicyManager", "showPrivacyDialog: activity is finish")
  }

  /**
   * Shows the rollback dialog unless one is already showing. Its message holds the two document
   * links, and its buttons lead to onRollbackExit or onRollbackAgree.
   */
  fun showRollbackDialog() {
    val elapsed = rollbackDialog?.isShowing == true
    if (elapsed) {
      AppLog.info("AigcPrivacyPolicyManager", "rollBackPrivateDialog is showing,return")
      return
    }
    val dialogBuilder = COUIAlertDialogBuilder(appContext)
    dialogBuilder.setTitle(appContext.getString(R.string.privacy_rollback))
    dialogBuilder.setMessage(buildRollbackMessage(appContext))
    dialogBuilder.setPositiveButton(R.string.privacy_rollback_exit) { dialog, which ->
      onRollbackExit(dialog, which)
    }
    dialogBuilder.setNegativeButton(R.string.privacy_rollback_agree_new) { dialog, which ->
      onRollbackAgree(dialog, which)
    }
    val subtitleDialog = dialogBuilder.create()
    rollbackDialog = subtitleDialog
    // Outside an activity the dialog needs a system window type to be shown
    if (rawContext !is Activity) {
      val window = subtitleDialog?.window
      window?.setType(2314)
    }
    // The message view is looked up after show, once the dialog's content exists. Setting the link
    // movement method lets the spans built by buildRollbackMessage respond to taps.
    subtitleDialog?.show()
    val rollbackRef = rollbackDialog
    if (rollbackRef != null) {
      rollbackRef.setCanceledOnTouchOutside(false)
      val messageView = rollbackRef.findViewById<TextView>(android.R.id.message)
      if (messageView != null) messageView.movementMethod = COUILinkMovementMethod
    }
  }

  /**
   * Counts only the statement sheet and the plan dialog; a showing first-open card or rollback
   * dialog is ignored.
   */
  fun isAnyDialogShowing(): Boolean {
    val sheetDialog = statementDialog
    if (sheetDialog != null && sheetDialog.isShowing) return true
    val planDialog = userPlanDialog
    return planDialog != null && planDialog.isShowing
  }

  /**
   * Does nothing when isSubtitleStatementAgreed() returns true. Otherwise it dismisses the sheet
   * while the listener set by the show methods is still attached, so the rejection path runs.
   */
  fun dismissPrivacyDialog() {
    if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
      return
    }
    val sheetDialog = statementDialog
    if (sheetDialog != null && sheetDialog.isShowing) {
      statementDialog?.dismiss()
    }
  }

  /**
   * Entry point. It first replaces appContext with the themed context for themeType and applies
   * the theme overlay, so every dialog is built themed. It then stores authorizeFlag and fromType
   * for the later steps. For example, without the skip, fromType 6 with themeType 1 shows the
   * subtitle sheet in the record theme, while fromType 5 shows the summary sheet.
   */
  fun checkPrivacyPolicyAndPermission(fromType: Int, themeType: Int = 0, authorizeFlag: Boolean = false) {
    appContext = getDialogThemeContext(themeType)
    this.authorizeFlag = authorizeFlag
    COUIThemeOverlay.getInstance().applyThemeOverlays(appContext)
    this.fromType = fromType
    AppLog.info("AigcPrivacyPolicyManager", "checkPrivacyPolicyAndPermission() fromType = $fromType")
    SubtitleReporter.reportShowPrivacySecurity(fromType)
    val statementAgreed = SubtitlePrefDb.isSubtitleStatementAgreed()
    // The flag reads true while the statement is still to be shown. Once it is agreed and a
    // privacy state was saved, the sheet is skipped and the flow goes straight to the later steps.
    if (!statementAgreed && SettingUtils.isPrivacyStateSaved()) {
      showPrivacyOrPlanDialog(fromType)
    } else if (fromType == 3 || fromType == 10 || fromType == 6 || fromType == 7) {
      showSubtitlePrivacyDialog(fromType)
    } else {
      showPrivacyDialog(fromType)
    }
  }

  /**
   * Saves the plan choice as the system switch, closes the plan dialog and reports a refusal.
   * Agreeing, refusing and cancelling all continue the chain, and userPlanShown keeps the plan
   * dialog from being chosen again.
   */
  private fun onUserPlanResult(newSwitchValue: Boolean) {
    SubtitlePrefDb.setSystemSwitch(newSwitchValue)
    val planDialog = userPlanDialog
    planDialog?.dismiss()
    if (!newSwitchValue) {
      SubtitleReporter.reportNotAgreeUserPlan()
    }
    showPrivacyOrPlanDialog(fromType)
  }

  /**
   * Picks the next step in order. Type 3 ends at once with true. Types 6 and 7 get the plan dialog
   * if the subtitle state is unset and the plan dialog was not shown yet, then the first-open card
   * while its tip flag is set. Every other case checks authorization. For example, type 7 with the
   * state set and the tip cleared goes straight to the check.
   */
  private fun showPrivacyOrPlanDialog(fromType: Int) {
    if (fromType == 3) {
      onPrivacyDialogDismiss(1, fromType, true)
    } else if ((fromType == 6 || fromType == 7) &&
      SubtitlePrefDb.isSubtitleStateUnset() && !userPlanShown) {
      showUserPlanDialog(fromType)
    } else if ((fromType == 6 || fromType == 7) &&
      SubtitlePrefDb.isExpFirstShowFluidCardTip()) {
      showFirstOpenCard()
    } else {
      // Authorization is checked on the pool thread, and both outcomes are posted back to the main
      // thread because they show dialogs or call back into the UI.
      ThreadUtils.executeOnPool {
        if (!SettingUtils.isAigcAuthorized()) {
          ThreadUtils.postToMain {
            showAuthorizeDialog()
          }
        } else {
          ThreadUtils.postToMain {
            onPrivacyDialogDismiss(1, fromType, true)
          }
        }
      }
    }
  }

  /**
   * Public and defaults to type 3, which makes the chain finish with a true result after the plan
   * choice. It overwrites the stored fromType and closes any earlier plan dialog. Cancelling the
   * dialog, for example with back, counts as a refusal.
   */
  fun showUserPlanDialog(fromType: Int = 3) {
    this.fromType = fromType
    AppLog.debug("AigcPrivacyPolicyManager", "showUserPlanDialog, fromType = $fromType")
    userPlanShown = true
    val planDialog = userPlanDialog
    planDialog?.dismiss()
    val dialogBuilder = COUIAlertDialogBuilder(appContext)
    dialogBuilder.setTitle(appContext.getString(R.string.settings_join_plan))
    dialogBuilder.setMessage(appContext.getString(R.string.join_user_plan_dialog_content_os15))
    dialogBuilder.setOnCancelListener { _ ->
      onUserPlanResult(false)
    }
    dialogBuilder.setPositiveButton(appContext.getString(R.string.agree)) { _, _ ->
      onUserPlanResult(true)
    }
    dialogBuilder.setNegativeButton(appContext.getString(R.string.not_agree)) { _, _ ->
      onUserPlanResult(false)
    }
    userPlanDialog = dialogBuilder.create()
    val userPlanDialogRef = this.userPlanDialog
    userPlanDialogRef?.show()
  }

  /**
   * Sends a seedling intent with the accessibility command action and the END flag, using the
   * application context rather than the themed one.
   */
  private fun sendAccessibilityCommand() {
    val intent = SeedlingIntent(
      action = "pantanal.intent.business.app.system.ACCESSIBILITY_COMMAND",
      flag = SeedlingIntentFlagEnum.END
    )
    SeedlingTool.sendSeedling(AccessibilityApplication.getAppContext(), intent)
  }

  companion object
}
