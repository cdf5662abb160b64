package com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Region
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtime.R
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuContainer
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem as MenuItem2
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.oplus.accessibilityassistant.aikit.runtime.WindowState
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.interfaces.OnKitComputeInternalInsetsListener
import com.oplus.accessibilityassistant.aikit.runtime.container.widget.FlexibleRootLayout
import com.oplus.wrapper.view.ViewTreeObserver
import app.loading.LoadingView

/**
 * Embedded Kit View，外壳有独立的 Layout
 */
class KitViewEmbeddedWrapper(context: Context, kitView: BaseKitView, eventObserver: PanelActionListener) :
    KitViewWrapper(context, kitView, eventObserver), BaseKitView.KitViewEventListener {

    private val menuContainer: MenuContainer = MenuContainer(context)

    private val loadingContainer: LoadingView = LoadingView(context)

    /**
     * Inflated without a parent. The cast throws if the layout root is not a FlexibleRootLayout.
     * The menu and loading views attach only when the root is a FrameLayout.
     */
    private val rootBarContainer: FlexibleRootLayout =
        LayoutInflater.from(context).inflate(R.layout.runtime_container_flexible_bar_layout, null)
            .apply {
                setOnClickListener {
                    LogUtils.info(TAG, "rootBarContainer, onClick: x:${it?.x}, y:${it?.y}")
                    eventObserver.onClickBackground()
                }
                if (this is FrameLayout) {
                    menuContainer.attachTo(this)
                    loadingContainer.attachTo(this)
                }
            } as FlexibleRootLayout

    /**
     * Null when the wrapper was built with a non-Activity context.
     */
    override fun getContainerActivity(): Activity? {
        return if (context is Activity) context else null
    }

    /**
     * Must be declared after rootBarContainer, because Kotlin runs property initializers in order
     * and this one reads it.
     */
    private val containerView: ViewGroup =
        rootBarContainer.findViewById<ViewGroup>(R.id.float_container)
            .apply {
                // The container consumes its own clicks, so taps on it never reach the background
                // handler on rootBarContainer.
                setOnClickListener {
                    LogUtils.warn(TAG, "click containerView")
                }
                val treeObserver = ViewTreeObserver(viewTreeObserver)
                // 仅让容器所在区域可触摸
                treeObserver.addOnComputeInternalInsetsListener(object :
                    OnKitComputeInternalInsetsListener {
                    // The touchable region is the container's bounds in screen coordinates. For
                    // example, a 1080x600 view at (0, 1400) gives Rect(0, 1400, 1080, 2000), and
                    // touches elsewhere fall through the window.
                    override fun onComputeInternalInsets(internalInsetsInfo: ViewTreeObserver.InternalInsetsInfo?) {
                        internalInsetsInfo?.apply {
                            touchableInsets =
                                ViewTreeObserver.InternalInsetsInfo.TOUCHABLE_INSETS_REGION
                        }
                        val viewLocation = IntArray(2)
                        getLocationOnScreen(viewLocation)
                        val rect =
                            Rect(0, 0, this@apply.width, this@apply.height)
                        rect.offset(viewLocation[0], viewLocation[1])
                        val pixels = Region().apply {
                            op(rect, Region.Op.UNION)
                        }
                        // If no insets info is passed, nothing is set.
                        internalInsetsInfo?.touchableRegion?.set(pixels)
                    }
                })
            }


    override fun wrap(): FlexibleRootLayout {
        // Detaching first keeps addView from throwing when kitView already has a parent. The width
        // matches the parent and the height comes from kitView.containerDefaultHeight.
        removeKitView()
        containerView.addView(kitView, ViewGroup.LayoutParams.MATCH_PARENT, kitView.containerDefaultHeight)
        // Registering here routes the kit's loading, menu, close and back events to this wrapper.
        kitView.setEventListener(this)
        return rootBarContainer
    }

    override fun clearWrap() {
        removeKitView()
    }

    override fun setNewConfiguration(newConfig: Configuration) {
        LogUtils.info(TAG, "onConfigurationChanged, $newConfig")
        containerView.requestLayout()
        // Any open menu is dismissed whenever the configuration or window state changes.
        menuContainer.dismissMenu()
    }

    override fun updateStatusByVisible(visible: Boolean) {
        LogUtils.info(TAG, "embedded kit view, no need change status")
    }

    override fun getContainerViewFromWrapperLayout(): View {
        return containerView
    }

    override fun onDismissLoading() {
        loadingContainer.hide()
    }

    override fun onShowLoading(tips: Int) {
        loadingContainer.showWithTips(tips)
    }

    override fun onShowFullPanel() {
        //no op
    }

    override fun onShowHalfPanel() {
        //no op
    }

    override fun onClose() {
        eventObserver.onCloseClick()
    }

    override fun onPanelHeightUpdate(height: Int) {
        //no op
    }

    override fun onInsertResult(text: Bundle) {
        //no op
    }

    override fun onTraceResult(text: Bundle) {
        //no op
    }

    override fun onBack() {
        eventObserver.onBackClick()
    }

    override fun onShowMenus(anchorView: View, menus: List<MenuItem2>, offset: Rect?) {
        menuContainer.show(anchorView, menus, offset)
    }

    override fun onShowPopupWindow(
        anchorView: View?,
        coloredMenuWindow: COUIPopupListWindow,
        xOff: Int,
        yOff: Int
    ) {
        // This wrapper does not show popup windows; the request is only logged.
        LogUtils.warn(TAG, "onShowPopupWindow: is wrong call")
    }

    override fun onWindowStateChanged(code: WindowState) {
        menuContainer.dismissMenu()
    }

    override fun onBackgroundStatusChange(isBackground: Boolean) {
        //no op
    }

    companion object {
        private const val TAG = "KitViewEmbeddedWrapper"
    }

    /**
     * Empties the container and also detaches kitView from whatever parent it currently has, even
     * one outside this wrapper.
     */
    private fun removeKitView() {
        containerView.removeAllViews()
        val parent = kitView.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(kitView)
        }
    }
}
