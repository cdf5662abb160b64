/*
 * Hosts one kit view inside a draggable bottom-sheet panel and forwards the kit's requests for
 * menus, loading, panel height and panel state to that panel. Construction inflates the root
 * layout, looks up the sheet, toolbar, drag bar and content container, and configures the sheet
 * behavior. wrap() then moves the kit view into the container, applies the kit's drag, height and
 * state settings, and registers this object as the kit's event listener. Sheet state changes are
 * passed to the kit and switch the back and expand toolbar buttons. Input-method visibility
 * changes lift the sheet with an animated translation whose target is kept in
 * currentContainerOffset.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Region
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.coloros.accessibilityassistant.aikit.common.base.applyRoundedOutline
import com.coloros.accessibilityassistant.aikit.common.resources.R as CommonR
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.ClickThrottle
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtime.R
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as KitMenuItem
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuContainer
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIPanelMultiWindowUtils
import com.garberex.appcompat.panel.COUIPanelPercentFrameLayout
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.appcompat.uiutil.ShadowUtils
import com.oplus.accessibilityassistant.aikit.runtime.WindowState
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.interfaces.OnKitComputeInternalInsetsListener
import com.oplus.accessibilityassistant.aikit.runtime.container.widget.FlexibleRootLayout
import com.oplus.view.inputmethod.OplusInputMethodObserver
import com.oplus.wrapper.view.ViewTreeObserver
import com.oplus.wrapper.view.inputmethod.InputMethodManager as OplusInputMethodManager
import com.support.appcompat.R as SupportR
import app.loading.LoadingView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns every panel view it inflates; the kit view is the only child it takes from outside, and it
 * moves that view into flexibleContainer on each wrap.
 */
