/*
 * Shows the accessibility assistant's consent dialogs and reports each user choice back through
 * one policy callback. A caller sets the callback, then calls one show method. The three
 * statement-style methods first tear down any open dialog through dismissDialogs and build a new
 * COUIUserStatementDialog, while the user-plan dialog reuses a cached AlertDialog until
 * dismissDialogs clears it. Agreeing calls onPermitChecked. Refusing, and any dismissal whose
 * listener is still attached, calls onDeclined, but only when the callback is a PolicyCallback.
 * Each choice is also recorded to StatementStatistics or a subtitle reporter, and the companion
 * builds the linked policy text used when VersionUtils.osIsAbove141 is false.
 */
package com.coloros.accessibilityassistant.base.statement

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder

import androidx.appcompat.app.AlertDialog

import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.statement.COUIUserStatementDialog

import router.RouterServiceLocator

import java.lang.ref.WeakReference

/**
 * 隐私管理器弹窗扩展类
 *
 * @param context 上下文
 */
open class PrivateManagerDialogEx(context: Context) {

    /**
     * Held weakly: once the context is collected, get() returns null and every show method returns
     * without showing anything or firing a callback.
     */
    protected val contextRef = WeakReference(context)

    /**
     * 弹窗回调
     */
    protected var policyCallback: PrivacySecurityPolicyManager.Callback? = null
        /**
         * Writable only inside this class, so subclasses can read it but must go through
         * setCallback to change it.
         */
        private set

    /**
     * 底部声明弹窗
     */
    protected var statementDialog: COUIUserStatementDialog? = null

    /**
     * 平台通用dialog
     */
    private var alertDialog: AlertDialog? = null

    /**
     * 设置弹窗回调
     *
     * @param callback 回调接口对象
     */
    fun setCallback(callback: PrivacySecurityPolicyManager.Callback) {
        // Replaces any earlier callback. The listeners read this field when they fire, not when
        // the dialog is built, so a dialog already on screen reports to the new callback.
        policyCallback = callback
    }

