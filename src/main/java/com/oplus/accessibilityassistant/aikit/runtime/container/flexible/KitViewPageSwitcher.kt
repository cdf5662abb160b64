/*
 * Swaps the one kit view shown inside a FlexibleRootLayout, wrapping each BaseKitView in a panel
 * or embedded wrapper chosen by its container type. switchToKitView first awaits removeKitView,
 * which fades out the current container and clears the root. It then wraps the new view, posts an
 * add to the root, and resumes once the root's child-state observer reports attachment and the
 * fade-in ends. Only a weak reference to the current wrapper is kept, so state changes, visibility
 * updates, size queries and configuration changes do nothing once it is gone. Both suspend
 * functions resume from observer or animation callbacks rather than returning directly.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.flexible

import android.content.Context
import android.content.res.Configuration
import android.view.View

import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.runtimeinterface.BaseKitView
import com.coloros.accessibilityassistant.aikit.runtimeinterface.PanelActionListener
import com.oplus.accessibilityassistant.aikit.runtime.WindowState
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.KitViewEmbeddedWrapper
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.KitViewPanelWrapper
import com.oplus.accessibilityassistant.aikit.runtime.container.flexible.wrapper.KitViewWrapper
import com.oplus.accessibilityassistant.aikit.runtime.container.widget.FlexibleRootLayout

import java.lang.ref.WeakReference

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.launch

class KitViewPageSwitcher(
    val context: Context,
    val rootLayout: FlexibleRootLayout,
    val eventObserver: PanelActionListener,
) {

    /**
     * Set by switchToKitView to the wrapper it most recently built; the reference itself does not
     * keep that wrapper alive.
     */
    private var wrapperWeakRef: WeakReference<KitViewWrapper?>? = null

    private fun createWrapperView(kitView: BaseKitView): KitViewWrapper {
        // As an expression, this when must cover every container type, which is why there is no
        // else branch.
        return when(kitView.getContainerViewType()){
            BaseKitView.ContainerViewType.PANEL_TYPE -> {
                KitViewPanelWrapper(context, kitView, eventObserver)
            }
            BaseKitView.ContainerViewType.FLOATING_TYPE -> {
                KitViewEmbeddedWrapper(context, kitView, eventObserver)
            }
        }
    }

    private fun findContainerView(wrapper: KitViewWrapper): View? {
        return wrapper.getContainerViewFromWrapperLayout()
    }

    fun changePageState(code: WindowState) {
        wrapperWeakRef?.get()?.onWindowStateChanged(code)
    }

    fun getCurrentKitPanelSize(): Pair<Int, Int>? {
        // Returns the container's measured width and height, or null when the root is empty or the
        // wrapper is gone; the sizes are 0 until a layout pass has measured the container.
        if (rootLayout.getChildCount() == 0) {
            return null
        }
        val containerView = wrapperWeakRef?.get()?.getContainerViewFromWrapperLayout()
        return if (containerView == null) null
        else Pair(containerView.measuredWidth, containerView.measuredHeight)
    }

    val isKitViewEmbeddedShowing: Boolean
        get() {
            val wrapper = wrapperWeakRef?.get()
            // True only while the current wrapper is the embedded one built for FLOATING_TYPE.
            return if (wrapper == null) false else wrapper is KitViewEmbeddedWrapper
        }

    /**
     * Resumes true only when the root's observer reports the child detached after removeAllViews;
     * each guard before that resumes false without touching the view tree.
     */
    suspend fun removeKitView(enableAnim: Boolean = true): Boolean = suspendCoroutine { cont ->
        if (rootLayout.getChildCount() == 0) {
            LogUtils.info(TAG, "root layout child count = 0!")
            cont.resume(false)
            return@suspendCoroutine
        }
        // Only the first child is checked, and it must itself be a FlexibleRootLayout.
        val wrapperLayout = rootLayout.getChildAt(0)
        if (wrapperLayout == null || wrapperLayout !is FlexibleRootLayout) {
            LogUtils.info(TAG, "wrapperLayout is null, or not FlexibleRootLayout")
            cont.resume(false)
            return@suspendCoroutine
        }
        val wrapper = wrapperWeakRef?.get()
        if (wrapper == null) {
            cont.resume(false)
            return@suspendCoroutine
        }
        // The outgoing wrapper stops observing the input method before its fade-out starts.
        wrapper.setInputMethodObserver(false)

        val containerView = findContainerView(wrapper)

        // The observer is registered before removeAllViews, so the detach callback is in place
        // when the child goes.
        animateContainerView(containerView, enableAnim, false) {
            // Removal succeeded once the child reports it is no longer attached
            rootLayout.setChildStateObserver { attached ->
                cont.resume(!attached)
            }
            rootLayout.removeAllViews()
        }
    }

    fun setNewConfiguration(newConfig: Configuration) {
        // Applies the configuration to the wrapper and its kit view, then rebuilds the same kit
        // view without animation through switchToKitView, which creates a new wrapper.
        ContextProvider.mainScope.launch {
            val wrapper = wrapperWeakRef?.get() ?: return@launch
            wrapper.setNewConfiguration(newConfig)
            wrapper.kitView.onConfigChanged(newConfig)
            val kitView = wrapper.kitView
            switchToKitView(kitView, false)
        }
    }

    suspend fun switchToKitView(kitView: BaseKitView, enableAnim: Boolean = true): Boolean {

        // The removal result is only logged; the switch goes ahead even when nothing was removed,
        // such as on the first show into an empty root.
        val isRemove = removeKitView(enableAnim)
        LogUtils.debug(TAG, "is remove last kitView = $isRemove")
        return suspendCoroutine { cont ->
            LogUtils.debug(TAG, "switch to kitView, tag=${kitView.kitViewTag}")
            val wrapper = createWrapperView(kitView)
            LogUtils.debug(TAG, "switch to kitView, kitViewWrapper=$wrapper")
            wrapper.setInputMethodObserver(true)
            // The reference is replaced before the view is added, so other calls already reach the
            // new wrapper even if attachment then fails.
            wrapperWeakRef = WeakReference(wrapper)
            LogUtils.debug(TAG, "switch to kitView, wrapperWeakRef=$wrapperWeakRef")
            val wrapperLayout = wrapper.wrap()
            LogUtils.debug(TAG, "switch to kitView, wrapperLayout=$wrapperLayout")
            val containerView = findContainerView(wrapper)
            LogUtils.debug(TAG, "switch to kitView, containerView=$containerView")
            LogUtils.debug(TAG, "switch to kitView, rootLayout=$rootLayout")
            // Observer setup and addView run later from the root's message queue, not inside this
            // call.
            rootLayout.post {
                LogUtils.debug(TAG, "switch to kitView, setChildStateObserver")
                rootLayout.setChildStateObserver { attached ->

                    if (!attached) {
                        LogUtils.info(TAG, "kitView attach failed!")
                        cont.resume(false)
                    } else {
                        LogUtils.debug(TAG, "kitView is attached")
                        animateContainerView(containerView, enableAnim, true) {
                            LogUtils.info(TAG, "kitView attach success!")
                            wrapper.onWrapperAnimFinished()
                            cont.resume(true)
                        }
                    }
                }
                // The container starts fully transparent so the show animation fades it from 0 to
                // 1.
                containerView!!.alpha = 0F
                LogUtils.debug(TAG, "add kitView")
                // Width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT, so the wrapper
                // fills the root.
                rootLayout.addView(wrapperLayout, -1, -1)
            }
        }
    }

    fun updateVisibleStates(visible: Boolean) {
        // Does nothing when no wrapper is held.
        wrapperWeakRef?.get()?.updateStatusByVisible(visible)
    }

    companion object {
        private const val TAG = "KitViewPageSwitcher"
    }
}

/**
 * Fades the container in (show) or out, then runs [onEnd] on the view's thread. Without a view or
 * without animation the alpha is set at once and [onEnd] runs directly.
 */
private fun animateContainerView(view: View?, enableAnim: Boolean, show: Boolean, onEnd: () -> Unit) {
    val targetAlpha = if (show) 1F else 0F
    if (view == null || !enableAnim) {
        view?.alpha = targetAlpha
        onEnd()
        return
    }
    // Posting starts the fade only after work already queued on the view, such as a pending
    // layout, has run.
    view.post {
        view.animate().alpha(targetAlpha).setDuration(CONTAINER_ANIM_DURATION).withEndAction(onEnd).start()
    }
}

/**
 * Fade length in milliseconds, the unit ViewPropertyAnimator.setDuration takes.
 */
private const val CONTAINER_ANIM_DURATION = 250L
