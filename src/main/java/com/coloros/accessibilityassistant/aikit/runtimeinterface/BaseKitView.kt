/*
 * Abstract ConstraintLayout that every feature view extends. Its constructor inflates a layout
 * holding a loading container and a displaying container, and setKitViewStatus shows exactly one
 * of them. Requests to the host, such as panel height, half panel, close, popups and menus, all
 * pass through an optional KitViewEventListener. Any request made before setEventListener or after
 * clearEventListener is dropped silently. The open methods give the host default answers about the
 * view (priority, container type, draggability and so on) that subclasses may override.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.garberex.appcompat.poplist.COUIPopupListWindow
import com.coloros.accessibilityassistant.aikit.runtimeinterface.menu.MenuItem
import com.garberex.appcompat.toolbar.COUIToolbar
import kotlinx.coroutines.launch

/**
 * 所有功能须要继承BaseKitView来渲染入口及功能UI
 */
abstract class BaseKitView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ConstraintLayout(context, attributeSet) {

    // 是否支持拖动
    private var draggable: Boolean = false
    /**
     * Protected so subclasses can call the host directly; while it is null, every forwarding
     * method below does nothing.
     */
    protected var kitViewEventListener: KitViewEventListener? = null

    // 功能代入的加载页
    private val kitLoadingView: ViewGroup
    // 功能代入的待展示页
    private val kitDisplayingView: ConstraintLayout

    /**
     * Passed to setKitViewStatus, which makes the loading container visible for LOADING and the
     * displaying container visible for DISPLAYING.
     */
    enum class KitViewStatus {
        LOADING, DISPLAYING
    }

    enum class ContainerViewType {
        PANEL_TYPE,
        FLOATING_TYPE,
    }

    /**
     * The setter only stores the value, with no check.
     */
    var kitViewTag: String = ""
        set(value) {
            field = value
        }

    init {
        // Inflates with this view as root, so the two containers become its children before they
        // are looked up.
        LayoutInflater.from(context).inflate(R.layout.base_kit_view_layout, this)

        // Throws NullPointerException at construction if the inflated layout lacks either id.
        kitLoadingView = findViewById<ViewGroup>(R.id.kit_layout_loading)!!
        kitDisplayingView = findViewById<ConstraintLayout>(R.id.kit_view_displaying)!!
    }

    /**
     * 获取功能展示页容器
     */
    fun getDisplayingContainer(): ConstraintLayout {
        // Subclasses put their content here, but it is visible only while the status is
        // DISPLAYING.
        return kitDisplayingView
    }

    fun setEventListener(kitViewEventListener: KitViewEventListener) {
        this.kitViewEventListener = kitViewEventListener
    }

    fun clearEventListener() {
        this.kitViewEventListener = null
    }

    // 为功能加载带有宿主环境参数，需要实现接受该参数
    abstract fun onAttachScene(panelActionListener: PanelActionListener, cancel : (reason: Any?) -> Unit)

    /**
     * 容器宿主配置信息变化监听接口
     */
    open fun onConfigChanged(newConfig: Configuration){
        // 默认不需要实现
    }

    open fun isFullScreen() : Boolean {
        return false
    }

    @StringRes
    abstract fun getKitViewNameResId() : Int

    /**
     * 是否支持后台运行
     */
    open fun isBackgroundRunnable(): Boolean {
        return true
    }

    /**
     * 是否支持拖动
     */
    open fun isDraggable(): Boolean {
        // Reflects only setIsDraggable unless overridden, and is false until that is called.
        return draggable
    }

    open fun getKitViewPriority(): Int {
        return 3
    }

    open fun getContainerViewType(): ContainerViewType {
        return ContainerViewType.PANEL_TYPE
    }

    open fun getContainerDefaultHeight(): Int {
        return -1
    }

    /**
     * 监听onPanelStateChanged
     */
    open fun onPanelStateChanged(status: Int) {
        LogUtils.log("BaseKitView", "onPanelStateChanged, status=$status")
    }

