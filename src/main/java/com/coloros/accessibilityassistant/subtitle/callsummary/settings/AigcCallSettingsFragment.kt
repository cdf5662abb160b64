/*
 * Settings screen for the AI call summary feature, gated by a smart voice master switch. Creation
 * binds the preferences, enables them from the master switch state, installs the summary switch
 * listener and LiveData observers, then decides whether to show the privacy flow, highlight an
 * item or auto-open a switch requested through aiChatItem. A switch change is refused at once and
 * handled on a pool thread, then on the main thread, through AigcPrivacyPolicyManager, a plugin
 * download or a direct state write. The visible checked state comes back later through
 * viewModel.summaryEnable. A local broadcast received between onResume and onPause also triggers a
 * status refresh.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.DownloadAiManager
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.AigcPrivacyPolicyManager
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyCollectActivity
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.putThemeType
import com.coloros.accessibilityassistant.utils.ResourceUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.VersionUtils
import com.garberex.appcompat.card.ImageDisplayInfo
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreferenceCategory
import com.garberex.appcompat.preference.COUISwitchPreference

/**
 * 通话摘要开关设置页面
 * 功能：
 * 1. 控制AI生成摘要功能的开关
 * 2. 添加电话号码入口
 */
class AigcCallSettingsFragment : BaseAigcSettingsFragment() {

    /**
     * 从耳机进入页面的标志
     */
    private var fromEar: Boolean = false

    /**
     * 隐私政策管理器
     */
    private var aigcOpenPrivacyPolicyManager: AigcPrivacyPolicyManager? = null

    // ==================== Preference引用 ====================

    /**
     * 智能语音总开关
     */
    private val smartVoiceSwitchPreference by lazy {
        // Resolved on first access from the inflated preference XML and null when the key is
        // absent, which is why every use goes through a safe call.
        findPreference<COUISwitchPreference>("switch_smart_voice_disable")
    }

    /**
     * AI生成通话摘要开关
     */
    private val aigcSwitchPreference by lazy {
        findPreference<COUISwitchPreference>(
            "switch_aigc"
        )
    }

    /**
     * 通话摘要类别容器
     */
    private val callSummaryCategory by lazy {
        findPreference<COUIPreferenceCategory>("call_summary_lay")
    }

    /**
     * 添加电话号码入口
     */
    private val phoneNumberPreference by lazy {
        findPreference<COUIJumpPreference>("phone_number")
    }

