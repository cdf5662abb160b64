/*
 * Builds the subtitle privacy settings screen from an XML preference resource and wires up its
 * user plan switch, smooth switch, agreement links and rollback entry. onCreateView loads the
 * preferences and sets their enabled and checked states from SubtitlePrefDb, SmartVoiceDataManger
 * and the view model. It then reads the launch extras: a highlight key that may open an agreement
 * page, and an AI chat item that may toggle the smooth switch. Both switch listeners return false,
 * so a switch changes only when the code sets isChecked after a dialog or from a stored value.
 * onResume re-applies the highlight and, after the first resume, re-reads the switch states;
 * onDestroy dismisses the dialogs of the latest privacyPolicyManager.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.settings.SubtitleSettingsAdapter
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.AigcPrivacyPolicyManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.utils.AppInfoUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ClickThrottle as ClickGuard
import com.coloros.accessibilityassistant.utils.DeviceStateUtil
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.putThemeType
import com.coloros.accessibilityassistant.base.statement.PrivacyStatement
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.garberex.appcompat.clickablespan.COUIClickableSpan
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.statelistutil.COUIStateListUtil
import com.garberex.appcompat.statement.COUIUserStatementDialog
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import business.BusinessServiceLocator
import app.summary.SummaryPanelHolder

class PrivateCollectFragment: BasePreferenceFragment<SubtitleSettingsViewModel>() {
    private var percentRecyclerView: COUIPercentWidthRecyclerView? = null
    private var adapter: SubtitleSettingsAdapter? = null
    private var action: String? = null
    private var statementDialog: COUIUserStatementDialog? = null
    private var rollbackPreference: COUIPreference? = null
    private var privacyPolicyManager: AigcPrivacyPolicyManager? = null
    private var isFirstResume = true
    /**
     * These lazy lookups are cached on first access, including a null result, so they must not be
     * touched before addPreferencesFromResource runs in onCreateView.
     */
    private val userPlanSwitch: COUISwitchPreference? by lazy { findPreference(Subtitle_USE_PLAN_SWITCH_KEY) }
    private val modalWordsSwitch: COUISwitchPreference? by lazy { findPreference(KEY_SMOOTH_SWITCH) }
    private val chatItem: String? by lazy { activity?.intent?.getStringExtra("ai_chat_item") }
    /**
     * Defaults to -1 when the extra is absent, and openSwitchButton treats -1 as no request; 1
     * means on and any other value means off.
     */
    private val chatItemSwitchState: Int? by lazy {
        activity?.intent?.getIntExtra("ai_chat_item_switch_state", -1)}
    /**
     * Defaults to false when the extra is absent; it is null only when there is no activity or
     * intent.
     */
    private val chatItemQueryState: Boolean? by lazy { activity?.intent?.getBooleanExtra("ai_chat_item_query_switch_state", false)}

    /**
     * Reads the settings highlight key from the launch extras; the result becomes the action
     * field.
     */
    private fun Bundle.highlightKey(): String? = getString(":settings:fragment_args_key")

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        val intentAction = activity?.intent?.action
        AppLog.d("PrivateCollectFragment", "action = $intentAction, $action")
        // The field action is passed as the highlight key, not intentAction, which is only logged;
        // action is assigned in onCreateView and may be replaced by openSwitchButton.
        adapter = SubtitleSettingsAdapter(preferenceScreen, action, false)
        return adapter!!
    }

    override fun onCreateRecyclerView(inflater: android.view.LayoutInflater, parent: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): androidx.recyclerview.widget.RecyclerView {
        val recyclerView = inflater.inflate(R.layout.custom_coui_preferce_percent, parent, false) as COUIPercentWidthRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        recyclerView.layoutManager = onCreateLayoutManager()
        // Kept so that onResume and refreshHighlight can pass the list to the adapter's highlight
        // call.
        percentRecyclerView = recyclerView
        return recyclerView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Every findPreference call below, and the lazy switch fields, depend on this resource
        // having been added first.
        addPreferencesFromResource(R.xml.subtitle_private_collect_layout)
        getToolbar()?.setTitle(R.string.privacy)
        rollbackPreference = findPreference("privacy_rollback")
        rollbackPreference?.let { pref ->
            // 根据主题设置文字颜色
            pref.context?.let { context ->
                val DEFAULT_PREFERENCE_TEXT_COLOR = COUIContextUtil.getColor(context, com.support.appcompat.R.color.coui_color_error)
                val DEFAULT_DISABLED_PREFERENCE_TEXT_COLOR = COUIContextUtil.getColor(context, com.support.appcompat.R.color.coui_color_disabled_neutral)
                pref.setTitleColor(COUIStateListUtil.createColorStateList(DEFAULT_PREFERENCE_TEXT_COLOR, DEFAULT_DISABLED_PREFERENCE_TEXT_COLOR))
            }

            // 反馈按钮未勾选或选否时置灰
            val allowCallBack = !SubtitlePrefDb.isSubtitleStatementAgreed() || SubtitlePrefDb.hasFeedbackPermission()
            // The entry is disabled only when the statement is agreed and feedback permission is
            // missing; for example, agreed=true with permission=false gives false, while
            // agreed=false gives true whatever the permission.
            pref.isEnabled = allowCallBack
        }
        // 禁用态开关
        userPlanSwitch?.apply { isEnabled = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus() }
        // 禁用态开关
        modalWordsSwitch?.apply { isEnabled = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus() }
        // The order matters: initSmoothSwitch must install the change listener before
        // openSwitchButton calls callChangeListener, because a preference without a listener
        // accepts the value without running any code.
        setupPreferences()
        initSmoothSwitch()
        // action must be set before handleAgreementAction reads it, and openSwitchButton may
        // overwrite it afterwards.
        action = activity?.intent?.extras?.highlightKey()
        handleAgreementAction()
        // 打开按钮开关
        openSwitchButton()
        // These extras are removed only after the lazy fields have read and cached them; anything
        // that reads this same intent later finds no chat item or highlight key.
        activity?.intent?.removeExtra("ai_chat_item")
        activity?.intent?.removeExtra("ai_chat_item_query_switch_state")
        activity?.intent?.removeExtra(":settings:fragment_args_key")
        return view
    }

    override fun onDestroy() {
        // Closes any dialogs still open from the most recent user plan or rollback flow before the
        // fragment is destroyed.
        privacyPolicyManager?.dismissAllDialogs()
        super.onDestroy()
    }

    private fun handleAgreementAction() {
        // Only the two agreement keys open a page; any other key is used only for highlighting.
        if (action.isNullOrEmpty()) return
        if (action == "action_privacy_use_agreement") {
            startActivity(Intent(requireActivity(), UseAgreementDetailActivity::class.java).putThemeType(activity = activity).setPackage("com.coloros.accessibilityassistant"))
        } else if (action == "action_accessibility_user_agreement"){
            startActivity(Intent(requireActivity(), AccessibilityUserAgreementDetailActivity::class.java).putThemeType(activity = activity).setPackage("com.coloros.accessibilityassistant"))
        }
    }

    override fun onResume() {
        super.onResume()
        // 高亮
        adapter?.highlight(view, percentRecyclerView)
        // On the first resume the states were just set in onCreateView, so they are re-read only
        // when returning from dialogs or other screens.
        if (!isFirstResume) refreshSwitchStates()
        isFirstResume = false
    }

    private fun openSwitchButton() {
        // Returns early when there is no chat item or no switch state; for example, a state of 0
        // continues with isChecked=false.
        if (chatItem.isNullOrEmpty() || chatItemSwitchState == -1) return
        val isChecked = (chatItemSwitchState == 1)
        AppLog.d("PrivateCollectFragment", "openSwitchButton: $chatItem, $isChecked, $chatItemQueryState")
        if (chatItem == KEY_SMOOTH_SWITCH) {
            // Unless the request is query-only, this runs onSmoothSwitchChanged as if the user had
            // tapped the switch, so turning it on can show the statement dialog; chat items other
            // than the smooth switch key are ignored.
            if (chatItemQueryState != true) modalWordsSwitch?.callChangeListener(isChecked)
            // Retargets the highlight to the smooth switch whatever the intent key was; the list's
            // adapter is built after onCreateView, from this key.
            action = KEY_SMOOTH_SWITCH
            // Runs the highlight again on the main thread after 300 ms, now that action names the
            // smooth switch.
            ThreadUtils.postToMainDelayed(300) { refreshHighlight() }
        }
    }

    private fun refreshHighlight() {
        adapter?.highlight(view, percentRecyclerView)
    }

    private fun initSmoothSwitch() {
        modalWordsSwitch?.run {
            //初始化状态
            isChecked = SubtitlePrefDb.isSmoothSwitchOn()
            AppLog.d("PrivateCollectFragment", "initSmoothSwitch: isChecked= $isChecked")
            // The returned value of onSmoothSwitchChanged decides whether the preference applies
            // the tap itself.
            setOnPreferenceChangeListener { _, newValue -> onSmoothSwitchChanged(newValue) }
        }
    }

    private fun onSmoothSwitchChanged(newValue: Any?): Boolean {
        // The cast assumes the switch always delivers a Boolean value.
        val isChecked = newValue as Boolean
        // 打开开关时，判断是否显示过平滑词声明框
        if (isChecked && !SubtitlePrefDb.isSmoothPrivateShow()) {
            showSmoothStatement()
        } else {
            SubtitlePrefDb.setSmoothSwitch(isChecked)
            // 没显示过说明没用过该功能，打开开关直接改变状态显示
            modalWordsSwitch?.isChecked = isChecked
        }
        // Returning false stops the preference from applying newValue itself; the visible state
        // comes only from the assignments above or from the dialog callbacks.
        return false
    }

    private fun setupPreferences() {
        // 用户计划分类
        val smartCategory = findPreference<COUIPreferenceCategory>(CATEGORY_USER_PLAN_LAY)
        // When the user plan is hidden, the whole category is hidden along with the switch.
        smartCategory?.isVisible = !DeviceStateUtil.isUserPlanHidden()
        // 用户体验计划查看
        val context = requireContext()
        val viewUserPlan = context.getString(R.string.eip_view)
        val viewUserPlanText = context.getString(R.string.eip_view_label, viewUserPlan)
        val spannableString = SpannableString(viewUserPlanText)
        val span = COUIClickableSpan(activity)
        // The span covers the last viewUserPlan.length characters of the label; for example, with
        // "View" inside "Learn more. View" (16 characters), it covers indices 12 to 16.
        spannableString.setSpan(span, viewUserPlanText.length - viewUserPlan.length, viewUserPlanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setStatusBarClickListener {
            openExperiencePlan()
        }
        userPlanSwitch?.run {
            isVisible = !DeviceStateUtil.isUserPlanHidden()
            summary = spannableString
            // A hidden switch gets neither a checked state nor a listener.
            if (!DeviceStateUtil.isUserPlanHidden()) {
                isChecked = getViewModel().isSubtitleEnabled()
                setOnPreferenceChangeListener { _, newValue -> onSmartVoiceSwitchChanged(newValue) }
            }
        }
        findPreference<COUIJumpPreference>("privacy_use_agreement")?.setOnPreciseClickListener { _, _, _ -> openUseAgreement() }
        findPreference<COUIJumpPreference>("accessibility_user_agreement")?.setOnPreciseClickListener { _, _, _ -> openAccessibilityAgreement() }
        rollbackPreference?.setOnPreciseClickListener { _, _, _ -> onRollbackClick() }
    }

    /**
     * 使用协议说明
     */
    private fun openUseAgreement() {
        startActivity(Intent(requireActivity(), UseAgreementDetailActivity::class.java).putThemeType(activity = activity).setPackage("com.coloros.accessibilityassistant"))
    }

    /**
     * 无障碍使用协议
     */
    private fun openAccessibilityAgreement() {
        startActivity(Intent(requireActivity(), AccessibilityUserAgreementDetailActivity::class.java).putThemeType(activity = activity).setPackage("com.coloros.accessibilityassistant"))
    }

    /**
     * 用户计划退出事件
     */
    private fun onRollbackClick() {
        // This ClickThrottle is the aikit one, while ClickGuard in onSmartVoiceSwitchChanged is
        // the utils ClickThrottle imported under an alias.
        if (ClickThrottle.isRapidClick()) return
        checkPrivacyAndWithdraw()
    }

    /**
     * 用户计划跳转事件
     */
    private fun openExperiencePlan() {
        val intent = Intent(context, ExperiencePlanSettingsActivity::class.java)
        val subIntent = intent.putThemeType(activity = activity).setPackage("com.coloros.accessibilityassistant")
        startActivity(subIntent)
    }


    private fun onSmartVoiceSwitchChanged(newValue: Any?): Boolean {
        if (ClickGuard.isBlocked()) {
            return false
        }
        // Any value whose text is not "true" counts as off.
        if (newValue.toString().toBoolean()) {
            showAigcPrivacyDialog()
        } else {
            showUseCloseUserPlan()
        }
        // Always returns false; the checked state is set by showUseCloseUserPlan, or by the dialog
        // callback after the user plan dialog.
        return false
    }

    private fun showUseCloseUserPlan() {
        // Turning the plan off needs no dialog: the flag is cleared, the event is reported and the
        // switch is unchecked right away.
        getViewModel().setDisplayFlag(false)
        SubtitleReporter.reportNotAgreeUserPlan()
        userPlanSwitch?.isChecked = false
    }

    private fun showAigcPrivacyDialog() {
        // Each call replaces privacyPolicyManager, so onDestroy dismisses only the dialogs of the
        // latest flow.
        privacyPolicyManager = AigcPrivacyPolicyManager(requireActivity(), object : AigcPrivacyPolicyManager.PrivacyCallback {
            // A rejection changes nothing here; the switch is re-read from the view model on the
            // next resume.
            override fun onPrivacyDisagree() {}

            override fun onPrivacyResult(result: Boolean, authorizeFlag: Boolean) {
                // The end of the dialog chain restores the switch to the stored state.
                userPlanSwitch?.isChecked = getViewModel().isSubtitleEnabled()
            }
        })
        privacyPolicyManager?.showUserPlanDialog()
    }

    private fun checkPrivacyAndWithdraw() {
        // Once the rollback dialog chain reports a result, the withdrawal runs; the result and
        // authorizeFlag arguments are not read.
        privacyPolicyManager = AigcPrivacyPolicyManager(requireActivity(), object : AigcPrivacyPolicyManager.PrivacyCallback {
            override fun onPrivacyDisagree() {}

            override fun onPrivacyResult(result: Boolean, authorizeFlag: Boolean) {
                SummaryPanelHolder.getInstance().panel?.forceStopWithdraw()
                // Everything after this point runs inside the callback, once SettingUtils has
                // decided whether subtitle settings should be reset.
                SettingUtils.checkUseCloudStatusChange { shouldResetSubtitle ->
                    BusinessServiceLocator.getInstance().binderSet?.rollBack()
                    // Both branches reset the settings; when the subtitle engine is open, the
                    // service callback runs only after that reset.
                    if (ApplicationMutualExclusionControl.isSubtitleEngineOpen()) {
                        // 旧方案浮窗-开启-退出功能权限
                        SubtitlePrefDb.resetSubtitleSettings(shouldResetSubtitle)
                        (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.serviceCallbackOnStart()
                        AppLog.d("PrivateCollectFragment", "showRollBackSubtitlePrivacyDialog float")
                    } else {
                        SubtitlePrefDb.resetSubtitleSettings(shouldResetSubtitle)
                    }
                    // The app process is stopped and this screen is closed after the withdrawal
                    // steps.
                    AppInfoUtils.stopSelf()
                    activity?.finish()
                }
            }
        })
        privacyPolicyManager?.showRollbackDialog()
    }

    private fun showSmoothStatement() {
        // An already visible dialog is left as is; the same instance is reused, and its texts and
        // listener are set again each time.
        if (statementDialog?.isShowing == true) return
        val context = requireContext()
        statementDialog = statementDialog ?: COUIUserStatementDialog(context)
        statementDialog?.apply {
            setIsShowInMaxHeight(false)
            setTitleText(context.getString(R.string.smooth_fun_title))
            setExitButtonText(context.getString(R.string.not_agree))
            setBottomButtonText(context.getString(R.string.color_accessibility_statement_contine))
            var content = context.getString(R.string.speaker_fun_content)
            setStatement(content)
            val protocolText = PrivacyStatement.buildStatement(context)
            setProtocolText(protocolText)
            setOnButtonClickListener(object : COUIUserStatementDialog.OnButtonClickListener {
                override fun onBottomButtonClick() {
                    statementDialog?.dismiss()
                    // Continuing records the statement as shown and stores the switch as on, so
                    // later taps skip the dialog.
                    SubtitlePrefDb.setSmoothPrivateShow(true)
                    SummaryDataTrackReporter.reportEventAgreeSmoothPrivacy(true)
                    SubtitlePrefDb.setSmoothSwitch(true)
                    updateSmoothStatus(true)
                }

                override fun onExitButtonClick() {
                    // Declining stores the statement as not shown, so the next attempt to turn the
                    // switch on shows the dialog again.
                    SubtitlePrefDb.setSmoothPrivateShow(false)
                    SummaryDataTrackReporter.reportEventAgreeSmoothPrivacy(false)
                    SubtitlePrefDb.setSmoothSwitch(false)
                    // Both buttons call this with reporting enabled, so the stored switch value is
                    // reported after either choice.
                    updateSmoothStatus(true)
                    statementDialog?.dismiss()
                }
            })
            show()
        }
    }

    private fun updateSmoothStatus(reportSmooth: Boolean) {
        // The switch is taken from the stored value rather than the tapped value, so the UI
        // follows what SubtitlePrefDb holds.
        val status = SubtitlePrefDb.isSmoothSwitchOn()
        AppLog.d("PrivateCollectFragment", "updateSmoothStatus: status = $status")
        modalWordsSwitch?.run { isChecked = status }
        // Only the dialog buttons request reporting; refreshSwitchStates passes false so that
        // resuming the screen reports nothing.
        if (reportSmooth) {
            SummaryDataTrackReporter.reportEventSmoothSwitch(status)
        }
    }

    private fun refreshSwitchStates() {
        // Repeats the enabled checks from onCreateView, because the smart voice status may change
        // while the user is on another screen.
        userPlanSwitch?.apply { isEnabled = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus() }
        modalWordsSwitch?.apply { isEnabled = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus() }
        userPlanSwitch?.isChecked = getViewModel().isSubtitleEnabled()
        updateSmoothStatus(false)
    }

    companion object {
        /**
         * These keys must match the preference keys in the XML resource; KEY_SMOOTH_SWITCH is also
         * the chat item value and the highlight key that openSwitchButton sets.
         */
        private const val CATEGORY_USER_PLAN_LAY = "user_user_plan_lay"
        private const val Subtitle_USE_PLAN_SWITCH_KEY = "user_user_plan_switch"
        private const val KEY_SMOOTH_SWITCH = "modal_words"
    }
}
