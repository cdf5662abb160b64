/*
 * Hosts the summary panel inside a bottom-sheet fragment and relays data between a summary view
 * model and a SummaryKitView. onCreate reads the scene name, calling package and call id from the
 * arguments, picks the view model by scene, builds the view and subscribes to the view model's
 * LiveData. Each LiveData callback forwards its value to the view. Lifecycle callbacks are passed
 * on to the view as well. Panel layout changes and touch events are reported to the listener that
 * SummaryKitManager holds for the scene. The view is registered with SummaryKitManager in onCreate
 * and removed from it in onDestroy.
 */
package com.coloros.accessibilityassistant.aikit.summary.fragments

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.core.view.ViewCompat
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.base.KitToast
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.render.entity.H5TranceData
import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import com.coloros.accessibilityassistant.aikit.runtime.R as RuntimeR
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.fragment.BaseKitFragment
import com.coloros.accessibilityassistant.aikit.runtimeinterface.fragment.DispatchEventLayout
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuContainer
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem
import com.coloros.accessibilityassistant.aikit.summary.BaseSummaryKitViewModel
import com.coloros.accessibilityassistant.aikit.summary.SummaryKitManager
import com.coloros.accessibilityassistant.aikit.summary.SummaryKitView
import com.coloros.accessibilityassistant.aikit.summary.SummaryViewModel
import com.coloros.accessibilityassistant.aikit.summary.VoiceSummaryViewModel
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.toolbar.COUIToolbar
import com.oplus.accessibilityassistant.aikit.runtime.KitRunningTimeManager
import java.util.concurrent.atomic.AtomicBoolean
import app.share.ErrorPageInfo
import app.share.ExportResult
import app.share.ExportResultFail
import app.share.ExportResultSuccess
import app.share.ExportToNoteFail
import app.share.ExportToNoteSuccess
import kitscene.KitScene
import kitscene.fromName

/**
 * SummaryKitView的容器Fragment，负责生命周期传递。
 */
class SummaryKitFragment : BaseKitFragment(), BaseKitView.KitViewEventListener {

    /**
     * Argument keys are read only in onCreate. The scene name and calling package are required,
     * and the call id falls back to an empty string when absent.
     */
    companion object {
        private const val TAG = "SummaryKitFragment"
        private const val ARG_SUMMARY_SCENE_NAME_KEY = "summary_kit_scene_name"
        private const val ARG_SUMMARY_CALL_PACKAGE_KEY = "summary_kit_call_package"
        private const val ARG_SUMMARY_CALL_ID_KEY = "summary_kit_call_id"
    }

    private var viewModel: BaseSummaryKitViewModel? = null
    private var summaryKitView: SummaryKitView? = null
    private var sceneName: String? = null
    private var popupWindow: COUIPopupListWindow? = null
    private var callPackage: String? = null
    /**
     * Lazy because requireContext only works once the fragment is attached. It is first used by
     * attachTo in onPanelContainerReady or by onShowMenus.
     */
    private val menuLazy = lazy {
        MenuContainer(ContextThemeWrapper(requireContext(), R.style.FlexibleContainerTheme))
    }
    private val menu: MenuContainer by menuLazy
    /**
     * Passed only to the voice view model factory.
     */
    private var callId: String = ""
    /**
     * Observers are kept as fields so that removeObservers can pass the same instances back to
     * removeObserver. A fresh lambda would never match the registered one.
     */
    private val mPanelStatusObserver = Observer<BaseKitView.KitViewStatus> { onPanelStatusChanged(it) }
    private val mSummaryStatusObserver = Observer<Int> { onSummaryStatusChanged(it) }
    private val mH5StatusObserver = Observer<Int> { onH5StatusChanged(it) }
    private val mToastObserver = Observer<String?> { onToastTips(it) }
    private val mErrorPageObserver = Observer<ErrorPageInfo?> { onErrorPageChanged(it) }
    private val mSummaryContentObserver = Observer<String?> { onSummaryContentChanged(it) }
    private val mMarkdownCacheObserver = Observer<MarkDownCache?> { onMarkdownCacheChanged(it) }
    private val mPageRefsObserver = Observer<H5TranceData> { onPageRefsChanged(it) }
    private val mExportResultObserver = Observer<ExportResult?> { onExportResultChanged(it) }
    /**
     * Set when onCreate runs with saved state and cleared at the end of onViewCreated. While it is
     * set, toast and error-page values are dropped, so values replayed from LiveData during
     * recreation are not shown again.
     */
    private val isPanelCreating = AtomicBoolean(false)
    private val mPerformRetryObserver = Observer<Boolean> { onRetryChanged(it) }

