package com.coloros.accessibilityassistant.utils

import android.util.DisplayMetrics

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
    }
}
