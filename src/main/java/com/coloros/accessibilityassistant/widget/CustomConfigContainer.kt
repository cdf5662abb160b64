package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that keeps its own copy of the last configuration. It compares each new
 * configuration against that copy with Configuration.diff and updates the copy only when layout
 * direction, UI mode or orientation changed. Other changes leave the copy untouched, so later
 * diffs still measure against the older configuration.
 */
class CustomConfigContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val mLastConfigurations: Configuration

    interface CallBack {
    }

    init {
        val configuration = Configuration()
        this.mLastConfigurations = configuration
        // setTo copies the values, so later changes to the resources' configuration do not alter
        // the stored snapshot.
        configuration.setTo(context.getResources().getConfiguration())
    }

    fun setCallBack(callBack: CallBack) {
    }

    private fun hasUiModeChange(configChange: Int): Boolean {
        // 512, 8192 and 128 are the Configuration bits for UI mode, layout direction and
        // orientation.
        return (configChange and 512) != 0
    }

    private fun hasLayoutDirectionChange(configChange: Int): Boolean {
        return (configChange and 8192) != 0
    }

    private fun hasOrientationChange(configChange: Int): Boolean {
        return (configChange and 128) != 0
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Layout direction is checked first and returns early. Either way, the snapshot becomes
        // newConfig when any of the three bits is set.
        if (hasLayoutDirectionChange(newConfig.diff(this.mLastConfigurations))) {
            this.mLastConfigurations.setTo(newConfig)
            return
        }
        if (hasUiModeChange(newConfig.diff(this.mLastConfigurations))) {
            this.mLastConfigurations.setTo(newConfig)
        } else if (hasOrientationChange(newConfig.diff(this.mLastConfigurations))) {
            this.mLastConfigurations.setTo(newConfig)
        }
    }
}
