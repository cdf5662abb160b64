/*
 * A loading view whose inner loading view's draws each invalidate the root view, so the window
 * keeps redrawing while the animation runs.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet

import com.garberex.appcompat.progressbar.COUILottieLoadingView

/**
 * 重写[COUILottieLoadingView]类， 绘制时触发根视图重绘
 */
class CustomCOUILottieLoadingView : COUILottieLoadingView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    init {
        // This runs after the parent constructor. If loadingView or its observer is null at that
        // point, no listener is added.
        loadingView?.viewTreeObserver?.addOnDrawListener { rootView?.invalidate() }
    }
}
