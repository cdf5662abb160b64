package com.coloros.accessibilityassistant.utils

import android.content.Context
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

        /**
         * Rounds to the nearest pixel, e.g. 62 dp at density 3 gives 186 px.
         */
        fun dp2px(context: Context, dp: Float): Int {
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }

        /**
         * The system's status bar height in px, or 0 where the system defines none.
         */
        fun getStatusBarHeight(context: Context): Int = systemDimension(context, "status_bar_height")

        /**
         * The system's navigation bar height in px, or 0 where the system defines none.
         */
        fun getNavigationBarHeight(context: Context): Int = systemDimension(context, "navigation_bar_height")

        private fun systemDimension(context: Context, name: String): Int {
            val id = context.resources.getIdentifier(name, "dimen", "android")
            return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }
    }
}
