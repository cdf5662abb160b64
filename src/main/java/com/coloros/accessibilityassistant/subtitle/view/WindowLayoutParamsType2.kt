package com.coloros.accessibilityassistant.subtitle.view

import android.view.WindowManager

private object WindowLayoutParamsType2 : () -> WindowManager.LayoutParams {
    /**
     * Asks the fluid view for layout params of type 2 on every call.
     */
    override fun invoke(): WindowManager.LayoutParams = SubTitleFluidView.createLayoutParams(2)
}
