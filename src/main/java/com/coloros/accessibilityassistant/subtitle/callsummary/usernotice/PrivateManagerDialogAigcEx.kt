/*
 * Builds and shows two variants of a user-statement dialog that ask the user to accept the
 * basic-function terms, reusing the single COUIUserStatementDialog held by the base class. Each
 * show method closes open dialogs, creates the dialog lazily from contextRef, and sets the title
 * and button text. It picks the statement text by isAgree and the protocol text by OS version,
 * then routes listener events to companion helpers. The bottom button reports onPermitChecked to
 * the base class policyCallback, while exit and system dismissal reach it only through onDismissed
 * when it is a PolicyCallback. The StatementCallback visibility flag is set true after show and
 * false on either button and on cancel.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.usernotice

import android.content.Context
import android.content.DialogInterface
import com.coloros.accessibilityassistant.base.statement.PrivacySecurityPolicyManager
import com.coloros.accessibilityassistant.base.statement.PrivateManagerDialogEx
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.base.statement.StatementCallback
import com.coloros.accessibilityassistant.base.statement.StatementStatistics
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.statement.COUIUserStatementDialog

open class PrivateManagerDialogAigcEx(context: Context) : PrivateManagerDialogEx(context) {

    /**
     * 显示继续使用基础功能的隐私政策对话框
     *
     * @param isAgree 是否显示同意按钮
     * @param callback 对话框状态回调[StatementCallback]，可为null
     */
    fun showContinueUseBaseFunPrivateDialog(isAgree: Boolean, callback: StatementCallback?) {
        AppLogger.d("PrivateManagerDialogAigcEx","showContinueUseBaseFunPrivateDialog: $isAgree")
        // Any dialog the base class has open is closed first, since the same statementDialog
        // instance is reused by both show methods.
        dismissDialogs()
        // With no context nothing is shown, and the StatementCallback is not touched.
        val context = contextRef.get() ?: return
        // The dialog is created once and then reused, so every property it shows is set again
        // below on each call.
        if (statementDialog == null) {
            statementDialog = COUIUserStatementDialog(context)
        }
        // statementDialog is a mutable property, so a local val is taken to get a non-null
        // reference for the rest of the method.
        val dialog = statementDialog ?: return
        // Decides the protocol text below: true builds it with buildProtocolText from three
        // strings, false falls back to buildMorePolicyText.
        val isNewPrivacyPolicyEnabled = VersionUtils.osIsAbove141()
        dialog.setIsShowInMaxHeight(false)
        dialog.titleText = context.getString(R.string.use_base_function_continue)
        dialog.exitButtonText = context.getString(R.string.color_accessibility_statement_quit)
        // Default button text, replaced by the agree text when isAgree is true.
        dialog.bottomButtonText = context.getString(R.string.start_use)
        
        // isAgree true gives three statement strings joined by newlines, for example "a\nb\nc";
        // false gives one string.
        if (isAgree) {
            dialog.bottomButtonText = context.getString(R.string.agree)
            val statementBuilder = StringBuilder()
            statementBuilder.append(context.getString(R.string.basic_statement_1_agree))
            statementBuilder.append("\n")
            statementBuilder.append(context.getString(R.string.basic_statement_2))
            statementBuilder.append("\n")
            statementBuilder.append(context.getString(R.string.basic_statement_3))
            dialog.setStatement(statementBuilder.toString())
        } else {
            dialog.setStatement(context.getString(R.string.basic_start_use_141_v1))
        }
        
        val protocolContent = if (isNewPrivacyPolicyEnabled) {
            PrivacySecurityPolicyManager.buildProtocolText(
                context,
                context.getString(R.string.color_accessibility_privacy_policy_view_v2),
                context.getString(R.string.speech_to_text_privacy),
                context.getString(R.string.color_accessibility_privacy_policy_more_os14)
            )
        } else {
            PrivateManagerDialogEx.buildMorePolicyText(context)
        }
        dialog.protocolText = protocolContent
        
        // The lambdas pass this instance to the companion helpers, which read its fields when the
        // event fires.
        dialog.setOnDismissListener { dialogInterface -> 
            onContinueDismissed(this, dialogInterface)
        }
        // A cancel only clears the continue flag, and the dismiss that follows still reaches
        // onContinueDismissed.
        dialog.setOnCancelListener { dialogInterface -> 
            onContinueCancelled(callback, dialogInterface)
        }
        dialog.setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
            override fun onBottomButtonClick() {
                // Dropping the dismiss listener first keeps onContinueDismissed from firing
                // PolicyCallback.onDismissed on the agree path. The caller gets onPermitChecked instead.
                getDialog(this@PrivateManagerDialogAigcEx)?.setOnDismissListener(null)
                getDialog(this@PrivateManagerDialogAigcEx)?.dismiss()
                // getCallback reads policyCallback when the button is clicked, so a callback set
                // after show is still the one told.
                getCallback(this@PrivateManagerDialogAigcEx)?.onPermitChecked()
                StatementStatistics.recordUserStatementClick(true)
                // The StatementCallback argument only gets the visibility flag; the permit goes to
                // the base class callback above.
                if (callback != null) {
                    callback.setContinueVisible(false)
                }
            }

            override fun onExitButtonClick() {
                // The dismiss listener stays in place here, so exiting does notify a
                // PolicyCallback.
                getDialog(this@PrivateManagerDialogAigcEx)?.dismiss()
                StatementStatistics.recordUserStatementClick(false)
                if (callback != null) {
                    callback.setContinueVisible(false)
                }
            }
        })
        dialog.show()
        // Set after show, so the early returns above leave the flag unchanged.
        callback?.setContinueVisible(true)
    }

    /**
     * 显示基础功能隐私政策对话框
     *
     * 与"继续使用基础功能对话框"("use_base_function_continue")区别：
     * 按钮文本不同；上报事件不同
     */
    fun showUseBaseFunPrivateDialog(isAgree: Boolean, callback: StatementCallback?) {
        AppLogger.d("PrivateManagerDialogAigcEx", "showUseBaseFunPrivateDialog")
        dismissDialogs()
        val context = contextRef.get() ?: return
        if (statementDialog == null) {
            statementDialog = COUIUserStatementDialog(context)
        }
        val dialog = statementDialog ?: return
        val isNewPrivacyPolicyEnabled = VersionUtils.osIsAbove141()
        dialog.setIsShowInMaxHeight(false)
        // The title and exit text differ from the continue dialog, and the exit button reads as
        // going back.
        dialog.titleText = context.getString(R.string.use_base_function)
        dialog.exitButtonText = context.getString(R.string.use_base_function_back)
        dialog.bottomButtonText = context.getString(R.string.start_use)
        
        if (isAgree) {
            dialog.bottomButtonText = context.getString(R.string.agree)
            val statementBuilder = StringBuilder()
            statementBuilder.append(context.getString(R.string.basic_statement_1_agree))
            statementBuilder.append("\n")
            statementBuilder.append(context.getString(R.string.basic_statement_2))
            statementBuilder.append("\n")
            statementBuilder.append(context.getString(R.string.basic_statement_3))
            dialog.setStatement(statementBuilder.toString())
        } else {
            dialog.setStatement(context.getString(R.string.basic_start_use_141_v1))
        }
        
        val protocolContent = if (isNewPrivacyPolicyEnabled) {
            // Only the first protocol string differs from the continue dialog.
            PrivacySecurityPolicyManager.buildProtocolText(
                context,
                context.getString(R.string.summary_statement_5),
                context.getString(R.string.speech_to_text_privacy),
                context.getString(R.string.color_accessibility_privacy_policy_more_os14)
            )
        } else {
            PrivateManagerDialogEx.buildMorePolicyText(context)
        }
        dialog.protocolText = protocolContent
        
        // These listeners use the base-dialog helpers, which update the base flags instead of the
        // continue flags.
        dialog.setOnDismissListener { dialogInterface -> 
            onDismissed(this, dialogInterface)
        }
        dialog.setOnCancelListener { dialogInterface -> 
            onCancelled(callback, dialogInterface)
        }
        dialog.setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
            override fun onBottomButtonClick() {
                getDialog(this@PrivateManagerDialogAigcEx)?.setOnDismissListener(null)
                getDialog(this@PrivateManagerDialogAigcEx)?.dismiss()
                getCallback(this@PrivateManagerDialogAigcEx)?.onPermitChecked()
                StatementStatistics.recordBaseFunctionClick(true)
                callback?.setBaseVisible(false)
                // Acceptance is recorded only on the bottom button; exit and cancel clear
                // visibility alone.
                callback?.setBaseAccepted(true)
            }

            override fun onExitButtonClick() {
                getDialog(this@PrivateManagerDialogAigcEx)?.dismiss()
                StatementStatistics.recordBaseFunctionClick(false)
                callback?.setBaseVisible(false)
            }
        })
        dialog.show()
        // As above, the flag is set only after the dialog was actually shown.
        callback?.setBaseVisible(true)
    }

    companion object {
        /**
         * Accessors let the companion listeners read the instance's current callback and dialog.
         */
        private fun getCallback(ex: PrivateManagerDialogAigcEx): PrivacySecurityPolicyManager.Callback? = ex.policyCallback

        private fun getDialog(ex: PrivateManagerDialogAigcEx): COUIUserStatementDialog? = ex.statementDialog

        /**
         * Cancel handler for the continue dialog; the DialogInterface argument is not read.
         */
        private fun onContinueCancelled(callback: StatementCallback?, dialog: DialogInterface) {
            callback?.setContinueVisible(false)
        }

        /**
         * Only callbacks that also implement PolicyCallback are told. Others get no dismiss
         * notice.
         */
        private fun onContinueDismissed(ex: PrivateManagerDialogAigcEx, dialog: DialogInterface) {
            (ex.policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDismissed()
        }

        /**
         * Cancel handler for the base-function dialog, clearing only the base visibility flag.
         */
        private fun onCancelled(callback: StatementCallback?, dialog: DialogInterface) {
            callback?.setBaseVisible(false)
        }

        /**
         * Same notice as onContinueDismissed, attached to the base-function dialog.
         */
        private fun onDismissed(ex: PrivateManagerDialogAigcEx, dialog: DialogInterface) {
            (ex.policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDismissed()
        }
    }
}