    override val kitView: BaseKitView?
        get() = summaryKitView

    private fun onH5StatusChanged(h5Status: Int) {
        LogUtils.d(TAG, "h5Status:$h5Status")
        summaryKitView?.setH5Status(h5Status)
    }

    /**
     * 绑定ViewModel的LiveData到UI
     */
    private fun observeViewModel() {
        LogUtils.d(TAG, "initDataObserve: viewModel is null=${viewModel == null}")
        viewModel?.apply {
            // observeForever registrations are not bound to any lifecycle, so removeObservers must
            // undo each of them. The observe(this) registrations below are removed by LiveData
            // when the fragment is destroyed, which is why removeObservers does not list them.
            this.statusLiveData.observeForever(mPanelStatusObserver)
            this.summaryStatusLiveData.observeForever(mSummaryStatusObserver)
            this.h5StatusLiveData.observeForever(mH5StatusObserver)
            this.toastLiveData.observeForever(mToastObserver)
            this.errorPageLiveData.observeForever(mErrorPageObserver)
            this.summaryContentLiveData.observeForever(mSummaryContentObserver)
            this.markdownCacheLiveData.observeForever(mMarkdownCacheObserver)
            this.pageRefsLiveData.observeForever(mPageRefsObserver)
            this.exportResultLiveData.observe(this@SummaryKitFragment, mExportResultObserver)
            this.retryLiveData.observeForever(mPerformRetryObserver)
            this.titleInfoLiveData.observe(this@SummaryKitFragment) {
                LogUtils.d(TAG, "titleInfo:${it.title.length}")
                summaryKitView?.updateTitleInfo(it)
            }
            this.themeBarLiveData.observe(this@SummaryKitFragment) {
                LogUtils.d(TAG, "themeBarInfo:${it.code}")
                summaryKitView?.updateThemeBar(it)
            }
            this.loadingTextLiveData.observe(this@SummaryKitFragment) {
                LogUtils.d(TAG, "loadingText:${it.length}")
                summaryKitView?.setLoadingText(it)
            }
            this.summaryEntitiesLiveData.observe(this@SummaryKitFragment) {
                LogUtils.d(TAG, "summaryEntity:${it?.size}")
                summaryKitView?.setSummaryEntity(it)
            }
        }
    }

    private fun onExportResultChanged(result: ExportResult?) {
        LogUtils.d(TAG, "exportResult is null:${result == null}")
        // Each ExportResult subtype goes to its own view method. A null value is only logged.
        when (result) {
            is ExportResultFail -> summaryKitView?.onExportFailed(errMsg = result.errorMsg)
            is ExportResultSuccess -> summaryKitView?.onExportResult(result = result)
            is ExportToNoteFail -> summaryKitView?.onResultReceived(result = result)
            is ExportToNoteSuccess -> summaryKitView?.onSaveToNoteSuccess(success = result)
            null -> {
                LogUtils.d(TAG, "exportResult is null")
            }
        }
    }

    /**
     * 初始化SummaryKitView实例，并注入ViewModel和lifecycleScope，注册到SummaryKitManager。
     */
    private fun initSummaryKitView(sceneName: String) {
        LogUtils.i(TAG, "initView: summaryKitView= $summaryKitView")
        // This is called from both onCreate and onPanelContainerReady, and the null check makes
        // the second call a no-op once a view exists. The view is therefore created, given the
        // view model and registered with SummaryKitManager at most once per fragment instance.
        if (summaryKitView == null) {
            context?.let {
                summaryKitView = SummaryKitView(it, callPackage = callPackage, sceneName = sceneName)
                summaryKitView?.apply {
                    this.setViewModel(this@SummaryKitFragment.viewModel)
                    this.setLifecycleScope(this@SummaryKitFragment.lifecycleScope)
                    // Registered under the scene name. onDestroy removes it under the same key.
                    SummaryKitManager.addSummaryKitView(it, sceneName, this)
                }
            }
        }
    }

