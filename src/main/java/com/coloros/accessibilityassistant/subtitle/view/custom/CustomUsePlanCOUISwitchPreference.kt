/*
 * A switch preference where the switch and the rest of the row act separately. On binding, the
 * switch gets its own click and touch handling: toggling it passes its checked state to the
 * preference change listener. A click anywhere else on the row opens
 * ExperiencePlanSettingsActivity instead of toggling.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.TextView

import androidx.preference.PreferenceViewHolder

import com.coloros.accessibilityassistant.subtitle.settings.ExperiencePlanSettingsActivity
import com.garberex.appcompat.couiswitch.COUISwitch
import com.garberex.appcompat.preference.COUISwitchPreference

/**
 * 拦截事件，依赖体验改善计划
 */
class CustomUsePlanCOUISwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : COUISwitchPreference(context, attrs) {

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        // The switch is looked up by the platform's switch_widget id. If the holder is null or the
        // view is of another type, no listeners are set and the switch keeps its default
        // behaviour.
        val src = holder?.itemView?.findViewById<TextView>(android.R.id.switch_widget)
        //将开关下放给子View，引导跳转体验改善更多页面，否则就将其中整行拦截
        if (src is COUISwitch) {
            src.setOnClickListener {
                val changeListener = onPreferenceChangeListener
                if (changeListener != null) {
                    // The listener's boolean result is ignored, and this handler does not store
                    // the preference value itself.
                    changeListener.onPreferenceChange(this, src.isChecked)
                }
            }
            src.isVerticalScrollBarEnabled = false
            //将触摸事件交给开关自身处理，使其点击事件正常响应
            src.setOnTouchListener { _, event -> src.onTouchEvent(event) }
        }
    }

    /**
     * Because super is not called, a row click never flips the checked state. It only sets the two
     * feedback flags and starts the settings activity, with setPackage limiting the intent to this
     * app's package.
     */
    override fun onClick() {
        setPlaySound(true)
        setPerformFeedBack(true)
        context.startActivity(
            Intent(
                context,
                ExperiencePlanSettingsActivity::class.java
            ).setPackage("com.coloros.accessibilityassistant")
        )
    }
}
