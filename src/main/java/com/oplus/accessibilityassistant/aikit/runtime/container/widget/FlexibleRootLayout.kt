/*
 * A FrameLayout that logs its window attach and detach, measure passes and child additions and
 * removals, and reports these events to observers. The state observer and the child observer are
 * one-shot: each is invoked at the next matching event and then cleared, so a caller must set it
 * again for every event it wants to hear. The OnFlexibleStateChangeListener instead stays set and
 * is told of every attach and detach.
 */
package com.oplus.accessibilityassistant.aikit.runtime.container.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils

class FlexibleRootLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "FlexibleRootLayout"
    }

    interface OnFlexibleStateChangeListener {
        fun onAttachedToParent()
        fun onDetachedFromParent()
    }

    private var stateObserver: ((Boolean) -> Unit)? = null
    private var childViewStateObserver: ((Boolean) -> Unit)? = null
    /**
     * Only one listener is held; each setOnFlexibleStateChangeListener call replaces the previous
     * one rather than adding to it.
     */
    private var onFlexibleStateChangeListener: OnFlexibleStateChangeListener? = null

    /**
     * 设置状态变化观察者 (false: detached, true: attached)
     * @param observer 状态变化观察者. 将在此函数调用后的下一次状态改变时被调用一次。
     */
    fun setStateObserver(observer: (Boolean) -> Unit) {
        this.stateObserver = observer
    }

    /**
     * Unlike setStateObserver, this fires on the next child add (true) or child removal (false),
     * not on window attach or detach.
     */
    fun setChildStateObserver(observer: (Boolean) -> Unit) {
        this.childViewStateObserver = observer
    }

    fun setOnFlexibleStateChangeListener(listener: OnFlexibleStateChangeListener) {
        this.onFlexibleStateChangeListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.info(TAG, "[${hashCode()}] attached to window")
        stateObserver?.invoke(true)
        // Clearing after the call keeps an observer set for an attach from also firing on the
        // following detach.
        stateObserver = null
        onFlexibleStateChangeListener?.onAttachedToParent()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.info(TAG, "[${hashCode()}] detached from window")
        stateObserver?.invoke(false)
        stateObserver = null
        onFlexibleStateChangeListener?.onDetachedFromParent()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        LogUtils.info(TAG, "[${hashCode()}] on measure")
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // For a null child, Kotlin's nullable hashCode() returns 0, so the log shows View(0)
        // instead of throwing.
        LogUtils.info(TAG, "[${hashCode()}] on added child View(${child.hashCode()})")
        childViewStateObserver?.invoke(true)
        childViewStateObserver = null
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        LogUtils.info(TAG, "[${hashCode()}] on removed child View(${child.hashCode()})")
        // Any add or remove clears the observer, so after an add has consumed it, a later removal
        // reports nothing.
        childViewStateObserver?.invoke(false)
        childViewStateObserver = null
    }
}
