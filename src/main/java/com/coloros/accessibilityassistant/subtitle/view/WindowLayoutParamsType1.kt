package com.coloros.accessibilityassistant.subtitle.view

import android.view.WindowManager

private object WindowLayoutParamsType1 : () -> WindowManager.LayoutParams {
    /**
     * Asks the fluid view for layout params of type 1 on every call.
     */
    override fun invoke(): WindowManager.LayoutParams = SubTitleFluidView.createLayoutParams(1)
}
