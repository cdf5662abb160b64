/*
 * A tooltip that wraps every dismiss listener it receives. On dismissal the given listener runs
 * first, then the stored dismissListener if one is set.
 */
package com.coloros.accessibilityassistant.widget

import android.view.Window
import android.widget.PopupWindow
import com.garberex.appcompat.tooltips.COUIToolTips

class CustomCOUIToolTips protected constructor() : COUIToolTips(null as Window?) {
    private var dismissListener: PopupWindow.OnDismissListener? = null

    override fun setOnDismissListener(onDismissListener: PopupWindow.OnDismissListener) {
        super.setOnDismissListener(DismissListenerWrapper(onDismissListener))
    }

    inner class DismissListenerWrapper(private val mDismissListener: PopupWindow.OnDismissListener) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            mDismissListener.onDismiss()
            this@CustomCOUIToolTips.dismissListener?.onDismiss()
        }
    }
}
