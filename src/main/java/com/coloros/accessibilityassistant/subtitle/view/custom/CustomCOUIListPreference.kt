/*
 * A list preference whose click handler only writes a debug log, so tapping its row never runs the
 * parent class's click behaviour.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.util.AttributeSet
import com.coloros.accessibilityassistant.utils.AppLog
import com.garberex.appcompat.preference.COUIListPreference

class CustomCOUIListPreference : COUIListPreference {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Because super.onClick() is not called, the parent does not act on the click at all. Only the
     * log line below runs.
     */
    override fun onClick() {
        AppLog.debug(TAG, "onClick()")
    }

    companion object {
        private const val TAG = "CustomCOUIListPreference"
    }
}
