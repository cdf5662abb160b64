/*
 * Hosts a bottom-sheet panel layout and passes panel events to subclasses through open hooks.
 * onViewCreated finds the views and restores the saved panel state. It then configures a
 * COUIBottomSheetBehavior and calls the hooks in this order: onBottomSheetContainerReady,
 * onBottomSheetReady, setupToolbar, then onPanelContainerReady. Behavior callbacks keep panelState
 * current; onSaveInstanceState stores it, and slide events resize the inner panel container
 * through syncContainerHeight. Cancel either lets kitView decide whether generation continues
 * before finishing the activity, or calls dispatchListener.onCloseClick, which posts a close event
 * on KitEventBus and finishes.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.coloros.accessibilityassistant.aikit.common.base.applyRoundedOutline
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.common.utils.ScreenUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.R
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIPanelBarView
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.garberex.appcompat.toolbar.COUIToolbar
import kit.KitEventBus

/**
 * 基类Fragment，提供 bottomSheet 面板布局，并将面板事件转发给子类
 */
abstract class BaseKitFragment : Fragment() {

    companion object {
        const val TAG = "BaseKitFragment"

        /**
         * Bundle key under which onSaveInstanceState stores panelState and onViewCreated reads it
         * back.
         */
        const val PANEL_STATE = "panel_state"
    }

    /**
     * Root panel view, set in onViewCreated; it stays null before that runs.
     */
    private var bottomSheetContainer: COUIPanelPercentFrameLayout? = null

    /**
     * Inner container whose layout height syncContainerHeight keeps matched to the panel's visible
     * bottom edge.
     */
    private var panelContainer: FrameLayout? = null

    private var draggableBar: View? = null

    /**
     * Built in onViewCreated from bottomSheetContainer; null until then.
     */
    private var bottomSheetBehavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>? = null

    private var toolbar: COUIToolbar? = null

    /**
     * Kept so setBackButtonVisible can toggle the back item after setupToolbar has run.
     */
    private var backMenuItem: MenuItem? = null

    private var cancelMenuItem: MenuItem? = null

    /**
     * When null, cancel skips the scene step and calls dispatchListener.onCloseClick directly.
     */
    abstract val kitView: BaseKitView?

    /** fragment 关闭时是否继续生成结果 */
    var continueGenWhenStop: Boolean = false

    /**
     * onViewCreated calls this with the layout's toolbar. An override that skips super leaves both
     * menu items unset and without click listeners.
     */
    open fun setupToolbar(toolbar: COUIToolbar) {
        this.toolbar = toolbar

        toolbar.apply {
            setIsTitleCenterStyle(true)
            setTitleTextSize(18.0f)
            //设置字体颜色
            setTitleTextColor(resources.getColor(
                    com.coloros.accessibilityassistant.aikit.common.resources.R.color.title_color,
            ))
            inflateMenu(R.menu.runtime_panel_container_menu)
        }
        // menu 菜单添加监听
        toolbar.menu.findItem(R.id.cancel).apply {
            setOnMenuItemClickListener {
                // A rapid repeat tap is consumed by returning true, and nothing is closed.
                if (ClickThrottle.isRapidClick()) {
                    LogUtils.i(TAG, "menuItemClickListener：cancelButton isDuplicateClick, need return.")
                    return@setOnMenuItemClickListener true
                }
                if (kitView != null) {
                    // kitView gets the listener plus a callback. A null flag counts as false, and
                    // the activity finishes whatever the flag is.
                    kitView?.onAttachScene(dispatchListener) { continueGen ->
                        LogUtils.v(TAG, "menuItemClickListener: continueGenWhenStop=$continueGen "
                                + " activity is null=${activity == null}")
                        continueGenWhenStop = continueGen == true
                        activity?.finish() // 总是关闭 Activity
                    }
                } else {
                    LogUtils.i(TAG, "menuItemClickListener: onCloseClick")
                    dispatchListener.onCloseClick() // 直接转发关闭
                }
                return@setOnMenuItemClickListener true
            }
        }.also {
            cancelMenuItem = it
        }

        toolbar.menu.findItem(R.id.back).apply {
            setOnMenuItemClickListener {
                // Back is handed to the activity's own back handling.
                activity?.onBackPressed()
                return@setOnMenuItemClickListener true
            }
        }.also {
            backMenuItem = it
        }
    }