    /**
     * 设置为后台运行
     */
    fun setBackgroundAnimStatus(status: Boolean) {
        // Only notifies the host; it does not call onBackgroundAnimStatus on this view.
        kitViewEventListener?.onBackgroundStatusChange(status)
    }

    fun setIsDraggable(status: Boolean) {
        draggable = status
    }

    open fun onBackgroundAnimStatus(status: Boolean) {}

    open fun onToolbarItemSelected(toolbar: COUIToolbar): Boolean {
        return false
    }

    /**
     * 切换加载页与展示页的显示，并在主线程回调onKitViewStatusChanged
     */
    fun setKitViewStatus(status: KitViewStatus) {
        // Visibility is changed inside a coroutine on ContextProvider.mainScope, the thread that
        // owns the views. The callback is posted to the view's thread after the change.
        ContextProvider.mainScope.launch {
            LogUtils.log("BaseKitView", "set current kit status as $status")
            // Hiding both containers first guarantees that exactly one is visible after the when
            // block.
            kitLoadingView.visibility = View.GONE
            kitDisplayingView.visibility = View.GONE
            when (status) {
                KitViewStatus.LOADING -> {
                    kitLoadingView.visibility = VISIBLE
                }

                KitViewStatus.DISPLAYING -> {
                    kitDisplayingView.visibility = VISIBLE
                }
            }
            // Posting defers the callback until after the current message, so subclasses see the
            // new visibility already applied.
            this@BaseKitView.post {
                onKitViewStatusChanged(status)
            }
        }
    }

    open fun onKitViewStatusChanged(status: KitViewStatus) {
        // default implementation do nothing, please override it in subclass when it needed
        // this function was invoked on UI thread
    }

    /**
     * 通知宿主更新半屏面板高度
     */
    fun setPanelHeight(height: Int) {
        // Like the other forwarding methods below, this has no effect while no listener is set.
        kitViewEventListener?.onPanelHeightUpdate(height)
    }

    /**
     * 打开半屏面板
     */
    fun showHalfPanel() {
        kitViewEventListener?.onShowHalfPanel()
    }

    /**
     * 关闭插件面板
     */
    fun close() {
        kitViewEventListener?.onClose()
    }

    /**
     * 进行popupwindow展示
     */
    fun showPopupWindow(
        anchor: View?,
        couiPopupListWindow: COUIPopupListWindow,
        width: Int,
        height: Int
    ) {
        kitViewEventListener?.onShowPopupWindow(anchor, couiPopupListWindow, width, height)
    }

    /**
     * 进行popupmenu展示
     */
    fun showMenus(
        anchorView: View,
        menuItems: List<MenuItem>,
        clickedRect: Rect?
    ) {
        kitViewEventListener?.onShowMenus(anchorView, menuItems, clickedRect)
    }

    /**
     * 供宿主监听行为监听接口
     */
    interface KitViewEventListener {
        /**
         * 背景状态变化通知
         */
        fun onBackgroundStatusChange(isBackground: Boolean)

        /**
         * 打开半屏面板通知
         */
        fun onShowHalfPanel()

        /**
         * 关闭插件面板
         */
        fun onClose()

        /**
         * 半屏高度更新
         */
        fun onPanelHeightUpdate(height: Int)

        /**
         * 进行popupwindow展示
         */
        fun onShowPopupWindow(
            anchor: View?,
            menuWindow: COUIPopupListWindow,
            width: Int,
            height: Int
        )

        /**
         * 获取容器所在的Activity
         */
        fun getContainerActivity(): Activity?

        /**
         * 进行popupmenu展示
         */
        fun onShowMenus(
            view: View,
            menuItemList: List<MenuItem>,
            clickedRect: Rect?
        )

        /**
         * 加载页、全屏面板、返回及插入/溯源结果通知；不需要的宿主不必实现
         */
        fun onShowLoading(tips: Int) {}

        /**
         * Default empty bodies let a host implement only the callbacks it needs.
         */
        fun onDismissLoading() {}

        fun onShowFullPanel() {}

        fun onInsertResult(result: Bundle) {}

        fun onTraceResult(result: Bundle) {}

        fun onBack() {}
    }

    companion object
}