    /**
     * 根据场景创建ViewModel：语音类场景使用Activity范围的VoiceSummaryViewModel，
     * 其余场景通过工厂创建Fragment范围的SummaryViewModel。
     */
    private fun initViewModel() {
        // A null scene name gives a null scene. A null scene closes the fragment further down.
        val scene = sceneName?.let { fromName(it) }
        if (scene == KitScene.VoiceCall || scene == KitScene.VoiceRecording || scene == KitScene.VoiceMeeting) {
            // Activity scope shares one instance across fragments of the same activity and keeps
            // it across fragment recreation. The factory arguments only take effect when the
            // instance is first created.
            viewModel = ViewModelProvider(requireActivity(), VoiceSummaryViewModel.Factory(requireContext(), scene, callId))[VoiceSummaryViewModel::class.java]
        } else if (scene == KitScene.WebPage || scene == KitScene.Document || scene == KitScene.Message || scene == KitScene.Screen) {
            // Fragment scope. If the context is null, viewModel stays null.
            context?.let {
                val factory = SummaryViewModel.Factory(it, scene, callPackage)
                viewModel = ViewModelProvider(this, factory)[SummaryViewModel::class.java]
            }
        } else if (scene == null) {
            LogUtils.d(TAG, "initViewModel kitScene is null")
            closeFragment()
        }
    }