    /**
     * 设置开关更新广播接收器
     * 收到广播后刷新开关状态
     */
    private val updateSwitchBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main looper. The receiver is only registered
        // between onResume and onPause, so broadcasts sent while paused are not seen here.
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug(TAG, "onReceive")
            viewModel.updateSwitchStatus()
        }
    }

    /**
     * 顶部图文引导信息
     */
    private val imageDisplayInfo by lazy {
        // ResourceUtils picks one of the three drawables by the current fold state.
        val drawableId = ResourceUtils.chooseByFoldState(R.drawable.ai_call_summary_setting_table,
            R.drawable.ai_call_summary_setting_fold,
            R.drawable.ai_call_summary_setting)
        // The description text switches on VersionUtils.isFeatureDisabled rather than on the
        // device state.
        val desc = if (VersionUtils.isFeatureDisabled()) {
            AccessibilityApplication.getAppContext().getString(R.string.ai_call_statement_desc_export)
        } else {
            AccessibilityApplication.getAppContext().getString(R.string.summary_privacy)
        }
        // Being lazy, the drawable and text are fixed at first access for the lifetime of this
        // fragment instance, even if the fold state changes later.
        ImageDisplayInfo(arrayOf(drawableId), "", desc).apply { setAnimWidth(0) }.apply { setAnimHeight(0) }
    }

    // ==================== LIFECYCLE ====================

    override fun initDialogsOnCreate() {
        // Order matters: the privacy manager and the switch listener must exist before
        // checkDialogShow, because openSwitchButton fires the listener through callChangeListener
        // and checkAigcOpenProcess needs the manager.
        super.initDialogsOnCreate()
        // 初始化各个控件
        bindSmartVoiceSwitch(smartVoiceSwitchPreference)
        updateSwitchesEnabled()
        initCallSummaryCompositeSwitch(aigcSwitchPreference)
        initPhoneNumberPreference(phoneNumberPreference)
        observeStates()
        checkDialogShow()
    }

    override fun readHighlightKey() {
        super.readHighlightKey()
        // Missing arguments or a missing key both leave fromEar false.
        fromEar = arguments?.getBoolean("fromEar", false) ?: false
        // The alias "switch_aigc_call" is mapped onto the real preference key "switch_aigc".
        if (highlightKey == "switch_aigc_call") {
            highlightKey = "switch_aigc"
        }
    }

    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        // With no key to highlight and not opened from the earphone, the base adapter is used.
        if (highlightKey.isNullOrEmpty() && !fromEar) {
            return super.onCreateAdapter(preferenceScreen)
        }
        // When opened from the earphone the key passes through unchanged, even if empty. Otherwise
        // the key is known to be non-empty, but the adapter always gets "switch_aigc"; for
        // example, "phone_number" becomes "switch_aigc".
        val adapter = SubtitleSettingsAdapter(preferenceScreen, if (fromEar) {highlightKey} else {
            "switch_aigc"}, false)
        // Stored so that itemDecoration and the delayed highlight in openSwitchButton use the same
        // adapter instance.
        this.adapter = adapter
        itemDecoration.setAdapter(adapter)
        return adapter
    }

    override fun onResume() {
        super.onResume()
        // Pairs with unregisterReceiver in onPause. The master switch is rebound here to pick up
        // changes made while the page was paused.
        registerReceiver()
        bindSmartVoiceSwitch(smartVoiceSwitchPreference)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any dialogs the manager still shows, since the manager was built with this
        // fragment's context, and detaches the global download listener.
        aigcOpenPrivacyPolicyManager?.dismissAllDialogs()
        DownloadAiManager.removeDownloadListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Records whether disableDialog is showing, or false when there is none.
        outState.putBoolean("DIALOG_SHOWING", disableDialog?.isShowing ?: false)
    }

    override fun onPrivacyPolicyResumed() {
        super.onPrivacyPolicyResumed()
        // After returning from the privacy policy page, the privacy dialog is closed and the
        // switch status is re-read.
        aigcOpenPrivacyPolicyManager?.dismissPrivacyDialog()
        viewModel.updateSwitchStatus()
    }

    override fun handleHighlightKey(highlightKey: String?): Boolean {
        return when (highlightKey) {
            "phone_number" -> {
                // The add-number page is opened only while the summary is on. True is returned
                // either way, so the base class never handles this key.
                if (viewModel.isCallSummaryOpen()) {
                    runCatching {
                        val intent = Intent("oplus.intent.action.ADD_CALL_AUTO_SUMMARY").setPackage("com.android.phone")
                        startActivity(intent.putThemeType(fromSource))
                        SummaryDataTrackReporter.reportAddCallNumber()
                    }.onFailure {
                        AppLog.error(TAG, "onCreateAdapter: startActivity error ${it.message}")
                    }
                }
                true
            }
            else -> {
                super.handleHighlightKey(highlightKey)
            }
        }
    }

    // ==================== ABSTRACT METHOD IMPLEMENTATIONS ====================

    override fun getPreferencesResId(): Int = R.xml.call_aigc_settings_preference_list

    /**
     * Passed on as the from type to checkPrivacyPolicyAndPermission.
     */
    override fun getFromType(): Int = 9

    override fun initContent() {
        getToolbar()?.title = getString(R.string.ai_call_summary)
    }

    // ==================== Preference INITIALIZATION ====================

    /**
     * 检查是否需要弹出隐私政策和更新插件弹窗
     */
    private fun checkDialogShow() {
        // 需要弹隐私政策时先弹窗，否则按启动方式处理高亮或自动打开开关
        if ((viewModel.isNeedShowPrivacy() && !viewModel.isCallSummaryOpen()) ||
            aigcOpenPrivacyPolicyManager?.isAnyDialogShowing() == true) {
            // Privacy comes first when it is still needed and the summary is off, or when the
            // manager already has a dialog up. Otherwise, for either aichat settings action with a
            // non-empty aiChatItem, the requested switch is opened, and for any other action only
            // highlighting is done.
            showPrivacyPolicy {
                privacyPolicyDoneAction()
            }
        } else if (getIntentAction() != "action.oplus.accessibilityassistant.aichat.settings" &&
            getIntentAction() != "action.oplus.accessibilityassistant.aichat.modal_settings") {
            if (!highlightKey.isNullOrEmpty()) {
                performSearchHighlight()
            }
        } else if (!aiChatItem.isNullOrEmpty()) {
            openSwitchButton()
        }
    }

    /**
     * 读取隐私政策完毕后执行
     */
    private fun privacyPolicyDoneAction() {
        AppLog.error(TAG, "checkDialogShow: showPermitPrivacyPolicyAndPermission")
        // The callback fires only if a download was attempted; when the plugin is already
        // supported, downloadSuccess is not called. The rest repeats checkDialogShow's highlight
        // or auto-open choice without checking the intent action.
        checkPrivacyAndDownload {
            if (it) downloadSuccess() else AppLog.info(TAG, "downloadFail")
        }
        viewModel.setNeedShowPrivacy(false)
        if (aiChatItem.isNullOrEmpty()) {
            if (!highlightKey.isNullOrEmpty()) performSearchHighlight()
        } else {
            openSwitchButton()
        }
    }

    override fun getDisplayInfos(support: Boolean?): List<ImageDisplayInfo> {
        // The support flag is ignored and the single lazily built item is always returned.
        return listOf(imageDisplayInfo)
    }

    /**
     * 插件未就绪时下载插件
     */
    private fun checkPrivacyAndDownload(l: (isSuccess: Boolean) -> Unit) {
        AppLog.info(TAG, "checkPrivacyAndDownload")
        // When the plugin is already supported, l is never invoked.
        if (!DownloadAiManager.isCallSummarySupported()) {
            downloadPlugin(l)
        }
    }

    private fun downloadPlugin(l: (isSuccess: Boolean) -> Unit) {
        // Inside showDownloadTips, the first callback reports true and starts a switch sync, and
        // the second reports false. The failure callback of checkPluginDownload also reports
        // false.
        DownloadAiManager.checkPluginDownload({
            AppLog.info(TAG, "checkPrivacyAndDownload: downloadSuccess")
            DownloadAiManager.showDownloadTips(R.string.ai_call_summary_download_desc, it, {
                l(true)
                SettingUtils.syncSummarySwitchAsync()
            }, {
                l(false)
            })
        }, {
            // 失败处理
            l(false)
        })
    }

    /**
     * 插件更新成功后执行
     */
    private fun downloadSuccess() {
        AppLog.info(TAG, "downloadSuccess")
        // The view model is refreshed before the stored summary switch is synced in the
        // background.
        viewModel.refreshEnableState()
        SettingUtils.syncSummarySwitchAsync()
    }

    /**
     * 初始化隐私政策管理器
     */
    private fun initAigcProcess() {
        // Created at most once per fragment. When the flow ends with isShowSummaryFunction and the
        // summary now on, the add-number page is launched.
        if (aigcOpenPrivacyPolicyManager == null) {
            aigcOpenPrivacyPolicyManager = AigcPrivacyPolicyManager(requireContext(),
                viewModel,
                object : AigcPrivacyPolicyManager.PrivacyCallback {
                    override fun onPrivacyResult(isOpen: Boolean, isShowSummaryFunction: Boolean) {
                        viewModel.refreshEnableState()
                        if (isShowSummaryFunction) {
                            val dissmissDialog = viewModel.isCallSummaryOpen()
                            AppLog.debug(TAG, "initCallSummaryCompositeSwitch: dissmissDialog $dissmissDialog")
                            if (dissmissDialog) {
                                // 需要拉起'添加电话'则拉起
                                startAddCallPhoneActivity()
                            }
                        }
                    }

                    override fun onPrivacyDisagree() {
                        AppLog.debug(TAG, "initAigcProcess: doCancel")
                    }
                })
        }
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        runCatching {
            // The application context is used, so unregisterReceiver must pass the same receiver
            // instance. Failures are only logged.
            LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
                .registerReceiver(updateSwitchBroadcastReceiver,
                    IntentFilter("com.coloros.accessibilityassistant.UPDATE_SETTING_SWITCH_BROADCAST")
                )
            AppLog.debug(TAG, "registerReceiver")
        }.onFailure {
            AppLog.error(TAG, "registerReceiver error")
        }
    }

    /**
     * 初始化AI生成摘要复合开关
     */
    private fun initCallSummaryCompositeSwitch(preference: COUISwitchPreference?) {
        AppLog.info(TAG, "initCallSummaryCompositeSwitch")

        // 初始化隐私政策管理器
        initAigcProcess()

        // Returning false leaves the switch unchanged. Its checked state is set later by
        // controlSummaryFunctionEnable once summaryEnable emits. The decision runs on a pool
        // thread because isCallSummarySwitchJump reads stored flags.
        preference?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            ThreadUtils.executeOnPool {
                handleSwitchValue(newValue)
            }
            // 返回false，完成权限流程后再更新开关
            false
        }
    }

    private fun handleSwitchValue(newValue: Any?) {
        // true, or the string "ai_chat_item" sent by openSwitchButton, counts as turning on. Any
        // other value turns the feature off, and that write and refresh run on the pool thread.
        if ((newValue == true) || (newValue == "ai_chat_item")) {
            val needShowDialog = isCallSummarySwitchJump()
            ThreadUtils.postToMain {
                // There are three on paths: the privacy or permission flow if required, otherwise
                // a plugin download when unsupported, otherwise an immediate enable.
                if (needShowDialog) {
                    AppLog.debug(TAG, "initCallSummaryCompositeSwitch show privacy statement")
                    checkAigcOpenProcess(newValue == "ai_chat_item")
                } else if (!DownloadAiManager.isCallSummarySupported()) {
                    AppLog.debug(TAG, "initCallSummaryCompositeSwitch need download plugin")
                    downloadPlugin {
                        if (it) {
                            // A failed or declined download leaves the feature off.
                            finalMethod(newValue)
                        }
                    }
                } else {
                    finalMethod(newValue)
                }
            }
        } else {
            SettingUtils.setAttachmentFunctionState(false, true)
            viewModel.refreshEnableState()
        }
    }

    private fun finalMethod(newValue: Any?) {
        // Both paths mark the feature on. Only the chat-item request also opens the add-number
        // page.
        SettingUtils.setAttachmentFunctionState(true, true)
        if (newValue == "ai_chat_item") {
            startAddCallPhoneActivity()
        }
        viewModel.refreshEnableState()
    }

    private fun isCallSummarySwitchJump(): Boolean {
        // Returns true, meaning the privacy flow must run, when any one of the three checks hits:
        // the subtitle statement flag is set, the summary statement is not accepted, or the aigc
        // service is not authorized.
        if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
            AppLog.debug(TAG, "isCallSummarySwitchJump SubtitleStatement = true")
            return true
        } else if (!SettingUtils.getSummaryStatement()) {
            AppLog.debug(TAG, "isCallSummarySwitchJump SummarySwitchStatement = false")
            return true
        } else if (!SettingUtils.isAigcAuthorized()) {
            AppLog.debug(TAG, "isCallSummarySwitchJump AISettingsStatus = false")
            return true
        }
        return false
    }

    /**
     * 检查隐私政策及权限
     */
    private fun checkAigcOpenProcess(isFromChatItem: Boolean) {
        AppLog.debug(TAG, "checkAigcOpenProcess")
        // The result arrives through the PrivacyCallback installed in initAigcProcess.
        aigcOpenPrivacyPolicyManager?.checkPrivacyPolicyAndPermission(getFromType(), fromSource, isFromChatItem)
    }

    private fun observeStates() {
        // The stored status is re-read instead of using the emitted value, then the master switch
        // and every dependent preference are set from it.
        SmartVoiceDataManger.enableSmartVoiceSwitchStatus.observe(this) { result ->
            val expect = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()
            AppLog.debug(TAG, "enableSmartVoiceSwitchStatus.observe $expect, $result")
            smartVoiceSwitchPreference?.isChecked = expect
            aigcSwitchPreference?.isEnabled = expect
            callSummaryCategory?.isEnabled = expect
            phoneNumberPreference?.isEnabled = expect
            thirdSharePreference?.isEnabled = expect
            feedbackPreference?.isEnabled = expect
            privacyCollectPreference?.isEnabled = expect
            if (!expect) {
                // 开关关闭时，关闭其它弹窗
                closeOtherFeatures()
            }
        }

        // Category visibility is tracked only when VersionUtils.isFeatureDisabled is true. The
        // query triggers the first emission.
        if (VersionUtils.isFeatureDisabled()) {
            viewModel.deviceSupportSummary.observe(this) {
                AppLog.debug(TAG, "loadState(), isDeviceSupportSummary = $it")
                callSummaryCategory?.apply { isVisible = it }
            }
            viewModel.queryDeviceSupportSummary()
        }
        // This also sets phone number enablement, so the latest emission wins over the master
        // switch observer. For example, with the master switch on and the summary off, the item is
        // disabled until the master switch emits again.
        viewModel.summaryEnable.observe(this) {
            AppLog.debug(TAG, "loadState(), isEnable observe = $it")
            controlSummaryFunctionEnable(it)
        }

        // When aiChatItem is "switch_aigc", the initial status refresh is skipped here.
        if (aiChatItem != "switch_aigc") {
            viewModel.updateSwitchStatus()
        }
    }

    /**
     * 控制摘要功能是否可用
     *
     * @param enabled true: 启用, false: 禁用
     */
    private fun controlSummaryFunctionEnable(enabled: Boolean) {
        AppLog.info(TAG,  "controlSummaryFunctionEnable = $enabled")
        aigcSwitchPreference?.apply {
            // Setting isChecked directly does not invoke the change listener, so this cannot loop
            // back into handleSwitchValue.
            isChecked = enabled
        }
        phoneNumberPreference?.apply {
            isEnabled = enabled
        }
    }

    /**
     * 拉起电话应用的添加号码页面
     */
    private fun startAddCallPhoneActivity() {
        runCatching {
            // Unlike handleHighlightKey, no theme type is added. A missing target activity is
            // caught and logged.
            startActivity(Intent("oplus.intent.action.ADD_CALL_AUTO_SUMMARY").setPackage("com.android.phone"))
            SummaryDataTrackReporter.reportAddCallNumber()
        }.onFailure {
            AppLog.error(TAG, "startAddCallPhoneActivity for number page fail")
        }
    }

    private fun initPhoneNumberPreference(preference: COUIJumpPreference?) {
        // Hidden when the feature is disabled. The click listener is still installed on the hidden
        // item.
        if (SettingUtils.hasDisableCallSummaryFeature() && (preference != null)) {
            preference.isVisible = false
        }
        preference?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startAddCallPhoneActivity()
            true
        }
    }

    private fun updateSwitchesEnabled() {
        // Applies the same enablement as the master switch observer, before any LiveData value
        // arrives, but does not touch the master switch itself or close other features.
        val expect = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()
        aigcSwitchPreference?.isEnabled = expect
        callSummaryCategory?.isEnabled = expect
        phoneNumberPreference?.isEnabled = expect
        thirdSharePreference?.isEnabled = expect
        feedbackPreference?.isEnabled = expect
        privacyCollectPreference?.isEnabled = expect
    }

    /**
     * 根据传入的条目自动打开对应开关或页面
     */
    private fun openSwitchButton() {
        val expect = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()
        // Skipped when there is no item, the open request was already consumed, or the master
        // switch is off.
        if (aiChatItem.isNullOrEmpty() || !viewModel.isNeedOpenSwitch() || !expect) {
            AppLog.warn(TAG, "openSwitchButton: $aiChatItem, ${viewModel.isNeedOpenSwitch()}")
            AppLog.warn(TAG, "[openSwitchButton] enableSmartVoiceSwitchStatus = $expect")
            return
        }
        // The flag is cleared before acting, so the auto-open from aiChatItem runs at most once. It
        // is skipped entirely while the smart voice master switch is off.
        viewModel.setNeedOpenSwitch(false)
        // Only aiChatItemSwitchState 1 opens. Any other value, including the unset case, requests
        // close.
        val isOpen = (aiChatItemSwitchState == 1)
        AppLog.debug(TAG, "openSwitchButton: $aiChatItem, $isOpen, $aiChatItemQuerySwitchState")
        when (aiChatItem) {
            "switch_aigc" -> {
                // This fires the switch listener with a Boolean, so a state other than 1 takes the
                // off path. The highlight runs 300 ms later on the main thread through the adapter
                // stored in onCreateAdapter.
                aigcSwitchPreference?.callChangeListener(isOpen)
                highlightKey = "switch_aigc"
                ThreadUtils.postToMainDelayed(300L) {
                    adapter?.highlight(view, listView)
                }
            }
            "phone_number" -> {
                // Takes the on path, and finalMethod or the privacy callback then opens the
                // add-number page.
                aigcSwitchPreference?.callChangeListener("ai_chat_item")
            }
            "modal_words" -> {
                // Forwards all three chat-item extras to PrivacyCollectActivity and turns off the
                // transition animation with overridePendingTransition(0, 0).
                getContext()?.let { context -> // 拉起隐私页
                    val actionIntent = Intent(context, PrivacyCollectActivity::class.java).apply {
                        `package` = "com.coloros.accessibilityassistant"
                        putExtra("ai_chat_item", aiChatItem)
                        putExtra("ai_chat_item_switch_state", aiChatItemSwitchState)
                        putExtra("ai_chat_item_query_switch_state", aiChatItemQuerySwitchState)
                    }
                    startActivity(actionIntent)
                    activity?.overridePendingTransition(0, 0)
                }
            }
        }
    }

    /**
     * 注销广播
     */
    private fun unregisterReceiver() {
        runCatching {
            // Failures, such as a receiver that was never registered, are only logged.
            LocalBroadcastManager.getInstance(AccessibilityApplication.getAppContext())
                .unregisterReceiver(updateSwitchBroadcastReceiver)
            AppLog.debug(TAG, "unregisterReceiver")
        }.onFailure {
            AppLog.error(TAG, "unregisterReceiver error")
        }
    }

    companion object {
        private const val TAG = "AigcCallSettingsFragment"
    }
}
