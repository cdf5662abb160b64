/*
 * Works out a maximum toast width in pixels from the display width using a responsive grid: small
 * screens get a 4-column width, and medium or large screens get a 6-column width. Construction
 * runs initModel, which builds a small-margin ResponsiveUIModel for the current width, sorts the
 * screen into a size class and stores the resulting width. getToastMaxWidth returns that cached
 * value and reruns initModel whenever it is still zero or less.
 */
package com.coloros.accessibilityassistant.aikit.common.base.widgets

import android.content.Context
import android.util.Log
import com.garberex.appcompat.grid.COUIResponsiveUtils
import com.garberex.component.responsiveui.ResponsiveUIModel
import com.garberex.component.responsiveui.layoutgrid.MarginType

/***
 * 响应式断点工具类，用于计算toast最大宽度
 */
class ResponsiveUIModelUtil(context: Context) {

    private var model: ResponsiveUIModel? = null
    private var context: Context? = context

    /**
     * Stays -1 when no size check matches, and updateMaxWidth then leaves toastMaxWidth unchanged.
     */
    private var screenSizeType = -1
    private var screenWidth = 0
    private var toastMaxWidth = 0

    init {
        initModel()
    }

    private fun gridWidth(columnNumber: Int): Int {
        // Returns 0 when there is no model, which makes getToastMaxWidth try again on its next
        // call.
        return model?.calculateGridWidth(columnNumber) ?: 0
    }

    private fun updateMaxWidth() {
        when (screenSizeType) {
            SCREEN_TYPE_S -> {
                toastMaxWidth = gridWidth(CODE_4)
            }

            SCREEN_TYPE_M -> {
                toastMaxWidth = gridWidth(CODE_6)
            }

            SCREEN_TYPE_L -> {
                toastMaxWidth = gridWidth(CODE_6)
            }
        }
    }

    private fun getScreenWidth(context: Context): Int {
        // widthPixels follows the current orientation, so a recompute after rotation uses the new
        // width.
        return context.resources.displayMetrics.widthPixels
    }

    private fun initModel() {
        this.model = context?.let {
            screenWidth = getScreenWidth(it)
            ResponsiveUIModel(it, screenWidth, ORIGIN_TRACK).chooseMargin(MarginType.MARGIN_SMALL)
        }

        detectScreenType()
        updateMaxWidth()
    }

    private fun detectScreenType() {
        // Checks run from large to small and the first match wins.
        if (COUIResponsiveUtils.isLargeScreen(context, screenWidth)) {
            screenSizeType = SCREEN_TYPE_L
        } else if (COUIResponsiveUtils.isMediumScreen(context, screenWidth)) {
            screenSizeType = SCREEN_TYPE_M
        } else if (COUIResponsiveUtils.isSmallScreen(context, screenWidth)) {
            screenSizeType = SCREEN_TYPE_S
        }
    }

    fun getToastMaxWidth(): Int {
        // Recomputes each time the width is still unset, for example when the first try produced
        // 0.
        if (toastMaxWidth <= 0) {
            initModel()
            Log.d(TAG, "mToastMaxWidth:$toastMaxWidth")
        }
        return toastMaxWidth
    }

    companion object {
        private const val TAG = "ResponsiveUIModelUtil"

        private const val SCREEN_TYPE_S = 0
        private const val SCREEN_TYPE_M = 1
        private const val SCREEN_TYPE_L = 2
        private const val ORIGIN_TRACK = 0

        /**
         * Grid column counts handed to calculateGridWidth.
         */
        private const val CODE_4 = 4
        private const val CODE_6 = 6
    }
}