    /**
     * isDestroyed also catches an activity that is already gone without finish having been
     * reported.
     */
    private fun isActivityFinishing(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed

    private fun onPageRefsChanged(it: H5TranceData) {
        LogUtils.d(TAG, "pageRefs:${it.refs.size}")
        summaryKitView?.setPageRefs(it)
    }

    /**
     * SummaryViewModel的状态直接给到kitView
     * 让kitView更新UI
     */
    private fun onPanelStatusChanged(status: BaseKitView.KitViewStatus) {
        LogUtils.d(TAG, "panelStatus:$status")
        summaryKitView?.updateServiceStatus(status)
    }

    private fun onRetryChanged(performRetry: Boolean) {
        LogUtils.d(TAG, "performRetryObserve:$performRetry")
        // Only true triggers a retry. False values are ignored.
        if (performRetry) {
            summaryKitView?.performRetry()
        }
    }

    private fun postAccessibilityUpdate(view: View) {
        // Posting defers the change until after the current layout pass. updateAccessibilityFlags
        // rechecks attachment because the view may detach before the posted runnable runs.
        if (!view.isAttachedToWindow) return
        view.post { updateAccessibilityFlags(view) }
    }

    // 移除面板容器的折叠、展开、关闭无障碍操作
    private fun updateAccessibilityFlags(container: View) {
        if (!container.isAttachedToWindow) return
        ViewCompat.removeAccessibilityAction(container, 524288)
        ViewCompat.removeAccessibilityAction(container, 262144)
        ViewCompat.removeAccessibilityAction(container, 1048576)
    }

    private fun removeObservers() {
        viewModel?.apply {
            this.statusLiveData.removeObserver(mPanelStatusObserver)
            this.summaryStatusLiveData.removeObserver(mSummaryStatusObserver)
            this.h5StatusLiveData.removeObserver(mH5StatusObserver)
            this.toastLiveData.removeObserver(mToastObserver)
            this.errorPageLiveData.removeObserver(mErrorPageObserver)
            this.summaryContentLiveData.removeObserver(mSummaryContentObserver)
            this.markdownCacheLiveData.removeObserver(mMarkdownCacheObserver)
            this.pageRefsLiveData.removeObserver(mPageRefsObserver)
            this.retryLiveData.removeObserver(mPerformRetryObserver)
        }
    }

    private fun updateOrientation() {
        // A tablet, or a device whose fold feature is supported and ready, counts as a large
        // screen. Orientation is assigned only when it differs, so the activity is not asked again
        // for the same value.
        if (ScreenUtils.isTabletDevice() || (ScreenUtils.isFeatureSupported() && ScreenUtils.isFoldFeatureReady())) {
            //是大屏
            if (requireActivity().requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                LogUtils.i(TAG, "setOrientation big screen")
                // 大屏 支持横竖屏跟随系统
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        } else {
            //小屏幕
            if (requireActivity().requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                LogUtils.i(TAG, "setOrientation small screen")
                // 小屏 只支持竖屏
                requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    private fun onSummaryContentChanged(content: String?) {
        LogUtils.d(TAG, "summaryContent:${content?.length}")
        summaryKitView?.updateSummaryContent(content)
    }

    private fun onSummaryStatusChanged(status: Int) {
        LogUtils.d(TAG, "summaryStatus:$status")
        summaryKitView?.updateUiStatus(status)
    }

    private fun showToast(msg: String?) {
        LogUtils.i(TAG, "toast:$msg")
        context?.let { ct ->
            if (!msg.isNullOrEmpty()) {
                KitToast(ct).show(msg)
            } else {
                LogUtils.d(TAG, "toast msg is empty")
            }
        }
    }

    private fun onToastTips(tips: String?) {
        LogUtils.d(TAG, "toastTips, isPanelCreating = ${isPanelCreating.get()}")
        // Suppressed while the panel is being recreated, as described at isPanelCreating.
        if (!isPanelCreating.get()) {
            showToast(tips)
        }
    }

    private fun onErrorPageChanged(errorPageInfo: ErrorPageInfo?) {
        LogUtils.d(TAG, "errorPageInfo:$errorPageInfo, isPanelCreating = ${isPanelCreating.get()}")
        if (errorPageInfo != null) {
            // An error page is shown only for non-null info and only outside recreation.
            if (!isPanelCreating.get()) {
                summaryKitView?.showErrorPage(errorPageInfo)
            }
        } else {
            LogUtils.d(TAG, "errorPageInfo is null")
        }
    }

    private fun onMarkdownCacheChanged(cacheSummaryContent: MarkDownCache?) {
        LogUtils.d(TAG, "cacheSummaryContent is null:${cacheSummaryContent == null}")
        summaryKitView?.setMarkdownCache(cacheSummaryContent)
    }

    override fun setupToolbar(couiToolbar: COUIToolbar) {
        super.setupToolbar(couiToolbar)
        LogUtils.i(TAG, "initToolBar")
        val scene = sceneName?.let { fromName(it) }
        // A null scene is treated as not draggable, so the drag bar is hidden.
        val isDraggable = scene != null && scene.isDraggable

        // 设置 Bar 可见性
        draggableBarProperty?.visibility = if (isDraggable) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // 设置标题
        couiToolbar.title = getString(RuntimeR.string.ai_summary_app_name_v1)
        setBackButtonVisible(false)
    }

    override fun onPanelLayoutChanged(panelView: View, state: Int, height: Int, width: Int) {
        super.onPanelLayoutChanged(panelView, state, height, width)
        // 4: 折叠, 6: 半展开
        if (state == 4 || state == 6) {
            val bundle = Bundle()
            bundle.putInt("kit_panel_state", state)
            bundle.putInt("kit_panel_height", height)
            bundle.putInt("kit_panel_width", width)
            LogUtils.d(TAG, "[onPanelStateChange] state=$state, height=$height, width=$width")
            sceneName?.let { sn ->
                SummaryKitManager.getPanelEventListener(sn)
                    ?.onUserEvent(sn, "panelStateChange", bundle)
            }
        }
        // 3: 全展开
        when (state) {
            3 -> summaryKitView?.setPanelExpanded(true)
            4 -> summaryKitView?.setPanelExpanded(false)
            6 -> {
                // Only the half-expanded state syncs the container height before marking the panel
                // as expanded.
                syncContainerHeight(panelView)
                summaryKitView?.setPanelExpanded(true)
            }
        }
    }

    override fun getContainerActivity(): Activity? {
        return activity
    }

    override fun onBackgroundStatusChange(enterBackground: Boolean) {
        LogUtils.i(TAG, "onBackgroundStatusChange")
    }

    override fun onClose() {
        LogUtils.i(TAG, "onClose")
        closeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset here, so that only the back-press callback below can turn it on before onStop
        // reads it.
        continueGenWhenStop = false
        KitRunningTimeManager.setIsExitSummaryWithoutSave(false)
        // Registered with this fragment as the lifecycle owner, so the callback is active only
        // while the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtils.d(TAG, "OnBackPressedCallback")
                if (kitView != null) {
                    LogUtils.i(TAG, "OnBackPressedCallback: getSummaryKitView=${kitView}")
                    kitView?.onAttachScene(dispatchListener) { reason: Any? ->
                        val continueGenWhenStop = reason == true
                        LogUtils.i(TAG, "OnBackPressedCallback: continueGenWhenStop=$continueGenWhenStop activity=$activity")
                        this@SummaryKitFragment.continueGenWhenStop = continueGenWhenStop
                        activity?.finish()
                    }
                } else {
                    LogUtils.d(TAG, "OnBackPressedCallback: getSummaryKitView is null")
                    // With no view, the back press is treated as a close click.
                    dispatchListener.onCloseClick()
                }
            }
        })
        // Saved state means the fragment is being recreated. The flag stays set until
        // onViewCreated finishes.
        if (savedInstanceState != null) {
            isPanelCreating.set(true)
            LogUtils.d(TAG, "onCreate isPanelCreating = ${isPanelCreating.get()}")
        }

        // Runs before the argument check, so orientation is applied even when the fragment closes
        // right away.
        updateOrientation()

        LogUtils.d(TAG, "onCreate arguments is null:${arguments == null}")
        sceneName = arguments?.getString(ARG_SUMMARY_SCENE_NAME_KEY)
        callPackage = arguments?.getString(ARG_SUMMARY_CALL_PACKAGE_KEY)
        callId = arguments?.getString(ARG_SUMMARY_CALL_ID_KEY) ?: ""
        LogUtils.d(TAG, "onCreate sceneName= $sceneName callPackage= $callPackage  callId= $callId")

        // An empty scene name is rejected just like a null one. For the calling package only null
        // is rejected, and an empty string passes.
        if (sceneName?.isNotEmpty() != true || callPackage == null) {
            LogUtils.w(TAG, "onCreate sceneName:$sceneName or callPackage is null")
            closeFragment()
            return
        }

        // The view model is created first because initSummaryKitView injects it. Observation
        // starts after the view exists, so values that LiveData replays on subscription reach the
        // view.
        initViewModel()
        sceneName?.let { initSummaryKitView(it) }
        observeViewModel()

        LogUtils.d(TAG, "onCreate savedInstanceState is null:${savedInstanceState == null}")
        LogUtils.d(TAG, "onCreate viewModel:$viewModel")
        LogUtils.d(TAG, "onCreate hasStartedSummary:${viewModel?.hasStartedSummary}")
        // 新建 Fragment 或恢复 Fragment
        if (savedInstanceState == null) {
            // 全新启动：按正常流程处理
            summaryKitView?.startLoadData(arguments)
        } else {
            // 重建：再判断业务是否已开启
            if (viewModel?.hasStartedSummary == false) {
                // On recreation the fragment closes only when the view model reports that summary
                // never started. A null view model makes the comparison false, so the fragment
                // stays open.
                LogUtils.w(TAG, "onCreate savedInstanceState not null and hasStartedSummary is false")
                closeFragment()
            }
        }
    }

    override fun onDestroy() {
        LogUtils.i(TAG, "onDestroy")
        // The popup is dismissed before teardown. Then the forever observers are removed, the view
        // is released, and the view is unregistered under the scene name.
        popupWindow?.dismiss()
        super.onDestroy()
        removeObservers()
        summaryKitView?.release()
        SummaryKitManager.removeSummaryKitView(sceneName)
    }

    override fun onDestroyView() {
        LogUtils.d(TAG, "onDestroyView: panelContainer is null=${panelContainerProperty == null}")
        super.onDestroyView()
        // The view outlives the fragment's view hierarchy. Removing it from the old container lets
        // onPanelContainerReady add it again, because a view that still has a parent cannot be
        // added to a second one.
        panelContainerProperty?.removeAllViews()
    }

    override fun onPanelHeightUpdate(height: Int) {
        LogUtils.i(TAG, "onPanelHeightUpdate")
    }

    override fun onPause() {
        super.onPause()
        LogUtils.i(TAG, "onPause")
        summaryKitView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.i(TAG, "onResume")
        summaryKitView?.onResume()
    }

    override fun onShowHalfPanel() {
        LogUtils.d(TAG, "onShowHalfPanel")
        // 6: 半展开
        bottomSheetBehaviorProperty?.setPanelState(6)
    }

    override fun onShowMenus(anchorView: View, menuItems: List<MenuItem>, rect: Rect?) {
        menu.show(anchorView, menuItems, rect)
    }

    override fun onShowPopupWindow(anchor: View?, couiPopupListWindow: COUIPopupListWindow, xOffset: Int, yOffset: Int) {
        // Any previous popup is dismissed first. With a null anchor the new window is neither
        // shown nor stored.
        this.popupWindow?.dismiss()
        anchor?.let {
            this.popupWindow = couiPopupListWindow
            couiPopupListWindow.show(anchor, xOffset, yOffset)
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.d(TAG, "onStop, isScreenOff= ${AccessibilityApplication.isScreenOff.get()}")
        val activity = this.getContainerActivity() ?: return
        // No stop is forwarded while the screen is off. The view is told whether to save before
        // pausing and whether the activity is going away.
        if (AccessibilityApplication.isScreenOff.get()) return
        summaryKitView?.onStop(isSaveBeforePause = continueGenWhenStop, isActivityFinishing = isActivityFinishing(activity))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtils.i(TAG, "onViewCreated, $view")
        // Fragment 方式的触摸分发监听
        (view as? DispatchEventLayout)?.apply {
            // Each dispatched MotionEvent is wrapped as a Parcelable under "touchEvent" and sent
            // to the scene's panel listener as a "touch" event.
            setOnDispatchEvent(object : DispatchEventLayout.OnDispatchEventListener {
                override fun dispatchEvent(event: MotionEvent) {
                    LogUtils.i(TAG, "on touch: $event")
                    val bundle = Bundle().apply {
                        putParcelable("touchEvent", event)
                    }
                    sceneName?.let { sn ->
                        SummaryKitManager.getPanelEventListener(sn)
                            ?.onUserEvent(sn, "touch", bundle)
                    }
                }
            })
        }
        // 非可拖拽Bar的场景
        val scene = sceneName?.let { fromName(it) }
        // Only scenes without drag support get this one-shot layout listener. It removes itself on
        // its first call and then schedules the removal of the container's accessibility actions.
        if (scene != null && !scene.isDraggable) {
            bottomSheetContainerProperty?.let { layout ->
                layout.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            postAccessibilityUpdate(layout)
                        }
                    }
                )
            }
        }
        // Recreation is treated as done once the view exists, so toasts and error pages are shown
        // again from here on.
        isPanelCreating.set(false)
        LogUtils.d(TAG, "onViewCreated isPanelCreating = ${isPanelCreating.get()}")
    }

    override fun onBottomSheetReady(behavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>) {
        super.onBottomSheetReady(behavior)
        LogUtils.i(TAG, "initBottomSheetBehavior")
        val scene = sceneName?.let { fromName(it) }
        // A null scene makes the sheet non-draggable.
        behavior.setDraggable(scene?.isDraggable ?: false)
    }

    override fun onPanelContainerReady(panelContainer: FrameLayout, savedInstanceState: Bundle?) {
        LogUtils.i(TAG, "initPanelContainer: sceneName= $sceneName")
        super.onPanelContainerReady(panelContainer, savedInstanceState)
        // Creates the view here if onCreate did not. Otherwise the call does nothing and the
        // existing view is initialised and added.
        sceneName?.let { initSummaryKitView(it) }
        summaryKitView?.init()
        panelContainer.addView(summaryKitView)
        // The menu attaches to the same container that holds the view, and onShowMenus later shows
        // it from there.
        menu.attachTo(panelContainer)
        // The fragment becomes the view's event listener, which lets the view ask for closing,
        // menus, popups and the half-expanded panel state.
        summaryKitView?.setEventListener(this)
    }
}