    /**
     * 加入用户计划弹窗
     */
    fun showUserPlanDialog() {
        AppLogger.d(TAG, "showUserPlanDialog, enter")
        // If the context is gone, the whole method is a no-op apart from the log line.
        contextRef.get()?.let { context ->
            if (alertDialog == null) {
                alertDialog = COUIAlertDialogBuilder(context).apply {
                    setTitle(context.getString(R.string.join_user_plan_title))
                    setMessage(context.getString(R.string.join_user_plan_dialog_content))
                    // A cancel counts as refusal, the same as the negative button. Only a
                    // PolicyCallback hears about it (onDeclined).
                    setOnCancelListener {
                        AppLogger.d(TAG, "showUserPlanDialog, setOnCancelListener")
                        (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()
                    }
                    // Agree path: dismiss, then notify, then record. This dialog has no dismiss
                    // listener, so the dismiss itself reports nothing.
                    setPositiveButton(context.getString(R.string.agree)) { dialog, _ ->
                        dialog.dismiss()
                        policyCallback?.onPermitChecked()
                        StatementStatistics.recordUserPlanAgree()
                    }
                    // onDeclined reaches only a PolicyCallback, but the not-agree report below is
                    // sent whatever the callback's type.
                    setNegativeButton(context.getString(R.string.not_agree)) { dialog, _ ->
                        dialog.dismiss()
                        (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()

                        //数据上报
                        SubtitleReporter.reportNotAgreeUserPlan()
                    }
                    //如果不是activity ctx，则设置窗口类型
                    if (context !is Activity) {
                        // The window type is set only for a context that is not an Activity, using
                        // the fixed value 2314. Activity contexts keep the builder's default.
                        setWindowType(2314)
                    }

                }.create()
            }
            // Runs on every call, including when the cached dialog was reused rather than built.
            alertDialog?.show()
        }
    }

    /**
     * 关闭底部弹窗
     */
    fun dismissStatementDialog() {
        // Acts only while the dialog is on screen. A dialog that exists but is hidden keeps its
        // reference here.
        if (statementDialog?.isShowing == true) {
            // Detaching first keeps this programmatic close from reporting onDeclined.
            statementDialog?.setOnDismissListener(null)
            statementDialog?.dismiss()
            statementDialog = null
        }
    }

    /**
     * 重置弹窗，会自动清空资源
     */
    fun dismissDialogs() {
        // Unlike dismissStatementDialog, this clears the statement dialog whether or not it is
        // showing. It also drops the cached user-plan dialog, so the next showUserPlanDialog
        // builds a new one.
        if (statementDialog != null) {
            // Detached so that tearing down before showing another dialog does not report
            // onDeclined.
            statementDialog?.setOnDismissListener(null)
            statementDialog?.dismiss(false)
            statementDialog = null
        }
        alertDialog?.dismiss()
        alertDialog = null
    }

    /**
     * 用户协议声明弹窗
     */
    fun showUserStatement() {
        // Because this sets statementDialog to null, the null check below always passes and each
        // call builds a new dialog with new listeners.
        dismissDialogs()
        contextRef.get()?.let { context ->
            if (statementDialog == null) {
                statementDialog = COUIUserStatementDialog(context)
            }
            statementDialog?.apply {
                // Picks the text layout. True gives the three-part statement and the three-string
                // protocol text from buildProtocolText. False gives a single statement string and
                // buildMorePolicyText.
                val isSupportOS14: Boolean = VersionUtils.osIsAbove141()
                setIsShowInMaxHeight(false)
                setTitleText(context.getString(R.string.use_base_function_continue))
                setExitButtonText(context.getString(R.string.color_accessibility_statement_quit))
                setBottomButtonText(context.getString(R.string.start_use))
                // With the flag true, the statement is three resource strings joined by two "\n",
                // so it reads as three lines. With it false, it is the single
                // basic_start_use_141_v1 string.
                setStatement(
                    if (isSupportOS14)
                        context.getString(R.string.basic_statement_1_start) + "\n" + context.getString(
                            R.string.basic_statement_2
                        ) + "\n" + context.getString(R.string.basic_statement_3) else context.getString(
                        R.string.basic_start_use_141_v1
                    )
                )
                setProtocolText(if (isSupportOS14) PrivacySecurityPolicyManager.buildProtocolText(
                    context,
                    context.getString(R.string.summary_statement_5),
                    context.getString(R.string.speech_to_text_privacy),
                    context.getString(R.string.color_accessibility_privacy_policy_more_os14)
                ) else buildMorePolicyText(context))
                // Any dismiss that still has this listener reports onDeclined, including the exit
                // button and a cancel, since a cancelled dialog is also dismissed.
                setOnDismissListener {
                    (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()
                }
                // Does nothing itself. The dismiss that follows a cancel still reaches the
                // listener above.
                setOnCancelListener {
                    //不做处理
                }
                setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                    override fun onBottomButtonClick() {
                        // Clear the dismiss listener before dismissing, or this dismiss would also
                        // report not-agree through onDeclined right before onPermitChecked.
                        statementDialog?.setOnDismissListener(null)
                        statementDialog?.dismiss()
                        policyCallback?.onPermitChecked()
                        // Records true for the bottom (start-use) button. The exit handler below
                        // records false.
                        StatementStatistics.recordUserStatementClick(true)
                    }

                    override fun onExitButtonClick() {
                        // The dismiss listener stays attached here, so leaving through this button
                        // reports not-agree to a PolicyCallback.
                        statementDialog?.dismiss()
                        StatementStatistics.recordUserStatementClick(false)
                    }
                })
                show()
            }
        }
    }

    /**
     * 全局隐私协议回滚弹窗
     *
     * 内部点击逻辑为反向逻辑
     */
    fun showGlobalPrivacyRollback() {
        // Same teardown as in showUserStatement, so a new statement dialog is built on each call.
        dismissDialogs()
        contextRef.get()?.let { context ->
            if (statementDialog == null) {
                statementDialog = COUIUserStatementDialog(context)
            }
            statementDialog?.apply {
                setIsShowInMaxHeight(false)
                setTitleText(context.getString(R.string.global_privacy_rollback))
                // Button roles are swapped. The exit button carries the agree text and the bottom
                // button carries the exit text, so the handlers below are inverted too.
                setExitButtonText(context.getString(R.string.global_privacy_rollback_agree))
                setBottomButtonText(context.getString(R.string.global_privacy_rollback_exit))
                setStatement(context.getString(R.string.global_privacy_rollback_detail))
                // ResourceUtils is bound as it here, so both links are formatted with the same
                // agreement title.
                setProtocolText(if (VersionUtils.osIsAbove141()) ResourceUtils.let {
                    val titleText: String = it.getString(R.string.global_agreement_title)
                    PrivacySecurityPolicyManager.buildProtocolText(
                        context,
                        it.getString(R.string.global_protocol_text),
                        it.getStringWithArgs(R.string.global_user_agreement, titleText),
                        it.getStringWithArgs(R.string.global_privacy_policy, titleText)
                    )
                } else buildPrivacyPolicyText(context))
                // This method sets no cancel listener of its own. Cancels reach onDeclined through
                // this dismiss listener.
                setOnDismissListener {
                    (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()
                }
                setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                    // Leaving through the bottom button keeps the dismiss listener attached, so a
                    // PolicyCallback gets onDeclined, and the rollback status is reported as
                    // false.
                    override fun onBottomButtonClick() {
                        statementDialog?.dismiss()
                        SubtitleReporterOs14.reportEventRollBackPrivateStatus(false)
                    }

                    // Agreeing is the exit button: detach the listener, dismiss, then call
                    // onPermitChecked and report true.
                    override fun onExitButtonClick() {
                        statementDialog?.setOnDismissListener(null)
                        statementDialog?.dismiss()
                        policyCallback?.onPermitChecked()
                        SubtitleReporterOs14.reportEventRollBackPrivateStatus(true)
                    }
                })
                // Same non-Activity window-type rule as the user-plan dialog, applied to the built
                // dialog's window before show().
                if (context !is Activity) {
                    statementDialog?.window?.setType(2314)
                }
                show()
            }
        }
    }

