/*
 * Abstract base screen for the AI settings pages. It loads a subclass-supplied preference
 * resource, reads a search highlight key, and wires the shared feedback, privacy, about-us and
 * version rows and the smart-voice disable dialog. It builds a percent-width list whose scroll
 * state lets a status-bar tap scroll back to the top. The lazily looked-up preference rows are
 * resolved only after onCreatePreferences adds the resource. Subclasses supply the resource, the
 * source type, the card contents and the initial content. The shared view model carries the
 * pending highlight and search flags across resumes.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceScreen
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.embedding.SplitController
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.ApplicationMutualExclusionControl
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.base.BasePreferenceFragment
import com.coloros.accessibilityassistant.cloud.SmartVoiceDataManger
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.subtitle.callsummary.SummaryDataTrackReporter
import com.coloros.accessibilityassistant.subtitle.callsummary.usernotice.AigcPrivacyPolicyManager
import com.coloros.accessibilityassistant.subtitle.settings.AccessibilityAboutsUsActivity
import com.coloros.accessibilityassistant.subtitle.settings.CollectPersonalInfoDetailActivity
import com.coloros.accessibilityassistant.subtitle.settings.PrivacyCollectActivity
import com.coloros.accessibilityassistant.subtitle.settings.ThirdShareInfoDetailActivity
import com.coloros.accessibilityassistant.subtitle.utils.FeedbackUtils
import com.coloros.accessibilityassistant.utils.AppInfoUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.putThemeType
import com.coloros.accessibilityassistant.utils.setBackInvokedCallbackAndDismissListener
import com.garberex.appcompat.card.CardInstructionDescriptionAdapter
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil
import business.BusinessServiceLocator
import speech.PanelCallbacks
import speech.SpeechImplRouter
import subtitle.ServiceCallback
import subtitle.SubtitleImplRouter
import app.summary.SummaryPanelHolder

abstract class BaseAigcSettingsFragment : BasePreferenceFragment<SubtitleViewListener>(),
    COUIStatusBarResponseUtil.StatusBarClickListener {
    /**
     * False after onCreatePreferences and set true at the end of each onResume, so only the second
     * and later resumes reach onPrivacyPolicyResumed.
     */
    private var hasResumed = false
    /**
     * The last state reported by the scroll listener, read by onStatusBarClicked to decide whether
     * a running scroll must be stopped first.
     */
    private var scrollState = 0
    private var atTop = false
    private var atBottom = false

    protected val viewModel: SubtitleViewListener
        get() = getViewModel()

    protected var adapter: SubtitleSettingsAdapter? = null
    protected var disableDialog: AlertDialog? = null
        private set
    protected var privacyPolicyManager: AigcPrivacyPolicyManager? = null
        private set

    private var pendingShowDisableDialog: Boolean = false

    private var statusBarResponseUtil: COUIStatusBarResponseUtil? = null
    private var couiListView: COUIRecyclerView? = null
    protected var percentRecyclerView: COUIPercentWidthRecyclerView? = null
        private set

    protected var highlightKey: String? = null

    /**
     * Only the positive button acts: it stores the switch as off, reports the event and pushes
     * false into the shared status value. The negative button just lets the dialog close, so the
     * stored value stays on.
     */
    private var disableDialogClickListener =
        DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    SubtitlePrefDb.setEnableSmartVoiceSwitch(false)
                    SummaryDataTrackReporter.reportEventDisableSmartVoice(false)
                    SmartVoiceDataManger.enableSmartVoiceSwitchStatus
                        .value = false

                }
            }
        }

    /**
     * Finishes the host without an exit animation once the privacy-policy action arrives. It acts
     * only if the statement is still agreed at that moment, and it first closes every privacy
     * dialog so none outlives the activity.
     */
    private val closeBroadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            AppLog.debug("BaseAigcSettingsFragment", "closeBroadcast: ${intent?.action}")
            if ("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity" == intent?.action &&
                SubtitlePrefDb.isSubtitleStatementAgreed()
            ) {
                privacyPolicyManager?.dismissAllDialogs()
                activity?.finish()
                activity?.overridePendingTransition(0, 0)
            }
        }

    }
    /**
     * Set in onCreatePreferences whenever the statement is agreed, even when no application
     * context was available, and checked by onDestroy before unregistering.
     */
    private var receiverRegistered: Boolean = false

    /**
     * The intent extras below are read once, on first access. If the fragment has no activity at
     * that point, the null is cached for good.
     */
    protected val aiChatItem: String? by lazy {
        activity?.intent?.getStringExtra("ai_chat_item")
    }

    /**
     * Falls back to 1 when the launching intent lacks the extra.
     */
    protected val aiChatItemSwitchState: Int? by lazy {
        activity?.intent?.getIntExtra("ai_chat_item_switch_state", 1)
    }

    protected val aiChatItemQuerySwitchState: Boolean? by lazy {
        activity?.intent?.getBooleanExtra("ai_chat_item_query_switch_state", false)
    }

    // 版本号
    private val versionPreference: COUIPreference? by lazy {
        findPreference<COUIPreference>("version")
    }

    // 关于我们
    private val aboutUsPreference: COUIJumpPreference? by lazy {
        findPreference<COUIJumpPreference>("abouts_us")
    }

    // 意见反馈
    protected val feedbackPreference: COUIJumpPreference? by lazy {
        findPreference<COUIJumpPreference>("feedback")
    }

    // 隐私处理规则
    private val privacyKeyPreference: COUIJumpPreference? by lazy {
        findPreference<COUIJumpPreference>("privacy_key")
    }

    protected val privacyCollectPreference: COUIJumpPreference? by lazy {
        findPreference<COUIJumpPreference>("privacy_collect_personal_info")
    }

    protected val thirdSharePreference: COUIJumpPreference? by lazy {
        findPreference<COUIJumpPreference>("privacy_third_share_info")
    }

    private val cardInstructionPreference by lazy {
        findPreference<CustomCOUICardInstructionPreference>("multi_pages")
    }

    /**
     * Falls back to 0 when the host activity is not an AigcSettingsActivity.
     */
    protected val fromSource: Int by lazy {
        (activity as? AigcSettingsActivity)?.getFromSource() ?: 0
    }

    /**
     * Builds the child cards for the multi_pages row. The argument is passed straight through from
     * refreshCardInstructions.
     */
    abstract fun getDisplayInfos(support: Boolean?): List<CardInstructionDescriptionAdapter.DisplayInfo>

    /**
     * Shared by onCreateAdapter, which hands it the adapter, and onViewCreated, which attaches it
     * to the list.
     */
    protected val itemDecoration by lazy { CardSpacingDecoration() }


    /**
     * Called on every resume except the first, for example when the user comes back from a page
     * this screen opened. By default it closes the privacy dialog.
     */
    protected open fun onPrivacyPolicyResumed() {
        privacyPolicyManager?.dismissPrivacyDialog()
    }

    /**
     * Read by initDialogsOnCreate during onCreatePreferences, so a caller must set it before that
     * runs for the dialog to open at creation.
     */
    protected var pendingShowDialog: Boolean
        get() = pendingShowDisableDialog
        set(value) {
            pendingShowDisableDialog = value
        }

    protected val recyclerView: COUIRecyclerView?
        get() = couiListView

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.run {
            // Recomputed on configuration change because the activity can enter or leave a
            // split-screen embedding. Window 1.0.0 has no per-activity query, so split support
            // stands for it.
            percentRecyclerView?.setIsParentChildHierarchy(
                SplitController.getInstance().isSplitSupported()
            )
        }
    }

    /**
     * The adapter is created with the highlight key that onCreatePreferences has already read.
     * Giving the adapter to the decoration lets getItemOffsets map list positions back to
     * preferences.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): RecyclerView.Adapter<*> {
        AppLog.debug("BaseAigcSettingsFragment", "action = ${getIntentAction()}")
        adapter = SubtitleSettingsAdapter(preferenceScreen, highlightKey, false)
        itemDecoration.setAdapter(adapter)
        return adapter as SubtitleSettingsAdapter
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // 高亮
        readHighlightKey()

        // The key is read before the resource loads, and the lazy row lookups below run only after
        // it.
        addPreferencesFromResource(getPreferencesResId())

        bindFeedbackClickListener()
        bindPrivacyClickListeners()
        bindAboutUsClickListener()
        refreshVersionSummary()

        initDialogsOnCreate()

        hasResumed = false

        // The close receiver is registered only when the statement is already agreed at creation.
        // It is registered on the application context through the local broadcast manager, so
        // onDestroy unregisters it the same way.
        if (SubtitlePrefDb.isSubtitleStatementAgreed()) {
            receiverRegistered = true
            val appContext = context?.applicationContext
            if (appContext != null) {
                AppLog.debug("BaseAigcSettingsFragment", "onCreatePreferences registerReceiver")
                LocalBroadcastManager.getInstance(appContext).registerReceiver(
                    closeBroadcast,
                    IntentFilter("com.coloros.accessibilityassistant.title.PrivacyPolicyActivity")
                )
            }
        }


    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // Replaces the default list with a percent-width view so the page can keep a narrower
        // column on wide screens.
        val recyclerView = inflater.inflate(
            R.layout.custom_coui_preferce_percent, parent, false
        ) as COUIPercentWidthRecyclerView
        recyclerView.setEnablePointerDownAction(false)
        recyclerView.layoutManager = onCreateLayoutManager()

        // Kept so onConfigurationChanged can update the same view later.
        this.percentRecyclerView = recyclerView
        activity?.run {
            percentRecyclerView?.setIsParentChildHierarchy(
                SplitController.getInstance().isSplitSupported()
            )
        }

        return recyclerView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The list view exists only after the superclass creates the view, so the status-bar
        // hookup and initContent must follow this call.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val recyclerViewLocal = listView

        // Without an item animator, rows that change or are highlighted redraw at once instead of
        // animating.
        recyclerViewLocal.setItemAnimator(null)

        initStatusBarAndScroll()

        initContent()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // Both the disable dialog and the privacy dialogs are closed when the fragment is
        // destroyed so they do not stay on screen after it.
        disableDialog?.dismiss()
        privacyPolicyManager?.dismissAllDialogs()


        if (receiverRegistered) {
            AppLog.debug("BaseAigcSettingsFragment", "onDestroy: unregisterReceiver")
            context?.applicationContext?.run {
                // A failed unregister is logged and swallowed so the rest of destruction goes on.
                runCatching {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(closeBroadcast)
                }.onFailure {
                    AppLog.error(
                        "BaseAigcSettingsFragment",
                        "onDestroy: unregisterReceiver error ${it.message}"
                    )
                }

            }
        }


    }

    abstract fun initContent()

    override fun onPause() {
        super.onPause()
        statusBarResponseUtil?.onPause()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a highlight requested while another page was on top is applied
        // when the user returns.
        updateListHighlight()
        statusBarResponseUtil?.onResume()

        if (hasResumed) {
            onPrivacyPolicyResumed()
        }
        hasResumed = true
    }

    /**
     * A drag is always stopped first. A settling fling is stopped unless the list is already at
     * its bottom. Then the list scrolls smoothly to the first row. Nothing happens when the list
     * is not a COUIRecyclerView, because couiListView then stays null.
     */
    override fun onStatusBarClicked() {
        couiListView?.run {
            when (scrollState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> {
                    this.stopScroll()
                }

                RecyclerView.SCROLL_STATE_SETTLING -> {
                    if (!atBottom) {
                        couiListView?.stopScroll()
                    }
                }
            }
        }

        couiListView?.smoothScrollToPosition(0)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerViewLocal = listView

        recyclerViewLocal.run {
            // A cache size of 0 keeps no off-screen rows ready for reuse, so a row scrolled back
            // into view is bound again.
            setItemViewCacheSize(0)
            addItemDecoration(itemDecoration)

            // Bottom padding only, so the last card is not flush with the screen edge.
            val dp = resources.getDimensionPixelSize(R.dimen.aigc_settings_list_margin_bottom)
            setPadding(0, 0, 0, dp)
        }

    }

    override fun getViewModelClass(): Class<SubtitleViewListener> = SubtitleViewListener::class.java

    protected fun getIntentAction(): String? {
        return (activity)?.intent?.action
    }

    /**
     * Does nothing unless the view model says a search can be handled. It then marks the search as
     * not yet handled and opens the page for the key read in readHighlightKey.
     */
    protected fun performSearchHighlight() {
        if (!viewModel.canHandleSearch()) {
            AppLog.warn("BaseAigcSettingsFragment", "initSearchAction: canHandlerSearch = false")
            return
        }

        viewModel.setSearchHandled(false)

        handleHighlightKey(highlightKey)
    }

    /**
     * Returns true when the key matched and a page was opened, and false otherwise, so an
     * overriding subclass can handle its own keys first or fall back to this. For example,
     * "privacy_rollback" opens PrivacyCollectActivity and passes the key on under
     * ":settings:fragment_args_key" so that page can highlight it. The feedback page is reached
     * with "action_feedback", not with the "feedback" row key.
     */
    protected open fun handleHighlightKey(highlightKey: String?): Boolean {
        when (highlightKey) {
            "abouts_us" -> {
                startActivity(
                    Intent(
                        requireContext(),
                        AccessibilityAboutsUsActivity::class.java
                    ).putThemeType(fromSource)
                        .putExtra("from", getFromType())
                        .setPackage("com.coloros.accessibilityassistant")
                )
                return true
            }
            "privacy_third_share_info" -> {
                startActivity(
                    Intent(
                        requireContext(),
                        ThirdShareInfoDetailActivity::class.java
                    ).putThemeType(fromSource)
                        .putExtra("from", getFromType())
                        .setPackage("com.coloros.accessibilityassistant")
                )
                return true
            }
            "action_feedback" -> {
                // When the fragment has no activity, no page opens, but the key still counts as
                // handled.
                activity?.let {
                    FeedbackUtils.openFeedback(it)
                }

                return true
            }
            "privacy_collect_personal_info" -> {
                startActivity(
                    Intent(
                        requireActivity(),
                        CollectPersonalInfoDetailActivity::class.java
                    ).putThemeType(activity = getActivity())
                        .setPackage("com.coloros.accessibilityassistant")
                )
                return true
            }
            "privacy_key",
            "privacy_rollback",
            "action_accessibility_user_agreement",
            "action_privacy_use_agreement",
            "modal_words" -> {
                activity?.let {
                    val intent = Intent(
                        it, PrivacyCollectActivity::class.java
                    )
                    intent.setPackage("com.coloros.accessibilityassistant")
                    intent.putExtra(":settings:fragment_args_key", highlightKey)
                    startActivity(intent)
                }
                return true
            }
        }
        return false
    }

    /**
     * When the user declines, the host activity is finished. Each call, including the first, runs
     * the check with this page's from type and source.
     */
    protected fun showPrivacyPolicy(callback: (() -> Unit)?) {
        AppLog.debug(
            "BaseAigcSettingsFragment",
            "showPermitPrivacyPolicyAndPermission $privacyPolicyManager"
        )
        // The manager and its callback are built on the first call only. Later calls reuse it, so
        // a different callback passed later is never invoked.
        if (privacyPolicyManager == null) {
            privacyPolicyManager =
                AigcPrivacyPolicyManager(requireContext(), viewModel, object :
                    AigcPrivacyPolicyManager.PrivacyCallback {
                    override fun onPrivacyResult(
                        agreedPrivacy: Boolean,
                        statementAgreed: Boolean
                    ) {
                        callback?.invoke()
                    }

                    override fun onPrivacyDisagree() {
                        activity?.finish()
                    }
                })
        }
        privacyPolicyManager?.checkPrivacyPolicyAndPermission(
            getFromType(),
            fromSource,
            false
        )
    }

    /**
     * Takes one snapshot of which features are running and closes each open one in a fixed order:
     * speech transcription, the writer or article summary panel, subtitles, then call summary. A
     * feature whose service interface is absent is skipped.
     */
    fun closeOtherFeatures() {
        val state = ApplicationMutualExclusionControl.buildStateExcludingRecord()

        val TAG = "AigcSettingsFragment"
        AppLog.info(TAG, "ApplicationMutualExclusionControl ${JsonUtils.toJson(state)}")
        // 1. 关闭语音转写
        if (state.rtAsrOpen) {
            AppLog.info(TAG, "speechOpen close")
            (SpeechImplRouter.instance.getServiceInterface() as PanelCallbacks?)?.onPanelHidden()
        }
        // 2. 关闭写作助手或文章总结
        if (state.summaryWriterOpen || state.summaryArticleOpen) {
            AppLog.info(TAG, "writerSummaryOpen || articleSummaryOpen close")
            SummaryPanelHolder.getInstance().panel?.stopSummaryPanel()
        }
        // 3. 关闭字幕
        if (state.subtitleOpen) {
            AppLog.info(TAG, "subtitle close")
            GlobalSubtitleServiceProxy.instance.closeAll()
            // The subtitle cards are ended and its service stopped before the router closes
            // its UI. requireActivity throws if the fragment is detached.
            (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.stopService()

            (SubtitleImplRouter.instance.getServiceInterface() as ServiceCallback?)?.closeSubtitle(requireActivity())
        }

        // 4. 关闭通话摘要
        if (state.summaryOpen) {
            AppLog.info(TAG, "callSummary close")
            // Both flags are passed as false.
            BusinessServiceLocator.getInstance().binderSet?.closeSummaryApplication(false, false)
        }
    }

    /**
     * The same argument key is used when handleHighlightKey forwards a key to
     * PrivacyCollectActivity.
     */
    protected fun getHighlightKeyFromBundle(args: Bundle): String? {
        return args.getString(":settings:fragment_args_key")
    }

    abstract fun getFromType(): Int

    abstract fun getPreferencesResId(): Int
    /**
     * The dialog is always built at creation so the switch can show it later, and it is shown
     * right away only when pendingShowDialog was set.
     */
    open fun initDialogsOnCreate() {
        if (pendingShowDisableDialog) {
            createDisableDialog()
            showDisableDialog()
        } else {
            createDisableDialog()
        }
    }

    /**
     * Highlights the row only when the view model flagged a pending highlight, and clears it
     * otherwise. The flag is then reset, so each request highlights once.
     */
    private fun updateListHighlight() {
        if (!viewModel.isHighlightPending()) {
            adapter?.clearHighlight()
        } else {
            adapter?.highlight(view, listView)
        }
        viewModel.setHighlightPending(false)
    }

    /**
     * The switch starts from the stored value, which is also pushed into the shared status value.
     * The listener always returns false, so the preference never changes its own checked state.
     * Turning it on writes true directly. Turning it off only opens the dialog, and the value
     * changes only if the user confirms there.
     */
    fun bindSmartVoiceSwitch(preference: COUISwitchPreference?) {
        if (preference == null) {
            return
        }
        preference.isChecked = SmartVoiceDataManger.readEnableSmartVoiceSwitchStatus()
        SmartVoiceDataManger.enableSmartVoiceSwitchStatus
            .value = preference.isChecked
        preference.setOnPreferenceChangeListener { _, newValue ->
            if (newValue == false) {
                showDisableDialog()
            } else {
                SubtitlePrefDb.setEnableSmartVoiceSwitch(true)
                SummaryDataTrackReporter.reportEventDisableSmartVoice(true)
                SmartVoiceDataManger.enableSmartVoiceSwitchStatus
                    .value = true

            }
            false
        }
    }

    private fun showDisableDialog() {
        disableDialog?.show()
    }

    /**
     * The fragment arguments win over the launching intent's extras, and the key stays null when
     * neither has it.
     */
    protected open fun readHighlightKey() {
        val highlightKeyFromBundle =
            arguments?.run { getHighlightKeyFromBundle(this) } ?: activity?.intent?.extras?.run {
                getHighlightKeyFromBundle(this)
            }

        highlightKey = highlightKeyFromBundle

        // The search rows of the AI settings path carry the marker as a suffix. For example,
        // "abouts_us_#AI" becomes "abouts_us".
        if (highlightKey?.endsWith("_#AI") == true) {
            highlightKey = highlightKey?.replace("_#AI", "")
        }
        AppLog.debug("BaseAigcSettingsFragment", "onCreatePreferences highlightKey:$highlightKey")
    }

    /**
     * Touching outside does not close the dialog, so the user must pick a button or go back. Back
     * only dismisses it, which leaves the switch on.
     */
    private fun createDisableDialog() {
        AppLog.debug("AigcSettingsFragment", "initDialog()")

        val builder = COUIAlertDialogBuilder(requireContext()).apply {
            setTitle(R.string.disable_smart_voice)
            setMessage(R.string.smart_voice_disable_tips)

            setPositiveButton(R.string.still_close, disableDialogClickListener)
            setNegativeButton(R.string.action_cancel, disableDialogClickListener)
        }
        val dialog = builder.create()

        dialog.setBackInvokedCallbackAndDismissListener {
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(false)
        disableDialog = dialog
    }

    private fun bindFeedbackClickListener() {
        feedbackPreference?.setOnPreferenceClickListener {
            activity?.let { fragmentActivity ->
                FeedbackUtils.openFeedback(fragmentActivity)
                SummaryDataTrackReporter.reportFeedbackClick()
            }
            true
        }
    }

    /**
     * The privacy-rule row themes its intent from fromSource, while the other two rows theme
     * theirs from the activity.
     */
    private fun bindPrivacyClickListeners() {
        privacyKeyPreference?.setOnPreferenceClickListener {
            startActivity(
                Intent(requireActivity(), PrivacyCollectActivity::class.java)
                    .putThemeType(fromSource)
                    .setPackage("com.coloros.accessibilityassistant")
            )
            true
        }
        privacyCollectPreference?.setOnPreferenceClickListener {
            startActivity(
                Intent(requireActivity(), CollectPersonalInfoDetailActivity::class.java)
                    .putThemeType(activity = activity)
                    .setPackage("com.coloros.accessibilityassistant")
            )
            true
        }
        thirdSharePreference?.setOnPreferenceClickListener {
            startActivity(
                Intent(requireActivity(), ThirdShareInfoDetailActivity::class.java)
                    .putThemeType(activity = activity)
                    .setPackage("com.coloros.accessibilityassistant")
            )
            true
        }
    }

    /**
     * Sends the same from type as the "abouts_us" case in handleHighlightKey.
     */
    private fun bindAboutUsClickListener() {
        aboutUsPreference?.setOnPreferenceClickListener {
            startActivity(
                Intent(requireContext(), AccessibilityAboutsUsActivity::class.java)
                    .putThemeType(fromSource)
                    .putExtra("from", getFromType())
                    .setPackage("com.coloros.accessibilityassistant")
            )
            true
        }
    }

    /**
     * The scroll listener and the couiListView reference are set only when the list is a
     * COUIRecyclerView.
     */
    private fun initStatusBarAndScroll() {
        statusBarResponseUtil = COUIStatusBarResponseUtil(activity)

        statusBarResponseUtil?.setStatusBarClickListener(this)

        (listView as? COUIRecyclerView)?.let {
            it.addOnScrollListener(createScrollListener())
            couiListView = it
        }
    }


    /**
     * Keeps scrollState and the top and bottom flags current for onStatusBarClicked.
     */
    private fun createScrollListener(): RecyclerView.OnScrollListener {
        return object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(reclcylerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(reclcylerView, newState)
                scrollState = newState
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as? LinearLayoutManager
                if (manager != null) {
                    atTop = isAtTop(manager)
                    atBottom = isAtBottom(manager)
                }
            }


            /**
             * True only when the last item's view is laid out and its bottom reaches the content
             * bottom. For a list 2000 px high with 100 px bottom padding, the last row must end at
             * 1900 px or lower. A last item that is not laid out gives false.
             */
            private fun isAtBottom(manager: LinearLayoutManager): Boolean {
                val list = couiListView ?: return false

                val lastChild = manager.findViewByPosition(manager.itemCount - 1)

                return lastChild != null && (lastChild.bottom >= list.height - list.paddingBottom)
            }

            /**
             * True only when the first item is laid out with its top exactly at the top padding.
             * Any scroll offset, or a first row that is off-screen, gives false.
             */
            private fun isAtTop(layoutManager: LinearLayoutManager): Boolean {
                return layoutManager.findViewByPosition(0)?.top == couiListView?.paddingTop
            }
        }
    }

    /**
     * The summary shows this package's version name, asking for the extra meta text (true).
     */
    private fun refreshVersionSummary() {
        versionPreference?.setSummary(
            AppInfoUtils.getVersionNameWithMeta(
                requireContext(),
                requireContext().packageName, true
            )
        )
    }

    /**
     * Skipped while no activity is attached. Otherwise the cards are rebuilt from getDisplayInfos
     * with the given flag, and the whole list is rebound because the card row can change size.
     */
    protected fun refreshCardInstructions(
        v: Boolean? = null
    ) {
        if (getActivity() == null) {
            AppLog.debug("BaseAigcSettingsFragment","initCardInstructionPreference, context null, return")
            return
        }
        // 添加子卡片
        cardInstructionPreference?.setDisplayInfos(getDisplayInfos(v))

        adapter?.run {
            notifyDataSetChanged()
        }
    }

    /**
     * Adds a horizontal margin only to the card instruction row and leaves every other row with no
     * offset. It needs the adapter from setAdapter to map a child view back to its preference, and
     * it adds nothing while the adapter is null.
     */
    class CardSpacingDecoration(
        private var adapter: SubtitleSettingsAdapter? = null
    ) : RecyclerView.ItemDecoration() {

        fun setAdapter(adapter: SubtitleSettingsAdapter?) {
            this.adapter = adapter
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) { // 获取当前 item 在适配器中的位置
            val position = parent.getChildAdapterPosition(view)

            // 获取当前 item 对应的 Preference
            val preference = adapter?.getItem(position)

            // 只给 CustomCOUICardInstructionPreference 设置边距
            if (preference is CustomCOUICardInstructionPreference) {
                // 左右设置边距
                outRect.left = view.resources
                    .getDimensionPixelSize(
                        com.support.card.R.dimen.coui_component_card_entrance_large_horizontal_margin
                    )
                // The right margin uses the same dimension as the left, so the card stays centred.
                outRect.right = view.resources
                    .getDimensionPixelSize(
                        com.support.card.R.dimen.coui_component_card_entrance_large_horizontal_margin
                    )
            }
        }
    }

}
