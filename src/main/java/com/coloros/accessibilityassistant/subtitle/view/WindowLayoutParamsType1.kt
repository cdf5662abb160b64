package com.coloros.accessibilityassistant.subtitle.view

import android.view.WindowManager

private object WindowLayoutParamsType1 : () -> WindowManager.LayoutParams {
    /**
     * Asks the shared helper for layout params of type 1 on every call.
     */
    override fun invoke(): WindowManager.LayoutParams = SubTitleFluidView.helper.createLayoutParams(1)
}
