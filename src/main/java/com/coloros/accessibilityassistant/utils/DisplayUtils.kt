package com.coloros.accessibilityassistant.utils

import android.content.Context
import android.util.DisplayMetrics
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil
import com.coloros.accessibilityassistant.aikit.common.utils.ScreenUtils

abstract class DisplayUtils {

    companion object{
        /**
         * 把 px单位的尺寸值转为dp单位的尺寸单位
         * @param pxInt px单位的像素值
         * @param densityDpi dpi值
         */
        fun pxToDp(pxInt: Int, densityDpi: Int): Float {
            // 160 dpi maps 1:1. For example, 480 px at 480 dpi gives 160 dp. Passing densityDpi 0
            // yields Infinity or NaN, not an exception.
            return (pxInt * DisplayMetrics.DENSITY_DEFAULT.toFloat()) / densityDpi
        }

        fun dp2px(context: Context, dp: Float): Int = DensityUtil.dpToPx(context, dp)

        fun getNavigationBarHeight(context: Context): Int = ScreenUtils.getNavigationBarHeight(context)

        // The platform's status bar height; 0 when the platform has no such dimen.
        fun getStatusBarHeight(context: Context): Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            .let { if (it > 0) context.resources.getDimensionPixelSize(it) else 0 }
    }
}