    /**
     * Has no effect until setupToolbar has stored the back item.
     */
    fun setBackButtonVisible(visible: Boolean) {
        backMenuItem?.setVisible(visible)
    }

    /**
     * Last hook in onViewCreated, given the activity_panel_container view and the same
     * savedInstanceState.
     */
    open fun onPanelContainerReady(panelContainer: FrameLayout, savedInstanceState: Bundle?) { }

    /** 面板容器准备好时回调 */
    open fun onBottomSheetContainerReady(couiPanelPercentFrameLayout: COUIPanelPercentFrameLayout) { }

    /**
     * 面板大小改变回调
     *
     * @param panelView 面板视图
     * @param state     当前状态
     * @param height    面板高度
     * @param width     面板宽度
     */
    open fun onPanelLayoutChanged(panelView: View, state: Int, height: Int, width: Int) { }

    /**
     * The default only acts on close; background and back clicks do nothing unless a subclass
     * overrides this property.
     */
    protected open val dispatchListener: PanelActionListener = object : PanelActionListener {
        override fun onClickBackground() {
        }

        override fun onBackClick() { }

        override fun onCloseClick() {
            closeFragment()
        }
    }

    /** 封装关闭 Fragment 的行为 */
    open fun closeFragment() {
        LogUtils.d(TAG, "fragment close. activity is null=${activity == null}")
        // The event carrying activity_on_close_clicked=true is posted before finish, so it is sent
        // even when activity is already null.
        KitEventBus.post(
            "activity_event_result",
            Bundle().apply {
                putBoolean("activity_on_close_clicked", true)
            })
        activity?.finish()
    }

    /** 面板当前状态 */
    private var panelState: Int = 3

    private fun onPanelSlide(panelView: View, slideOffset: Float) {
        // This runs on every slide event below the 0.3 offset, not once, so kitView may get
        // repeated false calls.
        if (slideOffset < 0.3f) {
            kitView?.onBackgroundAnimStatus(false)
        }
        syncContainerHeight(panelView)
    }

