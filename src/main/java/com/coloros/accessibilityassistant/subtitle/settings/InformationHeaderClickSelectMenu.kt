/*
 * Menu that replaces the third argument of setPopupShow with the anchor view's on-screen vertical
 * position converted to dp. The incoming i2 is dropped, and if the conversion throws, 0 is passed
 * instead.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import android.content.Context
import android.view.View
import com.coloros.accessibilityassistant.aikit.common.utils.DensityUtil
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.garberex.appcompat.poplist.COUIClickSelectMenu

class InformationHeaderClickSelectMenu(mContext: Context) : COUIClickSelectMenu(mContext) {

    companion object {
        private const val TAG = "InformationHeaderClickSelectMenu"
    }

    private val context = mContext

    override fun setPopupShow(view: View, i: Int, i2: Int) {
        val locs = IntArray(2)
        // locs receives x at index 0 and y at index 1; only y is used.
        view.getLocationOnScreen(locs)
        var test: Int
        try {
            test = DensityUtil.pxToDp(context, locs[1].toFloat())
        } catch (e: Throwable) {
            LogUtils.logDebug(TAG, "setPopupShow fail")
            test = 0
        }
        super.setPopupShow(view, i, test)
    }
}
