package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context

object DensityUtil {
    /**
     * dp转px
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return px值
     */
    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        // 获取屏幕密度
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds to the nearest pixel, e.g. 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPx(context: Context, dpValue: Int): Int = dpToPx(context, dpValue.toFloat())

    /**
     * px转dp
     *
     * @param context 上下文
     * @param pxValue px值
     * @return dp值
     */
    @JvmStatic
    fun pxToDp(context: Context, pxValue: Float): Int {
        // 获取屏幕密度
        val scale = context.resources.displayMetrics.density
        // Same rounding in reverse, e.g. 28px at density 2.75 gives 10.18 + 0.5, which becomes 10.
        return (pxValue / scale + 0.5f).toInt()
    }
}