    /**
     * Stretches panelContainer from its own top to the panel's visible bottom. For example, a
     * container top at 400 and a panel bottom at 1800 give a height of 1400. requestLayout runs
     * only when the height actually changes, which avoids a relayout on every slide frame.
     */
    fun syncContainerHeight(panelView: View) {
        val rect = Rect()
        panelView.getGlobalVisibleRect(rect)

        val containerRect = Rect()
        panelContainer?.getGlobalVisibleRect(containerRect)
        containerRect.bottom = rect.bottom
        if (panelContainer?.layoutParams?.height != containerRect.height()) {
            panelContainer?.layoutParams?.also {
                it.height = containerRect.height()
                panelContainer?.requestLayout()
            }
        }
        LogUtils.v(TAG, "onSlide, panelRect=$rect, containerRect=$containerRect")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with a null parent, so root layout params from the XML are not resolved against
        // container.
        return inflater.inflate(R.layout.kit_runtime_activity_container_layout, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated when the fragment is recreated.
        outState.putInt(PANEL_STATE, panelState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the layout lacks this id.
        bottomSheetContainer = view.findViewById<COUIPanelPercentFrameLayout>(R.id.activity_bottom_sheet_container)!!
            .also {
                it.applyRoundedOutline(
                    com.coloros.accessibilityassistant.aikit.common.resources.R.dimen.dp_24
                )
                it.setIsHandlePanel(true)
            }

        // When the key is missing, getInt gives 0.
        savedInstanceState?.also { state ->
            panelState = state.getInt(PANEL_STATE)
        }

        panelContainer = bottomSheetContainer?.findViewById(R.id.activity_panel_container)

        bottomSheetContainer?.viewTreeObserver
            ?.takeIf { it.isAlive }
            ?.also { viewTreeObserver ->
                viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (viewTreeObserver.isAlive) {
                                // The listener removes itself on the first global layout, so the
                                // initial size is reported only once, using panelState (restored
                                // or default 3).
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                            bottomSheetContainer?.also {
                                onPanelLayoutChanged(
                                    it,
                                    panelState,
                                    it.height, it.width
                                )
                            }

                        }
                    }
                )
            }

        bottomSheetContainer?.also { container ->
            onBottomSheetContainerReady(container)

            bottomSheetBehavior = COUIBottomSheetBehavior.from(container).apply {
                // Fit-to-contents is enabled only in normal landscape screens.
                setFitToContents(
                    COUIPanelMultiWindowUtils.isNormalLandScreen(view.context, view.context.resources.configuration)
                )
                setGestureInsetBottomIgnored(true)
                setIsHandlePanel(true)
                setHalfExpandOffsetUseParentRootViewHeight(false)
                // The behavior always starts in state 3, even when a different panelState was
                // restored above.
                setPanelState(3)
                // Called inside apply before the peek height, callback and halfExpandedRatio are
                // set, so overrides see those values still unset.
                onBottomSheetReady(this)
                // Peek height is dp_68 in pixels plus the navigation bar height. For example, 204
                // px plus 126 px gives 330 px.
                val navigationBarHeight = view.context.resources.getDimensionPixelSize(
                    com.coloros.accessibilityassistant.aikit.common.resources.R.dimen.dp_68
                ) + ScreenUtils.getNavigationBarHeight(view.context)
                setPanelPeekHeight(navigationBarHeight)
                addBottomSheetCallback(object : COUIBottomSheetBehavior.COUIBottomSheetCallback() {
                    override fun onStateChanged(p0: View, state: Int) {
                        // 4: 折叠，3: 展开，6: 半展开
                        val currentHeight = when (state) {
                            4 -> {
                                peekHeight
                            }

                            3 -> {
                                p0.height
                            }

                            // With the 0.585 ratio set below, a panel height of 2000 reports 1170.
                            6 -> {
                                (p0.height * halfExpandedRatio).toInt()
                            }

                            else -> p0.height
                        }
                        // Updated before the hook so that saved state matches what subclasses were
                        // told.
                        panelState = state
                        LogUtils.d(TAG, "[onStateChanged] state=${state}, currentHeight=${currentHeight}, width=${p0.width}")
                        onPanelLayoutChanged(p0, state, currentHeight, p0.width)
                    }

                    override fun onSlide(p0: View, p1: Float) {
                        onPanelSlide(p0, p1)
                    }
                })
                // Set after the callback is added; the state-6 branch reads it at callback time.
                halfExpandedRatio = 0.585f
            }
        }

        draggableBar = view.findViewById(R.id.activity_draggable_bar)

        // Forces the drag bar to the library's drag-view height; if the bar isn't found, nothing
        // changes.
        val dragBarLayoutParams =
            draggableBar?.findViewById<COUIPanelBarView>(com.support.panel.R.id.panel_drag_bar)?.layoutParams
        dragBarLayoutParams?.height =
            resources.getDimension(com.support.panel.R.dimen.coui_panel_drag_view_height).toInt()
        draggableBar?.findViewById<COUIPanelBarView>(com.support.panel.R.id.panel_drag_bar)
            ?.layoutParams = dragBarLayoutParams

        view.findViewById<COUIToolbar>(R.id.activity_panel_toolbar)
            ?.also { toolbar -> this.setupToolbar(toolbar) }

        // Looked up from the root view, while panelContainer above is looked up from
        // bottomSheetContainer.
        view.findViewById<FrameLayout>(R.id.activity_panel_container)
            ?.also { panelContainer -> this.onPanelContainerReady(panelContainer, savedInstanceState) }
    }

    /**
     * Hook run during behavior setup in onViewCreated.
     */
    open fun onBottomSheetReady(behavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>) {}

    protected val bottomSheetBehaviorProperty: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>?
        get() = bottomSheetBehavior

    /**
     * Public, unlike the other accessors, which are protected.
     */
    val bottomSheetContainerProperty: COUIPanelPercentFrameLayout?
        get() = bottomSheetContainer

    protected val panelContainerProperty: FrameLayout?
        get() = panelContainer

    protected val draggableBarProperty: View?
        get() = draggableBar

}
