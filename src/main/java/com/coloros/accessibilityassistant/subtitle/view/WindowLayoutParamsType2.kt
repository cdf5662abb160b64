package com.coloros.accessibilityassistant.subtitle.view

import android.view.WindowManager

private object WindowLayoutParamsType2 : () -> WindowManager.LayoutParams {
    /**
     * Asks the shared helper for layout params of type 2 on every call.
     */
    override fun invoke(): WindowManager.LayoutParams = SubTitleFluidView.helper.createLayoutParams(2)
}
