/*
 * Base for wrappers that put a BaseKitView into a FlexibleRootLayout. It holds the context, the
 * kit view and the PanelActionListener for subclasses to use. Subclasses must supply wrapping,
 * unwrapping, configuration, visibility and container-lookup behaviour. The hooks for animation
 * end, input-method visibility and window state have empty defaults, so overriding them is
 * optional.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.oplus.accessibilityassistant.aikit.runtime.WindowState
import com.oplus.accessibilityassistant.aikit.runtime.container.widget.FlexibleRootLayout

abstract class KitViewWrapper(
    val context: Context,
    val kitView: BaseKitView,
    val eventObserver: PanelActionListener
) {

    /**
     * 将 kitView 与 wrapperLayout 进行组装
     */
    abstract fun wrap(): FlexibleRootLayout

    /**
     * 将添加的 kitView 进行移除，等
     */
    abstract fun clearWrap()

    abstract fun setNewConfiguration(newConfig: Configuration)

    open fun onWrapperAnimFinished() {}


    abstract fun updateStatusByVisible(visible: Boolean)

    /**
     * 从包装布局中，获取真正的容器 View
     */
    abstract fun getContainerViewFromWrapperLayout(): View

    open fun setInputMethodObserver(isInputMethodVisible: Boolean) {}

    open fun onWindowStateChanged(code: WindowState) {}
}