class KitViewPanelWrapper(
    context: Context,
    kitView: BaseKitView,
    eventObserver: PanelActionListener
) : KitViewWrapper(context, kitView, eventObserver), BaseKitView.KitViewEventListener,
    FlexibleRootLayout.OnFlexibleStateChangeListener {

    companion object {
        private const val TAG = "KitViewPanelWrapper"
        private const val CONTAINER_TITLE_TEXT_SIZE = 18F
        /**
         * Duration in milliseconds of the sheet translation animation started by
         * updateContainerByInputMethodOffset.
         */
        private const val CONTAINER_ANIM_TIME = 300L
        /**
         * Half-expanded ratio for a draggable kit; setKitViewBehavior picks between this and the
         * ratio below.
         */
        private const val CONTAINER_DRAGGABLE_HALF_EXPANDED_RATIO = 0.585F
        private const val CONTAINER_NOT_DRAGGABLE_HALF_EXPANDED_RATIO = 0.99F
        /**
         * Poll interval and overall timeout for reading the input-method height, which allows
         * roughly 300 / 10 = 30 reads before giving up.
         */
        private const val INPUT_METHOD_WAIT_TIME = 10L
        private const val INPUT_METHOD_WAIT_TIME_OUT = 300L
        /**
         * Alpha out of 255 for the black shadow colour built with Color.argb.
         */
        private const val PANEL_SHADOW_ALPHA = 80

        /**
         * 面板滑动偏移达到该比例后，容器高度跟随面板底部变化
         */
        private const val MOVE_BOTTOM_BUTTON_RATIO = 0.3f
    }

    private val menuContainer = MenuContainer(context)
    private val loadingContainer = LoadingView(context)

    /**
     * Inflated with a null parent, so the root's XML layout params are not resolved against any
     * parent here; this is the view that wrap returns.
     */
    private val rootPanelContainer: FlexibleRootLayout =
        LayoutInflater.from(context).inflate(R.layout.runtime_container_flexible_panel_layout, null)
                as FlexibleRootLayout
    private val bottomSheetContainer: COUIPanelPercentFrameLayout
    private val flexibleContainer: ViewGroup
    private val flexibleToolbar: COUIToolbar
    private val flexibleDraggableBar: ViewGroup
    /**
     * Taken from the sheet's CoordinatorLayout params; onPanelHeightUpdate assigns it back onto
     * those params after changing the max height.
     */
    private val behavior: COUIBottomSheetBehavior<COUIPanelPercentFrameLayout>
    /**
     * Both stay null when the kit fills the toolbar itself, so the ?. toggles in onStateChanged
     * then do nothing.
     */
    private var backButton: MenuItem? = null
    private var expandButton: MenuItem? = null
    /**
     * Holds the target of the last animation, not the value currently drawn; it is applied as a
     * negative translationY, so positive values lift the sheet.
     */
    private var currentContainerOffset: Int = 0; // 输入法出现后将容器整体向上移动的距离
    private val inputManager: InputMethodManager

    init {
        menuContainer.attachTo(rootPanelContainer)
        loadingContainer.attachTo(rootPanelContainer)

        // Taps that reach the root outside the sheet count as background clicks; ClickThrottle
        // drops rapid repeats before onClickBackground is called.
        rootPanelContainer.setOnClickListener(View.OnClickListener {
            if (!ClickThrottle.isRapidClick()) {
                LogUtils.debug(TAG, "rootPanelContainer, onClick: x:${it?.x}, y:${it?.y}")
                eventObserver.onClickBackground()
            }
        })
        rootPanelContainer.setOnFlexibleStateChangeListener(this)

        // The !! throws if the inflated layout lacks this id; the same holds for the other lookups
        // below.
        bottomSheetContainer =
            rootPanelContainer.findViewById<COUIPanelPercentFrameLayout>(R.id.bottom_sheet_content)!!
        // 背景设置圆角
        bottomSheetContainer.applyRoundedOutline(CommonR.dimen.dp_24)

        bottomSheetContainer.setIsHandlePanel(true)
        // 背景设置阴影
        if (kitView.isBackgroundRunnable()) {
            ShadowUtils.setElevationToViewFromOPlusView(
                bottomSheetContainer,
                context.resources.getDimensionPixelSize(SupportR.dimen.coui_shadow_elevation_default),
                Color.argb(PANEL_SHADOW_ALPHA, 0, 0, 0),
                bottomSheetContainer.resources.getDimensionPixelSize(SupportR.dimen.coui_shadow_light_y_level3),
                bottomSheetContainer.resources.getDimensionPixelSize(SupportR.dimen.coui_shadow_light_z_level3),
                bottomSheetContainer.resources.getDimensionPixelSize(SupportR.dimen.coui_shadow_light_r_level3),
                bottomSheetContainer.resources.getDimensionPixelSize(SupportR.dimen.coui_shadow_blur_r_level3)
            )
        }
        // Giving the sheet its own click listener makes it clickable, so taps inside it are
        // consumed here and never reach the root's background listener.
        bottomSheetContainer.setOnClickListener {
            LogUtils.warn(TAG, "click bottomSheetContainer")
        }

        // Makes the whole root area touchable in screen coordinates; for example, a 1080x1600 root
        // placed at (0, 200) gives the region (0, 200, 1080, 1800).
        val treeObserver = ViewTreeObserver(rootPanelContainer.viewTreeObserver)
        treeObserver.addOnComputeInternalInsetsListener(object : OnKitComputeInternalInsetsListener {
            override fun onComputeInternalInsets(info: ViewTreeObserver.InternalInsetsInfo?) {
                info?.setTouchableInsets(ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION)
                val viewLocationOnScreen = IntArray(2)
                rootPanelContainer.getLocationOnScreen(viewLocationOnScreen)

                val rect = Rect(
                    0, 0, rootPanelContainer.width,
                    rootPanelContainer.height
                )
                rect.offset(viewLocationOnScreen[0], viewLocationOnScreen[1])
                val region = Region()
                region.op(rect, Region.Op.UNION)

                info?.touchableRegion?.set(region)
            }
        })

        flexibleContainer =
            bottomSheetContainer.findViewById<ViewGroup>(R.id.flexible_container)!!
        flexibleToolbar = bottomSheetContainer.findViewById<COUIToolbar>(R.id.flexible_toolbar)!!
        flexibleToolbar.setIsTitleCenterStyle(false)
        flexibleToolbar.setTitleTextSize(CONTAINER_TITLE_TEXT_SIZE)
        // The default menu is inflated and wired only when the kit reports that it did not handle
        // the toolbar.
        if (!kitView.onToolbarItemSelected(flexibleToolbar)) {
            flexibleToolbar.inflateMenu(R.menu.runtime_container_icon_menu)
            setKitViewDefaultMenu(flexibleToolbar)
        }
        flexibleDraggableBar =
            bottomSheetContainer.findViewById<ViewGroup>(R.id.flexible_draggable_bar)!!
        behavior = COUIBottomSheetBehavior.from(bottomSheetContainer)
        // Fit-to-contents is turned on only for a normal landscape screen.
        behavior.setFitToContents(
            COUIPanelMultiWindowUtils.isNormalLandScreen(context, context.resources.configuration)
        )
        behavior.setGestureInsetBottomIgnored(true)
        behavior.setIsHandlePanel(true)
        behavior.setHalfExpandOffsetUseParentRootViewHeight(false)
        behavior.addBottomSheetCallback(object: COUIBottomSheetBehavior.COUIBottomSheetCallback(){
            override fun onSlide(p0: View, offset: Float) {
                onPanelSlide(p0, offset)
            }

            // Collapsed shows expand and hides back; every other state does the reverse.
            override fun onStateChanged(p0: View, newState: Int) {
                kitView.onPanelStateChanged(newState)
                if (newState == COUIBottomSheetBehavior.STATE_COLLAPSED) {
                    backButton?.setVisible(false)
                    expandButton?.setVisible(true)
                } else {
                    backButton?.setVisible(true)
                    expandButton?.setVisible(false)
                }
            }
        })

        inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun setInputMethodObserver(needObserve: Boolean) {
    }
    /**
     * On hide the sheet animates back to 0. On show the height is polled until it is non-zero;
     * after a 300 ms timeout the result is null and the offset falls back to 0.
     */
    private val inputMethodObserver = object : OplusInputMethodObserver() {
        override fun onVisibilityChanged(isVisible: Boolean) {
            // This runs on the IO scope; updateContainerByInputMethodOffset posts the animation
            // start to the root view, so the view is changed from its own message queue.
            ContextProvider.ioScope.launch {
                if (!isVisible) {
                    updateContainerByInputMethodOffset(0);
                    LogUtils.info(TAG, "inputMethodObserver hide")
                } else {
                    val start = System.currentTimeMillis()
                    val inputManger = OplusInputMethodManager(inputManager)
                    // withTimeoutOrNull cancels the loop at its delay suspension point once the
                    // timeout passes.
                    val height = withTimeoutOrNull(INPUT_METHOD_WAIT_TIME_OUT, {
                        var imHeight = 0
                        while (imHeight == 0) {
                            delay(INPUT_METHOD_WAIT_TIME)
                            imHeight = inputManger.getInputMethodWindowVisibleHeight()
                        }
                        imHeight
                    })
                    updateContainerByInputMethodOffset(height ?: 0);

                    val cost = System.currentTimeMillis() - start
                    LogUtils.info(TAG, "inputMethodObserver show, height=$height, ${cost}ms")
                }
            }
        }
    }

    override fun onInsertResult(result: Bundle) {
    }

    override fun onTraceResult(result: Bundle) {
    }

    /**
     * The kit is detached first because adding a view that still has a parent throws. Draggable is
     * set before setKitViewBehavior, which reads isDraggable to choose the sheet mode.
     */
    override fun wrap(): FlexibleRootLayout {
        LogUtils.info(TAG, "wrap kitView, kit name=${kitView.kitViewTag}")
        removeKitView()
        kitView.setIsDraggable(true)
        flexibleContainer.addView(kitView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setKitViewBehavior()
        kitView.setEventListener(this)
        return rootPanelContainer
    }

    /**
     * Returns null when the wrapper was built with a non-Activity context.
     */
    override fun getContainerActivity(): Activity? {
        return context as? Activity
    }

    override fun getContainerViewFromWrapperLayout(): View {
        return bottomSheetContainer
    }

    override fun onWrapperAnimFinished() {

    }

    /**
     * Empties the container and then detaches the kit from whatever parent it still has, so wrap
     * can add it again.
     */
    private fun removeKitView() {
        flexibleContainer.removeAllViews()
        val parent = kitView.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(kitView)
        }
    }

    /**
     * The params are assigned back with the behavior so the CoordinatorLayout picks up the new max
     * height; other param types get only the setMaxHeight call.
     */
    override fun onPanelHeightUpdate(height: Int) {
        behavior.setMaxHeight(height);
        if (bottomSheetContainer.layoutParams is CoordinatorLayout.LayoutParams) {
            val layoutParams = bottomSheetContainer.layoutParams
            (layoutParams  as CoordinatorLayout.LayoutParams).behavior = behavior;
            bottomSheetContainer.layoutParams = layoutParams
        }
    }

    override fun clearWrap() {
        removeKitView()
    }

    override fun updateStatusByVisible(visible: Boolean) {
        LogUtils.debug(TAG, "updateStatusByVisible, visible=$visible")
    }

    override fun onBackgroundStatusChange(isRunnable: Boolean) {
    }

    override fun onAttachedToParent() {
        LogUtils.debug(TAG, "kit view panel attached, kitName=${kitView.kitViewTag}")
    }

    /**
     * A negative default height means match parent. A draggable kit starts in the state given by
     * its priority value. A non-draggable kit is fixed at half-expanded with a 0.99 ratio, which
     * is almost the full height.
     */
    private fun setKitViewBehavior() {
        val isDraggable = kitView.isDraggable()
        val defaultHeight = kitView.getContainerDefaultHeight()
        behavior.setDraggable(isDraggable)
        flexibleDraggableBar.visibility = if (isDraggable) View.VISIBLE else View.GONE
        behavior.setMaxHeight(if (defaultHeight < 0) ViewGroup.LayoutParams.MATCH_PARENT else defaultHeight)
        behavior.setPanelPeekHeight(context.resources.getDimensionPixelSize(CommonR.dimen.dp_80))
        if (behavior.isDraggable) {
            behavior.setPanelState(kitView.getKitViewPriority())
            behavior.setHalfExpandedRatio(CONTAINER_DRAGGABLE_HALF_EXPANDED_RATIO)
        } else {
            behavior.setPanelState(COUIBottomSheetBehavior.STATE_HALF_EXPANDED)
            behavior.setHalfExpandedRatio(CONTAINER_NOT_DRAGGABLE_HALF_EXPANDED_RATIO)
        }
    }

    /**
     * Expand moves the sheet to half-expanded and back is handed to the observer. The items are
     * stored so onStateChanged can toggle them, and the back arrow icon is set only for
     * full-screen kits.
     */
    private fun setKitViewDefaultMenu(toolbar: COUIToolbar) {
        val toFullScreen = kitView.isFullScreen()
        val cancelButton = toolbar.menu.findItem(R.id.cancel)
        // Hands the kit a cancel callback that does nothing through onAttachScene.
        cancelButton.setOnMenuItemClickListener {
            kitView.onAttachScene(eventObserver) {}
            true
        }
        val expandButton = toolbar.menu.findItem(R.id.expand)
        expandButton.setOnMenuItemClickListener {
            behavior.setPanelState(COUIBottomSheetBehavior.STATE_HALF_EXPANDED)
            true
        }
        this.expandButton = expandButton
        val backButton = toolbar.menu.findItem(R.id.back)
        backButton.setOnMenuItemClickListener {
            eventObserver.onBackClick()
            true
        }
        this.backButton = backButton
        toolbar.setTitle(kitView.getKitViewNameResId())
        LogUtils.info(TAG, "setKitViewBehavior")
        if (toFullScreen) {
            backButton.setIcon(CommonR.drawable.common_back_arrow_icon)
            toolbar.setIsTitleCenterStyle(true)
        } else {
            backButton.setIcon(null)
            toolbar.setIsTitleCenterStyle(true)
        }
    }

    /**
     * Loading overlay shows the tip text given by the resource id and stays up until
     * onDismissLoading.
     */
    override fun onShowLoading(resId: Int) {
        loadingContainer.showWithTips(resId)
    }

    override fun onDismissLoading() {
        loadingContainer.hide()
    }

    /**
     * Any window state change closes an open menu.
     */
    override fun onWindowStateChanged(state: WindowState) {
        menuContainer.dismissMenu()
    }

    override fun onShowMenus(anchorView: View, items: List<KitMenuItem>, rect: Rect?) {
        menuContainer.show(anchorView, items, rect)
    }

    override fun onShowPopupWindow(
        anchorView: View?,
        menuActionsPopup: COUIPopupListWindow,
        width: Int,
        heightIncludeGap: Int
    ) {
        // Only logs a warning; this wrapper shows no popup window.
        LogUtils.warn(TAG, "onShowPopupWindow: is wrong call")
    }

    /**
     * Relayouts the root and closes an open menu when the configuration changes.
     */
    override fun setNewConfiguration(newConfiguration: Configuration) {
        LogUtils.debug(TAG, "onConfigurationChanged, $newConfiguration")
        rootPanelContainer.requestLayout()
        menuContainer.dismissMenu()
    }

    override fun onClose() {
        eventObserver.onCloseClick()
    }

    /**
     * Kit requests map directly to sheet states: half panel to half-expanded, full panel to
     * expanded.
     */
    override fun onShowHalfPanel() {
        behavior.setPanelState(COUIBottomSheetBehavior.STATE_HALF_EXPANDED)
    }

    override fun onShowFullPanel() {
        behavior.setPanelState(COUIBottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onDetachedFromParent() {
        LogUtils.debug(TAG, "kit view panel detached, kitName=${kitView.kitViewTag}")
    }

    override fun onBack() {
        eventObserver.onBackClick()
    }

    /**
     * The field is updated before the animation runs, so a later call starts from this target. For
     * example, 0 then 600 animates translationY from 0 to -600 over 300 ms, and a following 0
     * animates it from -600 back to 0.
     */
    fun updateContainerByInputMethodOffset(containerOffset: Int) {
        val valueAnimator = ValueAnimator.ofInt(currentContainerOffset, containerOffset)
        currentContainerOffset = containerOffset
        valueAnimator.addUpdateListener {
            val value: Int = it.getAnimatedValue() as Int
            bottomSheetContainer.setTranslationY(-value.toFloat());
        }
        valueAnimator.setDuration(CONTAINER_ANIM_TIME)
        rootPanelContainer.post {
            valueAnimator.start()
        }
    }

    /**
     * Offsets below 0.3 leave the container alone. Above that, the container's height is set so
     * its bottom meets the sheet's visible bottom; a visible top of 400 and a sheet bottom of 1800
     * give a height of 1400.
     */
    fun onPanelSlide(bottomView: View, offset: Float) {
        if (offset < MOVE_BOTTOM_BUTTON_RATIO) {
            return
        }

        val bottomViewRect = Rect()
        bottomView.getGlobalVisibleRect(bottomViewRect)

        val containerRect = Rect()
        flexibleContainer.getGlobalVisibleRect(containerRect)

        containerRect.bottom = bottomViewRect.bottom
        flexibleContainer.layoutParams.height = containerRect.height()
        flexibleContainer.requestLayout()

        LogUtils.debug(TAG, "onSlide, value=$offset, panelRect=$bottomViewRect, containerRect=$containerRect")
    }

}