    /**
     * 隐私协议回滚弹窗
     *
     * 内部点击逻辑为反向逻辑
     */
    fun showPrivacyRollback() {
        dismissDialogs()
        contextRef.get()?.let { context ->
            if (statementDialog == null) {
                statementDialog = COUIUserStatementDialog(context)
            }
            statementDialog?.apply {
                setIsShowInMaxHeight(false)
                setTitleText(context.getString(R.string.privacy_rollback))
                // Mirrors showGlobalPrivacyRollback with its own texts. Here the exit button
                // agrees and the bottom button leaves.
                setExitButtonText(context.getString(R.string.privacy_rollback_agree))
                setBottomButtonText(context.getString(R.string.privacy_rollback_exit))
                setStatement(context.getString(R.string.privacy_rollback_detail))
                // On the true branch, the same three strings as showUserStatement are used except
                // the first. On the false branch, this uses buildMorePolicyText, where the global
                // rollback uses buildPrivacyPolicyText.
                setProtocolText(if (VersionUtils.osIsAbove141()) PrivacySecurityPolicyManager.buildProtocolText(
                    context,
                    context.getString(R.string.color_accessibility_privacy_policy_view_v2),
                    context.getString(R.string.speech_to_text_privacy),
                    context.getString(R.string.color_accessibility_privacy_policy_more_os14)
                ) else buildMorePolicyText(context))
                setOnDismissListener {
                    (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()
                }
                setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                    override fun onBottomButtonClick() {
                        // Dismiss listener left attached, so leaving reports onDeclined along with
                        // the false rollback status.
                        statementDialog?.dismiss()
                        SubtitleReporterOs14.reportEventRollBackPrivateStatus(false)
                    }

                    override fun onExitButtonClick() {
                        statementDialog?.setOnDismissListener(null)
                        statementDialog?.dismiss()
                        policyCallback?.onPermitChecked()
                        SubtitleReporterOs14.reportEventRollBackPrivateStatus(true)
                    }
                })
                // No window-type change for Activity contexts. Others get 2314 as in the other
                // rollback dialog.
                if (context !is Activity) {
                    statementDialog?.window?.setType(2314)
                }
                show()
            }
        }
    }

    /**
     * 基础功能的使用说明弹窗
     *
     */
    fun showBaseFunction() {
        // Uses the same statement, bottom-button text and protocol text as showUserStatement. Only
        // the title, the exit text and the statistic it records differ.
        dismissDialogs()
        contextRef.get()?.let { context ->
            if (statementDialog == null) {
                statementDialog = COUIUserStatementDialog(context)
            }
            statementDialog?.apply {
                val isSupportOS14 = VersionUtils.osIsAbove141()
                setIsShowInMaxHeight(false)
                setTitleText(context.getString(R.string.use_base_function))
                setExitButtonText(context.getString(R.string.use_base_function_back))
                setBottomButtonText(context.getString(R.string.start_use))
                setStatement(
                    if (isSupportOS14)
                        context.getString(R.string.basic_statement_1_start) + "\n" + context.getString(
                            R.string.basic_statement_2
                        ) + "\n" + context.getString(R.string.basic_statement_3) else context.getString(
                        R.string.basic_start_use_141_v1
                    )
                )
                setProtocolText(if (isSupportOS14) PrivacySecurityPolicyManager.buildProtocolText(
                    context,
                    context.getString(R.string.summary_statement_5),
                    context.getString(R.string.speech_to_text_privacy),
                    context.getString(R.string.color_accessibility_privacy_policy_more_os14)
                ) else buildMorePolicyText(context))
                setOnDismissListener {
                    (policyCallback as? PrivacySecurityPolicyManager.PolicyCallback)?.onDeclined()
                }
                setOnCancelListener {
                    //不处理
                }
                setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                    override fun onBottomButtonClick() {
                        // Clear the listener first so agreeing does not also fire onDeclined
                        // from the dismiss.
                        statementDialog?.setOnDismissListener(null)
                        statementDialog?.dismiss()
                        policyCallback?.onPermitChecked()
                        StatementStatistics.recordBaseFunctionClick(true)
                    }

                    // The dismiss listener stays attached, so going back reports onDeclined to a
                    // PolicyCallback before the false click is recorded.
                    override fun onExitButtonClick() {
                        statementDialog?.dismiss()
                        StatementStatistics.recordBaseFunctionClick(false)
                    }
                })
                show()
            }
        }
    }

    companion object {
        private const val TAG: String = "PrivateManagerDialogEx"

        /**
         * 构建隐私条款文本
         */
        fun buildPrivacyPolicyText(pContext: Context): SpannableStringBuilder {
            // The agreement title is formatted into the privacy-policy label, and that label is
            // then formatted into the view template. The linked phrase therefore appears inside
            // the sentence word for word.
            val titleText: String = ResourceUtils.getString(R.string.global_agreement_title)
            val actionList = mutableListOf<String>()
            // apply only appends the formatted label, so actionList holds one entry and
            // actionList[0] below is that same label.
            ResourceUtils.getStringWithArgs(R.string.global_privacy_policy, titleText).apply {
                actionList.add(this)
            }
            // One listener for the one action, kept at the same index as its string in actionList.
            val clickListener = mutableListOf<StatementHelper.ClickListener>(ViewPolicyClickListener(pContext))
            return StatementHelper.buildSpannable(
                pContext,
                ResourceUtils.getStringWithArgs(R.string.color_accessibility_privacy_policy_view, actionList[0]),
                actionList,
                clickListener
            )
        }

        /**
         * 构建复合隐私条款文本
         */
        fun buildMorePolicyText(pContext: Context): SpannableStringBuilder {
            val actionList = mutableListOf<String>()
            // The same resource string is both the single action and the template argument below,
            // so the linked phrase occurs in the built text.
            actionList.add(pContext.getString(R.string.color_accessibility_privacy_policy_more_os14))
            val clickListener = mutableListOf<StatementHelper.ClickListener>(
                MorePolicyClickListener(pContext)
            )
            return StatementHelper.buildSpannable(
                pContext,
                pContext.getString(
                    R.string.color_accessibility_privacy_policy_view,
                    pContext.getString(R.string.color_accessibility_privacy_policy_more_os14)
                ),
                actionList,
                clickListener
            )
        }

        /**
         * Shared by the older-version path of buildPrivacyPolicyText. A click opens the
         * accessibility agreement with false as the second argument.
         */
        private class ViewPolicyClickListener(private val context: Context) :
            StatementHelper.ClickListener {
            override fun onClick() {
                // If the locator has no router, the safe call skips the open and the click does
                // nothing.
                RouterServiceLocator.getInstance().router?.openAccessibilityAgreement(context, false)
            }
        }

        /**
         * Used by buildMorePolicyText. Its onClick makes the same router call as
         * ViewPolicyClickListener.
         */
        private class MorePolicyClickListener(private val context: Context) :
            StatementHelper.ClickListener {
            override fun onClick() {
                // Does nothing when the locator returns no router.
                RouterServiceLocator.getInstance().router?.openAccessibilityAgreement(context, false)
            }
        }
    }
}
